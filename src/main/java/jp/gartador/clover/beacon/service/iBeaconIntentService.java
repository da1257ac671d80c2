/*
 * Handles one intent per call on the IntentService worker thread. It reads the message and UUID
 * extras and posts a notification that opens RootActivityImpl with them. It then rebroadcasts both
 * extras under the package-specific receive action. The wake lock taken by GcmBroadcastReceiver is
 * released only at the end, after the notification and the broadcast are sent.
 */
package jp.gartador.clover.beacon.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.network.service.GcmBroadcastReceiver;

/**
 * Shows a notification for a received beacon message and broadcasts it.
 * When the service is finished, it calls {@code completeWakefulIntent()} to
 * release the wake lock.
 */
public class iBeaconIntentService extends IntentService {

	private static final String TAG = iBeaconIntentService.class.getSimpleName();
	private NotificationManager nm;
	public iBeaconIntentService() {
		super("GcmSleepIntentService");
	}
	private Notification notification;

	@Override
	protected void onHandleIntent(Intent intent) {


		// The intent must carry extras; otherwise getExtras returns null and the next line throws.
		Bundle extras = intent.getExtras();
		String message = extras.getString("message");
		String uuid = extras.getString("UUID");

		Resources resources = getResources();
		String title = resources.getString(R.string.dialog_notification_title);
		String button = resources.getString(R.string.dialog_button_close);


		PendingIntent contentIntent = null;
		//Intentせってい
		Intent pintent = new Intent(getApplicationContext(),RootActivityImpl.class);

		int request_code = 0;
		pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );

		pintent.setType("notification");
		pintent.putExtra("title",title);
		pintent.putExtra("button",button);
		pintent.putExtra("message",message);
		pintent.putExtra("UUID",uuid);
		request_code = 0;

		// With request code 0 and FLAG_UPDATE_CURRENT, each call overwrites the extras of the same
		// PendingIntent, so a tap delivers the latest message and UUID.
		contentIntent = PendingIntent.getActivity(this, request_code, pintent, PendingIntent.FLAG_UPDATE_CURRENT);

		String notificationTitle = resources.getString(R.string.app_name) + "より";;
		String tickerText = notificationTitle + "お知らせ";


		notification = new Notification.Builder(getApplicationContext()).setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.info_icon)
				.setTicker(tickerText).setContentTitle(notificationTitle)
				.setContentText(message).setWhen(System.currentTimeMillis()).setOngoing(false)
				.build();
		// The pattern is in milliseconds: wait 0, vibrate 100, pause 300, vibrate 1000.
		notification.vibrate = new long[]{0L, 100L, 300L, 1000L};
		notification.defaults |= Notification.DEFAULT_LIGHTS;



		// The app_name resource id is used as the notification id, so each new notification
		// replaces the previous one.
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// そして通知を実行
		nm.notify(R.string.app_name, notification);

		Intent newintent = new Intent();
		newintent.putExtra("message", message);
		newintent.putExtra("UUID", uuid);

		// The action is the package name plus .ibeacon.recieve, and receivers must match it
		// exactly.
		newintent.setAction(this.getPackageName() + ".ibeacon.recieve");
		sendBroadcast(newintent);

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

}
