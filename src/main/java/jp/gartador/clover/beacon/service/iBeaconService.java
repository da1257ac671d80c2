/*
 * Runs Bluetooth LE scanning on a background thread in repeated cycles of a 2-second scan and a
 * 5-second pause. Every scan record is parsed with iBeaconParser, and each parsed beacon goes to
 * all clients registered over Binder. Clients bind with the iBeaconServiceInterface action and
 * register an iBeaconServiceCallback through the returned stub. The scanner thread starts in
 * onCreate and is restarted by onStartCommand only when it has ended. onDestroy stops it by
 * clearing its volatile flag and interrupting it.
 */
package jp.gartador.clover.beacon.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.Toast;

import java.util.ArrayList;

import jp.gartador.clover.beacon.accessor.iBeaconParser;
import jp.gartador.clover.beacon.data.iBeaconData;

/**
 * iBeacon接続処理を管理するサービス
 */
public class iBeaconService extends Service{

    private String TAG = iBeaconService.class.getSimpleName();

    /**
     * Scan length in milliseconds. after_interval is the pause that follows, giving a cycle of
     * about 7 seconds.
     */
    final long before_interval = 2000;
    final long after_interval = 5000;

    /**
     * Holds the registered client callbacks. RemoteCallbackList drops callbacks whose process has
     * died, and each beginBroadcast must be paired with finishBroadcast.
     */
    private final RemoteCallbackList<iBeaconServiceCallback> callbacks =
            new RemoteCallbackList<iBeaconServiceCallback>();




    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager bluetoothManager = (BluetoothManager) iBeaconService.this.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // onCreate starts the scanning thread; onStartCommand starts another only if it is not running.
        scanner = new iBeaconThread(bluetoothAdapter);
        scannerThread = new Thread(scanner);
        scannerThread.start();
    }

    BluetoothManager bluetoothManager;
    private iBeaconThread scanner;
    private Thread scannerThread;

    // Service開始時に呼ばれるメソッド
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {

        BluetoothManager bluetoothManager = (BluetoothManager) iBeaconService.this.getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // Repeated start requests reuse a live thread, so only one scan loop runs at a time.
        if (scannerThread == null || !scannerThread.isAlive()) {
            scanner = new iBeaconThread(bluetoothAdapter);
            scannerThread = new Thread(scanner);
            scannerThread.start();
        }


        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and starts its scanner again.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binds with any other action get null, so only clients using the interface class name as
        // the action receive the stub.
        if (iBeaconServiceInterface.class.getName().equals(intent.getAction())) {
            return ibs;
        }
        return null;
    }

    /**
     * 終了処理
     */
    @Override
    public void onDestroy() {
        if (scanner != null) {
            // The flag is cleared before the interrupt, so a thread woken from sleep sees it false
            // and leaves the loop.
            scanner.isRunnable = false;
        }
        if (scannerThread != null) {
            scannerThread.interrupt();
        }
        super.onDestroy();
    }

    private void onCallback(String uuid,String major,String minor,int brssi,int iBeaconRssi){

        // beginBroadcast snapshots the registered callbacks and returns their count for the loop.
        int beginNum = this.callbacks.beginBroadcast();
        for(int i = 0; i < beginNum; i++) {
            try {
                this.callbacks.getBroadcastItem(i).getBeacon(uuid,major,minor,brssi,iBeaconRssi);
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        this.callbacks.finishBroadcast();
    }

    /**
     * Stub returned from onBind. Clients call it to add callbacks to, or remove them from, the
     * shared list.
     */
    private iBeaconServiceInterface.Stub ibs = new iBeaconServiceInterface.Stub() {

        @Override
        public void registerCallback(iBeaconServiceCallback callback) throws RemoteException {
            iBeaconService.this.callbacks.register(callback);
        }

        @Override
        public void unregisterCallback(iBeaconServiceCallback callback) throws RemoteException {
            iBeaconService.this.callbacks.unregister(callback);
        }
    };

    public class iBeaconThread implements Runnable {

        private ArrayList<iBeaconData> bDatas;


        private BluetoothAdapter mBluetoothAdapter = null;

        /**
         * Written by onDestroy and read by the scan loop on another thread, hence volatile.
         */
        private volatile boolean isRunnable = true;

        public iBeaconThread() {
            Toast.makeText(iBeaconService.this, "set beacon", Toast.LENGTH_LONG).show();
        }

        private iBeaconThread(BluetoothAdapter bluetoothAdapter) {
            mBluetoothAdapter = bluetoothAdapter;
            bDatas = new ArrayList<iBeaconData>();
        }

        public void run()
        {
            while(this.isRunnable) {
                try {
                    if(!this.isRunnable) {
                        continue;
                    }


                    // Falls back to a lookup through the service's bluetoothManager field when no
                    // adapter was passed in.
                    if(mBluetoothAdapter == null){
                        mBluetoothAdapter = iBeaconService.this.bluetoothManager.getAdapter();

                    }
                    // Bluetoothの接続状態を確認
                    if (mBluetoothAdapter != null
                            && mBluetoothAdapter.isEnabled()) {


                        //BLEのスキャン Android 4.3からの機能
                        boolean result = mBluetoothAdapter.startLeScan(mLeScanCallback);
                        // When startLeScan returns false, the toast is posted to the main looper
                        // because this thread has none. The loop then retries at once without
                        // sleeping.
                        if(!result) {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(iBeaconService.this,"failed",Toast.LENGTH_SHORT).show();
                                }
                            });
                            continue;
                        }
                        Thread.sleep(before_interval);

                        // Stopping with the same callback instance ends the scan started above.
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);

                        try {
                            // An interrupt during the pause is only printed; the next cycle
                            // starts unless onDestroy has stopped the loop.
                            Thread.sleep(after_interval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }

        // BLEデバイスの発見時に呼ばれるコールバックメソッド
        private LeScanCallback mLeScanCallback = new LeScanCallback() {

            @Override
            public void onLeScan(BluetoothDevice device, int rssi,
                                 byte[] scanRecord) {

                //iBeaconをパースしてコールバックへ通知
                iBeaconData data = new iBeaconParser().Parse(scanRecord);
                if (data == null) {
                    return;
                }
                iBeaconService.this.onCallback(data.getUuid(),data.getMajor(),data.getMinor(),rssi,data.getRssi());


            }
        };
    }
}
