/*
 * Handles an incoming push or wake-up broadcast: it makes sure the notification channel exists on
 * Android 8 and later, briefly turns the screen on, then hands the same intent to one of three
 * services through startWakefulService. GcmIntentService gets it while RootActivityImpl.boot_app
 * is true, iBeaconIntentService when the action is this class's name, and GcmSleepIntentService
 * otherwise. The wake lock taken by startWakefulService lasts until the service releases it with
 * completeWakefulIntent, as GcmIntentService and GcmSleepIntentService do.
 */
package jp.gartador.clover.network.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.beacon.service.iBeaconIntentService;

public class GcmBroadcastReceiver  extends WakefulBroadcastReceiver {

    public GcmBroadcastReceiver () {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any exception in this method is caught and dropped, so a failure ends the broadcast
        // silently.
        try {


            // Creates the channel before any service posts on it. The id must match
            // AlertJobService. A channel's vibration is fixed when it is first created, so it is
            // set here with the pattern the notices use.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                String CHANNEL_ID = context.getPackageName() + ".Notification";

                // The name "Notice" stays only until AlertJobService calls
                // createNotificationChannel with the dialog title, which replaces the name of the
                // existing channel.
                NotificationChannel channeNotification = new NotificationChannel( CHANNEL_ID, "Notice", NotificationManager.IMPORTANCE_DEFAULT );
                channeNotification.enableVibration( true );
                channeNotification.setVibrationPattern( new long[]{0, 100, 300, 1000} );

                nm.createNotificationChannel(channeNotification);
            }



            // 画面復帰・電源復帰
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on; the 1500 ms timeout
            // below releases the lock by itself, and ON_AFTER_RELEASE keeps the screen on a little
            // longer after that.
            PowerManager.WakeLock wu = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE,
                    "PalletBiz");
            wu.acquire(1500);

            if (RootActivityImpl.boot_app) {

                // setComponent retargets the received intent itself, so its extras reach the
                // service unchanged.
                ComponentName comp = new ComponentName(context.getPackageName(),
                        GcmIntentService.class.getName());

                // Start the service, keeping the device awake while it is launching.
                startWakefulService(context, (intent.setComponent(comp)));

                // Result codes are set only for ordered broadcasts; this branch reports RESULT_OK.
                if (isOrderedBroadcast()) {
                    setResultCode(Activity.RESULT_OK);
                }

                // 未起動
            } else if (GcmBroadcastReceiver.class.getName().equals(intent.getAction()) &&  RootActivityImpl.boot_app == false) {
                // iBeacon

                ComponentName comp = new ComponentName(context.getPackageName(),
                        iBeaconIntentService.class.getName());

                // Start the service, keeping the device awake while it is launching.
                startWakefulService(context, (intent.setComponent(comp)));

                // This branch reports RESULT_CANCELED to the sender of an ordered broadcast.
                if (isOrderedBroadcast()) {
                    setResultCode(Activity.RESULT_CANCELED);
                }
            } else {

                // Every other intent, meaning boot_app is false and the action is not this class's
                // name, goes to GcmSleepIntentService.
                ComponentName comp = new ComponentName(context.getPackageName(),
                        GcmSleepIntentService.class.getName());

                // Start the service, keeping the device awake while it is launching.
                startWakefulService(context, (intent.setComponent(comp)));

                if (isOrderedBroadcast()) {
                    setResultCode(Activity.RESULT_OK);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Cancels any alarm set with a broadcast to this receiver whose action is SET_POWER;
     * AlarmManager matches the PendingIntent by its intent and request code, so both must equal
     * those used when the alarm was set.
     */
    public static void setPower(Context context) {
        Intent intentPower = new Intent(context, GcmBroadcastReceiver.class);
        intentPower.setAction("SET_POWER");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentPower, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(pendingIntent);
    }

}
