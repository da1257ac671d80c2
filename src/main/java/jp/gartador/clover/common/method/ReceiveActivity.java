/*
 * Schedules a wake-up alarm for 20:00 on the day before upcoming reservations, and reacts when
 * that alarm fires. setNotification empties the static alert_time list and lets get_settime fill
 * it through add_time. It then cancels the previous alarm and sets one alarm for the first future
 * time found. onReceive calls push_alert, which posts a status bar notice only during the 20:00
 * hour; it then wakes the screen for 1500 ms and starts SleepAlertDialogActivity when
 * RootActivityImpl.boot_app is false. cancelNotification removes the alarm by rebuilding the same
 * PendingIntent.
 */
package jp.gartador.clover.common.method;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.data.ReserveDataList;
import jp.gartador.clover.network.service.SleepAlertDialogActivity;

/**
 * Receives the alarm set by setNotification, and also the boot broadcast. On boot it only takes a
 * partial wake lock that expires after 1500 ms, and returns before any notification is shown.
 */
public class ReceiveActivity extends BroadcastReceiver {

	/**
	 * add_time uses this as the alarm's hour. push_alert also compares HOUR with the current hour,
	 * so an alarm delivered outside the 20:00 hour posts nothing.
	 */
	private static final int HOUR = 20;
	private static final int MINUTE = 0;
	private static final int SECOND = 0;

	static String TAG = "ReceiveActivity";
	/**
	 * This list is shared across calls, and setNotification empties it before each rebuild.
	 * add_time appends one entry per qualifying reservation, in the order of the reservation list.
	 */
	static ArrayList<Long> alert_time = new ArrayList<Long>();

	/** アラーム処理:20:00に通知される */
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// A null action is not a boot broadcast, so it falls through to the alarm handling below,
		// as does any other action.
		if (action != null) {
			if (action.equals("android.intent.action.BOOT_COMPLETED")) {

				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				WakeLock win_lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PalletBiz");
				// The 1500 ms timeout releases it, as with the alarm's screen wake lock below.
				win_lock.acquire(1500);

				return;
			}
		}

		push_alert(context);

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		WakeLock win_lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
				PowerManager.FULL_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP |
				PowerManager.ON_AFTER_RELEASE,
				"PalletBiz");
		win_lock.acquire(1500);

		// The dialog starts whether or not push_alert posted, so outside the 20:00 hour it can
		// appear without a notice; it is skipped whenever boot_app is true.
		if (RootActivityImpl.boot_app == false) {

			String m_message = context.getString(R.string.notice_mes);
			Intent win_Intent;

			win_Intent = new Intent(context, SleepAlertDialogActivity.class);
			win_Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			win_Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			win_Intent.setType("notification");
			win_Intent.putExtra("message", m_message);
			context.startActivity(win_Intent);
		}

	}

	/** アラーム処理 セット処理:予約日の前日の20時にアラームが通知されるようにする */
	public static void setNotification(RootActivityImpl rootActivity) {
		System.out.println("setNotification");

		// The component, the action and request code 0 must match the PendingIntent in
		// cancelNotification, or the cancel there would not find this alarm.
		Intent win_Intent = new Intent(rootActivity, ReceiveActivity.class);
		win_Intent.setAction("ALARM ACTION");
		PendingIntent win_PendingIntent = PendingIntent.getBroadcast(rootActivity, 0, win_Intent, 0);

		// Either branch leaves alert_time empty before get_settime refills it, so times from an
		// earlier call never linger.
		if (alert_time != null && alert_time.size() > 0) {
			alert_time.clear();
			alert_time = new ArrayList<Long>();
		}
		//通知時間の取得
		get_settime(rootActivity);

		AlarmManager win_alarmManager = (AlarmManager) rootActivity.getSystemService(rootActivity.ALARM_SERVICE);
		//前のアラームをキャンセル
		win_alarmManager.cancel(win_PendingIntent);

		// Times already past are skipped. AlarmManager replaces an alarm that uses the same
		// PendingIntent, so only the first future time in the list (the nearest) is set.
		for (long alert :alert_time) {
			if (alert < System.currentTimeMillis()) {
				continue;
			}
			win_alarmManager.set(AlarmManager.RTC_WAKEUP, alert, win_PendingIntent);
			break;
		}

	}

	/** アラーム終了 */
	public static void cancelNotification(Context context) {
		Intent win_Intent = new Intent(context, ReceiveActivity.class);
		win_Intent.setAction("ALARM ACTION");
		PendingIntent win_PendingIntent = PendingIntent.getBroadcast(context, 0, win_Intent, 0);

		AlarmManager win_alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		//前のアラームをキャンセル
		win_alarmManager.cancel(win_PendingIntent);
	}

	/** 通知: 時間が20時台であれば、ステータスバーに通知処理をする */
	private void push_alert(Context context) {
		// 20時台だけ処理する
		Calendar win_clender = Calendar.getInstance();
		win_clender.setTimeInMillis(System.currentTimeMillis());
		// For example, an alarm delivered at 20:59 posts, while one delivered at 21:00 returns
		// here.
		if (win_clender.get(Calendar.HOUR_OF_DAY) != HOUR) {
			return;
		}

		//ステータスバーの表示文字列用
		String ticker_mes = context.getString(R.string.app_name)+"\u3088\u308a";
		// The title and ticker are the app name with a fixed suffix. The body comes from
		// notice_mes, the same string onReceive passes to the dialog.
		String m_message = context.getString(R.string.notice_mes);

		Intent win_Intent;
		win_Intent = new Intent(context, RootActivityImpl.class);
		PendingIntent win_PendingIntent = PendingIntent.getActivity(context, 0, win_Intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Bitmap win_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

		NotificationCompat.Builder win_Notification = new NotificationCompat.Builder(context);
		//ステータスバーをクリックした時の遷移を設定するためのPendingIntentセット
		win_Notification.setContentIntent(win_PendingIntent);
		//ステータスバーに表示される文字列
		win_Notification.setTicker(ticker_mes);
		//ステータスバーに表示されるアイコンをセット(必須項目)
		win_Notification.setSmallIcon(R.drawable.info_icon);
		//プルダウン時のタイトル表示
		win_Notification.setContentTitle(ticker_mes);
		//プルダウン時の詳細表示
		win_Notification.setContentText(m_message);
		//プルダウン時のアイコン表示
		win_Notification.setLargeIcon(win_icon);
		//ステータスバーに通知が来た時刻を設定する
		win_Notification.setWhen(System.currentTimeMillis());
		//デフォルトのサウンドとライトをセット
		win_Notification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		//クリックした時に自動的に削除
		win_Notification.setAutoCancel(true);

		NotificationManager win_NotificationManger = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
		win_NotificationManger.notify(0, win_Notification.build());
	}

	/**
	 * 予約情報を元に、通知時間をセットする
	 */
	private static long get_settime(RootActivityImpl rootActivity) {

		Calendar get_Calendar = Calendar.getInstance();
		get_Calendar.setTimeInMillis(System.currentTimeMillis());

		int sys_year = get_Calendar.get(Calendar.YEAR);
		int sys_month = get_Calendar.get(Calendar.MONTH)+1;
		int sys_day = get_Calendar.get(Calendar.DAY_OF_MONTH);

		// With no reservations alert_time stays empty, so setNotification only cancels the old
		// alarm.
		if (RootActivityImpl.reserve_list.getReserve_Data() == null
				|| RootActivityImpl.reserve_list.getReserve_Data().isEmpty() == true
				|| RootActivityImpl.reserve_list.getReserve_Data().size() == 0) {

			return -1;
		}

		String work_str = null;
		SimpleDateFormat win_Format = new SimpleDateFormat("yyyy/MM/dd");

		for (ReserveDataList.ReserveData date : RootActivityImpl.reserve_list.getReserve_Data()) {

			//判定:削除済み・manageの予約は対象外
			if (date.getReserve_Delete() == true ||
					date.getReserve_Type().equals("manage")) {
				continue;
			}
			// Formatting to yyyy/MM/dd and splitting on / gives the year, month and day strings,
			// which are compared field by field below.
			work_str = win_Format.format(date.getResreve_Date());
			String[] split_date = work_str.split("/");

			// A later year qualifies at once and an earlier year is dropped; only an equal year
			// goes on to the month test, and likewise the month to the day test. For example, if
			// today is the 10th, a reservation on the 11th of this month is added, while one on
			// the 10th fails every test and is not added.
			if (sys_year < Integer.valueOf(split_date[0])) {
				add_time(split_date[0],split_date[1],split_date[2]);
				continue;

			} else {
				if (sys_year > Integer.valueOf(split_date[0])) {
					continue;
				}
			}
			if (sys_month < Integer.valueOf(split_date[1])) {
				add_time(split_date[0],split_date[1],split_date[2]);
				continue;

			} else {
				if (sys_month > Integer.valueOf(split_date[1])) {
					continue;
				}
			}
			if (sys_day < Integer.valueOf(split_date[2])) {
				add_time(split_date[0],split_date[1],split_date[2]);
				continue;
			}

		}
		if (get_Calendar.getTimeInMillis() < System.currentTimeMillis()) {
			return -1;
		} else {
			return get_Calendar.getTimeInMillis();
		}
	}

	/** 予約日の前日20:00を通知時間に追加する */
	private static void add_time(String year,String month,String day) {

		Calendar set_Calendar = Calendar.getInstance();
		// Starting from now keeps the current millisecond, which none of the fields set below
		// replaces.
		set_Calendar.setTimeInMillis(System.currentTimeMillis());
		set_Calendar.set(Calendar.YEAR,Integer.valueOf(year));
		set_Calendar.set(Calendar.MONTH,Integer.valueOf(month)-1);
		// Subtracting one from the day gives the day before. Calendar is lenient by default, so a
		// reservation on the 1st yields day 0, which resolves to the last day of the previous
		// month.
		set_Calendar.set(Calendar.DAY_OF_MONTH,Integer.valueOf(day)-1);
		set_Calendar.set(Calendar.HOUR_OF_DAY,HOUR);
		set_Calendar.set(Calendar.MINUTE,MINUTE);
		set_Calendar.set(Calendar.SECOND,SECOND);

		// A time already past is still added, such as today's 20:00 for a reservation tomorrow
		// once that hour has gone; setNotification skips it.
		alert_time.add(set_Calendar.getTimeInMillis());
	}


}
