package jp.gartador.clover;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import java.io.InputStream;
import java.net.URLDecoder;
import jp.gartador.clover.beacon.iBeacon;
import jp.gartador.clover.common.cache.DiskCache;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonCrypt;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.data.AppData;
import jp.gartador.clover.data.BaseData;
import jp.gartador.clover.data.CouponDataList;
import jp.gartador.clover.data.DialogAdList;
import jp.gartador.clover.data.FaqData;
import jp.gartador.clover.data.HowtoUseData;
import jp.gartador.clover.data.ReserveDataList;
import jp.gartador.clover.data.ShopInfoData;
import jp.gartador.clover.data.ShopMenuDataList;
import jp.gartador.clover.data.ShopNewsDataList;
import jp.gartador.clover.data.StampData;
import jp.gartador.clover.data.ThemaData;
import jp.gartador.clover.data.TimeLineDataList;
import jp.gartador.clover.data.UserData;
import jp.gartador.clover.fragment.BeaconAdDialogFragment;
import jp.gartador.clover.fragment.GuideFragment;
import jp.gartador.clover.fragment.IntroduceFragment;
import jp.gartador.clover.fragment.SettingFragment;
import jp.gartador.clover.fragment.TimelineEditFragment;
import jp.gartador.clover.fragment.TopFragment;
import jp.gartador.clover.fragment.WebFragment;
import jp.gartador.clover.network.accessor.NetworkClient;
import jp.gartador.clover.network.sns.PalletFacebookSender;

/**
 * Single host activity for the app's fragments. It also receives network, beacon-ad dialog and
 * beacon callbacks. Screen data lives in the static fields below, so fragments read one shared
 * copy and it outlives a recreated activity.
 */
public class RootActivityImpl extends FragmentActivity implements AbstractCommonFragment.OnCommonFragmentCallbackListener,
                                                                  NetworkClient.OnNetworkCallbackListener,
                                                                  BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener,
                                                                  iBeacon.OniBeaconListener {

    // バージョン
    private String VERSION;

    // デバイス情報
    public float DEVICE_WIDTH;
    private float DEVICE_HEIGHT;
    private float WIDTH_SCALE;
    private float FOOTER_HEIGHT;
    private float IMAGE_SCALE;
    private float WINDOW_SCALE;
    public float Scale_Display;

    private boolean isActivityReturn;
    private boolean isMove;

    // 起動中フラグ
    public static boolean boot_app;

    // それぞれのデータ
    public static ThemaData thema = new ThemaData(); // テーマデータ
    public static BaseData base_data = new BaseData(); // 基幹データ
    public static AppData app_data = new AppData(); // アプリデータ
    /**
     * These stores start as null because their constructors need a Context. init_param creates
     * them, and recreates any store that clear_param set to null.
     */
    public static UserData user_data; // ユーザーデータ
    public static UserData other_data; // ユーザーデータ
    public static StampData stamp_data = new StampData(); // スタンプ＆クーポンデータ
    public static ReserveDataList reserve_list = new ReserveDataList(); // 予約用データ
    public static TimeLineDataList timeline_list; // タイムラインデータ
    public static ShopInfoData info_list = new ShopInfoData(); // 店舗情報表示用データ
    public static ShopMenuDataList menu_list = new ShopMenuDataList(); // 店舗メニュー表示用データ
    public static ShopNewsDataList news_list = new ShopNewsDataList(); // 店舗ニュース表示用データ
    public static CouponDataList coupon_list = new CouponDataList(); // クーポン表示用データ
    public static FaqData faq_list = new FaqData(); // Faq用データ
    public static HowtoUseData howto_list = new HowtoUseData(); // Howto用データ
    public static DialogAdList dialog_list = new DialogAdList(); // ダイアログ広告用データ

    // ネットワーククライアント
    private NetworkClient client;

    // フラグメント
    private TopFragment fragment_top;
    private GuideFragment fragment_guide;
    private TimelineEditFragment fragment_timeline_edit;
    private PalletFacebookSender fragment_facebook;
    public WebFragment fragment_web;
    public SettingFragment fragment_setting;
    public IntroduceFragment fragment_introduce;

    // View
    private WebView wv;

    // 遷移フラグ
    public boolean h2m_flg; // トップ → 店舗
    public static boolean isBrowser; // Browser起動
    private String h2m_thema; // トップ → 店舗 テーマ判別用
    private String h2m_address; // トップ → 店舗 URL
    public boolean s2w_flg; // 店舗 → フリーWeb
    private String s2w_address; // 店舗 → フリーWeb URL
    public boolean h2w_flg; // トップ → フリーWeb
    private String h2w_address; // トップ → フリーWeb URL
    public boolean h2me_flg; // トップ → マイページ画面
    private String h2me_thema; // トップ → マイページ画面
    public boolean i2w_flg; // 説明画面→閲覧のみユーザー → フリーWeb
    private String i2w_thema; // 説明画面→閲覧のみユーザー → フリーWeb テーマ判別用
    private String i2w_address; // 説明画面→閲覧のみユーザー → フリーWeb URL
    public boolean meaca_flg; // MeacaからJson受信した時の制御
    public boolean s2m_flg; // 店舗 → マイページ
    private String s2m_thema; // 店舗 → マイページ テーマ判別用
    private String s2m_address; // 店舗 → マイページ URL
    public boolean h2s_flg; // トップ → 店舗ホーム画面
    private String h2s_thema; // トップ → 店舗ホーム画面 テーマ判別用
    public boolean w2s_flg; // フリーWeb → 店舗
    private String w2s_thema; // フリーWeb → 店舗
    public boolean s2n_flg; // 店舗 → 店舗ニュース
    private String s2n_address; // 店舗 → 店舗ニュース URL
    public boolean s2c_flg; // 店舗 → 店舗クーポン
    public boolean s2me_flg; // 店舗 → フリーWeb
    private String s2me_address; // 店舗 → フリーWeb URL
    public boolean n2w_flg; // 店舗ニュース → フリーWeb
    private String n2w_address; // 店舗ニュース → フリーWeb URL
    public boolean n2s_flg; // 店舗ニュース → 店舗
    public boolean i2c_flg; // スタンプ数付与画面 → 店舗
    private String i2c_number; // スタンプ数付与画面 → 店舗
    public boolean c2w_flg; // 店舗クーポン → フリーWeb
    private String c2w_address; // 店舗クーポン → フリーWeb URL
    public boolean m2w_flg; // マイページ → フリーWeb
    private String m2w_thema; // マイページ → フリーWeb テーマ判別用
    private String m2w_address; // マイページ → フリーWeb URL

    public boolean ga_opt;	// Google Analysis
    public boolean slide_on; // スライド動作有無判定
    public int time_slide_on; // スライド表示時間
    private boolean isBeacon; // ビーコン起動可能
    public boolean isFirstGuide; // 初回起動（ガイド表示）
    private boolean isInitialize; // 初期化完了

    // コンテキスト
    private Context context;

    // リソース
    private Resources resources;

    // フラグメントマネージャー
    private FragmentManager manager;

    // Cache
    public DiskCache disk_cache;

    // 効果音
    private MediaPlayer audio;
    private Vibrator vib;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Set for every result, including cancelled ones and unknown request codes.
        isActivityReturn = true;

        // タイムライン画像選択
        if (requestCode == 1000)
        {
            if (resultCode == RESULT_OK)
            {
                try
                {
                    // The whole picked image is decoded in one go and the stream is closed before
                    // the bitmap is passed on. If decoding or the stream fails, the error is only
                    // logged and the fragment keeps its previous image.
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    Bitmap image = BitmapFactory.decodeStream(in);
                    in.close();

                    // When the fragment is gone, the decoded image is dropped.
                    if (fragment_timeline_edit != null) {
                        fragment_timeline_edit.setImage(image, data.getData());
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        // プロフィール画像選択
        else if (requestCode == 1001)
        {
            if (resultCode == RESULT_OK)
            {
                try
                {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    Bitmap image = BitmapFactory.decodeStream(in);
                    in.close();

                    if (fragment_setting != null) {
                        fragment_setting.setImage(image, data.getData());
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        // WebFragmentのファイル選択
        else if (requestCode == 1002)
        {
            Uri path = null;

            if (resultCode == RESULT_OK)
            {
                try
                {
                    if (fragment_web != null)
                    {
                        // In chooser mode the raw Uri is passed on as it is. It is null when the
                        // picker returned no Intent.
                        if(fragment_web.isChooser)
                        {
                            if (data != null) {
                                path = data.getData();
                            }
                            fragment_web.clear_chooser(path);
                        }
                        else
                        {
                            // ファイルアクセス
                            if(data != null && data.getData() != null && data.getData().toString().startsWith("file://"))
                            {
                                String _path = URLDecoder.decode(data.getData().toString().replace("file://", ""), "utf-8");
                                fragment_web.clear_chooser(_path, data.getData());
                            }
                            // コンテンツアクセス
                            else if(data != null && data.getData() != null)
                            {
                                ContentResolver resolver = getContentResolver();
                                // content Uris need the resolver to map them to a path. A null or
                                // empty result is treated the same as receiving no data.
                                String _path = CommonMethod.getPath(getApplicationContext(), data.getData(), resolver);

                                if(_path != null && _path.length() != 0)
                                {
                                    String decodePath = URLDecoder.decode(_path, "utf-8");
                                    fragment_web.clear_chooser(decodePath, data.getData());
                                }
                                else
                                {
                                    // The dialog cannot be dismissed except with Close. Close
                                    // calls clear_chooser(null, null), so this outcome ends in the
                                    // same call as a cancelled pick.
                                    new AlertDialog.Builder(RootActivityImpl.this)
                                            .setTitle("エラー")
                                            .setMessage("データを取得できませんでした。")
                                            .setPositiveButton("Close",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            fragment_web.clear_chooser(null, null);
                                                        }
                                                    })
                                            .show()
                                            .setCancelable(false);
                                }
                            }
                            else
                            {
                                new AlertDialog.Builder(RootActivityImpl.this)
                                        .setTitle("エラー")
                                        .setMessage("データを取得できませんでした。")
                                        .setPositiveButton("Close",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        fragment_web.clear_chooser(null, null);
                                                    }
                                                })
                                        .show()
                                        .setCancelable(false);
                            }
                        }
                    }
                }
                catch (Exception e)
                {

                }

            }
            else
            {
                if(fragment_web.isChooser)
                {
                    fragment_web.clear_chooser(null);
                }
                else
                {
                    fragment_web.clear_chooser(null, null);
                }
            }


        }
        else
        {
            // Request codes other than 1000 to 1002 are handed to the Facebook callback manager
            // first. Beacons start here only when the guide is not showing, init_param has
            // finished, and the platform is API 18 or later, the first level with Bluetooth LE.
            if (fragment_facebook != null)
            {
                fragment_facebook.getCallbackManager().onActivityResult(requestCode, resultCode, data);
            }

            if (!isFirstGuide && isInitialize && Integer.valueOf(Build.VERSION.SDK_INT) >= 18)
            {
                // 起動中フラグ ON
                boot_app = true;

                // isBeacon keeps set_beacon from being called again once beacons are running.
                if (!isBeacon)
                {
                    // Beacon起動
                    set_beacon();
                }
            }

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // BackKey押下処理
        try
        {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            {
                // Runs on every back key event, before any of the checks below.
                move_end();

                // WebView表示中なら非表示にする
                if (wv != null && wv.getVisibility() == View.VISIBLE) {
                    // Hiding the WebView uses up this back press. Returning without calling super
                    // leaves the fragment back stack unchanged.
                    wv.setVisibility(View.INVISIBLE);
                    fragment_introduce.isTap = false;
                    return false;
                }

                if (manager.getFragments() != null)
                {
                    // The visible fragment is taken as the list entry at back stack count minus
                    // one. With an empty back stack the index is -1. The resulting exception is
                    // caught below, and the key falls through to default handling.
                    int cnt = manager.getBackStackEntryCount() ;

                    // アプリ終了判定
                    Fragment f = manager.getFragments().get(cnt - 1);
                    if (f != null) {
                        // Back exits the app from the top fragment, while no user ID is set, or on
                        // guide page 0, instead of popping a fragment.
                        if (f.getTag().equals(fragment_top.getTag()) || user_data.getUser_ID().isEmpty() || user_data.getUser_ID().equals("")) {
                            finish();
                            return false;
                        } else if (fragment_guide != null && fragment_guide.getGuideId() == 0) {
                            finish();
                            return false;
                        }
                    }

                    return super.dispatchKeyEvent(event);
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the screen-transition switches from string resources, where only the exact string "1"
     * enables a switch. The _flg fields are only ever set to true here, so calling this again
     * never turns one off.
     */
    private void onLoadFlg() {

        final Resources res = getResources();

        if( res.getString(R.string.h2m).equals("1") ) {
            h2m_flg = true;

        }
        h2m_thema	= res.getString(R.string.h2m_thema);
        h2m_address	= res.getString(R.string.h2m_address);

        if( res.getString(R.string.s2w).equals("1") ) s2w_flg = true;
        s2w_address	= res.getString(R.string.s2w_address);

        if( res.getString(R.string.h2w).equals("1") ) h2w_flg = true;
        h2w_address	= res.getString(R.string.h2w_address);

        if( res.getString(R.string.h2me).equals("1") ) h2me_flg = true;
        h2me_thema = res.getString(R.string.h2me_thema);

        if( res.getString(R.string.i2w).equals("1") ) i2w_flg = true;
        i2w_thema = res.getString(R.string.i2w_thema);
        i2w_address	= res.getString(R.string.i2w_address);

        if( res.getString(R.string.meaca).equals("1") ) meaca_flg = true;

        if( res.getString(R.string.s2m).equals("1") ) s2m_flg = true;
        s2m_thema	= res.getString(R.string.s2m_thema);
        s2m_address	= res.getString(R.string.s2m_address);

        if( res.getString(R.string.h2s).equals("1") ) h2s_flg = true;
        h2s_thema	= res.getString(R.string.h2s_thema);

        if( res.getString(R.string.w2s).equals("1") ) w2s_flg = true;
        w2s_thema	= res.getString(R.string.w2s_thema);

        if( res.getString(R.string.c2w).equals("1") ) c2w_flg = true;
        c2w_address	= res.getString(R.string.c2w_address);

        if( res.getString(R.string.m2w).equals("1") ) m2w_flg = true;
        m2w_thema	= res.getString(R.string.m2w_thema);
        m2w_address	= res.getString(R.string.m2w_address);

        if( res.getString(R.string.s2n).equals("1") ) s2n_flg = true;
        s2n_address	= res.getString(R.string.s2n_address);

        if( res.getString(R.string.s2c).equals("1") ) s2c_flg = true;

        if( res.getString(R.string.s2me).equals("1") ) s2me_flg = true;
        s2me_address	= res.getString(R.string.s2n_address);

        if( res.getString(R.string.n2w).equals("1") ) n2w_flg = true;
        n2w_address	= res.getString(R.string.n2w_address);

        if( res.getString(R.string.n2s).equals("1") ) n2s_flg = true;

        if( res.getString(R.string.i2c).equals("1") ) i2c_flg = true;
        i2c_number	= res.getString(R.string.i2c_number);

        // Google Analysis対応
        if( res.getString(R.string.google_analitics_opt).equals("1") ) {
            ga_opt = false;
        } else {
            ga_opt = true;
        }

        // Browser起動対応
        if( res.getString(R.string.wake_browser).equals("1") ) {
            isBrowser = true;
        } else {
            isBrowser = false;
        }
        // スライド動作対応
        if( res.getString(R.string.slide_on).equals("1") ) {
            slide_on = true;
            // Parsed only when slide_on is "1". A value that is not a number then throws
            // NumberFormatException. Otherwise time_slide_on keeps its default of 0.
            time_slide_on = Integer.parseInt(res.getString(R.string.time_slide_on));
        }
    }

    /**
     * パラメータ使用クラス初期化
     */
    private void init_param() {
        isMove = false;

        // コンテキスト
        context = this;

        // リソース
        resources = context.getResources();

        // フラグメントマネージャー
        manager = getSupportFragmentManager();

        // 画面サイズ
        WindowManager window = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        Display disp = window.getDefaultDisplay();
        // Display.getSize exists only from API 13. Older platforms use the getWidth and getHeight
        // calls instead.
        if (Integer.valueOf(Build.VERSION.SDK_INT) < 13)
        {
            DEVICE_WIDTH = disp.getWidth();
            DEVICE_HEIGHT = disp.getHeight();
        }
        else
        {
            Point parent = new Point();
            disp.getSize(parent);
            DEVICE_WIDTH = parent.x;
            DEVICE_HEIGHT = parent.y;
        }

        // スケール調整
        WIDTH_SCALE = DEVICE_WIDTH / 640;
        FOOTER_HEIGHT = DEVICE_WIDTH * 0.153f;
        Bitmap img = BitmapFactory.decodeResource(resources, R.drawable.setting_howto_bg);
        // Ratio of the screen width to the width of the decoded bitmap. The bitmap width already
        // includes the resource density scaling.
        IMAGE_SCALE = DEVICE_WIDTH / img.getWidth();

        WINDOW_SCALE = IMAGE_SCALE * CommonMethod.setScaleSize(this);
        WINDOW_SCALE = CommonMethod.setScaleSize(this);

        // =========== ResultImageScale調整  ==========
        // 端末の解像度情報を取得
        int density = context.getResources()
                .getDisplayMetrics()
                .densityDpi;
        // 1280 × 720
        if( DEVICE_WIDTH <= 800 && DEVICE_WIDTH >= 720 ) {
            // Scale_Display is assigned only for widths from 720 to 800, exactly 1080, or exactly
            // 1440. Any other width leaves the value it had before, which is 0 on a new instance.
            // For example, a 1080-wide screen at 420 dpi gives 420 / 480 = 0.875.
            Scale_Display = density / 320f;

        } else if( DEVICE_WIDTH == 1080 ) {
            Scale_Display = density / 480f;

        } else if( DEVICE_WIDTH == 1440 ) {
            Scale_Display = density / 560f;
        }

        // ネットワーククライアント設定
        if (client == null) {
            client = new NetworkClient(this);
            client.setOnNetworkCallbackListener(this);
        }

        // 各データ設定
        if (thema == null) thema = new ThemaData();
        // 表示サイズ設定
        thema.setDisp(DEVICE_WIDTH, DEVICE_HEIGHT);

        if (base_data == null) base_data = new BaseData();
        if (app_data == null) app_data = new AppData();
        if (user_data == null) user_data = new UserData(this);
        if (other_data == null) other_data = new UserData(this);
        if (stamp_data == null) stamp_data = new StampData();
        if (reserve_list == null) reserve_list = new ReserveDataList();
        if (timeline_list == null) timeline_list = new TimeLineDataList(this);
        if (info_list == null) info_list = new ShopInfoData();
        if (menu_list == null) menu_list = new ShopMenuDataList();
        if (news_list == null) news_list = new ShopNewsDataList();
        if (coupon_list == null) coupon_list = new CouponDataList();
        if (faq_list == null) faq_list = new FaqData();
        if (howto_list == null) howto_list = new HowtoUseData();
        if (dialog_list == null) dialog_list = new DialogAdList();

        // Disk Cache
        if (disk_cache == null) disk_cache = new DiskCache(this);

        // 効果音
        audio = MediaPlayer.create(this, R.raw.audiostock_20705);
        // MediaPlayer.create returns null when the player cannot be prepared, so audio may be null
        // after this line.
        vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
    }

    /**
     * パラメータ使用クラス初期化
     */
    private void clear_param() {
        client = null;
        if (base_data != null) base_data.init_param();
        base_data = null;
        if (app_data != null) app_data.init_param();
        app_data = null;
        if (user_data != null) user_data.init_unread_params();
        user_data = null;
        if (stamp_data != null) stamp_data.init_param();
        stamp_data = null;
        if (reserve_list != null) reserve_list.init_param();
        reserve_list = null;
        if (timeline_list != null) timeline_list.init_param();
        timeline_list = null;
        if (info_list != null) info_list.init_param();
        info_list = null;
        if (menu_list != null) menu_list.init_param();
        menu_list = null;
        if (news_list != null) news_list.init_param();
        news_list = null;
        if (coupon_list != null) coupon_list.clear_param();
        coupon_list = null;

        if (wv != null)
        {
            // Loading is stopped and the clients are detached before destroy, so no callbacks
            // reach the activity after this point.
            wv.stopLoading();
            wv.setWebViewClient(null);
            wv.setWebChromeClient(null);
            wv.destroy();
            wv = null;
        }

        FragmentManager manager = getSupportFragmentManager();
        int cnt = manager.getBackStackEntryCount();

        // One popBackStack call per entry. popBackStack is asynchronous, so the pops are queued
        // and run after this method returns.
        while (cnt-- > 0)
        {
            manager.popBackStack();
        }

        // Only a request to the VM to collect garbage. Memory is not guaranteed to be freed at
        // this point.
        System.gc();
    }

    /**
     * ====== マイグレーション用メソッド ======
     *
     * 旧暗号種別で保存されたOAuth情報を復号して再暗号化し、暗号種別を更新する
     */
    private void re_generate() {
        // SharedPreferencesをロード
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.pref_key) + "_" + getResources().getString(R.string.pallet_app_id), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // 暗号種別を確認
        int crypt_type = pref.getInt("CRYPT_TYPE", 0);

        // 旧暗号種別の場合は再暗号化
        if (crypt_type == 0)
        {
            // OAuth情報登録
            String save_oauth_token = pref.getString("OAUTH_TOKEN", null);
            String save_oauth_secret = pref.getString("OAUTH_TOKEN_SECRET", null);
            String token = null;
            String secret = null;

            // 旧バージョンの暗号で復号
            if (save_oauth_token != null) {
                byte[] byte_Tk = Base64.decode(save_oauth_token, Base64.DEFAULT);
                token = new String(new CommonCrypt(getApplicationContext()).decrypt(byte_Tk, crypt_type));
            }
            if (save_oauth_secret != null) {
                byte[] byte_Tk = Base64.decode(save_oauth_secret, Base64.DEFAULT);
                secret = new String(new CommonCrypt(getApplicationContext()).decrypt(byte_Tk, crypt_type));
            } else {
                token = "";
            }

            // 再暗号化
            if (token != null) {
                editor.putString(
                        "OAUTH_TOKEN",
                        Base64.encodeToString(new CommonCrypt(getApplicationContext()).encrypt(token, crypt_type), Base64.DEFAULT)
                );
            }
            if (secret != null) {
                editor.putString(
                        "OAUTH_TOKEN_SECRET",
                        Base64.encodeToString(new CommonCrypt(getApplicationContext()).encrypt(secret, crypt_type), Base64.DEFAULT)
                );
            }

            // 暗号種別を更新
            crypt_type = 1;
            // Writing 1 means later calls skip the migration block, so the stored values are
            // converted only once. apply updates the in-memory preferences at once and writes to
            // disk in the background.
            editor.putInt("CRYPT_TYPE", crypt_type);
            editor.apply();
        }
    }
}
