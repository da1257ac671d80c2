/*
 * Drives under Robolectric the app's entry points that the system starts: push broadcasts, the
 * alert job, the AlertStart broadcast, an update migration on launch, Bluetooth LE beacon
 * sightings, and the alarm and boot broadcasts. Each test builds an AppRunner over a state file in
 * a fresh temporary folder and fires the event. It then plays the system's part by running the
 * started intent service, the pending job or the started dialog activity. Finally it checks the
 * posted notification, the started intents or the backend's replies. The helpers runService,
 * started and clickOpen read the application context's shadow queues, dropping each queued intent
 * they pass over, so a later call sees only intents queued after the one it returned.
 */
package jp.gartador.clover.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.util.Base64;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.gartador.clover.AppRunner;
import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.beacon.iBeacon;
import jp.gartador.clover.beacon.iBeaconUtil;
import jp.gartador.clover.beacon.data.iBeaconData;
import jp.gartador.clover.beacon.service.iBeaconAlertDialogActivity;
import jp.gartador.clover.beacon.service.iBeaconIntentService;
import jp.gartador.clover.common.method.CommonCrypt;
import jp.gartador.clover.common.method.ReceiveActivity;
import jp.gartador.clover.network.service.AlertJobService;
import jp.gartador.clover.network.service.GcmIntentService;
import jp.gartador.clover.network.service.GcmSleepIntentService;
import jp.gartador.clover.network.service.SleepAlertDialogActivity;

/**
 * The entry points Android starts (manifest): the push receiver and its services, the alert job, AlertStart, the
 * beacon service and the beacon notice chain, and ReceiveActivity's alarm and boot broadcasts. The test does the
 * system's part: delivers the broadcasts, runs the started services and the scheduled job, binds the service and
 * feeds the Bluetooth LE scan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EntryPointsTest {

    /**
     * Beacon UUIDs fed to the simulated scan: an ENTRANCE sighting at immediate range adds a
     * stamp, and a WINDOW sighting with the app in the background starts the beacon service.
     */
    private static final String ENTRANCE = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";
    private static final String WINDOW = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

    /**
     * A new folder for each test, so no test starts with another test's state.xml.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * The application whose shadow collects the started services and activities and the posted
     * notifications that the helpers read.
     */
    private final Application ctx = RuntimeEnvironment.getApplication();
    private AppRunner app;

    @After
    public void stop() {
        // Every test assigns app before its first check, so there is always a runner to stop.
        app.stop();
    }

    private Path state() {
        return dir.getRoot().toPath().resolve("state.xml");
    }

    @Test
    public void pushWhileTheAppIsOpenPostsTheNoticeOpensTheDialogAndTheNoticeShowsTheMessage() throws Exception {
        app = AppRunner.registeredUser(state());
        // Sends the push with the app in the foreground; the test then expects GcmIntentService,
        // while the closed-app test expects GcmSleepIntentService.
        push("本日は臨時休業です");
        runService(GcmIntentService.class);
        // The job's "type" extra is true on this foreground path and false on the sleep path.
        assertTrue(runJob().getBoolean("type"));

        // The notice is looked up under the id R.string.app_name, the id the app posts it with.
        Notification notice = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(R.string.app_name);
        assertEquals("本日は臨時休業です", notice.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent inside the PendingIntent without sending it, so the
        // tap can be delivered by hand below.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(RootActivityImpl.class.getName(), tap.getComponent().getClassName());
        assertEquals("notification", tap.getType());
        Intent dialog = started(SleepAlertDialogActivity.class);
        assertEquals("本日は臨時休業です", dialog.getStringExtra("message"));

        // Delivering the tap to the running activity through newIntent, then idling, lets it open
        // the alert dialog with the same message.
        app.controller.newIntent(tap);
        app.idle();
        assertEquals("本日は臨時休業です", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pushWhileTheAppIsClosedOpensTheSleepDialogWhoseOpenButtonStartsTheAppWithTheMessage() throws Exception {
        // Without launch no activity is running, which is the closed-app case.
        app = new AppRunner(state());
        push("明日は10時開店です");
        runService(GcmSleepIntentService.class);
        assertFalse(runJob().getBoolean("type"));

        Intent open = clickOpen(SleepAlertDialogActivity.class, "明日は10時開店です");
        assertEquals("notification", open.getType());
        assertEquals("明日は10時開店です", open.getStringExtra("message"));
    }

    @Test
    public void alertStartBroadcastStartsTheAppWithTheMessage() throws Exception {
        app = new AppRunner(state());
        // setPackage keeps the broadcast to this app's receivers; the action string is the one the
        // app's receiver listens for.
        ctx.sendBroadcast(new Intent(ctx.getPackageName() + ".alertstart.recieve").setPackage(ctx.getPackageName())
                .putExtra("message", "ポイント2倍デーです"));
        // Broadcast receivers run on the main looper, so nothing is delivered until it idles.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = started(RootActivityImpl.class);
        assertEquals("notification", start.getType());
        assertEquals("ポイント2倍デーです", start.getStringExtra("message"));
    }

    @Test
    public void theFirstStartAfterAnUpdateMovesTheStoredTwitterTokenToTheDevicesOwnKey() throws Exception {
        // The preference file name is pref_key, an underscore and pallet_app_id.
        SharedPreferences pref = ctx.getSharedPreferences(ctx.getString(R.string.pref_key) + "_" + ctx.getString(R.string.pallet_app_id), Context.MODE_PRIVATE);
        CommonCrypt crypt = new CommonCrypt(ctx);
        // Both tokens are stored encrypted with crypt type 0 and Base64-encoded before the app
        // first launches.
        pref.edit().putString("OAUTH_TOKEN", Base64.encodeToString(crypt.encrypt("at1234567", 0), Base64.DEFAULT))
                .putString("OAUTH_TOKEN_SECRET", Base64.encodeToString(crypt.encrypt("as1234567", 0), Base64.DEFAULT)).apply();
        app = new AppRunner(state());
        app.launch();
        // After launch CRYPT_TYPE is 1, and both tokens decrypt with type 1 to the original
        // strings, so launch re-encrypted them.
        assertEquals(1, pref.getInt("CRYPT_TYPE", 0));
        assertEquals("at1234567", new String(crypt.decrypt(Base64.decode(pref.getString("OAUTH_TOKEN", ""), Base64.DEFAULT), 1)));
        assertEquals("as1234567", new String(crypt.decrypt(Base64.decode(pref.getString("OAUTH_TOKEN_SECRET", ""), Base64.DEFAULT), 1)));
    }

    @Test
    public void boundBeaconServiceReportsTheScannedStampBeaconWhichAddsAStampOnlyWhenImmediateAndTheOtherBeaconsStillCount() throws Exception {
        ReflectionHelpers.setStaticField(iBeaconUtil.class, "gb", null);
        AppRunner.bluetoothLe();
        app = AppRunner.registeredUser(state());
        String uid = RootActivityImpl.user_data.getUser_ID();
        app.click("スタンプ");
        // A second scanner of the app's own kind reports the region events, each on the main thread.
        List<String> events = new ArrayList<>();
        List<iBeaconData> entered = new ArrayList<>();
        // A second scanner of the same class, attached to the running activity, whose listener
        // records each region event and whether it came on the main thread.
        iBeacon scanner = new iBeacon(app.activity());
        scanner.setOniBeaconListener(new iBeacon.OniBeaconListener() {
            public void onRangeBeacons(iBeaconData data, int distance) {
            }
            public void onEnterReagion(iBeaconData data) {
                entered.add(data);
                events.add("enter " + (Looper.myLooper() == Looper.getMainLooper()));
            }
            public void onExitRegion(iBeaconData data) {
                events.add("exit " + (Looper.myLooper() == Looper.getMainLooper()));
            }
            public void onDetermineState(iBeaconData data) {
            }
        });
        assertEquals(iBeacon.RESULT_OK, scanner.onSearchStart());
        app.idle();
        // Only the last argument differs between the two sightings: at -65 no stamp is recorded,
        // and at -50 the sighting counts as immediate and the backend gets a stamp with author
        // beacon.1.
        AppRunner.beacon(ENTRANCE, 1, 1, -59, -65);
        app.idle();
        assertFalse(app.api("stamp_request/", "users_id=" + uid).contains("<author>beacon.1</author>"));
        AppRunner.beacon(ENTRANCE, 1, 1, -59, -50);
        app.idle();
        assertTrue(app.api("stamp_request/", "users_id=" + uid).contains("<author>beacon.1</author>"));
        // A single enter, although the beacon was heard twice: the region stays entered while it
        // is heard.
        assertEquals(List.of("enter true"), events);
        // Not heard for over 30 s: the next exit check reports it.
        entered.get(0).setDate(new Date(System.currentTimeMillis() - 31_000));
        // Backdating the sighting by 31 s puts it past the 30 s limit at once; the 1.5 s real
        // sleep gives the next exit check time to run, and idle delivers its report.
        Thread.sleep(1500);
        app.idle();
        assertEquals(List.of("enter true", "exit true"), events);
        // An ended scanner reports no exit any more, and one that never connected ends quietly.
        AppRunner.beacon(ENTRANCE, 1, 1, -59, -65);
        app.idle();
        scanner.onSearchEnd();
        entered.get(1).setDate(new Date(System.currentTimeMillis() - 31_000));
        Thread.sleep(1500);
        app.idle();
        // No second exit: after onSearchEnd the backdated sighting is no longer reported.
        assertEquals(List.of("enter true", "exit true", "enter true"), events);
        // A scanner that was never started ends without throwing.
        new iBeacon(app.activity()).onSearchEnd();

        // Pausing and stopping the activity puts the app in the background, so the next sighting
        // starts iBeaconIntentService.
        app.controller.pause().stop();
        AppRunner.beacon(WINDOW, 1, 3, -59, -65);
        app.idle();
        assertEquals(WINDOW, runService(iBeaconIntentService.class).getStringExtra("UUID"));
    }

    @Test
    public void adBeaconWhileTheAppIsInTheBackgroundNotifiesAndItsDialogOpensTheApp() throws Exception {
        // iBeaconUtil registers its receiver once per process, and this test's app is a new process.
        ReflectionHelpers.setStaticField(iBeaconUtil.class, "gb", null);
        AppRunner.bluetoothLe();
        app = AppRunner.registeredUser(state());
        // Background as in the test above; the WINDOW sighting must start the beacon service and
        // post the notice.
        app.controller.pause().stop();
        AppRunner.beacon(WINDOW, 1, 3, -59, -65);
        app.idle();
        Intent service = runService(iBeaconIntentService.class);
        assertEquals(WINDOW, service.getStringExtra("UUID"));
        Notification notice = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(R.string.app_name);
        // The notice and the dialog opened by clickOpen carry the same beacon message.
        assertEquals("店頭で新作をご案内しています", notice.extras.getString(Notification.EXTRA_TEXT));
        Intent open = clickOpen(iBeaconAlertDialogActivity.class, "店頭で新作をご案内しています");
        assertEquals(WINDOW, open.getStringExtra("UUID"));
    }

    @Test
    public void alarmOpensTheReminderDialogWithTheNoticeAtEightPmAndBootOnlyTakesTheWakeLock() throws Exception {
        app = new AppRunner(state());
        // An implicit system broadcast; the app's boot receiver picks it up when the main looper
        // idles.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock bootLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(bootLock.isHeld());
        // Boot starts no activity.
        assertNull(shadowOf(ctx).getNextStartedActivity());
        // Two seconds of main-looper time is enough for the boot's wake lock to be released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse("the boot's wake lock runs out", bootLock.isHeld());

        // Read before the alarm, because the notification is expected only when the hour is 20;
        // the alarm's dialog is expected at any hour.
        boolean eightPm = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 20;
        // An explicit broadcast to ReceiveActivity with the action string it handles.
        ctx.sendBroadcast(new Intent(ctx, ReceiveActivity.class).setAction("ALARM ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialog = started(SleepAlertDialogActivity.class);
        assertEquals(ctx.getString(R.string.notice_mes), dialog.getStringExtra("message"));
        assertEquals(eightPm, shadowOf(ctx.getSystemService(NotificationManager.class)).size() == 1);
    }

    /** A push as the push service delivers it: the RECEIVE broadcast for this package with the message. */
    private void push(String message) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The category is the package name, so the push is addressed to this app.
        push.addCategory(ctx.getPackageName());
        push.putExtra("message", message);
        ctx.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the started intent service of that class as the system would (binds are skipped), delivers what it broadcast; returns its intent. */
    private Intent runService(Class<? extends IntentService> type) {
        Intent started;
        // The condition does the work: each pass pops one queued service intent and stops at the
        // first of the wanted class or at an empty queue.
        while ((started = shadowOf(ctx).getNextStartedService()) != null && !type.getName().equals(started.getComponent().getClassName())) {
        }
        assertTrue(type.getSimpleName() + " not started", started != null);
        // handleIntent runs onHandleIntent on the test thread, so the service's work is done once
        // this returns; idle then delivers what it broadcast.
        Robolectric.buildIntentService(type, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** Runs the pending alert job as the scheduler does once its constraints are met, until it finishes; returns its extras. */
    private PersistableBundle runJob() throws Exception {
        // The alert job is looked up under id 100000, the id the app schedules it under.
        JobInfo job = ctx.getSystemService(JobScheduler.class).getPendingJob(100000);
        assertEquals(AlertJobService.class.getName(), job.getService().getClassName());
        AlertJobService service = Robolectric.buildService(AlertJobService.class).create().get();
        // The parameters carry only the job's id and extras; every other argument is null, false
        // or 0.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // Polls in 20 ms steps for up to 5 s until the job reports finished; past the deadline it
        // returns anyway, and the caller's checks fail instead.
        long deadline = System.currentTimeMillis() + 5000;
        while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The scheduled job's own extras, which the tests read "type" from.
        return job.getExtras();
    }

    /** The intent the app started for an activity of that class (the others are passed over); fails if there is none. */
    private Intent started(Class<? extends Activity> type) {
        Intent started;
        // Passes over intents without a component as well as those of other classes; each one
        // passed over leaves the queue.
        while ((started = shadowOf(ctx).getNextStartedActivity()) != null
                && (started.getComponent() == null || !type.getName().equals(started.getComponent().getClassName()))) {
        }
        assertTrue(type.getSimpleName() + " not started", started != null);
        return started;
    }

    /** Starts the dialog activity the app started, checks its message and taps 開く; returns the intent that starts. */
    private Intent clickOpen(Class<? extends Activity> type, String message) {
        // setup runs create, start and resume, so the activity's dialog is showing.
        Robolectric.buildActivity(type, started(type)).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button's startActivity reach the queue that started() reads.
        shadowOf(Looper.getMainLooper()).idle();
        return started(RootActivityImpl.class);
    }
}
