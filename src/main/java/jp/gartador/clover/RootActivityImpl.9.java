package jp.gartador.clover;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.gartador.clover.beacon.data.iBeaconData;
import jp.gartador.clover.beacon.iBeacon;
import jp.gartador.clover.beacon.iBeaconUtil;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.common.method.ReceiveActivity;
import jp.gartador.clover.data.AppBeaconAd;
import jp.gartador.clover.data.AppData;
import jp.gartador.clover.data.DialogAdList;
import jp.gartador.clover.data.UserData;
import jp.gartador.clover.data.iBeaconDataList;
import jp.gartador.clover.fragment.BeaconAdDialogFragment;
import jp.gartador.clover.fragment.FooterFragment;
import jp.gartador.clover.fragment.NavigationFragment;
import jp.gartador.clover.fragment.StampFragment;
import jp.gartador.clover.network.accessor.NetworkClient;
import jp.gartador.clover.network.service.SleepAlertDialogActivity;

public class RootActivityImpl extends FragmentActivity
        implements AbstractCommonFragment.OnCommonFragmentCallbackListener,
        NetworkClient.OnNetworkCallbackListener,
        BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener,
        iBeacon.OniBeaconListener {

    private Context context;
    public FooterFragment fragment_footer;
    public NavigationFragment fragment_navigation;
    private BeaconAdDialogFragment fragment_beacon;
    private StampFragment fragment_stamp;
    private Resources resources;
    DrawerLayout mDrawer;

    private String twitter_url;
    private String LOGIN_TAG;

    //widthサイズ
    public float DEVICE_WIDTH;
    //heightサイズ
    private float DEVICE_HEIGHT;
    //フッターの拡大率
    private float FOOTER_HEIGHT;
    //画像の拡大率
    private float IMAGE_SCALE;
    //windowの拡大率
    private float WINDOW_SCALE;

    //Webview
    private WebView wv;

    public boolean w2s_flg = false;
    public boolean s2n_flg = false;
    public boolean s2c_flg = false;
    public boolean s2me_flg = false;
    public boolean n2w_flg = false;

    //GA設定
    private Tracker ga_tracker;
    public boolean ga_opt;

    //データ保持
    public static AppData app_data = new AppData();
    public static UserData user_data;
    public static boolean boot_app;
    public static DialogAdList dialog_list = new DialogAdList();
    public static iBeaconDataList beacon_list = new iBeaconDataList();

    //ビーコン起動中
    private boolean isBeacon;
    //更新完了フラグ
    private boolean isComplete;
    //初回ガイド表示中フラグ
    public boolean isFirstGuide;
    //起動フラグ
    private boolean isInitialize;
    //広告表示中フラグ
    private boolean isOpenAd;
    //スタンプビーコン設定
    public boolean isStamp;
    //スタンプ起動中
    private boolean isPush;

    private String open_ad_id;
    private Intent ViewActivity;
    private String beacon_uuid;
    private MediaPlayer audio;
    private Vibrator vib;
    private iBeacon beacon_access;

    public float getDEVICE_WIDTH(){
        return this.DEVICE_WIDTH;
    }
    public  float getDEVICE_HEIGHT(){
        return this.DEVICE_HEIGHT;
    }
    public  float getFOOTER_SCALE(){return this.FOOTER_HEIGHT;}
    public  float getIMAGE_SCALE(){return this.IMAGE_SCALE;}
    public  float getWINDOW_SCALE(){return this.WINDOW_SCALE;}

    //スタンプゲットアニメーション
    private void do_complete_anim() {
        do_complete_anim(false,"normal");
    }

    private void do_complete_anim(boolean rankup,String rank) {
        //アニメーション
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.root_layout);

        final ImageView background = new ImageView(this);
        background.setBackgroundColor(Color.BLACK);
        background.setAlpha(0.6f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        background.setLayoutParams(params);

        layout.addView(background);

        //イメージの設定
        int image_id = R.drawable.stamp_complete;
        // The rank only matters for a rank-up. An unknown rank keeps the default completion image.
        if(rankup){
            if(rank.equals("bronze")){
                image_id =  R.drawable.stamp_complete_bronze;
            }else if(rank.equals("silver")){
                image_id =  R.drawable.stamp_complete_silver;
            }else if(rank.equals("gold")){
                image_id =  R.drawable.stamp_complete_gold;
            }else if(rank.equals("platinum")){
                image_id =  R.drawable.stamp_complete_platinum;
            }
        }

        Bitmap image = BitmapFactory.decodeResource(resources,image_id);
        //スケーリング計算
        if(IMAGE_SCALE != 1.0f){
            //画像の拡大率に合わせて拡大
            float s_w = image.getWidth()*IMAGE_SCALE;
            float s_h = image.getHeight()*IMAGE_SCALE;
            image = CommonMethod.img_resize(image , s_w,s_h);
        }

        // The margins are design values scaled by both factors. For example, WINDOW_SCALE 1.5 and
        // IMAGE_SCALE 2.0 give 3.0, so the left margin is 24 px and the top margin is 285 px.
        float fix_scale = WINDOW_SCALE * IMAGE_SCALE;
        final ImageView photo = new ImageView(this);
        photo.setImageBitmap(image);
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (8.0 * fix_scale);
        params.topMargin = (int) (95.0 * fix_scale);
        photo.setLayoutParams(params);
        // Disabled until the animation ends, so a tap cannot remove the image mid-animation.
        photo.setEnabled(false);

        layout.addView(photo);

        Animation animation;

        animation = AnimationUtils.loadAnimation(this, R.anim.stamp_complete_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                photo.setEnabled(true);
                fragment_stamp.stamp_clear();
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // While isComplete is set, taps leave the overlay in place.
                        if(isComplete) return;
                        layout.removeView(photo);
                        layout.removeView(background);
                        // After a rank-up the new rank is passed. Otherwise the user's current
                        // rank is passed.
                        if(rankup){
                            //ランクアップ更新
                            fragment_stamp.update_stamp(true,rank);
                        }else{
                            fragment_stamp.update_stamp(true,user_data.getUser_StampRank());
                        }

                    }
                 });
            }
        });
        photo.startAnimation(animation);
    }

    //Web設定
    @Override
    public void get_tw_token(String url) {
        this.twitter_url = url;
        this.wv = (WebView) findViewById(R.id.link_web);
        wv.setVisibility(View.VISIBLE);
        wv.setWebViewClient(new CustomWebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(url);
        wv.setWebChromeClient(new CustomWebChromeClient());
    }

    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String token, final JsResult result) {
            //非表示にする
            wv.setVisibility(View.INVISIBLE);
            //トークンの保持
            if(null != token && 0 != token.length()){
                // The token arrives as the text of a JavaScript alert. Null or empty text is
                // ignored, but the page is hidden either way.
                fragment_introduce.get_tw_token(token);
            }

            // Returning true tells the WebView the alert was handled, so no system dialog appears.
            return true;
        }
    }

    //ユーザーデータの更新反映
    public void update_badge_all(){
        // Does nothing until a user ID exists.
        if(null == user_data.getUser_ID() || user_data.getUser_ID().equals("")) return;

        ListView listView = (ListView) mDrawer.findViewById(R.id.left_drawer);
        View view;
        //ドロワーの各項目を再描画
        view = listView.getChildAt(2);
        listView.getAdapter().getView(2, view, listView);
        view = listView.getChildAt(3);
        listView.getAdapter().getView(3, view, listView);
        view = listView.getChildAt(4);
        listView.getAdapter().getView(4, view, listView);
        // Row 8 is redrawn only with w2s_flg. Row 10 is redrawn only when one of the listed flag
        // combinations is set.
        if(w2s_flg){
            view = listView.getChildAt(8);
            listView.getAdapter().getView(8, view, listView);
        }
        view = listView.getChildAt(9);
        listView.getAdapter().getView(9, view, listView);
        if(s2c_flg || (s2n_flg && !n2w_flg) || s2me_flg){
            view = listView.getChildAt(10);
            listView.getAdapter().getView(10, view, listView);
        }
        //フラグメントサイドメニューデータ更新
        if(null != fragment_navigation){
            fragment_navigation.update_badge();
        }
        //フッター更新
        if(null != fragment_footer){
            fragment_footer.update_badge();
        }else{
            Toast toast = Toast.makeText(this, "fragment_null", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    //ユーザーデータの更新反映
    public void update_badge(int pos){
        if(null == user_data.getUser_ID() || user_data.getUser_ID().equals("")) return;

        ListView listView = (ListView) mDrawer.findViewById(R.id.left_drawer);
        View view;
        //指定項目を再描画
        view = listView.getChildAt(pos);
        // pos follows the same child-index rule as update_badge_all. Here the navigation and
        // footer fragments must not be null.
        listView.getAdapter().getView(pos, view, listView);
        //フラグメントサイドメニューデータ更新
        fragment_navigation.update_badge();
        //フッター更新
        fragment_footer.update_badge();
    }

    //予約リンク
    private void do_reserve(){
        // A reservation URL takes precedence over the phone number. If both are null or empty,
        // nothing happens.
        if(null != app_data.getApp_Resrve_Url() && !app_data.getApp_Resrve_Url().equals("")){
            Uri uri = Uri.parse(app_data.getApp_Resrve_Url());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }else if (null != app_data.getApp_Resrve_Tel() && !app_data.getApp_Resrve_Tel().equals("")) {
            callingNumber(app_data.getApp_Resrve_Tel());
        }
    }

    //通知設定
    public void set_notification(){
        ReceiveActivity.setNotification(this);
    }

    //ウェイクロック取得
    public void set_power(){
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl;
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PalletBiz");
        // The lock releases itself after 1500 ms; it is not released here.
        wl.acquire(1500); //タイムアウト時間を指定します。
    }

    //共通Alert
    public void show_alert(String title,String message,String button){
        // The dialog closes only through its button, because it is made non-cancelable after it is
        // shown.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show().setCancelable(false) ;
    }

    //GA送信
    public void send_ga_screen(String screen){
        // The tracker is created on first use, and ga_opt is applied only then. Changing ga_opt
        // later does not reach these two methods.
        if (ga_tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            ga.setAppOptOut(ga_opt);
            ga_tracker = ga.newTracker(resources.getString(R.string.google_analitics));
        }
        ga_tracker.setScreenName(screen);
        ga_tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    //GA送信
    public void send_ga_action(String category, String action, String label){
        if (ga_tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            ga.setAppOptOut(ga_opt);
            ga_tracker = ga.newTracker(resources.getString(R.string.google_analitics));
        }

        ga_tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    //ビーコン起動チェック
    private void set_beacon(){
        // Guards against starting the scanner twice.
        if(isBeacon) return;
        isBeacon = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //ビーコンデータの読み込み
                iBeaconUtil.onBeaconLoad(RootActivityImpl.this);
                //ビーコン起動
                beacon_access = new iBeacon(RootActivityImpl.this);
                beacon_access.setOniBeaconListener(RootActivityImpl.this);
                int res = beacon_access.onSearchStart();
                switch (res) {
                    case 1:
                        //ビーコン起動成功
                        break;
                    case 2:
                        //Bluetooth無効 有効化を要求
                        isBeacon = false;
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Request code 1 asks the system to enable Bluetooth.
                        startActivityForResult(intent, 1);
                        break;
                }
            }
        });
    }

    //ガイダンス完了
    public void setFirstGuide(boolean guide){
        // The argument is not read; the call only ever clears the flag.
        if(!isFirstGuide) return;
        isFirstGuide = false;
    }

    //広告表示の可能性があるかチェック
    public void check_first_ad(){
        // A beacon ad that arrived before initialization was only recorded in open_ad_id with
        // isOpenAd set. It is opened here. Otherwise, the first list ad with its display flag set
        // is shown, and the rest are not.
        if(isOpenAd){
            open_ad(open_ad_id);
        }else if(app_data.getApp_iBeacon_Use()){
            if(!dialog_list.check_dialog_stamp(this)) return;
            Iterator<AppBeaconAd> it = dialog_list.getApp_Dialog_Datas().iterator();
            AppBeaconAd data;
            //表示対象の広告を探す
            while (it.hasNext()) {
                data = it.next();
                if (data.getAd_Display_Flg()) {
                    isOpenAd = true;
                    // "-1" as the UUID marks an ad that did not come from a beacon.
                    open_ad("-1", String.valueOf(data.getAd_ID()));
                    break;
                }
            }
        }
    }

    //広告表示
    private void open_ad(String uuid){
        open_ad(uuid,"-1");
    }

    //広告表示
    private void open_ad(String uuid,String id){
        // Only one ad dialog at a time; a call while one is open returns without changing isOpenAd
        // or open_ad_id.
        if(null != fragment_beacon) return;
        // An id of "-1" means the ad came from a beacon, so that beacon's record is updated. Any
        // other id is a list ad, and today's date is stored instead, as year/month/day with
        // slashes.
        if(id.equals("-1")) {
            //ビーコン情報を更新
            iBeaconUtil.onBeaconUpdate(this, uuid);
        }else{
            //表示日を保存
            String pref = resources.getString(R.string.pref_key)  + "_"
                    + resources.getString(R.string.pallet_app_id);
            SharedPreferences.Editor editor = context.getSharedPreferences(pref, Context.MODE_PRIVATE).edit();
            //日付更新
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            Date time = cal.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            editor.putString("DIALOG_AD_DATE", formatter.format(time));
            editor.apply();
        }
        fragment_beacon = new BeaconAdDialogFragment();
        // The pending beacon UUID is consumed here, so check_first_ad will not open the same ad
        // again.
        open_ad_id = "";
        fragment_beacon.setCancelable(false);
        //コールバックを設定
        fragment_beacon.setBeaconAdDialogCallbackListener(this);
        //データの設定
        Bundle args = new Bundle();
        args.putString("NEWS_UUID", uuid);
        args.putString("NEWS_ID", id);
        //フラグメントに渡す
        fragment_beacon.setArguments(args);
        fragment_beacon.show(getSupportFragmentManager(), "open_ad");
    }

    public void close_ad(){
        // Must only be called while the ad dialog is open, since fragment_beacon is used without a
        // null check. Clearing it afterwards lets open_ad show the next ad.
        fragment_beacon.dismiss();
        fragment_beacon = null;
        //短時間起動の設定
        final long ad_interval = Integer.valueOf(resources.getString(R.string.beacon_ad_interval)).intValue()*1000;
        final long close_time = System.currentTimeMillis();
        // This is a non-daemon timer whose thread runs until the interval passes and it cancels
        // itself. isOpenAd is therefore written from that thread, not the main thread.
        final Timer timer = new Timer(false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long timer_val = System.currentTimeMillis() - close_time;
                if(ad_interval < timer_val) {
                    isOpenAd = false;
                    timer.cancel();
                }
            }
        }, 100, 100);
    }

    //スタンプイベント取得
    private void push_stamp(String uuid){
        // isPush is set before the lookup and blocks further stamp pushes. The timer in
        // push_stamp_end clears it.
        if(isPush) return;
        isPush = true;
        //UUIDからスタンプイベントを探す
        iBeaconDataList.AppBeaconData data = null;
        for(iBeaconDataList.AppBeaconData d :beacon_list.getApp_Beacon_Datas()){
            if(d.getiBeacon_Uuid().equals(uuid)) {
                data = d;
                break;
            }
        }
        //なければ終了
        if(null == data){
            return;
        }

        iBeaconUtil.onBeaconUpdate(this, uuid);

        //ビーコンIDを取得
        final int beacon_id = data.getiBeacon_ID();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //送信
                Bundle data = new Bundle();
                data.putInt("BEACON_ID", beacon_id);
                send_event("RootActivity","beacon_notice",data);
                // The request argument is "beacon." followed by the ID; for example, ID 12 gives
                // "beacon.12".
                String arga = "beacon." +String.valueOf(beacon_id);
                do_request("STAMP_BEACON_ADD_REQUEST_START", arga);
            }
        });
    }

    //確認ダイアログ設定
    private void push_stamp_dialog(){
        Resources res = getResources();
        String title = res.getString(R.string.dialog_confirm_title);
        String message = res.getString(R.string.beacon_stamp_deafult);
        String button = res.getString(R.string.dialog_button_close);

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        push_stamp_end();
                    }
                })
                .show().setCancelable(false);
        // Not restarted if it is already playing, so repeated dialogs do not restart the sound.
        if(!audio.isPlaying())audio.start();
    }

    private void push_stamp_end(){
        //短時間起動の設定
        final long ad_interval = Integer.valueOf(resources.getString(R.string.beacon_stamp_interval)).intValue()*1000;
        final long close_time = System.currentTimeMillis();
        final Timer timer = new Timer(false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long timer_val = System.currentTimeMillis() - close_time;
                if(ad_interval < timer_val) {
                    isPush = false;
                    timer.cancel();
                }
            }
        }, 100, 100);
        // Vibrates for one second.
        vib.vibrate(1000);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment_stamp.update_stamp(false);
            }
        });
    }

    //ビーコン通知
    @Override
    public void onRangeBeacons(iBeaconData beaconData, int state) {
        // Beacons are handled only after installation has finished and a user ID exists.
        if (!LOGIN_TAG.equals("INSTALL_END") || user_data.getUser_ID().equals("")) return;
        //初回ガイド表示中は処理しない
        if (isFirstGuide) return;
        try {
            //beaconDataCheck
            boolean res = iBeaconUtil.onBeaconCheck(this, beaconData);
            beaconData.getUuid();
            if (!res) return;
            //この状態ではスタンプビーコンはスルーする
            switch (state) {
                // In states 2 and 3, stamp beacons (type 2) are dropped. In states 1, 4 and any
                // other state, every type goes on to the checks below.
                case 2:
                case 3:
                    int beacon_type = iBeaconUtil.onBeaconTypeCheck(this, beaconData);
                    if(beacon_type == 2)return;
                    break;
                case 1:
                case 4:
                    break;
            }
            if(res){
                //Count判定
                if(!iBeaconUtil.onBeaconCountCheck(this, beaconData)) return;
                //日付判定
                if(!iBeaconUtil.onBeaconWeekCheck(this, beaconData)) return;
                //時間判定
                if(!iBeaconUtil.onBeaconTimeCheck(this, beaconData)) return;
                //種別判定
                int beacon_type = iBeaconUtil.onBeaconTypeCheck(this, beaconData);
                // Type 3 is an advertising beacon and type 2 is a stamp beacon; other types are
                // ignored.
                if(beacon_type == 3){
                    //広告起動
                    if(boot_app){
                        //広告表示中は処理しない
                        if(isOpenAd) return;
                        //初期化済みであれば広告をそのまま開く
                        if(isInitialize){
                            isOpenAd = true;
                            open_ad_id = beaconData.getUuid();
                            open_ad(open_ad_id);
                        }else{
                            isOpenAd = true;
                            open_ad_id = beaconData.getUuid();
                        }
                    }else{
                        //Activityが開かれている場合は処理をしない
                        //アラートとしてbeaconUUIDを保持
                        if(null == ViewActivity ){
                            beacon_uuid = beaconData.getUuid();
                            //通知設定
                            iBeaconUtil.onOpenNotification(this,beaconData);
                            ViewActivity = new Intent(this, SleepAlertDialogActivity.class);
                        }
                    }
                }else if(beacon_type == 2){
                    //スタンプイベント
                    if(!isInitialize) return;
                    //まだスタンプが取得できないようであれば通信を行わない
                    if(!isStamp || isPush) return;

                    open_ad_id = beaconData.getUuid();

                    push_stamp(open_ad_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Android M Permission check
    public static boolean hasPermissions(Context context, String... permissions) {
        // Before Android M, or with a null context or array, this reports every permission as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Requests nothing; it returns only the permissions not yet granted. The array is empty before
     * Android M or with null arguments.
     */
    public static String[] requestPermissions(Context context, String... permissions) {

        List<String> result = new ArrayList<String>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context != null
                && permissions != null
                ) {
            for (String permission : permissions) {
                if(ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                    result.add(permission);
                }
            }

        }

        return result.toArray(new String[0]);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //Permissionステータス変更
        switch (requestCode) {
            // Any request code other than 1000, 1001 or 1002 lands here. Storage, location and
            // contacts are checked in that order, and the first one not granted ends the check.
            // That means at most one dialog appears.
            default:
                //アクセス権限の状態を確認
                int state = ContextCompat.checkSelfPermission(RootActivityImpl.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(state != PackageManager.PERMISSION_GRANTED){
                    // Permissionが許可されていない
                    //無効になった状態か
                    if (ActivityCompat.shouldShowRequestPermissionRationale(RootActivityImpl.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    } else {
                        //ここに許可してもらえないユーザーへのメッセージ
                        showPermissionDialog();
                    }
                    break;
                }
                int state2 = ContextCompat.checkSelfPermission(RootActivityImpl.this, Manifest.permission.ACCESS_FINE_LOCATION);
                if(state2 != PackageManager.PERMISSION_GRANTED){
                    // Permissionが許可されていない
                    //無効になった状態か
                    if (ActivityCompat.shouldShowRequestPermissionRationale(RootActivityImpl.this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                    } else {
                        //ここに許可してもらえないユーザーへのメッセージ
                        showPermissionDialog();
                    }
                    break;
                }
                int state3 = ContextCompat.checkSelfPermission(RootActivityImpl.this, Manifest.permission.READ_CONTACTS);
                if(state3 != PackageManager.PERMISSION_GRANTED){
                    // Permissionが許可されていない
                    //無効になった状態か
                    if (ActivityCompat.shouldShowRequestPermissionRationale(RootActivityImpl.this, Manifest.permission.READ_CONTACTS)) {

                    } else {
                        //ここに許可してもらえないユーザーへのメッセージ
                        showPermissionDialog();
                    }
                    break;
                }
                break;
            // 1000 is camera, 1001 is phone calls, and 1002 is phone state. Each code checks only
            // its own permission.
            case 1000:
                int state4 = ContextCompat.checkSelfPermission(RootActivityImpl.this, Manifest.permission.CAMERA);
                if(state4 != PackageManager.PERMISSION_GRANTED){
                    // Permissionが許可されていない
                    //無効になった状態か
                    if (ActivityCompat.shouldShowRequestPermissionRationale(RootActivityImpl.this, Manifest.permission.CAMERA)) {

                    } else {
                        //ここに許可してもらえないユーザーへのメッセージ
                        showPermissionDialog();
                    }
                }
                break;
            case 1001:
                int state5 = ContextCompat.checkSelfPermission(RootActivityImpl.this, Manifest.permission.CALL_PHONE);
                if(state5 != PackageManager.PERMISSION_GRANTED){
                    // Permissionが許可されていない
                    //無効になった状態か
                    if (ActivityCompat.shouldShowRequestPermissionRationale(RootActivityImpl.this, Manifest.permission.CALL_PHONE)) {

                    } else {
                        //ここに許可してもらえないユーザーへのメッセージ
                        showPermissionDialog();
                    }
                }
                break;
            case 1002:
                int state6 = ContextCompat.checkSelfPermission(RootActivityImpl.this, Manifest.permission.READ_PHONE_STATE);
                if(state6 != PackageManager.PERMISSION_GRANTED){
                    // Permissionが許可されていない
                    //無効になった状態か
                    if (ActivityCompat.shouldShowRequestPermissionRationale(RootActivityImpl.this, Manifest.permission.READ_PHONE_STATE)) {

                    } else {
                        //ここに許可してもらえないユーザーへのメッセージ
                        showPermissionDialog();
                    }
                }
                break;
        }
    }
}
