/*
 * Handles a push message passed on by GcmBroadcastReceiver while the app is marked as running. On
 * Android 8 and later it only schedules AlertJobService with the message, leaving the notice and
 * dialog to that job. On older versions it posts the notification itself and broadcasts the
 * message inside the app to show an alert. Any exception is swallowed.
 */
package jp.gartador.clover.network.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;

public class GcmIntentService extends IntentService {

    private static final String TAG = "GcmIntentService";

    private NotificationManager nm;
    private Notification notification;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        try {
            Bundle extras   = intent.getExtras();
            // A missing extras bundle throws here and is swallowed by the catch below, so nothing
            // is shown.
            String message  = extras.getString("message");

            String push_messages_id = extras.getString("push_messages_id");

            Resources resources = getResources();
            String title        = resources.getString(R.string.dialog_notification_title);
            String button       = resources.getString(R.string.dialog_button_close);

            ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////Android8
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                PersistableBundle p = new PersistableBundle();
                p.putString("message"   , message);
                p.putString("button"   ,  button);
                p.putString("message" ,  message);
                // true tells AlertJobService this came from the running-app path, so it does not
                // add CLEAR_TOP to the dialog intent.
                p.putBoolean("type", true);


                if(push_messages_id != null && push_messages_id.length() > 0) {
                    p.putString("push_messages_id"  , push_messages_id);
                }

                JobScheduler scheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);

                // Job id 100000 is also used by GcmSleepIntentService; scheduling with an id that
                // is still pending replaces that job, so only the latest message waits.
                JobInfo.Builder scheduleBuilder = new JobInfo.Builder(100000, new ComponentName(this, AlertJobService.class));

                // The job runs no sooner than 5 s after scheduling, and the 60 s override deadline
                // lets it run then even if the unmetered-network and device-idle constraints are
                // still unmet.
                scheduleBuilder.setMinimumLatency(5000);
                scheduleBuilder.setOverrideDeadline(60000);
                scheduleBuilder.setRequiredNetworkType( JobInfo.NETWORK_TYPE_UNMETERED );
                scheduleBuilder.setRequiresDeviceIdle(true);
                scheduleBuilder.setExtras(p);
                scheduleBuilder.setRequiresCharging(false);

                // スケジュールを発行
                scheduler.schedule( scheduleBuilder.build() );

            } else {

                // メインアクティビィティを起動する
                final Intent notificationIntent = new Intent(getApplicationContext(), RootActivityImpl.class);
                // NEW_TASK is needed to start an activity from a service; CLEAR_TOP closes
                // activities above an existing RootActivityImpl.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.setType("notification");
                notificationIntent.putExtra("title", title);
                notificationIntent.putExtra("button", button);
                notificationIntent.putExtra("message", message);
                notificationIntent.putExtra("push_messages_id", push_messages_id);

                // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and overwrites
                // its extras, so the notification opens the newest message.
                final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                String pre = resources.getString(R.string.app_name) + "より";
                String ticker = pre + "お知らせ";

                notification = new Notification.Builder(getApplicationContext())
                        .setContentIntent(contentIntent)
                        .setSmallIcon(getNotificationIcon())
                        .setTicker(ticker)
                        .setContentTitle(pre)
                        .setContentText(message)
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .build();

                //バイブレータのパラメータを指定
                long[] vibrator = {0, 100, 300, 1000};
                // Pattern in milliseconds: no delay, vibrate 100, pause 300, vibrate 1000.
                notification.vibrate = vibrator;

                notification.defaults |= Notification.DEFAULT_LIGHTS;
                // Unlike GcmSleepIntentService, this path also plays the default notification
                // sound.
                notification.defaults |= Notification.DEFAULT_SOUND;

                // The notice is posted under the fixed id R.string.app_name, so a new notice
                // replaces the one still shown.
                nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                //通知を行う
                nm.notify(R.string.app_name, notification);

                // Alert表示も行う
                final Intent alertIntent = new Intent();

                alertIntent.putExtra("message", message);
                // setPackage confines the broadcast to receivers in this app; the action ends in
                // .alertstart.recieve, unlike the sleep service's .sleep.recieve.
                alertIntent.setAction(this.getPackageName() + ".alertstart.recieve");
                alertIntent.setPackage(this.getPackageName());
                sendBroadcast(alertIntent);

            }//Android8用
        } catch (Exception e) {

        } finally {
            // Releases the wake lock from startWakefulService on every path.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 通知アイコン取得.
     */
    private int getNotificationIcon() {
        // Lollipop and later use info_icon_transfer, older versions info_icon.
        boolean lajiHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        return lajiHigher ? R.drawable.info_icon_transfer : R.drawable.info_icon;
    }
}
