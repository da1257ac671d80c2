/*
 * Answers questions about a beacon from the beacon.dat cache file. The file's first line is a
 * yyyy/MM/dd stamp. Each later line is comma-separated and matched by UUID substring: field 1 is
 * the initial count, 2 the remaining count, 3 a weekday bitmask, 4 and 5 start and end times as
 * HH:mm, 6 the type and 8 encrypted Base64 ad text. The check methods share the static beacon_dat
 * text and load it when it is empty. onBeaconUpdate rewrites the file, decrementing a count or
 * resetting all counts after the stamp's day has passed, then reloads the cache.
 * onOpenNotification decrypts the ad text and broadcasts it to a lazily registered receiver.
 */
package jp.gartador.clover.beacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.gartador.clover.R;
import jp.gartador.clover.beacon.data.iBeaconData;
import jp.gartador.clover.common.data.accessor.DataFileAccessor;
import jp.gartador.clover.common.method.CommonCrypt;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.network.service.GcmBroadcastReceiver;

public class iBeaconUtil 
{

	// 使用許可
	public static final int BEACON_ENABLE = 1;
	// スタンプ
	public static final int BEACON_STAMP = 2;
	// 広告
	public static final int BEACON_AD = 3;

	private static GcmBroadcastReceiver gb;
	private static NotificationManager nm;
	private static Notification notification;

	public iBeaconUtil() {
		
	}

	private String TAG = iBeaconUtil.class.getSimpleName();
	/**
	 * Shared cache of beacon.dat read by the check methods; onBeaconLoad refills it, and
	 * onBeaconUpdate reloads it after saving.
	 */
	public static String beacon_dat = "";

	/**
	 * ＩＢＥＡＣＯＮ：広告の案内通知
	 * @param context
	 * @param beaconData
	 */
	@SuppressWarnings("deprecation")
	public static void onOpenNotification( Context context, iBeaconData beaconData ) {

		try {
			// Registered on the first call only, using that call's context, and kept in a static
			// field afterwards.
			if ( gb == null ) {
				// リスナーの生成
				gb = new GcmBroadcastReceiver();
				// リスナーのインテントフィルターの生成
				IntentFilter filter = new IntentFilter();
				filter.addAction(GcmBroadcastReceiver.class.getName());
				// リスナーの登録
				context.registerReceiver( gb, filter );
			}

			// ＩＤの案内データの読込み
			String beacon_dat = DataFileAccessor.onFileLoad( context, "beacon.dat" );
			// This local copy hides the static cache, so the file is read fresh on each call.
			if ( ( beacon_dat == null ) || ( beacon_dat.length() == 0 ) ) {
				return;
			}

			// 行データの取り出し
			String[] rows = beacon_dat.split(System.getProperty("line.separator"));

			// 広告テキスト
			String text = "";
			// デフォルトテキストの取得
			text = context.getResources().getString(R.string.beacon_ad_default);
			
			// Each matching row overwrites text, so the last match wins; a matching row with fewer
			// than 9 fields keeps the default text.
			for (String row : rows) {

				// ＵＵＩＤ：スタンプ可否のチェック
				if (row.contains(beaconData.getUuid()) == true) {

					// ビーコン情報を取り出し
					String[] rowids = row.split(",");
					if (rowids.length >= 9) {

						// 広告コメント：復号
						byte[] encdata = Base64.decode(rowids[8], Base64.DEFAULT);
						CommonCrypt cr = new CommonCrypt(context);
						// Field 8 is Base64 of encrypted bytes; the decrypted bytes become text in
						// the platform default charset.
						byte[] decdata = cr.decrypt(encdata);

						// 広告コメントの読み込み
						text = new String(decdata);
					}
				}
			}

			Intent intent = new Intent();
			intent.putExtra("message", text);
			intent.putExtra("UUID", beaconData.getUuid());
			// Uses the same action the receiver's filter was registered with, so gb receives this
			// broadcast.
			intent.setAction(GcmBroadcastReceiver.class.getName());
			context.sendBroadcast(intent);

		} catch (Exception e) {
			// Any failure, including decoding or decryption, is only printed, and nothing is
			// broadcast.
			e.printStackTrace();
		}
	}

	/**
	 * ビーコンデータの読み込み
	 * @param context
	 */
	public static void onBeaconLoad( Context context )
	{
		// キャッシュデータの読み込み
		iBeaconUtil.beacon_dat = DataFileAccessor.onFileLoad(context, "beacon.dat");
	}

	/**
	 * ビーコンの利用可否チェック処理
	 * @param context
	 * @param beaconData
	 * @return		利用可否
	 */
	public static boolean onBeaconCheck( Context context, iBeaconData beaconData ) {

		// 既に読み込んだ情報があるかチェック
		if ( (iBeaconUtil.beacon_dat == null)||(iBeaconUtil.beacon_dat.isEmpty() == true)||
				(iBeaconUtil.beacon_dat.length() == 0) ) {
			// キャッシュデータの読み込み
			onBeaconLoad( context );
			// When the cache is empty, this call loads it and returns false only if nothing was
			// loaded.
			if ( (iBeaconUtil.beacon_dat == null)||(iBeaconUtil.beacon_dat.isEmpty() == true) ) {
				return false;
			}
		}

		// ＵＵＩＤ：利用可否のチェック
		if ( iBeaconUtil.beacon_dat.contains( beaconData.getUuid( ) ) == true ) {
			// 利用可
			return true;
		}

		// 利用不可
		return false;
	}

	/**
	 * ビーコンの利用回数チェック処理
	 * @param context
	 * @param beaconData
	 * @return		利用可否
	 */
	public static boolean onBeaconCountCheck( Context context, iBeaconData beaconData ) {

		// 既に読み込んだ情報があるかチェック
		if ( (iBeaconUtil.beacon_dat == null)||(iBeaconUtil.beacon_dat.isEmpty() == true)||
				(iBeaconUtil.beacon_dat.length() == 0) ) {
			// キャッシュデータの読み込み
			onBeaconLoad( context );
			// On an empty cache this returns false even if the load succeeds; the next call sees
			// the loaded data. The same applies to the week and time checks.
			return false;
		}

		int count = 0;

		// 行データの取り出し
		String[] rows = iBeaconUtil.beacon_dat.split(System.getProperty("line.separator"));
		for ( String row : rows ) {
			
			if ( row.contains( beaconData.getUuid( ) )  == true ) {
				
				String[] rowids = row.split(",");
				
				// スタンプ回数
				count = Integer.valueOf( rowids[ 2 ] );
			}
		}

		// 回数チェック
		if ( count > 0 ) {
			// 利用可
			return true;
		}

		// 利用不可
		return false;
	}

	/**
	 * ビーコンの利用週チェック処理
	 * @param context
	 * @param beaconData
	 * @return		利用可否
	 */
	public static boolean onBeaconWeekCheck( Context context, iBeaconData beaconData ) {

		// 既に読み込んだ情報があるかチェック
		if ( (iBeaconUtil.beacon_dat == null)||(iBeaconUtil.beacon_dat.isEmpty() == true)||
				(iBeaconUtil.beacon_dat.length() == 0) ) {
			// キャッシュデータの読み込み
			onBeaconLoad( context );
			return false;
		}

		// 行データの取り出し
		String[] rows = iBeaconUtil.beacon_dat.split(System.getProperty("line.separator"));
		int week_powered = 0;
		for ( String row : rows ) {
			
			if ( row.contains( beaconData.getUuid( ) )  == true ) {
				String[] rowids = row.split(",");

				// 利用週
				week_powered = Integer.valueOf( rowids[3] );
			}
		}
		// 現在の曜日を取得
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());

		// 現在時間の曜日取得
		int weekday = now.get(Calendar.DAY_OF_WEEK) - 1;
		// 対象曜日の有効ビットオン
		weekday = ( 1 << weekday );

		// 利用期間チェック
		if ( ( weekday & week_powered ) > 0 ) {
			// 利用可
			return true;
		}

		// 利用不可
		return false;
	}

	/**
	 * ビーコンの利用期間チェック処理
	 * @param context
	 * @param beaconData
	 * @return		利用可否
	 */
	public static boolean onBeaconTimeCheck( Context context, iBeaconData beaconData ) {

		// 既に読み込んだ情報があるかチェック
		if ( (iBeaconUtil.beacon_dat == null)||(iBeaconUtil.beacon_dat.isEmpty() == true)||
				(iBeaconUtil.beacon_dat.length() == 0) ) {
			// キャッシュデータの読み込み
			onBeaconLoad( context );
			return false;
		}

		// 行データの取り出し
		String[] rows = iBeaconUtil.beacon_dat.split(System.getProperty("line.separator"));
		for ( String row : rows ) {

			if ( row.contains( beaconData.getUuid( ) )  == true ) {
				String[] rowids = row.split(",");

				// 開始・終了時刻の取得
				String start_time = rowids[4];
				String end_time = rowids[5];

				// 開始時刻 ( 当日分 )
				String[ ] s_times = start_time.split(":");
				Calendar start_time_cal = Calendar.getInstance();
				start_time_cal.setTimeInMillis( System.currentTimeMillis() );
				// Start and end are placed on today's date with seconds zeroed, while milliseconds
				// stay from the current time. A window whose end is before its start, such as
				// 22:00–02:00, matches no time.
				start_time_cal.set( Calendar.HOUR_OF_DAY, Integer.valueOf( s_times[ 0 ] ));
				start_time_cal.set( Calendar.MINUTE, Integer.valueOf( s_times[ 1 ] ));
				start_time_cal.set( Calendar.SECOND, 0 );

				// 終了時刻 ( 当日分 )
				String[ ] e_times = end_time.split(":");
				Calendar end_time_cal = Calendar.getInstance();
				end_time_cal.setTimeInMillis( System.currentTimeMillis() );
				end_time_cal.set( Calendar.HOUR_OF_DAY, Integer.valueOf( e_times[ 0 ] ));
				end_time_cal.set( Calendar.MINUTE, Integer.valueOf( e_times[ 1 ] ));
				end_time_cal.set( Calendar.SECOND, 0 );

				// 現在日時
				Calendar now = Calendar.getInstance();
				now.setTimeInMillis( System.currentTimeMillis() );

				// 現在時間が開始・終了の間か
				int s_compare = now.compareTo( start_time_cal );
				int e_compare = now.compareTo( end_time_cal );
				// Both ends are inclusive, and the first matching row whose window contains now
				// returns true.
				if ( ( s_compare >= 0 )&&( e_compare <= 0 ) ) {
					// 利用可
					return true;
				}
			}
		}

		// 利用不可
		return false;
	}

	/**
	 * ビーコンのタイプチェック処理
	 * @param context
	 * @param beaconData
	 * @return		ビーコンタイプ
	 */
	public static int onBeaconTypeCheck( Context context, iBeaconData beaconData ) {

		// 既に読み込んだ情報があるかチェック
		if ( (iBeaconUtil.beacon_dat == null)||(iBeaconUtil.beacon_dat.isEmpty() == true)||
				(iBeaconUtil.beacon_dat.length() == 0) ) {
			// キャッシュデータの読み込み
			onBeaconLoad( context );
			// An empty cache yields BEACON_ENABLE after loading, unlike the other checks, which
			// return false.
			return iBeaconUtil.BEACON_ENABLE;
		}

		// 行データの取り出し
		String[] rows = iBeaconUtil.beacon_dat.split(System.getProperty("line.separator"));
		String type = "";
		for ( String row : rows ) {

			if ( row.contains( beaconData.getUuid( ) )  == true ) {

				String[] rowids = row.split(",");

				// タイプ： stamp,ad
				type = rowids[6];
				// Unlike the other checks, the first matching row decides.
				break;
			}
		}

		// Any other type, including no matching row, yields BEACON_AD.
		if ( type.equals("stamp") ) {
			return iBeaconUtil.BEACON_STAMP;
		}

		// 案内
		return iBeaconUtil.BEACON_AD;
	}

	/**
	 * ビーコンの情報の更新
	 * ビーコンキャッシュを、対象ＵＵＩＤで回数カウントを１減らして更新する
	 * @param context
	 * @param uuid
	 */
	public static void onBeaconUpdate(Context context, String uuid)
	{
		try
		{
			// ビーコンキャッシュの取得
			String beacon_dat = DataFileAccessor.onFileLoad(context, "beacon.dat");
			if ( ( beacon_dat == null ) || ( beacon_dat.length() == 0 ) ) {
				return;
			}

			// 行データの取り出し
			String[] rows = beacon_dat.split(System.getProperty("line.separator"));

			// True when the stamp's day is before today or the stamp is empty or unparsable.
			boolean dead_buffer = check_timestamp(rows[0]);
			String update = new String();
			if ( dead_buffer == false ) {
				// 日付が過ぎていない場合
				update = rows[0] + System.getProperty("line.separator");

			}else{
				// 現在日時を作成
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis( System.currentTimeMillis() );				
				Date now = cal.getTime();
				// An expired file gets today's date as its new stamp.
				update = new SimpleDateFormat("yyyy/MM/dd").format(now) + System.getProperty("line.separator");
			}

			for ( String row : rows ) {

				if ( row.contains( uuid )  == true ) {

					String[] rowids = row.split(",");

					// 回数を一つ減らして再設定
					int count = Integer.valueOf( rowids[2] );
					count--;

					// 日付が過ぎている場合は回数を初期値に戻す
					if ( dead_buffer == true ) {
						// After the day has passed, the count resets to the initial field 1
						// instead of decreasing: "u,5,2,..." normally becomes 1, and after expiry
						// 5.
						count = Integer.valueOf( rowids[1] );
					}

					// The rebuilt row keeps exactly fields 0 to 8, so a matching row needs at
					// least 9 fields.
					update+= rowids[0] + "," + rowids[1] + "," + count + "," + rowids[3] + "," + rowids[4] + "," +
							rowids[5] + "," + rowids[6] + "," + rowids[7] + "," + rowids[8] + System.getProperty("line.separator");
				} else if ( row != rows[0] ) {
					// 他のビーコンの行は残す（日付が過ぎている場合は回数を初期値に戻す）
					String[] rowids = row.split(",", 4);
					if ( ( dead_buffer == true ) && ( rowids.length == 4 ) ) {
						row = rowids[0] + "," + rowids[1] + "," + rowids[1] + "," + rowids[3];
					}
					update+= row + System.getProperty("line.separator");
				}
			}

			// 更新したデータを保存
			DataFileAccessor.onFileSave(context, "beacon.dat", update);

			// 読込み
			onBeaconLoad( context );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * ビーコンデータの日付をチェックして有効判定をする
	 * @param time_stamp
	 * @return	日付が過ぎている場合 true
	 */
	public static boolean check_timestamp( String time_stamp ) {

		boolean state = true;
		// A missing stamp counts as expired, which makes onBeaconUpdate reset counts.
		if ( ( time_stamp == null )||( time_stamp.length() == 0 ) ) {
			return state;
		}

		String combination = time_stamp + " 00:00:00";
		Date check = CommonMethod.create_date(combination, "yyyy/MM/dd HH:mm:ss");
		Calendar buffer = Calendar.getInstance();
		if ( check == null ) {
			return state;
		}
		buffer.setTime( check );

		Calendar current = Calendar.getInstance();
		current.setTimeInMillis( System.currentTimeMillis() );
		current.set( Calendar.HOUR_OF_DAY, 0);
		current.set( Calendar.MINUTE, 0);
		current.set( Calendar.SECOND, 0);
		current.set( Calendar.MILLISECOND, 0);

		// チェック
		int day_check = current.compareTo( buffer );
		// Both sides are midnight, so a stamp of yesterday gives true, while today's or a future
		// stamp gives false.
		if ( day_check > 0 ) {
			state = true;
		}else{
			state = false;
		}

		// 返信
		return state;
	}
}
