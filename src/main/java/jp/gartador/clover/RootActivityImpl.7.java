package jp.gartador.clover;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import jp.gartador.clover.beacon.iBeacon;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.data.AppData;
import jp.gartador.clover.fragment.AccessFragment;
import jp.gartador.clover.fragment.BeaconAdDialogFragment;
import jp.gartador.clover.fragment.ChoiceFragment;
import jp.gartador.clover.fragment.CouponDetailFragment;
import jp.gartador.clover.fragment.CouponFragment;
import jp.gartador.clover.fragment.GuideFragment;
import jp.gartador.clover.fragment.HistoryFragment;
import jp.gartador.clover.fragment.IntroduceFragment;
import jp.gartador.clover.fragment.MemberBarcodeFragment;
import jp.gartador.clover.fragment.MemberCardFragment;
import jp.gartador.clover.fragment.MemberCardNewFragment;
import jp.gartador.clover.fragment.MemberFragment;
import jp.gartador.clover.fragment.MenuCategoryFragment;
import jp.gartador.clover.fragment.MenuDetailFragment;
import jp.gartador.clover.fragment.MenuFragment;
import jp.gartador.clover.fragment.NewsDetailFragment;
import jp.gartador.clover.fragment.NewsFragment;
import jp.gartador.clover.fragment.ReserveFragment;
import jp.gartador.clover.fragment.SettingDetailFragment;
import jp.gartador.clover.fragment.SettingFragment;
import jp.gartador.clover.fragment.SettingTableFragment;
import jp.gartador.clover.fragment.StampFragment;
import jp.gartador.clover.fragment.TimelineDetailFragment;
import jp.gartador.clover.fragment.TimelineEditFragment;
import jp.gartador.clover.fragment.WebFragment;
import jp.gartador.clover.fragment.changetrans.ChangeTransFragment;
import jp.gartador.clover.fragment.license.LicenseFragment;
import jp.gartador.clover.fragment.qrcodecamera.BarCodeCameraFragment;
import jp.gartador.clover.fragment.qrcodecamera.QRCodeCameraFragment;
import jp.gartador.clover.fragment.registration.RegistrationFragment;
import jp.gartador.clover.fragment.settingtransfer.SettingTransferFragment;
import jp.gartador.clover.fragment.transfer.TransferFragment;
import jp.gartador.clover.network.accessor.NetworkClient;
import jp.gartador.clover.network.sns.PalletFacebookSender;

/**
 * Hosts the fragment container and owns every screen change. Fragments, the network client, the
 * beacon dialog and the beacon scanner report back to it through the listener interfaces it
 * implements.
 */
public class RootActivityImpl extends FragmentActivity
    implements AbstractCommonFragment.OnCommonFragmentCallbackListener, NetworkClient.OnNetworkCallbackListener, BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener, iBeacon.OniBeaconListener {

    //フラグメントコンテナとフラグメント管理マネージャー
    private FragmentManager manager;
    private FragmentTransaction transaction;

    //リソース
    private Resources resources;

    //各高速化用フラグメント
    private TimelineEditFragment fragment_timeline_edit;
    /**
     * The fields below keep some fragment instances so they can be reused. Paths that create new
     * ones overwrite them.
     */
    public IntroduceFragment fragment_introduce;
    public SettingFragment fragment_setting;
    public WebFragment fragment_web;
    private GuideFragment fragment_guide;
    private StampFragment fragment_stamp;
    private MemberFragment fragment_member;
    private HistoryFragment fragment_history;
    private ChangeTransFragment fragment_changetrans;
    private TransferFragment fragment_transfer;
    private MemberCardFragment fragment_member_card;
    public MemberCardNewFragment fragment_member_card_new;
    public RegistrationFragment fragment_registration;
    private BeaconAdDialogFragment fragment_beacon;
    private NewsFragment fragment_news;
    private NewsDetailFragment fragment_news_detail;
    private PalletFacebookSender fragment_facebook;
    private CouponDetailFragment fragment_coupon_detail;
    private MemberBarcodeFragment framment_member_barcode;

    //アプリデータ
    public static AppData app_data = new AppData();

    //電話Permission
    private boolean isCalling;

    //画面遷移中か
    private boolean isMove;

    /**
     * When true, web targets leave the app through ACTION_VIEW instead of opening a WebFragment.
     */
    public static boolean isBrowser;

    //各アクセス先に移動する際の条件分岐用
    public boolean h2m_flg;//来店履歴表示に失敗した場合にメーラー起動を
    /**
     * Each *_flg redirects one move_ action to its paired address or screen. When several flags
     * for the same action are true, the branch order in move_page decides which one applies.
     */
    private String h2m_address;
    public boolean s2w_flg;//スタンプ画面起動時にブラウザ移動が設定されていたら
    private String s2w_address;
    public boolean h2w_flg;//来店履歴表示に失敗した場合にブラウザ起動を
    private String h2w_address;
    public boolean h2me_flg;//来店履歴表示に失敗した場合にメニューフラグメントを
    public boolean i2w_flg;//お店の紹介の設定にURLが入ってたら
    private String i2w_address;
    public boolean s2m_flg;//スタンプのその他タブにメール送信が設定されてたら
    private String s2m_address;
    public boolean h2s_flg;//来店履歴にまだ来店した事がない場合にスタンプを押して下さいの画面を
    public boolean w2s_flg;//お店の紹介ページから「お会計（ポイントスタンプ）」を押された場合
    public boolean s2n_flg;//スタンプ押して下さいページかお会計の設定がお店からのお知らせになっていたら。
    public boolean s2c_flg;//スタンプ押して下さいページかお会計の設定がクーポンになっていたら。
    public boolean s2me_flg;//スタンプ押して下さいページかお会計の設定がメニューになっていたら。
    public boolean n2w_flg;//お店からのお知らせページかスタンプ押して下さいページからお知らせの一番最初の画像にURLが設定されている場合はブラウザへ飛ばす
    private String n2w_address;
    public boolean n2s_flg;//お店からのお知らせページ・トップページからお知らせの一番最初の画像にスタンプのその他がの設定されている場合はスタンプ画面へ飛ばす
    public boolean i2c_flg;//お店の紹介から電話をかけろが設定されている場合は電話をかける。
    private String i2c_number;
    public boolean c2w_flg;//クーポン管理画面から設定先を参照するURLが設定されている場合はブラウザへ飛ばす
    private String c2w_address;
    public boolean m2w_flg;//メニュー一覧表からブラウザへ飛ばすが設定されている場合はブラウザへ飛ばす
    private String m2w_address;

    //直前の画面の識別番号（8のときはWeb画面を更新する）
    public int pre_fragment=0;

    /**
     * Set to true only when move_first_guide runs.
     */
    public boolean isFirstGuide;

    //プッシュが来ているか
    private boolean isPush;

    //リダイレクト画面から通常画面に復帰したか
    private boolean isWakeBrowse;

    /**
     * Central router for every screen change. The first if/else chain matches on action_name
     * alone; the screen_name branches further down run only when action_name matched none of the
     * action branches above. Each branch that does not start a transition has to clear isMove
     * itself, or every later call is ignored.
     */
    @Override
    public void move_page(String screen_name, String action_name,Object bundle) {

       //新規の画面に遷移している場合は遷移を止める
        if(isMove)return;
        // This is set before any work so that a second call arriving mid-transition returns at the
        // guard above. move_rule and move_privacy clear it on purpose before calling back into
        // this method.
        isMove = true;

        //タイムライン編集画面は必ず再作成
        if(fragment_timeline_edit!=null) fragment_timeline_edit = null;

        //フッターからの呼び出しではバックスタックをトップタグまで戻す
        if(screen_name.equals("FooterFragment")){
            // getFragments must be non-empty here. For an empty list, size-1 is -1 and get throws.
            // The last entry is taken as the fragment currently on top.
            int back_stack = manager.getFragments().size();//現在のフラグメント数
            Fragment fragment = manager.getFragments().get(back_stack - 1);
            // A null entry skips both the pop and move_end, and the action branches below still
            // run.
            if (fragment != null) {
                String fragment_tag = fragment.getTag();
                // This pops through getFragmentManager(), the platform manager, not the support
                // manager held in manager. A null tag counts as being on the top screen and is
                // handled by the else branch.
                if (fragment_tag != null && !fragment_tag.equals("fragment_top")) {
                    //現在のフラグメントがfragment_topから派生したフラグメント分だけpopBackStackする
                    getFragmentManager().popBackStack("fragment_top",0);
                } else {
                    //フッター呼び出しかつそもそもバックスタックがトップの状態の時は普通に移動すればいい
                    move_end();//move_end()呼び出しにより一応解除
                }
            }
        }

        // These two actions sit in their own if rather than in the chain below. After they
        // navigate, the chain still runs, and since neither name appears there, control falls
        // through to the screen_name branches.
        if (action_name.equals("move_registration")) {
            //自動遷移インスタンスを生成
            fragment_registration = new RegistrationFragment();
            fragment_registration.setOnCommonFragmentCallbackListener(this);
            //遷移
            onMove(fragment_registration, "fragment_regist_user");

        }else if (action_name.equals("move_transfer")) {
            //自動遷移インスタンスを生成
            fragment_transfer = new TransferFragment();
            fragment_transfer.setOnCommonFragmentCallbackListener(this);
            //遷移
            onMove(fragment_transfer, "fragment_transfer");
        }

        // A matched move_attr makes no transition, and it keeps the screen_name branches from
        // running. isMove stays set.
        if (action_name.equals("move_attr")){
            //何もしない
        }else if(action_name.equals("move_home")) {
            // Flag 0 on popBackStack keeps the "fragment_top" entry itself and pops only the
            // entries added after it. The return skips everything below.
            move_end();//move_end()呼び出しにより一応解除
            getSupportFragmentManager().popBackStack( "fragment_top",0 );//バックスタックを最初の状態まで戻す
            return;
        }else if(action_name.equals("move_member")) {//２つ目のドロアー
            //インスタンスがnullなら
            if(fragment_member==null){
                //自動遷移インスタンスを生成
                fragment_member = new MemberFragment();
            }
            //構造変わらないので直でバンドルに詰める
            Bundle bundle_temp = new Bundle();
            // MEMBER_ID is always 1 on every path that opens the member screens.
            bundle_temp.putInt("MEMBER_ID", 1);
            // setArguments on a reused instance only works while it is not active. The support
            // library throws if the fragment is still in the manager.
            fragment_member.setArguments(bundle_temp);
            fragment_member.setOnCommonFragmentCallbackListener(this);
            //遷移
            onMove(fragment_member, "fragment_member");
        }else if(action_name.equals("move_first_guide")) {
            //少し待ってから遷移する
            try {
                // This blocks the calling thread for 200 ms before the guide is shown; on the UI
                // thread nothing redraws during the wait.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The shown code sets this only here, on the first-guide path.
            isFirstGuide = true;
            //構造変わらないので直でバンドルに詰める
            Bundle bundle_temp = new Bundle();
            bundle_temp.putInt("GUIDE_ID", 0);
            //自動遷移インスタンスを生成
            fragment_guide = new GuideFragment();
            fragment_guide.setArguments(bundle_temp);
            fragment_guide.setOnCommonFragmentCallbackListener(this);
            //遷移
            onMove(fragment_guide, "fragment_first_guide");

        }else if(action_name.equals("move_stamp")) {
            // The flags are tried in this order and only the first true one applies. The plain
            // stamp screen is used only when all of them are false.
            if(s2w_flg){
                //指定URLを開く
                moveBrowse(s2w_address);
            }else if(s2m_flg) {
                // message/rfc822 limits the chooser to mail apps. startActivity throws
                // ActivityNotFoundException when no app handles the intent.
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_SEND);
                intent2.setType("message/rfc822");
                intent2.putExtra(Intent.EXTRA_EMAIL, new String[]{s2m_address});
                startActivity(intent2);
            }else if(s2n_flg){
                //自動遷移インスタンスを生成
                if(fragment_news==null) {
                    fragment_news = new NewsFragment();
                    fragment_news.setOnCommonFragmentCallbackListener(this);
                }
                //遷移
                onMove(fragment_news, "fragment_news");
            }else if(s2c_flg){
                CouponFragment fragment = new CouponFragment();
                fragment.setOnCommonFragmentCallbackListener(this);
                //遷移
                onMove(fragment, "fragment_coupon");
            }else if(s2me_flg){
                MenuCategoryFragment fragment = new MenuCategoryFragment();
                fragment.setOnCommonFragmentCallbackListener(this);
                //遷移
                onMove(fragment, "fragment_menu");
            }else{
                //自動遷移インスタンスを生成
                if(fragment_stamp==null) {
                    fragment_stamp = new StampFragment();
                    fragment_stamp.setOnCommonFragmentCallbackListener(this);
                }
                //遷移
                onMove(fragment_stamp, "fragment_stamp");
            }
        }else if(action_name.equals("move_member_card_new")) {//２つ目のドロアー
            //インスタンスがnullなら
            if(fragment_member_card_new==null){
                //自動遷移インスタンスを生成
                fragment_member_card_new = new MemberCardNewFragment();
                fragment_member_card_new.setOnCommonFragmentCallbackListener(this);
            }
            //遷移
            onMove(fragment_member_card_new, "fragment_member_card_new");
        }else if(action_name.equals("move_member_barcode")) {//２つ目のドロアー
            //インスタンスがnullなら
            if(framment_member_barcode==null){
                //自動遷移インスタンスを生成
                framment_member_barcode = new MemberBarcodeFragment();
                framment_member_barcode.setOnCommonFragmentCallbackListener(this);
            }
            //遷移
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_slide_up_enter,R.anim.fragment_slide_up_exit,R.anim.fragment_slide_down_enter,R.anim.fragment_slide_down_exit);
            // commitAllowingStateLoss lets the commit go through even after the state has been
            // saved, at the cost of losing this transaction if the activity is restored.
            transaction.replace(R.id.container, framment_member_barcode, "framment_member_barcode").addToBackStack("framment_member_barcode").commitAllowingStateLoss();
            // Runs the queued replace at once instead of on the next main-thread pass.
            manager.executePendingTransactions();
        }else if(action_name.equals("move_qrcode")) {
            // While a push is pending, the camera screen is not opened. The guard is cleared
            // because no transition will follow the alert.
            if(isPush){//プッシュが来てたらQRcamera画面に飛ばない
                isMove = false;
                String title = resources.getString(R.string.dialog_error_title);
                String message = resources.getString(R.string.dialog_stamp_network_error);
                String button_title = resources.getString(R.string.dialog_button_ok);
                show_alert(title,message,button_title);
            }else{
                //自動遷移インスタンスを生成
                QRCodeCameraFragment fragment = new QRCodeCameraFragment();
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                onMove(fragment, "fragment_qrcode");
            }
        }else if(action_name.equals("move_barcode")) {
            //自動遷移インスタンスを生成
            BarCodeCameraFragment fragment = new BarCodeCameraFragment();
            fragment.setOnCommonFragmentCallbackListener(this);
            //遷移
            onMove(fragment, "fragment_barcode");
        }else if(action_name.equals("move_history")) {
            // The order is mail, browser, menu, choice and then history. When several flags are
            // set, the earliest one wins.
            if(h2m_flg){
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_SEND);
                intent2.setType("message/rfc822");
                intent2.putExtra(Intent.EXTRA_EMAIL , new String[]{h2m_address});
                startActivity(intent2);
            }else if(h2w_flg) {
                //指定URLを開く
                moveBrowse(h2w_address);
            }else if(h2me_flg){
                MenuCategoryFragment fragment = new MenuCategoryFragment();
                fragment.setOnCommonFragmentCallbackListener(this);
                //遷移
                onMove(fragment, screen_name);

            }else if(h2s_flg){
                ChoiceFragment fragment=new ChoiceFragment();
                fragment.setOnCommonFragmentCallbackListener(this);

                Bundle bundle_temp = new Bundle();

                // CHOICE_ID 2 is the choice screen reached from history; the access path passes 1.
                bundle_temp.putInt("CHOICE_ID", 2);
                fragment.setArguments(bundle_temp);

                onMove(fragment, "fragment_choice");

            }else{
                // The history instance is reused. Its listener is set again on each call rather
                // than only at creation.
                if(fragment_history==null){
                    //自動遷移インスタンスを生成
                    fragment_history = new HistoryFragment();
                }
                fragment_history.setOnCommonFragmentCallbackListener(this);
                //遷移
                onMove(fragment_history, "fragment_history");
            }
        }else if(action_name.equals("move_timeline")){
            if(fragment_timeline_edit==null) {
                //自動遷移インスタンスを生成
                fragment_timeline_edit = new TimelineEditFragment();
                fragment_timeline_edit.setOnCommonFragmentCallbackListener(this);
            }
            // The bundle is cast unchecked; any type other than Bundle throws ClassCastException.
            fragment_timeline_edit.setArguments((Bundle)bundle);
            //遷移
            onMove(fragment_timeline_edit, "fragment_timeline");

        }else if(action_name.equals("move_reserve")) {
            //自動遷移インスタンスを生成
            ReserveFragment fragment = new ReserveFragment();
            fragment.setArguments((Bundle)bundle);
            fragment.setOnCommonFragmentCallbackListener(this);

            //遷移する
            onMove(fragment, "fragment_reserve");

        }else if(action_name.equals("move_timeline_detail")) {
            //自動遷移インスタンスを生成
            TimelineDetailFragment fragment = new TimelineDetailFragment();
            fragment.setOnCommonFragmentCallbackListener(this);
            //遷移
            onMove(fragment, "fragment_timeline_detail");

        } else if(action_name.equals("move_news")){
            if(n2w_flg) {
                //指定URLを開く
                moveBrowse(n2w_address);
            }else if(n2s_flg){
                if(fragment_stamp==null) {
                    //自動遷移インスタンスを生成
                    fragment_stamp = new StampFragment();
                    fragment_stamp.setOnCommonFragmentCallbackListener(this);
                }
                //遷移
                onMove(fragment_stamp, "fragment_stamp");
            }else{
                if(fragment_news==null) {
                    //自動遷移インスタンスを生成
                    fragment_news = new NewsFragment();
                    fragment_news.setOnCommonFragmentCallbackListener(this);
                }
                //遷移
                onMove(fragment_news, "fragment_news");
            }
        } else if(action_name.equals("move_news_detail")) {
            //自動遷移インスタンスを生成
            fragment_news_detail = new NewsDetailFragment();
            fragment_news_detail.setArguments((Bundle)bundle);
            fragment_news_detail.setOnCommonFragmentCallbackListener(this);

            //遷移する
            onMove(fragment_news_detail, "fragment_news_detail");

        } else if(action_name.equals("move_web")) {

            // Only a call with no bundle is redirected to the stamp screen. The return skips the
            // screen_name branches below. Past this point the bundle must be a non-null Bundle:
            // with isBrowser set it must hold MOVE_URL, and otherwise it is read for the Drawer
            // key.
            if(w2s_flg == true && bundle == null){
                //自動遷移インスタンスを生成
                if(fragment_stamp==null) {
                    fragment_stamp = new StampFragment();
                    fragment_stamp.setOnCommonFragmentCallbackListener(this);
                }
                //遷移
                onMove(fragment_stamp, "fragment_stamp");
                return;
            }

            //BrowseModeならブラウザを開く
            if(isBrowser){

                String url = addMemberID(((Bundle)bundle).getString("MOVE_URL"));

                // A "https" URL also passes this test. Any other scheme shows the error dialog
                // instead of leaving the app.
                if (url.startsWith("http")) {
                    //ブラウザに移行
                    isWakeBrowse = true;
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }else{

                    //通常より処理を短くする
                    isMove = false;

                    String title = resources.getString(R.string.dialog_error_title);
                    String message = resources.getString(R.string.dialog_address_enabled);
                    String button_title = resources.getString(R.string.dialog_button_close);

                    // setCancelable is applied to the dialog returned by show(). Back and outside
                    // touches do not dismiss it; only the button does.
                    new AlertDialog.Builder(this)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(button_title, new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // no nothing
                                }
                            })
                            .show()
                            .setCancelable(false);

                }

            }else {

                //ビーコン広告表示中の場合はビーコン広告を消す
                if(fragment_beacon!=null) close_ad();

                //遷移か更新かの判定
                Bundle bundle_temp = (Bundle) bundle;
                //drawer呼び出しではない場合は表示中のWebFragmentを更新
                if(pre_fragment==8 && !bundle_temp.containsKey("Drawer")){
                    fragment_web.update_url(bundle_temp);
                }else{
                    //自動遷移インスタンスを生成
                    fragment_web = new WebFragment();
                    fragment_web.setArguments(bundle_temp);
                    fragment_web.setOnCommonFragmentCallbackListener(this);

                    //遷移する
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
                    // Plain commit() throws IllegalStateException if it is called after
                    // onSaveInstanceState.
                    transaction.replace(R.id.container, fragment_web, "fragment_web").addToBackStack("fragment_web").commit();
                }
            }
        } else if(action_name.equals("move_introduce")) {

            if(i2w_flg){

                //指定URLを開く
                moveBrowse(i2w_address);

            }else if(i2c_flg){
                // isCalling records that CALL_PHONE was not yet granted when the call was
                // requested.
                isCalling = (!hasPermissions(this, "android.permission.CALL_PHONE"));
                callingNumber(i2c_number);
            } else{

                // IntroduceFragment is created once and then reused; the Drawer path below always
                // builds a new one instead.
                if(fragment_introduce==null) {
                    //最初のインスタンスのみクリエイト
                    fragment_introduce = new IntroduceFragment();
                    fragment_introduce.setOnCommonFragmentCallbackListener(this);
                }
                //セットで
                onMove(fragment_introduce, "fragment_introduce");
            }
        }else if(action_name.equals("move_facebook")) {
            //最初のインスタンスのみクリエイト
            if(fragment_facebook==null) {
                //自動遷移インスタンスを生成
                fragment_facebook = new PalletFacebookSender();
                fragment_facebook.setOnCommonFragmentCallbackListener(this);
            }
            //遷移
            onMove(fragment_facebook, "fragment_facebook");
        } else if(action_name.equals("move_coupon")) {

            if(c2w_flg){

                //指定URLを開く
                moveBrowse(c2w_address);

            }else {
                //自動遷移インスタンスを生成
                CouponFragment fragment = new CouponFragment();
                fragment.setOnCommonFragmentCallbackListener(this);
                //遷移
                onMove(fragment, "fragment_coupon");
            }
        } else if(action_name.equals("move_coupon_detail")) {
            // The instance is reused, but its arguments and listener are replaced on every call,
            // so the detail always shows the latest bundle.
            if(fragment_coupon_detail==null) {
                //自動遷移インスタンスを生成
                fragment_coupon_detail = new CouponDetailFragment();
            }
            fragment_coupon_detail.setArguments((Bundle)bundle);
            fragment_coupon_detail.setOnCommonFragmentCallbackListener(this);
            //遷移
            onMove(fragment_coupon_detail, "fragment_coupon_detail");
        } else if(action_name.equals("move_scratch")) {
            //表示中のクーポン詳細を消して新しいクーポン詳細に差し替える
            final Bundle b = (Bundle)bundle;

            // Posting to the main looper runs the pop and the replace after this call has
            // returned. popBackStack is itself asynchronous, but it is queued before the replace,
            // so the showing coupon detail is removed first and the new one takes its place.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    manager.popBackStack();
                    fragment_coupon_detail = new CouponDetailFragment();
                    fragment_coupon_detail.setArguments(b);
                    fragment_coupon_detail.setOnCommonFragmentCallbackListener(RootActivityImpl.this);
                    //遷移する
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
                    transaction.replace(R.id.container, fragment_coupon_detail, "fragment_coupon_detail").addToBackStack("fragment_coupon_detail").commit();
                }
            });

        }else if( action_name.equals("move_access") ) {//アクセス
            if(h2s_flg){
                ChoiceFragment fragment=new ChoiceFragment();
                fragment.setOnCommonFragmentCallbackListener(this);

                Bundle bundle_temp = new Bundle();

                // CHOICE_ID 1 is the choice screen reached from access; the history path passes 2.
                bundle_temp.putInt("CHOICE_ID",1);

                fragment.setArguments(bundle_temp);

                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
                // This entry has no tag and its back stack name is screen_name. findFragmentByTag
                // cannot locate it, and popBackStack must use the caller's screen name.
                transaction.replace(R.id.container, fragment).addToBackStack(screen_name).commit();
            }else{
                //構造変わらないので直でバンドルに詰める
                Bundle bundle_temp = new Bundle();
                //その他を自動遷移の引数にセット仮に-1を
                bundle_temp.putInt("INFO_ID", -1);
                //Fragmentを変える
                AccessFragment fragment = new AccessFragment();
                fragment.setArguments(bundle_temp);
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
                transaction.replace(R.id.container, fragment, "fragment_access").addToBackStack("fragment_access").commit();
            }
        }else if( action_name.equals("move_access_branch") ) {//アクセス支店
            //Fragmentを変える
            AccessFragment fragment = new AccessFragment();
            fragment.setArguments((Bundle)bundle);
            fragment.setOnCommonFragmentCallbackListener(this);

            //遷移する
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
            transaction.replace(R.id.container, fragment, "fragment_access_branch").addToBackStack("fragment_access_branch").commit();

        } else if( action_name.equals("move_branch") ) {//支店
            //Fragmentを変える
            AccessFragment fragment = new AccessFragment();
            fragment.setArguments((Bundle) bundle);
            fragment.setOnCommonFragmentCallbackListener(this);
            //遷移する
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
            transaction.replace(R.id.container, fragment, "fragment_branch").addToBackStack("fragment_branch").commit();
        } else if( action_name.equals("move_menu_category") ) {//メニュー

            // The menu opens in an in-app WebFragment that is not stored in fragment_web, so the
            // pre_fragment 8 update path never reaches it.
            if(m2w_flg == true) {
                // メニューをWeb画面で表示
                Bundle bundle_temp = new Bundle();
                bundle_temp.putString("MOVE_URL", m2w_address);
                //Fragmentを変える
                WebFragment fragment = new WebFragment();
                fragment.setArguments(bundle_temp);
                fragment.setOnCommonFragmentCallbackListener(this);
                //遷移する
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
                transaction.replace(R.id.container, fragment, "fragment_web").addToBackStack("fragment_web").commit();
            }else{
                //Fragmentを変える
                MenuCategoryFragment fragment = new MenuCategoryFragment();
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
                // Same untagged pattern as the choice screen: the back stack entry is named after
                // screen_name.
                transaction.replace(R.id.container, fragment).addToBackStack(screen_name).commit();
            }

        } else if( action_name.equals("move_menu_detail")){//メニュー詳細
            //Fragmentを変える
            MenuDetailFragment fragment = new MenuDetailFragment();
            fragment.setArguments((Bundle)bundle);
            fragment.setOnCommonFragmentCallbackListener(this);

            //遷移する
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
            transaction.replace(R.id.container, fragment, "fragment_menu_detail").addToBackStack("fragment_menu_detail").commit();

        }else if( action_name.equals("move_menu") ) {//同時遷移の自動遷移仕様のメニュー
            //Fragmentを変える
            MenuFragment fragment = new MenuFragment();
            fragment.setArguments((Bundle)bundle);
            fragment.setOnCommonFragmentCallbackListener(this);

            //遷移する
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
            transaction.replace(R.id.container, fragment, "fragment_menu").addToBackStack("fragment_menu").commit();

        } else if( action_name.equals("move_setting") ) {//設定
            //自動遷移インスタンスを生成
            fragment_setting = new SettingFragment();
            fragment_setting.setOnCommonFragmentCallbackListener(this);
            //遷移
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
            transaction.replace(R.id.container, fragment_setting, "fragment_setting").addToBackStack("fragment_setting").commit();
        }else if( action_name.equals("move_settingtrans") ) {//設定のデータ引き継ぎ
            //自動遷移インスタンスを生成
            SettingTransferFragment fragment = new SettingTransferFragment();
            fragment.setOnCommonFragmentCallbackListener(this);
            //遷移
            onMove(fragment, "fragment_changetrans");
        }else if( action_name.equals("move_changetrans") ) {//設定のデータ送信
            //自動遷移インスタンスを生成
            fragment_changetrans = new ChangeTransFragment();
            fragment_changetrans.setOnCommonFragmentCallbackListener(this);
            //遷移
            onMove(fragment_changetrans, "fragment_changetrans");
        } else if( action_name.equals("move_faq") ){//よくある質問
            //構造変わらないので直でバンドルに詰める
            Bundle bundle_temp = new Bundle();
            bundle_temp.putInt("SETTING_ID", 0);
            //自動遷移インスタンスを生成
            SettingTableFragment fragment = new SettingTableFragment();
            fragment.setArguments(bundle_temp);
            fragment.setOnCommonFragmentCallbackListener(this);
            //遷移
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
            transaction.replace(R.id.container, fragment, "fragment_setting_table").addToBackStack("fragment_setting_table").commit();

        } else if( action_name.equals("move_timeline_howto") ) {//タイムライン設定の説明の呼び出し
            //構造変わらないので直でバンドルに詰める
            Bundle bundle_temp = new Bundle();
            bundle_temp.putInt("SETTING_ID", 1);
            //自動遷移インスタンスを生成
            SettingDetailFragment fragment = new SettingDetailFragment();
            fragment.setArguments(bundle_temp);
            fragment.setOnCommonFragmentCallbackListener(this);

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit,R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
            // commitAllowingStateLoss here, unlike the plain commit of its neighbours, so this
            // transition is not refused after the state has been saved.
            transaction.replace(R.id.container, fragment, "fragment_setting_detail").addToBackStack("fragment_setting_detail").commitAllowingStateLoss();

        }else if (screen_name.equals("Drawer")) {//ドロアー

            if (action_name.equals("move_home")) {
                move_end();//move_end()呼び出しにより一応解除
                getSupportFragmentManager().popBackStack("fragment_top",0);//バックスタックを最初の状態まで戻す
            } else if (action_name.equals("move_member")) {

                if(fragment_member==null){
                    //自動遷移インスタンスを生成
                    fragment_member = new MemberFragment();
                }
                //構造変わらないので直でバンドルに詰める
                Bundle bundle_temp = new Bundle();
                bundle_temp.putInt("MEMBER_ID", 1);
                fragment_member.setArguments(bundle_temp);
                fragment_member.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Transactions in the screen_name branches set no custom animations, so these
                // screens switch without the slide effect.
                transaction.replace( R.id.container, fragment_member, "fragment_member").addToBackStack("fragment_member").commit();

            } else if (action_name.equals("move_member_card")) {

                if(fragment_member_card==null) {
                    //自動遷移インスタンスを生成
                    fragment_member_card = new MemberCardFragment();
                }

                //構造変わらないので直でバンドルに詰める
                Bundle bundle_temp = new Bundle();
                bundle_temp.putInt("MEMBER_ID", 1);
                fragment_member_card.setArguments(bundle_temp);
                fragment_member_card.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_member_card,"fragment_member_card").addToBackStack("fragment_member_card").commit();

            } else if (action_name.equals("move_member_card_new")) {

                if(fragment_member_card_new==null) {
                    //自動遷移インスタンスを生成
                    fragment_member_card_new = new MemberCardNewFragment();
                    fragment_member_card_new.setOnCommonFragmentCallbackListener(this);
                }

                //遷移する
                onMove(fragment_member_card_new, "fragment_member_card_new");

            } else if (action_name.equals("move_stamp")) {
                //自動遷移インスタンスを生成
                fragment_stamp = new StampFragment();
                fragment_stamp.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_stamp,"fragment_stamp").addToBackStack("fragment_stamp").commit();

            } else if (action_name.equals("move_history")) {

                if(fragment_history==null) {
                    //インスタンスを使いまわしする
                    fragment_history = new HistoryFragment();
                }
                fragment_history.setOnCommonFragmentCallbackListener(this);
                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_history,"fragment_history").addToBackStack("fragment_history").commit();

            } else if (action_name.equals("move_news")) {
                if(fragment_news==null) {
                    //自動遷移インスタンスを生成
                    fragment_news = new NewsFragment();
                    fragment_news.setOnCommonFragmentCallbackListener(this);
                }
                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_news,"fragment_news").addToBackStack("fragment_news").commit();

            } else if (action_name.equals("move_introduce")) {

                //自動遷移インスタンスを生成
                fragment_introduce = new IntroduceFragment();
                fragment_introduce.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_introduce ,"fragment_introduce").addToBackStack("fragment_introduce").commit();

            } else if (action_name.equals("move_homepage")) {

                //自動遷移インスタンスを生成
                WebFragment fragment = new WebFragment();
                // Opened with no arguments, so this WebFragment gets no MOVE_URL from here.
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment ,"fragment_web").addToBackStack("fragment_web").commit();
            }else if (action_name.equals("move_coupon")) {

                //自動遷移インスタンスを生成
                CouponFragment fragment= new CouponFragment();
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment, "fragment_coupon").addToBackStack("fragment_coupon").commit();

            } else if( action_name.equals("move_access") ) {

                //構造変わらないので直でバンドルに詰める
                Bundle bundle_temp = new Bundle();
                //その他を自動遷移の引数にセット仮に-1を
                bundle_temp.putInt("INFO_ID", -1);
                //Fragmentを変える
                AccessFragment fragment = new AccessFragment();
                fragment.setArguments(bundle_temp);
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment, "fragment_access").addToBackStack("fragment_access").commit();

            } else if( action_name.equals("move_menu_category") ) {
                //Fragmentを変える
                MenuCategoryFragment fragment = new MenuCategoryFragment();
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment ).addToBackStack(screen_name).commit();

            }else if( action_name.equals("move_setting") ) {
                //自動遷移インスタンスを生成
                fragment_setting = new SettingFragment();
                fragment_setting.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_setting,"fragment_setting").addToBackStack("fragment_setting").commit();

            }else if( action_name.equals("move_timeline") ) {
                //自動遷移インスタンスを生成
                fragment_timeline_edit = new TimelineEditFragment();
                fragment_timeline_edit.setArguments((Bundle)bundle);
                fragment_timeline_edit.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_timeline_edit,"fragment_timeline").addToBackStack("fragment_timeline").commit();

            }
        } else if( screen_name.equals("NavigationFragment") ) {
            if (action_name.equals("move_member")) {

                //自動遷移インスタンスを生成
                fragment_member = new MemberFragment();

                //引数発生のため
                Bundle bundle_temp = new Bundle();
                bundle_temp.putInt("MEMBER_ID", 1);
                fragment_member.setArguments(bundle_temp);

                fragment_member.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_member ,"fragment_member").addToBackStack("fragment_member").commit();

            }if(action_name.equals("move_member_card")) {

                if(fragment_member_card==null) {
                    //自動遷移インスタンスを生成
                    fragment_member_card = new MemberCardFragment();
                }

                //構造変わらないので直でバンドルに詰める
                Bundle bundle_temp = new Bundle();
                bundle_temp.putInt("MEMBER_ID", 1);
                fragment_member_card.setArguments(bundle_temp);
                fragment_member_card.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_member_card,"fragment_member_card").addToBackStack("fragment_member_card").commit();

            }else if( action_name.equals("move_timeline") ) {

                //自動遷移インスタンスを生成
                fragment_timeline_edit = new TimelineEditFragment();
                fragment_timeline_edit.setArguments((Bundle)bundle);
                fragment_timeline_edit.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_timeline_edit,"fragment_timeline").addToBackStack("fragment_timeline").commit();

            }
        } else if( screen_name.equals("FooterFragment") ) {

            // Here the top fragment's tag must be non-null, because equals is called on it
            // directly. Unlike the check at the top of this method, this pop goes through the
            // support manager.
            int back_stack = manager.getFragments().size();//現在のフラグメント数
            Fragment current_fragment = manager.getFragments().get(back_stack-1);
            if( current_fragment != null ){
                String fragment_tag = current_fragment.getTag();
                if(!fragment_tag.equals("fragment_top")){
                    //現在のフラグメントがfragment_topから派生したフラグメント分だけpopBackStackする
                    getSupportFragmentManager().popBackStack("fragment_top",0);
                }else{
                    //フッター呼び出しかつそもそもバックスタックがトップの状態の時は普通に移動すればいい
                    move_end();//move_end()呼び出しにより一応解除
                }
            }

            if (action_name.equals("move_coupon")) {
                //自動遷移インスタンスを生成
                CouponFragment fragment = new CouponFragment();
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment,"fragment_coupon").addToBackStack("fragment_coupon").commit();

            } else if( action_name.equals("move_access") ) {

                //構造変わらないので直でバンドルに詰める
                Bundle bundle_temp = new Bundle();
                bundle_temp.putInt("INFO_ID", -1);
                //Fragmentを変える
                AccessFragment fragment = new AccessFragment();
                fragment.setArguments(bundle_temp);
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment, "fragment_access").addToBackStack("fragment_access").commit();

            } else if( action_name.equals("move_menu_category") ) {
                //Fragmentを変える
                MenuCategoryFragment fragment = new MenuCategoryFragment();
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment ).addToBackStack(screen_name).commit();

            }else if( action_name.equals("move_setting") ) {
                //自動遷移インスタンスを生成
                fragment_setting = new SettingFragment();
                fragment_setting.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_setting ,"fragment_setting").addToBackStack("fragment_setting").commit();

            }
        } else if( screen_name.equals("TopFragment") ) {

            if (action_name.equals("move_stamp")) {
                //自動遷移インスタンスを生成
                fragment_stamp = new StampFragment();
                fragment_stamp.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_stamp,"fragment_stamp").addToBackStack("fragment_stamp").commit();

            } else if( action_name.equals("move_history") ) {

                if(fragment_history==null) {
                    //新規フラグメントの状態で生成
                    fragment_history = new HistoryFragment();
                }
                fragment_history.setOnCommonFragmentCallbackListener(this);
                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_history,"fragment_history").addToBackStack("fragment_history").commit();

            } else if( action_name.equals("move_news") ){
                if(fragment_news==null) {
                    //自動遷移インスタンスを生成
                    fragment_news = new NewsFragment();
                    fragment_news.setOnCommonFragmentCallbackListener(this);
                }
                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_news ,"fragment_news").addToBackStack("fragment_news").commit();

            } else if( action_name.equals("move_homepage") ) {

                //自動遷移インスタンスを生成
                WebFragment fragment = new WebFragment();
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment ,"fragment_web").addToBackStack("fragment_web").commit();

            } else if( action_name.equals("move_introduce") ) {

                if(fragment_introduce==null) {
                    //自動遷移インスタンスを生成
                    fragment_introduce = new IntroduceFragment();
                    fragment_introduce.setOnCommonFragmentCallbackListener(this);
                }
                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_introduce ,"fragment_introduce").addToBackStack("fragment_introduce").commit();

            }
        } else if( screen_name.equals("CustomPagerAdapter") ) {

            // The bundle here is a String holding a numeric top image ID. A non-numeric value
            // makes Integer.valueOf throw NumberFormatException.
            if (action_name.equals("move_top_image")) {
                //トップ画像のIDから遷移先とURLを取得する
                int number = Integer.valueOf((String)bundle);
                String target_category = "";
                String address = "";

                // The loop does not break, so if several images share the ID the last one wins.
                // With no match, both values stay "", which reaches the final else and clears
                // isMove.
                for(AppData.TopImage top_image : app_data.getTop_Images_Data()){
                    if(number==top_image.getTop_Image_ID()){
                        target_category = top_image.getImage_Target();
                        address = top_image.getImage_Target_Url();//url用ターゲット
                    }
                }

                // Only a matched image with a null target gets here. Nothing is shown, so isMove
                // is cleared before returning.
                if(target_category==null){
                    isMove = false;
                    return;
                }

                // The targets are compared verbatim with these Japanese labels, so the data must
                // hold exactly the same strings.
                if (target_category.equals("クーポン一覧表")) {

                    //Fragmentを変える
                    CouponFragment fragment = new CouponFragment();
                    fragment.setOnCommonFragmentCallbackListener(this);

                    //遷移する
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace( R.id.container, fragment ,"fragment_coupon").addToBackStack("fragment_coupon").commit();

                } else if( target_category.equals("ニュース一覧表") ) {
                    if(fragment_news==null) {
                        //自動遷移インスタンスを生成
                        fragment_news = new NewsFragment();
                        fragment_news.setOnCommonFragmentCallbackListener(this);
                    }
                    //遷移する
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace( R.id.container, fragment_news ,"fragment_news").addToBackStack("fragment_news").commit();

                } else if( target_category.equals("メニュー一覧表") ) {

                    //Fragmentを変える
                    MenuCategoryFragment fragment = new MenuCategoryFragment();
                    fragment.setOnCommonFragmentCallbackListener(this);

                    //遷移する
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace( R.id.container, fragment ,"fragment_menu").addToBackStack("fragment_menu").commit();

                } else if( target_category.equals("お友達に紹介の最初の画面") ) {

                    //自動遷移インスタンスを生成
                    if(fragment_introduce==null) {
                        fragment_introduce = new IntroduceFragment();
                        fragment_introduce.setOnCommonFragmentCallbackListener(this);
                    }
                    //遷移する
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace( R.id.container, fragment_introduce ,"fragment_introduce").addToBackStack("fragment_introduce").commit();

                } else if( target_category.equals("来店履歴の最初の画面") ) {

                    if(fragment_history==null) {
                        //インスタンス作成と監視設定
                        fragment_history = new HistoryFragment();
                        fragment_history.setOnCommonFragmentCallbackListener(this);
                    }
                    //遷移する
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace( R.id.container, fragment_history ,"fragment_history").addToBackStack("fragment_history").commit();

                } else if (address != null && !address.equals("")) {
                    // In browser mode the screen stays as it is, so isMove is cleared first.
                    // addMemberID is applied only on this path; the WebFragment path below passes
                    // the raw address.
                    if (isBrowser) {

                        //通常より処理を短くする
                        isMove = false;

                        if (address.startsWith("http")) {
                            //ブラウザに移行
                            isWakeBrowse = true;
                            Uri uri = Uri.parse(addMemberID(address));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else {

                            String title = resources.getString(R.string.dialog_error_title);
                            String message = resources.getString(R.string.dialog_address_enabled);
                            String button_title = resources.getString(R.string.dialog_button_close);

                            new AlertDialog.Builder(this)
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton(button_title, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // no nothing
                                        }
                                    })
                                    .show()
                                    .setCancelable(false);

                        }

                    }else if(address.startsWith("http") || address.startsWith("https")) {
                        //ブラウザiFrame
                        //自動遷移インスタンスを生成
                        Bundle b = new Bundle();
                        b.putString("MOVE_URL", address);
                        WebFragment fragment = new WebFragment();
                        fragment.setArguments(b);
                        fragment.setOnCommonFragmentCallbackListener(this);

                        //遷移する
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace( R.id.container, fragment ,"fragment_web").addToBackStack("fragment_web").commit();
                    }else{
                        isMove = false;
                    }
                } else{

                    //通常より処理を短くする
                    isMove = false;
                }
            }
        }else if(screen_name.equals("StampFragment")) {
        }else if(screen_name.equals("HistoryFragment")){
            if(action_name.equals("move_reserve")){
                //自動遷移インスタンスを生成
                ReserveFragment fragment = new ReserveFragment();
                fragment.setArguments((Bundle)bundle);
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment ,"fragment_reserve").addToBackStack("fragment_reserve").commit();

            } else if( action_name.equals("move_timeline_detail")) {
                //自動遷移インスタンスを生成
                TimelineDetailFragment fragment = new TimelineDetailFragment();
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment ,"fragment_timeline_detail").addToBackStack("fragment_timeline_detail").commit();

            }else if(action_name.equals("move_timeline")){
                //自動遷移インスタンスを生成
                fragment_timeline_edit = new TimelineEditFragment();
                fragment_timeline_edit.setArguments((Bundle) bundle);
                fragment_timeline_edit.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_timeline_edit, "fragment_timeline").addToBackStack("fragment_timeline").commit();
            }
        }else if(screen_name.equals("TimelineDetailFragment")){
            if(action_name.equals("move_timeline_howto")){
                //構造変わらないので直でバンドルに詰める
                Bundle bundle_temp = new Bundle();
                bundle_temp.putInt("SETTING_ID", 1);
                //自動遷移インスタンスを生成
                SettingDetailFragment fragment = new SettingDetailFragment();
                fragment.setArguments(bundle_temp);
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Uses commitAllowingStateLoss, like the matching action branch above.
                transaction.replace( R.id.container, fragment ,"fragment_setting_detail").addToBackStack("fragment_setting_detail").commitAllowingStateLoss();
            }else if(action_name.equals("move_timeline_editor")){
                //自動遷移インスタンスを生成
                fragment_timeline_edit = new TimelineEditFragment();
                fragment_timeline_edit.setArguments((Bundle) bundle);
                fragment_timeline_edit.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_timeline_edit, "fragment_timeline").addToBackStack("fragment_timeline").commit();
            }
        } else if(screen_name.equals("NewsFragment")){
            if(action_name.equals("move_news_detail")){
                //自動遷移インスタンスを生成
                fragment_news_detail = new NewsDetailFragment();
                fragment_news_detail.setArguments((Bundle)bundle);
                fragment_news_detail.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_news_detail ,"fragment_news_detail").addToBackStack("fragment_news_detail").commit();

            }
        } else if( screen_name.equals("MenuFragment") ) {//メニュー画面

            if( action_name.equals("move_menu_detail")){//メニュー詳細

                //Fragmentを変える
                MenuDetailFragment fragment = new MenuDetailFragment();
                fragment.setArguments((Bundle)bundle);
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment, "fragment_menu_detail").addToBackStack("fragment_menu_detail").commit();

            }

        }else if(screen_name.equals("CouponFragment")){//クーポン画面

            if(action_name.equals("move_coupon_detail")){
                //自動遷移インスタンスを生成
                fragment_coupon_detail = new CouponDetailFragment();
                fragment_coupon_detail.setArguments((Bundle)bundle);
                fragment_coupon_detail.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment_coupon_detail ,"fragment_coupon_detail").addToBackStack("fragment_coupon_detail").commit();
            }

        }else if( screen_name.equals("AccessFragment") ) {
            if( action_name.equals("move_branch") ) {

                //自動遷移インスタンスを生成
                AccessFragment fragment = new AccessFragment();
                fragment.setArguments((Bundle)bundle);
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment, "fragment_branch").addToBackStack("fragment_branch").commit();

            }
        }else if( screen_name.equals("SettingFragment") ) {
            if (action_name.equals("move_faq")) {
                //構造変わらないので直でバンドルに詰める
                Bundle bundle_temp = new Bundle();
                // SETTING_ID 0 selects the FAQ table and 1 selects the how-to table.
                bundle_temp.putInt("SETTING_ID", 0);
                //自動遷移インスタンスを生成
                SettingTableFragment fragment = new SettingTableFragment();
                fragment.setArguments(bundle_temp);
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment, "fragment_setting_table").addToBackStack("fragment_setting_table").commit();

            } else if (action_name.equals("move_howto")) {
                //構造変わらないので直でバンドルに詰める
                Bundle bundle_temp = new Bundle();
                bundle_temp.putInt("SETTING_ID",1);
                //自動遷移インスタンスを生成
                SettingTableFragment fragment = new SettingTableFragment();
                fragment.setArguments(bundle_temp);
                fragment.setOnCommonFragmentCallbackListener(this);
                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment, "fragment_setting_table").addToBackStack("fragment_setting_table").commit();

            }else if(action_name.equals("move_guide")) {
                //構造変わらないので直でバンドルに詰める
                Bundle bundle_temp = new Bundle();
                // GUIDE_ID 1 is the settings guide; the first-run guide passes 0.
                bundle_temp.putInt("GUIDE_ID",1);
                //自動遷移インスタンスを生成
                GuideFragment fragment = new GuideFragment();
                fragment.setArguments(bundle_temp);
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragment, "fragment_guide").addToBackStack("fragment_guide").commit();
            }else if(action_name.equals("move_rule")){

                //設定画面からのWeb遷移用バンドルを作成する
                Bundle bundle_temp = new Bundle();
                // ACCESS 1 marks the Web bundle as coming from the settings screen. MOVE_URL is
                // read from a string resource.
                bundle_temp.putInt("ACCESS",1);
                bundle_temp.putString("MOVE_URL",getString(R.string.setting_rule_address));

                // Cleared before the recursive call, otherwise the guard at the top would return
                // at once and the Web screen would never open.
                isMove = false;

                //move_page()にコールバックする
                move_page(screen_name,"move_web",bundle_temp);

            }else if(action_name.equals("move_privacy")) {

                //設定画面からのWeb遷移用バンドルを作成する
                Bundle bundle_temp = new Bundle();
                bundle_temp.putInt("ACCESS",1);
                bundle_temp.putString("MOVE_URL",getString(R.string.setting_privacy_address));
                // Same as move_rule: the guard is cleared so that the nested move_web call is not
                // dropped.
                isMove = false;

                //move_page()にコールバックする
                move_page(screen_name,"move_web",bundle_temp);

            } else if (action_name.equals("move_license")) {
                //構造変わらないので直でバンドルに詰める
                Bundle bundle_temp = new Bundle();
                // The license screen gets the same GUIDE_ID 1 key as the settings guide.
                bundle_temp.putInt("GUIDE_ID", 1);
                //自動遷移インスタンスを生成
                LicenseFragment fragment = new LicenseFragment();
                fragment.setArguments(bundle_temp);
                fragment.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment, "fragment_license").addToBackStack("fragment_license").commit();

            }
        } else if( screen_name.equals("SettingTableFragment") ) {

            if( action_name.equals("move_setting_detail") ) {

                //自動遷移インスタンスを生成
                SettingDetailFragment fragmet = new SettingDetailFragment();
                // The variable name is kept as it stands.
                fragmet.setArguments((Bundle)bundle);

                fragmet.setOnCommonFragmentCallbackListener(this);

                //遷移する
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace( R.id.container, fragmet, "fragment_setting_detail").addToBackStack("fragment_setting_detail").commit();

            }
        }
	}
}
