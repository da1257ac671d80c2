/*
 * Handles a push message routed by GcmBroadcastReceiver when the app is not marked as running. The
 * work mirrors GcmIntentService with three differences: the job extras carry type false, the
 * older-version notification adds no default sound, and the in-app broadcast uses the
 * .sleep.recieve action. completeWakefulIntent is called at the end of each version branch rather
 * than in a finally block.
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

public class GcmSleepIntentService extends IntentService {

    private static final String TAG = "GcmSleepIntentService";

    private NotificationManager nm;
    private Notification notification;

    public GcmSleepIntentService() {
        super("GcmSleepIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Bundle extras   = intent.getExtras();
        String message  = extras.getString("message");
        String push_messages_id = extras.getString("push_messages_id");

        Resources resources = getResources();
        String title        = resources.getString(R.string.dialog_notification_title);
        String button       = resources.getString(R.string.dialog_button_close);

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////Android8
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            PersistableBundle p = new PersistableBundle();
            p.putString("button"   ,  button);
            p.putString("message" ,  message);
            // false makes AlertJobService add CLEAR_TOP to the dialog intent.
            p.putBoolean("type", false);


            // Only a non-null, non-empty id is stored, so otherwise the job's bundle lacks the
            // key.
            if(push_messages_id != null && push_messages_id.length() > 0) {
                p.putString("push_messages_id"  , push_messages_id);
            }

            JobScheduler scheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);

            // Same job id 100000 as GcmIntentService, so a pending job from either service is
            // replaced by this one.
            JobInfo.Builder scheduleBuilder = new JobInfo.Builder(100000, new ComponentName(this, AlertJobService.class));

            // Earliest run is 5 s after scheduling; at 60 s the deadline lets the job run even if
            // the unmetered-network or device-idle conditions never hold.
            scheduleBuilder.setMinimumLatency(5000);
            scheduleBuilder.setOverrideDeadline(60000);
            scheduleBuilder.setRequiredNetworkType( JobInfo.NETWORK_TYPE_UNMETERED );
            scheduleBuilder.setRequiresDeviceIdle(true);
            scheduleBuilder.setExtras(p);
            scheduleBuilder.setRequiresCharging(false);

            // スケジュールを発行
            scheduler.schedule( scheduleBuilder.build() );

            // Releases the wake lock taken in GcmBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);

        } else {

            // メインアクティビィティを起動する
            final Intent notificationIntent = new Intent(getApplicationContext(), RootActivityImpl.class);
            // NEW_TASK is needed to start an activity from a service; CLEAR_TOP closes activities
            // above an existing RootActivityImpl.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.setType("notification");
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("button", button);
            notificationIntent.putExtra("message", message);
            notificationIntent.putExtra("push_messages_id", push_messages_id);

            // FLAG_UPDATE_CURRENT with request code 0 overwrites the extras of the single
            // PendingIntent, so tapping opens the latest message.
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
            notification.vibrate = vibrator;

            // Only default lights are added; no default sound is set on this path.
            notification.defaults |= Notification.DEFAULT_LIGHTS;

            // The fixed id R.string.app_name means each notice replaces the previous one.
            nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            //通知を行う
            nm.notify(R.string.app_name, notification);


            // Alert表示も行う
            final Intent alertIntent = new Intent();

            alertIntent.putExtra("message", message);
            // setPackage keeps the broadcast inside this app; the .sleep.recieve action tells it
            // apart from the running-app service's broadcast.
            alertIntent.setAction(this.getPackageName() + ".sleep.recieve");
            alertIntent.setPackage(this.getPackageName());
            sendBroadcast(alertIntent);

            // Releases the wake lock taken in GcmBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);

        }//Android8用
    }

    /**
     * 通知アイコン取得.
     */
    private int getNotificationIcon() {
        // Lollipop and later get info_icon_transfer, older versions info_icon.
        boolean lajiHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        return lajiHigher ? R.drawable.info_icon_transfer : R.drawable.info_icon;
    }
}
