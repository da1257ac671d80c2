/*
 * Tracks nearby iBeacons for one listener by binding to iBeaconService and receiving each sighting
 * through a binder callback. onSearchStart checks BLE support and the adapter, then binds; once
 * connected, the callback is registered. Each sighting is posted to the main looper and passed
 * through the enter, state and range checks in that order. Seen beacons are kept per UUID in a
 * list and a map under a shared lock, and a one-second timer reports and drops those not seen for
 * 30 s. onDestroy or onSearchEnd unregisters, unbinds and stops that timer.
 */
package jp.gartador.clover.beacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.gartador.clover.R;
import jp.gartador.clover.beacon.data.iBeaconData;
import jp.gartador.clover.beacon.service.iBeaconService;
import jp.gartador.clover.beacon.service.iBeaconServiceCallback;
import jp.gartador.clover.beacon.service.iBeaconServiceInterface;

public class iBeacon
{

	private Activity activity;
	public OniBeaconListener listener;
	private Context context;

	// 取得先のビーコンサービスのインターフェース
	private iBeaconServiceInterface ibeacon;
	// サービスをBindしているか
	private boolean bound = false;

	BluetoothManager bluetoothManager = null;
	BluetoothAdapter mBluetoothAdapter = null;

	/**
	 * Created on the first recorded sighting and cancelled and cleared in onDestroy, so a later
	 * search starts a fresh timer.
	 */
	private Timer exit_timer = null;

	private Object lock = new Object();

	//UUIDを保持
	private ArrayList<String> uuids = new ArrayList<String>();
	/**
	 * Holds the first iBeaconData seen for each UUID in uuids; both collections change only
	 * together.
	 */
	private Map<String, iBeaconData> beacons = new HashMap<String, iBeaconData>();

	/**
	 * Thresholds compared with the rssi difference in onCheckRangeBeacons; the constructor
	 * replaces these defaults with integer string resources, and a non-integer resource throws
	 * NumberFormatException there.
	 */
	private int immediate_distance = 0;
	private int near_distance = 40;
	private int far_distance = 40;

	/**
	 * リスナー設定
	 * @param l
	 * 		リスナー
	 */
	public void setOniBeaconListener(OniBeaconListener l) {
		this.listener = l;
	}

	/**
	 * リスナー
	 */
	public interface OniBeaconListener {

		/**
		 * ビーコンレンジ通知
		 * @param data
		 * 		ビーコン情報
		 */
		public void onRangeBeacons(iBeaconData data, int distance);

		/**
		 * リージョン登録
		 * @param data
		 * 		ビーコン情報
		 */
		public void onEnterReagion(iBeaconData data);

		/**
		 * リージョン解除
		 * @param data
		 * 		ビーコン情報
		 */
		public void onExitRegion(iBeaconData data);

		/**
		 * リージョン登録通知
		 * @param data
		 * 		ビーコン情報
		 */
		public void onDetermineState(iBeaconData data);
	}

	/**
	 * コンストラクタ
	 * @param a
	 * 		コンテキスト
	 */
	public iBeacon(Context a)
	{
		this.context = a;

		// 許容範囲をリソースファイルから取得
		// イミディエートの距離許容値取得
		this.immediate_distance = Integer.valueOf( context.getResources().getString( R.string.beacon_immediate ) );
		// ニアの距離許容値取得
		this.near_distance = Integer.valueOf( context.getResources().getString( R.string.beacon_near ) );
		// フォアーの距離許容値取得
		this.far_distance = Integer.valueOf( context.getResources().getString( R.string.beacon_far ) );

	}

	/**
	 * 親アクティビティ側で破棄イベントを通知
	 */
	public void onDestroy()
	{
		// ibeacon stays null until onServiceConnected and is reset to null on disconnect, and
		// nothing is bound when the start failed.
		if (ibeacon != null) {
			try {
				// Unregistering comes before unbindService because the remote interface can only
				// be called while the binding still exists.
				ibeacon.unregisterCallback(callback);
			} catch (RemoteException e) {
			}
		}
		if (bound) {
			context.unbindService(beaconCon);
			bound = false;
		}
		// 領域解除のチェックタイマーを停止
		if (exit_timer != null) {
			exit_timer.cancel();
			exit_timer = null;
		}
	}

	/**
	 * ビーコンのスキャン開始
	 * @return
	 * 0:正常       1:ＢＬＥ非対応   2:Bluetooth　OFF
	 */
	public int onSearchStart()
	{
		// BLE対応チェック
		if( !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) )
		{
			// BLE非対応
			return  NOT_SUPPORTED;
		}

		// Bluetooth準備
		bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter may return null on a device without an adapter, which the next check turns
		// into BEACON_ENABLED_ERROR.
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// チップの有効チェック
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
		{
			// BLE無効
			return  BEACON_ENABLED_ERROR;
		}

		// Bindサービス
		Intent beaconIntent = new Intent(context,iBeaconService.class);
		beaconIntent.setAction(iBeaconServiceInterface.class.getName());
		context.bindService(beaconIntent, beaconCon, Context.BIND_AUTO_CREATE);
		// Records that onDestroy owes an unbindService call.
		bound = true;

		return  RESULT_OK;
	}

	/**
	 * ビーコンのスキャン終了
	 * @return 	終了結果
	 */
	public boolean onSearchEnd()
	{
		// Reuses onDestroy, so ending a search also stops the exit timer; a repeated call does
		// nothing more, because each step is guarded.
		onDestroy();

		return true;
	}

	/**
	 * ビーコンサービスとの接続資源
	 */
	private ServiceConnection beaconCon = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// No sighting arrives before this point, because the callback is only registered once
			// the connection exists.
			ibeacon = iBeaconServiceInterface.Stub.asInterface(service);

			try {
				ibeacon.registerCallback(callback);
			} catch (RemoteException e) {
			}
		}

		public void onServiceDisconnected(ComponentName name)
		{
			ibeacon = null;
		}
	};

	/**
	 * ビーコンサービスとのコールバック
	 */
	private iBeaconServiceCallback.Stub callback = new iBeaconServiceCallback.Stub()
	{
		// Runs on a binder thread; posting to the main looper keeps listener calls and most use of
		// the beacon maps on the main thread.
		public void getBeacon( String uuid , String major, String minor, final int rssi, int meas_power ) throws RemoteException
		{
			final iBeaconData beacon = new iBeaconData( uuid , major, minor, meas_power );

			Handler mainHandler = new Handler( Looper.getMainLooper() );
			mainHandler.post(new Runnable()
			{
				public void run()
				{
					// Without a listener the sighting is dropped entirely: it is not recorded and
					// no exit timer starts.
					if ( ( listener !=null ) ) {
						// onCheckEnter must run first so that onCheckDetermineState finds the UUID
						// already registered.
						onCheckEnter( beacon );
						onCheckDetermineState( beacon );
						// The reported rssi arrives in onCheckRangeBeacons as its meas_power
						// parameter.
						onCheckRangeBeacons( beacon, rssi );
					}
				}
			});
		}
	};

	/**
	 * 領域検知
	 * @param data	ビーコン
	 */
	private void onCheckEnter( iBeaconData data ) {

		// リージョン登録
		synchronized(lock) {

			// 登録リストのチェック
			if (uuids.contains(data.getUuid()) == false) {
				if ( uuids.contains(data.getUuid()) == false ) {
					uuids.add(data.getUuid());
					beacons.put(data.getUuid(), data);
					listener.onEnterReagion(data);
				}
			} else {
				// ビーコンの取得日時をアップデート
				iBeaconData beacon = beacons.get( data.getUuid() );
				// Refreshing the stored date is what keeps onCheckExit from timing this beacon
				// out.
				beacon.setDate( data.getDate() );
			}
		}

		// 領域解除のチェックタイマーを起動
		if ( exit_timer == null ) {
			exit_timer = new Timer(true);
			// This timer runs as a daemon on its own thread, first after 1000 ms and then every
			// 1000 ms. The check itself is posted to the main looper, where beacons are added.
			exit_timer.schedule(new TimerTask() {
				@Override
				public void run() {
					new Handler( Looper.getMainLooper() ).post(new Runnable() {
						public void run() {
							onCheckExit();
						}
					});
				}
			}, 1000, 1000);
		}
	}

	/**
	 * 領域解除
	 */
	private void onCheckExit() {
		// Expired beacons are collected first and removed after the loop, because removing from
		// the HashMap while iterating its entry set would throw ConcurrentModificationException.
		ArrayList<iBeaconData> varreys = new ArrayList<iBeaconData>();
		for ( Map.Entry<String, iBeaconData> entry : beacons.entrySet()  ) {

			iBeaconData data = entry.getValue();

			Calendar date = Calendar.getInstance();
			date.setTimeInMillis( System.currentTimeMillis() );

			long diff = date.getTimeInMillis() - data.getDate().getTime();
			// A beacon last seen at time t is reported at the first one-second tick where more
			// than 30000 ms have passed, so roughly 30 to 31 s later.
			if (diff > (30 * 1000)) {
				// タイムアウト->解除
				varreys.add( data );
				listener.onExitRegion(data);
			}
		}

		synchronized(lock) {
			for ( iBeaconData data : varreys ) {
				uuids.remove( data.getUuid() );
				beacons.remove( data.getUuid() );
			}
		}
	}

	/**
	 * 状態検知
	 * @param data	ビーコン
	 */
	private void onCheckDetermineState( iBeaconData data ) {

		// Because onCheckEnter ran first in the same main-thread task, the UUID is normally
		// present here.
		if ( uuids.contains(data.getUuid()) ) {

			iBeaconData beacon = beacons.get( data.getUuid() );

			int base_rssi = Integer.valueOf( beacon.getRssi() );
			int target_rssi = Integer.valueOf( data.getRssi() );

			// Accepts only a value strictly within 5 of the stored one: stored 60, new 57 gives 55
			// < 57 < 65, so the stored value becomes 57 and the listener fires; new 66 fails.
			if ( ( base_rssi - 5 ) < target_rssi ) {
				if ( ( base_rssi + 5 ) > target_rssi ) {
					beacon.setRssi( data.getRssi() );

					listener.onDetermineState( data );
				}
			}
		}
	}

	/**
	 * 距離検知
	 * @param data			ビーコン
	 * @param meas_power	受信強度
	 */
	private void onCheckRangeBeacons( iBeaconData data, int meas_power ) {

		int base_rssi = Integer.valueOf( data.getRssi() );
		// Example with immediate 0, near 40, far 40: 20 minus a reported 9 gives 11, which is
		// above 0 and below 40, so NEAR; 50 gives no callback.
		int target_rssi = base_rssi - meas_power;

		if ( target_rssi <= immediate_distance ) {
			listener.onRangeBeacons(data, IMMEDIATE);
		}else if ( ( target_rssi > 0 ) && ( target_rssi < near_distance ) ) {
			listener.onRangeBeacons(data, NEAR);
		}else if ( ( target_rssi >= near_distance) && ( target_rssi <= far_distance ) ) {
			listener.onRangeBeacons(data, FAR);
		}
	}

	/**
	 * Result codes returned by onSearchStart.
	 */
	public static final int BEACON_ENABLED_ERROR = 2;
	public static final int NOT_SUPPORTED = 1;
	public static final int RESULT_OK = 0;

	/**
	 * Distance classes passed to onRangeBeacons.
	 */
	public static final int IMMEDIATE = 1;
	public static final int NEAR = 2;
	public static final int FAR = 3;
}
