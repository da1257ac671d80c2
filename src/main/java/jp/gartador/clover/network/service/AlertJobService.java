/*
 * Runs a scheduled job that shows a pushed message both as a notification and as a dialog
 * activity. onStartJob moves the work to a new thread and returns true, so the job stays active
 * until that thread calls jobFinished. The thread reads the "message" and "type" extras, makes
 * sure the notification channel exists, and posts the notice under a fixed id. It then starts
 * SleepAlertDialogActivity with the message.
 */
package jp.gartador.clover.network.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AlertJobService extends JobService{
	@Override
	public boolean onStartJob(final JobParameters mParams) {
		Thread runnable = new Thread(new Runnable() {
			// The channel APIs used below need Android 8 (API 26).
			@RequiresApi(api = Build.VERSION_CODES.O)
			@Override
			public void run() {
				PersistableBundle p = mParams.getExtras();
				String message      = p.getString("message");
				// GcmSleepIntentService sets this to false and GcmIntentService sets it to true;
				// it decides the dialog intent's flags below.
				boolean type        = p.getBoolean("type");

				///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////Android8
				Resources resources = getResources();

				String title        = resources.getString(R.string.dialog_notification_title);
				String button       = resources.getString(R.string.dialog_button_close);
				String pre          = resources.getString(R.string.app_name) + "より";
				String ticker       = pre + "お知らせ";

				// タップ時に指定Activityに遷移させる
				final Intent notificationIntent = new Intent(getApplicationContext(), RootActivityImpl.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notificationIntent.setType("notification");
				notificationIntent.putExtra("title", title);
				notificationIntent.putExtra("button", button);
				// These extras reach the activity through a PendingIntent with request code 0 and
				// FLAG_UPDATE_CURRENT, which overwrites the extras of the one existing
				// PendingIntent, so tapping opens the latest message.
				notificationIntent.putExtra("message", message);

				// PendingIntent作成
				final PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// NotificationManagerを取得
				NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

				// 通知音のUriを取得
				Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

				// Same id as the channel created in GcmBroadcastReceiver.
				String CHANNEL_ID = getPackageName() + ".Notification";

				NotificationChannel channeNotification = new NotificationChannel( CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT );

				// Configure the notification channel.
				channeNotification.setDescription( getPackageName() );
				channeNotification.enableLights( true );
				channeNotification.enableVibration( true );
				// Times alternate off and on in milliseconds: wait 0, vibrate 100, pause 300,
				// vibrate 1000.
				channeNotification.setVibrationPattern( new long[]{0, 100, 300, 1000} );
				channeNotification.setShowBadge( false );

				channeNotification.setSound( soundUri, null );

				// Creating a channel that already exists only updates its name and description, so
				// the lights, vibration, badge and sound set here take effect only if this call
				// creates it.
				nm.createNotificationChannel(channeNotification);

				final Notification notification = new Notification.Builder( getApplicationContext() )
						.setContentIntent(contentIntent)
						.setSmallIcon( getNotificationIcon() )
						.setTicker( ticker )
						.setContentText( message )
						.setWhen( System.currentTimeMillis() )
						.setOngoing( false )
						.setChannelId( CHANNEL_ID )
						.setAutoCancel( true )
						.build();

				// バイブレータのパラメータを指定
				long[] vibrator = {0, 100, 300, 1000};
				// On Android 8 and later the channel's settings govern vibration and lights rather
				// than these fields.
				notification.vibrate = vibrator;

				notification.defaults |= Notification.DEFAULT_LIGHTS;

				// The notice is posted under the fixed id R.string.app_name, so a new notice
				// replaces the one already shown rather than adding another.
				nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

				// 通知を行う
				nm.notify(R.string.app_name, notification);

				final Intent intent = new Intent(getApplicationContext(), SleepAlertDialogActivity.class);

				// スリープ側のサービスから登録されたとき
				if(type == false) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}

				// NEW_TASK is required to start an activity from a service context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.setType("notification");
				intent.putExtra("message", message);

				startActivity(intent);

				// Reports completion without asking for a reschedule.
				jobFinished(mParams,false);
			}
		});

		// Runnableスレッドを開始する
		runnable.start();

		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		jobFinished(params, false);
		// Returning false means a stopped job is not rescheduled.
		return false;
	}

	/**
	 * Lollipop and later get info_icon_transfer, older versions info_icon.
	 */
	private int getNotificationIcon() {
		boolean lajiHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

		return lajiHigher ? R.drawable.info_icon_transfer : R.drawable.info_icon;
	}
}
