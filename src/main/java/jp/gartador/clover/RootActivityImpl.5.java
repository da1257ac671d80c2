package jp.gartador.clover;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import jp.gartador.clover.beacon.iBeacon;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.data.AppData;
import jp.gartador.clover.data.CommonData;
import jp.gartador.clover.data.RankUpData;
import jp.gartador.clover.data.ShopNewsDataList;
import jp.gartador.clover.data.StampData;
import jp.gartador.clover.data.TimeLineDataList;
import jp.gartador.clover.data.UserData;
import jp.gartador.clover.fragment.BeaconAdDialogFragment;
import jp.gartador.clover.fragment.CouponDetailFragment;
import jp.gartador.clover.fragment.NewsDetailFragment;
import jp.gartador.clover.fragment.SettingFragment;
import jp.gartador.clover.fragment.TimelineEditFragment;
import jp.gartador.clover.fragment.changetrans.ChangeTransFragment;
import jp.gartador.clover.fragment.qrcodecamera.QRCodeResult;
import jp.gartador.clover.fragment.registration.RegistrationFragment;
import jp.gartador.clover.fragment.registration.RegistrationTopFragment;
import jp.gartador.clover.fragment.transfer.TransferFragment;
import jp.gartador.clover.network.accessor.NetworkClient;
import jp.gartador.clover.utils.ScreenPreference;
import org.xmlpull.v1.XmlPullParserException;

public class RootActivityImpl extends FragmentActivity implements AbstractCommonFragment.OnCommonFragmentCallbackListener, NetworkClient.OnNetworkCallbackListener, BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener, iBeacon.OniBeaconListener {
    private FragmentManager manager;
    private Resources resources;
    public static AppData app_data = new AppData();
    public static UserData user_data;
    public static TimeLineDataList timeline_list;

    private NetworkClient client;

    private TransferFragment fragment_transfer;
    private NewsDetailFragment fragment_news_detail;
    private TimelineEditFragment fragment_timeline_edit;
    public RegistrationFragment fragment_registration;
    public SettingFragment fragment_setting;
    private CouponDetailFragment fragment_coupon_detail;
    private ChangeTransFragment fragment_changetrans;
    private RegistrationTopFragment fragment_registration_top;

    private String LOGIN_TAG;
    public final String[] OLD_MEACA;

    public static StampData stamp_data = new StampData();
    public static ShopNewsDataList news_list = new ShopNewsDataList();
    public static RankUpData rankup_data = new RankUpData();
    public boolean isSpinner = false;
    private boolean isCompleteAnim = false;
    private boolean isComplete = false;
    private boolean isPush = false;
    public boolean isRemove = false;
	public boolean debug_send = false;
	private int error_count = 0;
    public void do_request(String new_page, String param, Object sub_param){

        try {
            if (new_page.equals("BASE_THEMA_REQUEST_START")) {

                //スピナーを開始
                isSpinner = true;
                show_spinner(true);
                //指定のIDで新たに通信を開始する
                client.request_data("BASE_REQUEST", this, null, "BASE_THEMA_REQUEST");

            } else if (new_page.equals("BASE_THEMA_REQUEST")){

                //指定のタグ付きで新たに通信を開始する
                client.request_data("APPS_REQUEST", this, null, "APP_INFO_REQUEST");

            } else if(new_page.equals("APP_INFO_REQUEST")) {

                if(user_data.getUser_ID().equals("")){
                    //IDが未登録
                    isSpinner = false;
                    //指定のタグ付きで新たに通信を開始する
                    client.request_data("MENU_REQUEST", this, null, "MENU_INFO_REQUEST");

                } else {
                    //IDが登録されている場合ユーザー情報の更新
                    String get_param = "id=" + user_data.getUser_ID();
                    client.request_data("USER_REQUEST", this, get_param, "USER_INFO_REQUEST");
                }
            } else if(new_page.equals("USER_INFO_REQUEST")){

                String get_param = "id=" + user_data.getUser_ID() + "&push_message_badge=0";
                client.request_data("USER_UPDATE_REQUEST", this, get_param, "BADGE_UPDATE_REQUEST");
            } else if (new_page.equals("BADGE_UPDATE_REQUEST")) {

                if(user_data.getTransfer_Code() == null || user_data.getTransfer_Code().equals("")) {
                    //引き継ぎコードのチェックを行う
                    user_data.generate_code();

                    String get_param = "apps_id=" + this.resources.getString(R.string.pallet_app_id) + "&name=TRANSFER_CODE&value=" + user_data.getTransfer_Code();
                    client.request_data("USER_CHECK_REQUEST", this, get_param, "RETRY_TRANSFER_INFO_REQUEST");
                } else {
                    String get_param = "users_id=" + user_data.getUser_ID();
                    client.request_data("STAMP_REQUEST", this, get_param, "STAMP_QUANTITY");
                }

            } else if (new_page.equals("RETRY_TRANSFER_INFO_REQUEST")) {

                //引き継ぎコードのチェックを行う
                CommonData check_data = new CommonData();
                check_data.Parse(param);

                if(check_data.getValue_Map().size() == 0) {
                    //ユーザー番号を登録
                    regist_install_tag("USERNUMBER_REGIST");
                    //引き継ぎコードがサーバーで重複していない場合は登録を行う
                    String get_param = "id=" + user_data.getUser_ID() + "&TRANSFER_CODE=" + user_data.getTransfer_Code() + "&USER_NUMBER=" + user_data.getUser_ID()
                    +"&device_type=android&push_message_badge=0";
                    client.request_data("USER_UPDATE_REQUEST",this,get_param,"STAMP_INFO_REQUEST");

                } else {
                    //一致する引き継ぎコードがあった場合重複しない引き継ぎコードが見つかるまで検索を行う
                    user_data.generate_code();

                    String get_param = "apps_id=" + this.resources.getString(R.string.pallet_app_id) + "&name=TRANSFER_CODE&value=" + user_data.getTransfer_Code();
                    client.request_data("USER_CHECK_REQUEST", this, get_param, "RETRY_TRANSFER_INFO_REQUEST");
                }

            } else if (new_page.equals("STAMP_QUANTITY")) {

                //ユーザーのスタンプ数を取得する
                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("STAMP_QUANTITY",this,get_param,"STAMP_INFO_REQUEST");

            } else if (new_page.equals("STAMP_INFO_REQUEST")) {

                //ユーザーのタイムラインを取得する
                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("TIMELINE_REQUEST",this,get_param,"TIMELINE_INFO_REQUEST");

            } else if (new_page.equals("TIMELINE_INFO_REQUEST")) {

                //予約可能記録を取得する
                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("RESERVE_REQUEST",this,get_param,"RESERVE_INFO_REQUEST");

            } else if (new_page.equals("RESERVE_INFO_REQUEST")) {
                //クーポン情報を取得する
                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("COUPON_REQUEST",this,get_param,"COUPON_INFO_REQUEST");

                long now = new Date().getTime();
                ScreenPreference.getInstance(this).setTimeApp(now);
            } else if (new_page.equals("COUPON_INFO_REQUEST")) {

                if(app_data.getApp_Favorite_Use()){
                    //お気に入り該当情報を取得する
                    String get_param = "users_id=" + user_data.getUser_ID();
                    client.request_data("FAVORITE_REQUEST",this,get_param,"FAVORITE_INFO_REQUEST");
                } else {

                    //店舗から最新ニュースの取得を行う
                    String get_param = "apps_id=" + getResources().getString(R.string.pallet_app_id) + "&users_id=" + user_data.getUser_ID();
                    client.request_data("NEWS_REQUEST", this, get_param, "NEWS_INFO_REQUEST");
                }

            } else if (new_page.equals("FAVORITE_INFO_REQUEST")) {

                //店舗から最新ニュースの取得を行う
                String get_param = "apps_id=" + getResources().getString(R.string.pallet_app_id) + "&users_id=" + user_data.getUser_ID();
                client.request_data("NEWS_REQUEST", this, get_param, "NEWS_INFO_REQUEST");

            } else if (new_page.equals("NEWS_INFO_REQUEST")) {

                //バージョンの更新を行う
                String get_param = "id=" + user_data.getUser_ID() + "&APP_VERSION=" + user_data.getApp_Version();
                client.request_data("USER_UPDATE_REQUEST", this, get_param, "UPDATE_VERSION_REQUEST");

            } else if (new_page.equals("UPDATE_VERSION_REQUEST")) {

                //メインメニュー部分の情報を取得する
                isSpinner = false;
                //指定のタグ付きで新たに通信を開始する
                client.request_data("MENU_REQUEST", this, null, "MENU_INFO_REQUEST");

            } else if (new_page.equals("MENU_INFO_REQUEST")) {
                if (app_data.getApp_iBeacon_Use()) {
                    //広告情報を取得する
                    String get_param = null;
                    client.request_data("BEACON_AD_REQUEST", this, get_param, "BEACON_AD_INFO_REQUEST");
                } else {
                    loginEnd();
                }
            } else if (new_page.equals("BEACON_AD_INFO_REQUEST")) {
                //iBeacon
                String get_param = null;
                client.request_data("BEACON_REQUEST", this, get_param, "BEACON_INFO_REQUEST");

            } else if (new_page.equals("BEACON_INFO_REQUEST")) {
                //ログイン時処理終了
                loginEnd();


            } else if (new_page.equals("MOVE_USER_CHECK_REQUEST_START")) {

                //ユーザー存在チェック
                isSpinner = true;
                //指定のIDで新たにダイアログを表示する
                show_spinner(true);
                client.request_data("USER_CHECK_REQUEST", this, param, "MOVE_USER_CHECK_REQUEST");

            } else if (new_page.equals("MOVE_USER_CHECK_REQUEST")) {
                CommonData check_data = new CommonData();
                check_data.Parse(param,true);

                boolean exist_check = false;
                if(check_data.getValue_Map().size() == 1) {
                    //入力された番号が含まれているかどうかの比較
                    SpannableStringBuilder edittext = (SpannableStringBuilder) fragment_transfer.getAppNumberBox().getEditBox().getText();
                    String ID = edittext.toString();

                    if(check_data.getSearch_users().contains(ID)) {
                        SharedPreferences preferences = getSharedPreferences(resources.getString(R.string.pref_key) + "_" + resources.getString(R.string.pallet_app_id), Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = preferences.edit();
                        String nowID = "";
                        if(user_data != null) {
                            if(user_data.getUser_ID() != null && user_data.getUser_ID().length() > 0) {
                                nowID = user_data.getUser_ID();
                            }
                            user_data.setUser_ID(ID);
                        }
                        editor.putString("USERS_ID", ID);
                        editor.commit();
                        exist_check = true;
                        //ユーザーIDの移行を行う
                        regist_install_tag("APP_TRANSFER");
                        if(nowID.length() > 0) {
                        	//端末から移行の場合は下記処理
	                        String get_param = "id=" + nowID + "&push_device_id=&push_device_id_fcm=&device_type=android";
	                        client.request_data("USER_UPDATE_REQUEST", this, get_param, "USER_DEVICE_ID_RESET");
                        } else {
                        	//新規インストールからの場合
                        	do_request("APP_INFO_REQUEST",null);
                        }
                    }
                }

                if(!exist_check) {
                    //ユーザーが見つからない場合は入力エラーを表示
                    Resources resource = getResources();
                    String title = resource.getString(R.string.dialog_confirm_title);
                    String message = resource.getString(R.string.dialog_transfer_error);
                    String button = resource.getString(R.string.dialog_button_close);
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isSpinner = false;
                            show_spinner(false);
                            fragment_transfer.errorRegist();

                        }
                    }).show();
                    dialog.setCancelable(false);
                }

            } else if (new_page.equals("MOVE_USER_CHECK_REQUES_END")) {

                //引き継ぎユーザーの情報を取得
                String get_param = "id=" + user_data.getUser_ID();
                if (app_data.getApp_Attr_Use()) {
                    client.request_data("USER_REQUEST", this, get_param, "USER_ATTR_INFO_REQUEST");
                } else {
                    client.request_data("USER_REQUEST", this, get_param, "APP_INFO_REQUEST");
                }

            } else if (new_page.equals("USER_ATTR_INFO_REQUEST")) {

                if(app_data.getApp_Favorite_Use()){
                    //お気に入り該当情報を取得する
                    String get_param = "users_id=" + user_data.getUser_ID();
                    client.request_data("FAVORITE_REQUEST", this, get_param, "USER_FAVORITE_INFO_REQUEST");
                } else {
                    //情報登録ページに遷移する
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            move_page("ATTR", "move_attr", null);
                        }
                    });
                }
            } else if (new_page.equals("USER_FAVORITE_INFO_REQUEST")) {
                //情報登録ページに遷移する
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        move_page("ATTR", "move_attr", null);
                    }
                });

            } else if (new_page.equals("ATTR_REGIST_REQUEST")) {

                isSpinner = true;

                //属性情報の登録処理を行う
                //スピナーを開始
                show_spinner(true);

                String get_param = "id=" + user_data.getUser_ID() + fragment_registration.getAttribute();
                client.request_data("USER_UPDATE_REQUEST", this, get_param, "ATTR_REGIST_INFO_REQUEST");

            } else if (new_page.equals("ATTR_REGIST_INFO_REQUEST")) {
                //引き継ぎユーザーの情報を取得
                String get_param = "id=" + user_data.getUser_ID();
                if(app_data.getApp_Favorite_Use()){
                    //お気に入り該当情報を取得する
                    client.request_data("FAVORITE_REQUEST", this, get_param, "USER_FAVORITE_REGIST_REQUEST");
                } else {
                    client.request_data("USER_REQUEST", this, get_param, "APP_INFO_REQUEST");
                    regist_install_tag("INSTALL_END");

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (app_data.getApp_Introduction_Use()) {
                                move_page("RootActivity", "move_first_guide", null);

                            } else {
                                move_page("RootActivity", "move_home", null);
                                check_first_ad();
                            }
                        }
                    });
                }
            } else if (new_page.equals("USER_FAVORITE_REGIST_REQUEST")) {
                if(fragment_registration.existRegist_Shop()){
                    String shopID = fragment_registration.getRegist_Shop();
                    if(shopID != null && shopID.length() != 0) {
                        //ショップが登録されているとき
                        String get_param = "users_id=" + user_data.getUser_ID() + "&shops_id=" + fragment_registration.getRegist_Shop();
                        client.request_data("FAVORITE_REGIST_REQUEST", this, get_param, "USER_FAVORITE_REGIST_REQUEST");
                    } else {
                        do_request("USER_FAVORITE_REGIST_REQUEST", null);
                    }

                } else if (!fragment_registration.existDelete_Shop()) {
                    //引き継ぎユーザーの情報を取得
                    String get_param = "users_id=" + user_data.getUser_ID();
                    client.request_data("USER_REQUEST", this, get_param, "APP_INFO_REQUEST");
                    regist_install_tag("INSTALL_END");

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (app_data.getApp_Introduction_Use()) {
                                move_page("RootActivity", "move_first_guide", null);
                            } else {
                                move_page("RootActivity", "move_home", null);
                            }
                        }
                    });

                }
            } else if (new_page.equals("INVITE_USER_CHECK_REQUEST_START")) {

                // 引継ぎコードの存在をサーバーで確認（param:引き継ぎコード）
                client.request_data("USER_CHECK_REQUEST", this, param, "INVITE_USER_CHECK_REQUEST");

            } else if (new_page.equals("INVITE_USER_CHECK_REQUEST")) {

                // 引き継ぎコードの存在をチェック
                CommonData check_data = new CommonData();
                check_data.Parse(param);

                if(check_data.getValue_Map().size() == 0) {

                    //入力された引き継ぎコードに一致するユーザーが見つからない場合
                    //エラー用のカウントアップ
                    SharedPreferences preferences = getSharedPreferences(resources.getString(R.string.pref_key) + "_" + resources.getString(R.string.pallet_app_id), Context.MODE_PRIVATE);

                    int error_count = preferences.getInt("INVITE_FAILE", 1);
                    error_count++;

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("INVITE_FAILE", error_count);
                    editor.commit();

                    Resources resource = getResources();
                    String title = resource.getString(R.string.dialog_confirm_title);
                    String message = resource.getString(R.string.dialog_invite_notfound);
                    String button = resource.getString(R.string.dialog_button_close);

                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragment_registration_top.errorRegist();
                        }
                    }).show();
                    dialog.setCancelable(false);

                } else {
                    SharedPreferences preferences = getSharedPreferences(resources.getString(R.string.pref_key) + "_" + resources.getString(R.string.pallet_app_id), Context.MODE_PRIVATE);

                    //存在していた場合は、引継ぎタグを記録する
                    SharedPreferences.Editor editor = preferences.edit();
                    String IDString = check_data.getID();
                    editor.putString("INVITE_TAG", (String) check_data.getValue_Users().get(IDString));
                    editor.commit();

                    // サーバーに新規ユーザー用登録を要求する
                    String get_param = "&id=" + (String) check_data.getValue_Users().get(IDString);
                    client.request_data("USER_INVITE_REQUEST", this, get_param, "INVITE_USER_ADD_REQUEST");
                }

            } else if (new_page.equals("INVITE_USER_ADD_REQUEST")) {

                CommonData check_data = new CommonData();
                check_data.Parse(param);

                if(check_data.getResult().equals("ok")) {
                    //ATTR画面に移動
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            move_page("ATTR", "move_registration", null);
                            ScreenPreference.getInstance(RootActivityImpl.this).setInviteSuccess(true);
                       }
                    });

                } else {
                    //処理が正常に行われなかった場合はエラーを表示する
                    SharedPreferences  preferences = getSharedPreferences(resources.getString(R.string.pref_key) + "_" + resources.getString(R.string.pallet_app_id), Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("INVITE_TAG");
                    editor.commit();

                    Resources resource = getResources();
                    String title = resource.getString(R.string.dialog_confirm_title);
                    String message = resource.getString(R.string.dialog_invite_over);
                    String button = resource.getString(R.string.dialog_button_close);

                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragment_registration_top.errorRegist();
                        }
                    }).show();
                    dialog.setCancelable(false);
                }
            } else if (new_page.equals("USER_REGIST_REQUEST_START")) {

                //新しいユーザーを登録する用の通信
                isSpinner = true;
                //指定のIDで新たにダイアログを表示する
                show_spinner(true);

                if(debug_send){
                	Toast.makeText(this, "10001", Toast.LENGTH_LONG).show();
                }
                //ユーザーの新規登録を行う
                client.request_data("USER_REGIST", this, null, "USER_REGIST_REQUEST");

            } else if (new_page.equals("USER_REGIST_REQUEST")) {

                //ユーザー登録のインストールタグ記録
                regist_install_tag("USER_REGIST");
				if(debug_send){
                	Toast.makeText(this, "10002", Toast.LENGTH_LONG).show();
                }
                //引き継ぎコードのチェックを行う
                user_data.generate_code();

                String get_param = "apps_id=" + this.resources.getString(R.string.pallet_app_id) + "&name=TRANSFER_CODE&value=" + user_data.getTransfer_Code();
                client.request_data("USER_CHECK_REQUEST", this, get_param, "CHECK_INFO_REQUEST");

            } else if (new_page.equals("CHECK_INFO_REQUEST")) {

                //引き継ぎコードのチェックを行う
                CommonData check_data = new CommonData();
                check_data.Parse(param);

				if(debug_send){
                	Toast.makeText(this, "10003", Toast.LENGTH_LONG).show();
                }
                if(check_data.getValue_Map().size() == 0) {
                    //ユーザー番号を登録
                    regist_install_tag("USERNUMBER_REGIST");
                    //引き継ぎコードがサーバーで重複していない場合は登録を行う
                    String get_param = "id=" + user_data.getUser_ID() + "&TRANSFER_CODE=" + user_data.getTransfer_Code() + "&USER_NUMBER=" + user_data.getUser_ID() +
                    "&push_message_on_flag=1&device_type=android&push_message_badge=0";
                    client.request_data("USER_UPDATE_REQUEST",this,get_param,"CODE_REGIST_REQUEST");

                } else {
                    //引き継ぎコードが一致するものがあった場合は新しいコードで再チェックする
                    user_data.generate_code();
                    String get_param = "apps_id=" + this.resources.getString(R.string.pallet_app_id) + "&name=TRANSFER_CODE&value=" + user_data.getTransfer_Code();
                    client.request_data("USER_CHECK_REQUEST", this, get_param, "CHECK_INFO_REQUEST");
                }

            } else if (new_page.equals("CODE_REGIST_REQUEST")) {
            	//ユーザー引き継ぎコードのインストールタグ記録
                regist_install_tag("STAMP_FIRST");
				if(debug_send){
                	Toast.makeText(this, "10004", Toast.LENGTH_LONG).show();
                }
	            //スタンプ数の確認
                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("STAMP_REQUEST", this, get_param, "STAMP_INSTALL_ADD_REQUEST_START");

            } else if (new_page.equals("STAMP_INSTALL_ADD_REQUEST_START")) {

				if(debug_send){
                	Toast.makeText(this, "10005", Toast.LENGTH_LONG).show();
                }
            	if(stamp_data.getStamp_Dat_Size() != 0){
                    //既に付与されている場合は次の処理
                    do_request("STAMP_INSTALL_REQUEST",null);
            	} else {
                    //付与されていない場合は、付与する
	                String get_param = "users_id=" + user_data.getUser_ID() + "&author=install";
	                client.request_data("STAMP_ADD_REQUEST", this, get_param, "STAMP_INSTALL_REQUEST");
                }
            } else if (new_page.equals("STAMP_INSTALL_REQUEST")) {

				if(debug_send){
                	Toast.makeText(this, "10006", Toast.LENGTH_LONG).show();
                }
	            //紹介者のタグを取得する
                SharedPreferences preferences = getSharedPreferences(resources.getString(R.string.pref_key) + "_" + resources.getString(R.string.pallet_app_id), Context.MODE_PRIVATE);
                String invite_code = preferences.getString("INVITE_TAG","");
            	if(stamp_data.getStamp_Dat_Size() != 0){
                    //既に付与されている場合は次の処理
                    regist_install_tag("TIMELINE_ADD");
                    do_request("STAMP_INVITE_USER_REQUEST",null);
            	} else {
		            if(app_data.getAPP_COUPON_INTRODUCE()) {
                		//クーポン機能がに紹介付与がある場合は行わない
                		do_request("STAMP_INVITE_USER_REQUEST",null);
                		return;
                	} else {
		                //紹介者からの紹介があった場合のみ、紹介情報を取得する
		                if(invite_code.equals("") || invite_code.length() != 7){
		                    //タグが不一致または空
		                    do_request("STAMP_INVITE_USER_REQUEST",null);
		                    return;
		                }
						//紹介の場合の付与
		                regist_install_tag("STAMP_THIRD");
						String get_param ="users_id=" + user_data.getUser_ID() + "&author=introduce";
		                client.request_data("STAMP_ADD_REQUEST", this, get_param, "STAMP_INTRODUCE_REQUEST");
		            }
	            }
            } else if (new_page.equals("STAMP_INTRODUCE_REQUEST")) {

				if(debug_send){
                	Toast.makeText(this, "10007", Toast.LENGTH_LONG).show();
                }
            	//紹介者に対しての紹介情報を付与する
            	regist_install_tag("STAMP_FOURTH");
            	SharedPreferences preferences = getSharedPreferences(resources.getString(R.string.pref_key) + "_" + resources.getString(R.string.pallet_app_id), Context.MODE_PRIVATE);
                String invite_code = preferences.getString("INVITE_TAG","");
                String get_param ="users_id=" + invite_code + "&author=introduce";
                client.request_data("STAMP_ADD_REQUEST",this,get_param,"STAMP_INVITE_USER_REQUEST");

            } else if (new_page.equals("STAMP_INVITE_USER_REQUEST")) {

				if(debug_send){
                	Toast.makeText(this, "10008", Toast.LENGTH_LONG).show();
                }
                //スタンプ数の確認
                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("STAMP_REQUEST", this, get_param, "REGIST_STAMP_INFO_REQUSET");

            } else if (new_page.equals("REGIST_STAMP_INFO_REQUSET")) {

				if(debug_send){
                	Toast.makeText(this, "10009", Toast.LENGTH_LONG).show();
                }
    			//紹介者のタグを取得する
    			SharedPreferences preferences = getSharedPreferences(resources.getString(R.string.pref_key) + "_" + resources.getString(R.string.pallet_app_id), Context.MODE_PRIVATE);

            	String invite_code = preferences.getString("INVITE_TAG","");
    			
    			if(!ScreenPreference.getInstance(this).isInviteSuccess()){
                    //紹介が成立していない場合は次の処理
                    regist_install_tag("COUPON_ADD");
                    do_request("COUPON_INVITE_USER_REQUEST",null);

                    return;
    			} else {
                	if(app_data.getAPP_COUPON_INTRODUCE()){
	                	//クーポン機能に紹介クーポンがある場合の処理
	                	
		                ScreenPreference.getInstance(this).setInviteSuccess(false);
	                if(invite_code.equals("") || invite_code.length() != 7){
	                    //タグが不一致または空
	                    do_request("COUPON_INVITE_USER_REQUEST",null);
	                    return;
	                }
	                //紹介の場合の付与
	                regist_install_tag("COUPON_TWO");
					String get_param ="users_id=" + user_data.getUser_ID() + "&author=introduce";
	                client.request_data("COUPON_ADD_REQUEST", this, get_param, "COUPON_INTRODUCE_REQUEST");

                
                	}else {
			            do_request("COUPON_INVITE_USER_REQUEST",null);
						return;
                	}
                }

			} else if (new_page.equals("COUPON_INTRODUCE_REQUEST")) {

				if(debug_send){
                	Toast.makeText(this, "10007", Toast.LENGTH_LONG).show();
                }
            	//紹介者に対しての紹介情報を付与する
            	regist_install_tag("COUPON_THIRD");
            	SharedPreferences preferences = getSharedPreferences(resources.getString(R.string.pref_key) + "_" + resources.getString(R.string.pallet_app_id), Context.MODE_PRIVATE);
                String invite_code = preferences.getString("INVITE_TAG","");
                String get_param ="users_id=" + invite_code + "&author=introduce";
                client.request_data("COUPON_ADD_REQUEST",this,get_param,"COUPON_INVITE_USER_REQUEST");
            } else if (new_page.equals("COUPON_INVITE_USER_REQUEST")) {

				if(debug_send){
                	Toast.makeText(this, "10008", Toast.LENGTH_LONG).show();
                }
                //クーポン情報を取得する
                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("COUPON_REQUEST", this, get_param, "REGIST_COUPON_INFO_REQUSET");

                long now = new Date().getTime();
                ScreenPreference.getInstance(this).setTimeApp(now);
                
            } else if (new_page.equals("REGIST_COUPON_INFO_REQUSET")) {

				if(debug_send){
                	Toast.makeText(this, "10009", Toast.LENGTH_LONG).show();
                }
                //タイムラインの登録が無ければタイムラインへの登録処理を行う
                do_request("REGIST_TIMELINE_ADD_REQUEST",null);
                
            } else if (new_page.equals("REGIST_TIMELINE_ADD_REQUEST")) {

				if(debug_send){
                	Toast.makeText(this, "10010", Toast.LENGTH_LONG).show();
                }
                //タイムラインの登録が無ければタイムラインへの登録処理を行う
                if(timeline_list.getTimeline_Data() != null && timeline_list.getTimeline_Data().size() != 0) {
                    do_request("REGIST_TIMELINE_INFO_REQUEST",null);
                    return;
                }
                
                regist_install_tag("TIMELINE_ADD");
                SharedPreferences preferences = getSharedPreferences(resources.getString(R.string.pref_key) + "_" + resources.getString(R.string.pallet_app_id), Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("INVITE_TAG");
                editor.commit();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                String content = this.resources.getString(R.string.install_mes);
                String get_param = "users_id=" + user_data.getUser_ID() + "&year=" + String.valueOf(year) + "&month=" + String.valueOf(month) + "&date=" + String.valueOf(day) + "&content=" + content;
                client.request_data("TIMELINE_ADD_REQUEST", this, get_param, "TIMELINE_INSTALL_REQUEST");

            } else if (new_page.equals("TIMELINE_INSTALL_REQUEST")) {

				if(debug_send){
                	Toast.makeText(this, "10011", Toast.LENGTH_LONG).show();
                }
                //管理用の情報を連続要求を行う
                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("TIMELINE_REQUEST", this, get_param, "REGIST_TIMELINE_INFO_REQUEST");
                
            } else if (new_page.equals("REGIST_TIMELINE_INFO_REQUEST")) {

				if(debug_send){
                	Toast.makeText(this, "10012", Toast.LENGTH_LONG).show();
                }
                //ニュース運用登録
                String get_param = "apps_id=" + getResources().getString(R.string.pallet_app_id);
                client.request_data("NEWS_REQUEST", this, get_param, "REGIST_NEWS_INFO_REQUEST");
            } else if (new_page.equals("REGIST_NEWS_INFO_REQUEST")) {

				if(debug_send){
                	Toast.makeText(this, "10013", Toast.LENGTH_LONG).show();
                }
                //ニュースの受信状況を設定
                String get_param = "id=" + user_data.getUser_ID() + "&UNREAD_NEWS_LIST= &UNREAD_NEWS_ADDNUM=" + String.valueOf(user_data.getUnread_News_Addnum());

                get_param += fragment_registration.getAttribute();
                client.request_data("USER_UPDATE_REQUEST", this, get_param, "UPDATE_UNREAD_INFO_REGIST");
            } else if (new_page.equals("UPDATE_UNREAD_INFO_REGIST")) {

				if(debug_send){
                	Toast.makeText(this, "10014", Toast.LENGTH_LONG).show();
                }
                //ユーザー情報の更新を行う
                String get_param = "id=" + user_data.getUser_ID();
                client.request_data("USER_REQUEST", this, get_param, "UPDATE_UNREAD_INFO_REGIST_END");
            } else if (new_page.equals("UPDATE_UNREAD_INFO_REGIST_END")) {

				if(debug_send){
                	Toast.makeText(this, "10015", Toast.LENGTH_LONG).show();
                }
                //未読情報が0でない場合はバッチを付ける
                update_badge_all();
                //お気に入り登録が必要な場合は処理を行う
                if (app_data.getApp_Favorite_Use()) {
                    do_request("REGIST_FAVORITE_REQUEST", null);
                } else {
                    do_request("REGIST_FAVORITE_REQUEST_END", null);
                }
            } else if (new_page.equals("REGIST_FAVORITE_REQUEST")) {

				if(debug_send){
                	Toast.makeText(this, "10016", Toast.LENGTH_LONG).show();
                }
                if(fragment_registration.existRegist_Shop()) {
                //ショップが登録されているとき
                    String get_param = "users_id=" + user_data.getUser_ID() + "&shops_id=" + fragment_registration.getRegist_Shop();
                    client.request_data("FAVORITE_REGIST_REQUEST", this, get_param, "REGIST_FAVORITE_REQUEST");
                } else if (!fragment_registration.existDelete_Shop()) {
                //お気に入り情報を取得する
                    String get_param ="users_id=" + user_data.getUser_ID();
                    client.request_data("FAVORITE_REQUEST", this, get_param, "REGIST_FAVORITE_REQUEST_END");
                }
            } else if (new_page.equals("REGIST_FAVORITE_REQUEST_END")) {

				if(debug_send){
                	Toast.makeText(this, "10017", Toast.LENGTH_LONG).show();
                }
                // 既読ニュースの取得
                regist_install_tag("FIRST_NEWS");
                String get_param = "id=" + user_data.getUser_ID();
                client.request_data("USER_REQUEST", this, get_param, "REGIST_FIRST_NEWS_REQUEST");

            } else if (new_page.equals("REGIST_FIRST_NEWS_REQUEST")) {

				if(debug_send){
                	Toast.makeText(this, "10018", Toast.LENGTH_LONG).show();
                }
                if(!user_data.getNews_First()) {
                    //ニュースの解除が行われていなかった場合のみ取得する
                    String get_param = "users_id=" + user_data.getUser_ID();
                    client.request_data("NEWS_FIRST_REQUEST", this, get_param, "REGIST_FIRST_NEWS_INFO_REQUEST");
                } else {
                    do_request("REGIST_FIRST_NEWS_INFO_REQUEST", null);
                }

            } else if (new_page.equals("REGIST_FIRST_NEWS_INFO_REQUEST")) {

				if(debug_send){
                	Toast.makeText(this, "10019", Toast.LENGTH_LONG).show();
                }
                // 既読の登録を行う
                CommonData check_data = new CommonData();
                check_data.Parse(param);

                if(check_data.getResult().equals("ok")) {
                	error_count = 0;
                    //店舗から最新ニュースの取得を行う
                    String get_param = "apps_id=" + getResources().getString(R.string.pallet_app_id) + "&users_id=" + user_data.getUser_ID();
                    client.request_data("NEWS_REQUEST", this, get_param, "REGIST_FIRST_NEWS_INFO_REQUEST_END");
                } else {
                    //エラーの場合繰り返し処理を行う
                    if(error_count >= 5){
                        show_alert(this.resources.getString(R.string.dialog_error_title),this.resources.getString(R.string.dialog_regist_error),this.resources.getString(R.string.dialog_button_close));
                        isSpinner = false;
                        show_spinner(false);
                    } else {
                    	error_count ++;
                        do_request("REGIST_FIRST_NEWS_REQUEST", null);
                    }
                }
            } else if (new_page.equals("REGIST_FIRST_NEWS_INFO_REQUEST_END")) {

				if(debug_send){
                	Toast.makeText(this, "10020", Toast.LENGTH_LONG).show();
                }
                //既読情報の取得を行う
                user_data.set_unread_news(news_list);
                
                //起動成功
                regist_install_tag("FIRST_BOOT_REGIST");

                //未読情報が0でない場合はバッチを付ける
                update_badge_all();

                //起動を進める
                client.request_data("FIRSTBOOT_REGIST", this, null, "FIRSTBOOT_REGIST_REQUEST");

            } else if (new_page.equals("FIRSTBOOT_REGIST_REQUEST")) {

				if(debug_send){
                	Toast.makeText(this, "10021", Toast.LENGTH_LONG).show();
                }
	            //バージョンの更新を行う
                String get_param = "id=" + user_data.getUser_ID() + "&APP_VERSION=" + user_data.getApp_Version();
                client.request_data("USER_UPDATE_REQUEST", this, get_param, "FIRST_STAMP_QUANTITY");

            }  else if (new_page.equals("FIRST_STAMP_QUANTITY")) {

                //ユーザーのスタンプ数を取得する
                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("STAMP_QUANTITY",this,get_param,"VERSION_REGIST_REQUEST");

            } else if (new_page.equals("VERSION_REGIST_REQUEST")) {

				if(debug_send){
                	Toast.makeText(this, "10022", Toast.LENGTH_LONG).show();
                }
                regist_install_tag("CHECK_DEVICE");

                do_request("CHECK_DEVICE_REQUEST_START", null);

            } else if (new_page.equals("CHECK_DEVICE_REQUEST_START")) {

				if(debug_send){
                	Toast.makeText(this, "10023", Toast.LENGTH_LONG).show();
                }
            	//FCMの存在チェックを行う
            	if(user_data.getUser_ID().isEmpty() || user_data.getUser_ID().equals("")) {
                    //ユーザーIDが存在しない場合は処理を次に進める
                    do_request("REGIST_DEVICE_REQUEST",null);
                } else if(user_data.getUser_Device_FCM().isEmpty() || user_data.getUser_Device_FCM().equals("")){
                    //ユーザーのデバイスIDが存在しない場合は処理を次に進める
                    do_request("REGIST_DEVICE_REQUEST",null);
                }  else {
                    String get_param = "apps_id=" + this.resources.getString(R.string.pallet_app_id) + "&name=push_device_id_fcm&value=" + user_data.getUser_Device_FCM();
                    client.request_data("USER_CHECK_REQUEST", this, get_param, "CHECK_DEVICE_REQUEST");
                }
                
            } else if (new_page.equals("CHECK_DEVICE_REQUEST")) {

                CommonData check_data = new CommonData();
                check_data.Parse(param);

				if(check_data.getSearch_users().size() == 0){
                    //重複のIDがなけれなエンドレス処理の終了
                    String get_param = "id=" + user_data.getUser_ID() + "&push_device_id=&push_device_id_fcm=" + user_data.getUser_Device_FCM() + "&device_type=android";
                    client.request_data("USER_UPDATE_REQUEST",this,get_param,"REGIST_DEVICE_REQUEST");
                    return;
                
                } else if(check_data.getSearch_users().size() == 1) {
                    boolean exist_check = false;
                    for(String ID : check_data.getSearch_users()){
                        //見つかったIDが自分自身の場合は処理を行わない
                        if(user_data.getUser_ID().equals(ID) && user_data.getUser_Device_FCM().equals(user_data.getUser_Device_ID())){
                            continue;
                        } else {
                            String get_param = "id=" + ID + "&push_device_id=&push_device_id_fcm=&device_type=android";
                            client.request_data("USER_UPDATE_REQUEST",this,get_param,"CHECK_DEVICE_REQUEST_START");
                            exist_check = true;
                            break;
                        }
                    }
                    
                    if (!exist_check) {
                        //該当なしの場合は処理を次に以降
                        do_request("REGIST_DEVICE_REQUEST",null);
                    }
                    return;
                } else {
                //重複したIDがあった場合はすべて自分を引いてリセットする
                    boolean exist_check = false;
                    for(String ID : check_data.getSearch_users()){
                    	if(!ID.equals(user_data.getUser_ID())){
                            String get_param = "id=" + ID + "&push_device_id=&push_device_id_fcm=&device_type=android";
                            client.request_data("USER_UPDATE_REQUEST",this,get_param,"CHECK_DEVICE_REQUEST_START");
                            exist_check = true;
                            break;
                    	}
                    }

	                if (!exist_check) {
	                    //該当なしの場合は処理を次に以降
	                    do_request("REGIST_DEVICE_REQUEST",null);
	                }
	                return;
                }
            } else if (new_page.equals("REGIST_DEVICE_REQUEST")) {

				if(debug_send){
                	Toast.makeText(this, "10025", Toast.LENGTH_LONG).show();
                }
                isSpinner = false;
                show_spinner(false);

                if(!LOGIN_TAG.equals("INSTALL_END")){

                    //終点でない場合は、インストール完了を登録
                    regist_install_tag("INSTALL_END");

                    if(manager.getFragments() == null || manager.getBackStackEntryCount() == 0) {
                    	return;
                    }

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            update_badge_all();

                            if (app_data.getApp_Introduction_Use() == true) {
                                //チュートリアルを呼び出す
                                move_page("RootActivity", "move_first_guide", null);
                            } else {

                                move_page("RootActivity", "move_home", null);

                                //初回の広告表示を行う
                                check_first_ad();
                            }
                        }
                    });
                }

            } else if (new_page.equals("STAMP_COMPLETE_COUPON_REQUEST")) {

                String stamp_use = stamp_data.getStamp_Use();
                String get_param = "users_id=" + user_data.getUser_ID() + "&quantity=" + stamp_use;
                //クーポンの調整を行う
                client.request_data("STAMP_COUPON_REQUEST", this, get_param, "STAMP_COUPON_REQUEST");

            } else if (new_page.equals("STAMP_COUPON_REQUEST")) {

                //クーポン情報を取得する
                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("COUPON_REQUEST",this,get_param,"UNREAD_STAMP_REQUEST_START");

                //スタンプ獲得後クーポンが獲得可能の場合、スタンプ獲得演出とスタンプランク表示カードを表示する
                if(app_data.getApp_Stamp_Use() && isCompleteAnim) {
                    isCompleteAnim = false;
                    do_complete_anim(rankup_data.getRankup(), rankup_data.getRank());
                }

            } else if (new_page.equals("UNREAD_STAMP_REQUEST_START")) {

                //未読スタンプ更新の情報
                isSpinner = true;
                show_spinner(true);

                String get_param = "id=" + user_data.getUser_ID() + "&UNREAD_STAMP_ADDNUM=" + stamp_data.getStamp_Dat_Size();
                client.request_data("USER_UPDATE_REQUEST",this,get_param,"UNREAD_STAMP_REQUEST");

            } else if (new_page.equals("UNREAD_STAMP_REQUEST")) {

                String get_param = "id=" + user_data.getUser_ID();
                client.request_data("USER_REQUEST", this, get_param, "UNREAD_STAMP_REQUEST_END");

            } else if (new_page.equals("UNREAD_STAMP_REQUEST_END")) {

                isSpinner = false;
                show_spinner(false);

                update_badge_all();
                //コンプリートフラグは解除
                isComplete = false;

            } else if (new_page.equals("RESERVE_ADD_REQUEST_START")) {

                show_spinner(true);
                //予約取得の情報
                client.request_data("RESERVE_ADD_REQUEST",this,param,"RESERVE_ADD_REQUEST");

            } else if (new_page.equals("RESERVE_ADD_REQUEST")) {

                //予約取得状況の更新
                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("RESERVE_REQUEST", this, get_param, "RESERVE_ADD_INFO_REQUEST");

            } else if (new_page.equals("RESERVE_ADD_INFO_REQUEST")) {

                //予約取得のインフォーメーション登録
                set_notification();

                //ページ移動
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show_spinner(false);

                        manager.popBackStack();
                    }
                });

            } else if (new_page.equals("IMAGE_ADD_REQUEST_START")) {

                //画像の登録処理を行う
                client.request_data("IMAGE_REGIST",this,param,"IMAGE_ADD_REQUEST");

            } else if (new_page.equals("OPEN_NEWS_REQUEST_START")) {

                //ニュースの未読を減らす
                client.request_data("NEWS_READ_REQUEST",this,param,"OPEN_NEWS_REQUEST");

            } else if (new_page.equals("OPEN_NEWS_REQUEST")) {

                // 詳細画面の新着を消す
                fragment_news_detail.update_unread();

            } else if (new_page.equals("UPDATE_UNREAD_NEWS_START")) {

                //サーバー側の未読数を更新する
                client.request_data("USER_UPDATE_REQUEST", this, param, "UPDATE_UNREAD_NEWS");

            } else if (new_page.equals("UPDATE_UNREAD_NEWS")) {

                String get_param = "id=" + user_data.getUser_ID();
                client.request_data("USER_REQUEST", this, get_param, "UPDATE_UNREAD_NEWS_END");

            } else if (new_page.equals("UPDATE_UNREAD_NEWS_END")) {

                update_badge(4);

            } else if (new_page.equals("UPDATE_UNREAD_TIMELINE_START")) {

                //サーバー側の未読数を更新する
                client.request_data("USER_UPDATE_REQUEST", this, param, "UPDATE_UNREAD_TIMELINE");

            } else if (new_page.equals("UPDATE_UNREAD_TIMELINE")) {

                String get_param = "id=" + user_data.getUser_ID();
                client.request_data("USER_REQUEST", this, get_param, "UPDATE_UNREAD_TIMELINE_END");

            } else if (new_page.equals("UPDATE_UNREAD_TIMELINE_END")) {

                update_badge(3);

            } else if (new_page.equals("TIMELINE_ADD_IMAGE_REQUEST_START")) {

                //登録内容が空の場合はエラーを表示する
                String check_param = fragment_timeline_edit.getUpdateParam();
                if(check_param.isEmpty() || check_param.length() == 0) {
                    isSpinner = false;
                    show_spinner(false);

                    String title = this.resources.getString(R.string.dialog_error_title);
                    String message = this.resources.getString(R.string.dialog_timeline_error);
                    String button = this.resources.getString(R.string.dialog_button_close);
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    dialog.setCancelable(false);
                    return;
                }

                // ダイアログ開始
                isSpinner = true;
                show_spinner(true);

                if(fragment_timeline_edit.check_regist()) {
                    //先に画像を登録する
                    Uri uri = fragment_timeline_edit.update_uri();

                    String get_param;
                    if(uri != null) {
                        get_param = uri.toString();
                    } else {
                        get_param = "";
                    }
                    client.request_data("IMAGE_REGIST", this, get_param, "IMAGE_ADD_REQUEST");
                } else {

                    //画像の登録ひつようなし
                    do_request("TIMELINE_ADD_REQUEST_START", null);
                }

            } else if (new_page.equals("IMAGE_ADD_REQUEST")) {

                //IDの調整を行う
                CommonData data = new CommonData();
                data.Parse(param);

                //タイムライン情報に画像のレジスト情報を行う
                fragment_timeline_edit.set_regist(Integer.valueOf(data.getID()));

                if(fragment_timeline_edit.check_regist()) {

                    Uri uri = fragment_timeline_edit.update_uri();

                    String get_param;
                    if(uri != null) {
                        get_param = uri.toString();
                    } else {
                        get_param = "";
                    }

                    client.request_data("IMAGE_REGIST", this, get_param, "IMAGE_ADD_REQUEST");
                } else {
                    //画像の登録ひつようなし
                    do_request("TIMELINE_ADD_REQUEST_START", null);
                }

            } else if (new_page.equals("TIMELINE_ADD_REQUEST_START")) {

                //タイムライン登録
                if(!fragment_timeline_edit.getUpdate()){

                    String get_param = fragment_timeline_edit.getUpdateParam();
                    
                    if(get_param.isEmpty() || get_param.length() == 0) {
                    	isSpinner = false;
                    	show_spinner(false);

                    	String title = this.resources.getString(R.string.dialog_error_title);
                    	String message = this.resources.getString(R.string.dialog_timeline_error);
                    	String button = this.resources.getString(R.string.dialog_button_close);
                    	AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(button, new DialogInterface.OnClickListener() {
                        	@Override
                        	public void onClick(DialogInterface dialog, int which) {
                       		}
                    	}).show();

	                    dialog.setCancelable(false);
                    	return;
                	}

                	client.request_data("TIMELINE_ADD_REQUEST", this, get_param, "TIMELINE_ADD_INFO_REQUEST");
                }


            } else if (new_page.equals("TIMELINE_REMOVE_REQUEST_START")) {

                //タイムラインの削除処理を行う
                isSpinner = false;
                //削除状態にする
                isRemove = true;
                // ダイアログ開始
                show_spinner(true);

                if(!fragment_timeline_edit.getUpdate()){

                    String remove_param = fragment_timeline_edit.getRemoveParam();
                    client.request_data("TIMELINE_ADD_REQUEST", this, remove_param, "TIMELINE_ADD_INFO_REQUEST");
                }

            } else if (new_page.equals("TIMELINE_ADD_INFO_REQUEST")) {

                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("TIMELINE_REQUEST", this, get_param, "TIMELINE_ADD_REQUEST");

            } else if (new_page.equals("TIMELINE_ADD_REQUEST")) {

                isSpinner = false;
                show_spinner(false);

                //前のページに戻る
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.popBackStack();
                    }
                });
            } else if (new_page.equals("UPDATE_UNREAD_COUPON_START")) {

                //サーバー側の未読数を更新する
                client.request_data("USER_UPDATE_REQUEST", this, param, "UPDATE_UNREAD_COUPON");

            } else if (new_page.equals("UPDATE_UNREAD_COUPON")) {

                String get_param = "id=" + user_data.getUser_ID();
                client.request_data("USER_REQUEST", this, get_param, "UPDATE_UNREAD_COUPON_END");

            } else if (new_page.equals("UPDATE_UNREAD_COUPON_END")) {

                update_badge(9);

            } else if (new_page.equals("COUPON_SCRATCH_CLEAR_REQUEST_START")) {

                //クーポンを削れる状態にしてもらう
                show_spinner(true);
                client.request_data("COUPON_SCRATCH_REQUEST", this, param, "COUPON_SCRATCH_CLEAR_REQUEST");

            } else if (new_page.equals("COUPON_SCRATCH_CLEAR_REQUEST")) {

                //クーポン情報を更新して
                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("COUPON_REQUEST", this, get_param, "COUPON_SCRATCH_INFO_REQUEST");

            } else if (new_page.equals("COUPON_SCRATCH_INFO_REQUEST")) {

                //終了しダイアログを消す
                show_spinner(false);
                fragment_coupon_detail.move_scratch();

            } else if (new_page.equals("COUPON_USE_REQUEST_START")) {

                show_spinner(true);
                client.request_data("COUPON_USE_REQUEST", this, param, "COUPON_USE_REQUEST");

            } else if (new_page.equals("COUPON_USE_REQUEST")) {

                CommonData check_data = new CommonData();
                check_data.Parse(param);

                if(check_data.getResult().equals("ok") || check_data.getResult().equals("OK")) {
                    //OKの場合クーポン情報を更新する
                    fragment_coupon_detail.coupon_update(true);
                    String get_param = "users_id=" + user_data.getUser_ID();
                    client.request_data("COUPON_REQUEST", this, get_param, "COUPON_USE_INFO_REQUEST");
                } else {
                    //OKでない場合はエラーページを表示し処理を終了する
                    fragment_coupon_detail.coupon_update(false);
                }

            } else if (new_page.equals("COUPON_USE_INFO_REQUEST")) {

                //終了しダイアログを消す
                show_spinner(false);

            } else if (new_page.equals("SETTING_IMAGE_REQUEST_START")) {
                //画像データを取得して登録処理を行う
                Uri uri = fragment_setting.update_uri();
                String get_param;
                if(uri != null) {
                    get_param = uri.toString();
                } else {
                    get_param = "";
                }
                show_spinner(true);
                client.request_data("IMAGE_REGIST", this, get_param, "SETTING_REQUEST");

            } else if (new_page.equals("SETTING_REQUEST")) {
                //登録済のイメージIDを取得する
                CommonData data = new CommonData();
                data.Parse(param);
                String image_id = data.getID();
                if(!image_id.equals("")) {
                    //画像のレジスト情報を行う
                    fragment_setting.set_regist(Integer.valueOf(image_id));

                    String get_param = "id=" + user_data.getUser_ID() + "&USER_IMAGE_ID=" + String.valueOf(user_data.getUser_Image_ID());
                    client.request_data("USER_UPDATE_REQUEST", this, get_param, "SETTING_PHOTO_UPDATE_REQUEST");
                } else {
                    //IDが登録されていない場合処理を終える
                    do_request("SETTING_PHOTO_UPDATE_REQUEST", null);
                }

            } else if (new_page.equals("SETTING_PHOTO_UPDATE_REQUEST")) {

                show_spinner(false);

            } else if (new_page.equals("SETTING_NAME_REQUEST_START")) {
                // 名前の登録更新

                String get_param = "id=" + user_data.getUser_ID() + "&USER_NAME=" + user_data.getUser_Name();
                client.request_data("USER_UPDATE_REQUEST", this, get_param, "SETTING_NAME_REQUEST");

            } else if (new_page.equals("SETTING_BIRTH_REQUEST_START")) {
                // 誕生日の登録更新

                String get_param = "id=" + user_data.getUser_ID() + "&USER_BIRTHDAY=" + user_data.getUser_Birth();
                client.request_data("USER_UPDATE_REQUEST", this, get_param, "SETTING_BIRTH_REQUEST");

            } else if (new_page.equals("SETTING_GENDER_REQUEST_START")) {

                //性別の登録更新
                String get_param = "id=" + user_data.getUser_ID() + "&gender=" + user_data.getUser_Gender();
                client.request_data("USER_UPDATE_REQUEST", this, get_param, "SETTING_GENDER_REQUEST");

            } else if (new_page.equals("SETTING_AGE_REQUEST_START")) {

                //年代の登録更新
                String get_param = "id=" + user_data.getUser_ID() + "&age=" + user_data.getUser_Age();
                client.request_data("USER_UPDATE_REQUEST", this, get_param, "SETTING_AGE_REQUEST");

            } else if (new_page.equals("SETTING_ATTR1_REQUEST_START")) {

                //カスタム項目１の登録更新
                String get_param = "id=" + user_data.getUser_ID() + "&property_param1=" + user_data.getUser_Attr1();
                client.request_data("USER_UPDATE_REQUEST", this, get_param, "SETTING_ATTR1_REQUEST");

            } else if (new_page.equals("SETTING_ATTR2_REQUEST_START")) {

                //カスタム項目２の登録更新
                String get_param = "id=" + user_data.getUser_ID() + "&property_param2=" + user_data.getUser_Attr2();
                client.request_data("USER_UPDATE_REQUEST", this, get_param, "SETTING_ATTR2_REQUEST");

            } else if (new_page.equals("SETTING_PUBLISH_REQUEST_START")) {

                //Push通知可否の変更
                String publish = "1";
                if(user_data.getUser_Notice()) {
                    publish = "1";
                } else {
                    publish = "0";
                }
                String get_param = "id=" + user_data.getUser_ID() + "&push_message_on_flag=" + publish;
                client.request_data("USER_UPDATE_REQUEST", this, get_param, "SETTING_PUBLISH_REQUEST");

            } else if (new_page.equals("MEMBER_CARD_NUMBER_REQUEST_START")) {

                //カードナンバーの登録（OLD_MEACAの場合条件が違う）
                String app_id = this.resources.getString(R.string.pallet_app_id);
                String get_param = "id=" + user_data.getUser_ID() + "&membership_number=" + user_data.getUser_Card_Number();

                if(app_id.equals(OLD_MEACA[0]) || app_id.equals(OLD_MEACA[1])) {
                    get_param = "id=" + user_data.getUser_ID() + "&card_number=" + user_data.getUser_Card_Number();
                }
                client.request_data("USER_UPDATE_REQUEST", this, get_param, "MEMBER_CARD_NUMBER_REQUEST");

            } else if (new_page.equals("FAVORITE_CHANGE_REGIST_START")) {

                //お気に入りの登録更新
                client.request_data("FAVORITE_REGIST_REQUEST", this, param, "FAVORITE_CHANGE_REQUEST");

            } else if (new_page.equals("FAVORITE_CHANGE_DELETE_START")) {

                //お気に入りの削除更新
                client.request_data("FAVORITE_DELETE_REQUEST", this, param, "FAVORITE_CHANGE_REQUEST");

            } else if (new_page.equals("FAVORITE_CHANGE_REQUEST")) {

                //お気に入り情報の再取得
                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("FAVORITE_REQUEST", this, get_param, "FAVORITE_CHANGE_REQUEST");

            } else if (new_page.equals("QRCODE_STAMP_ADD_REQUEST_START")) {

                //スタンプ情報を登録する
                client.request_data("QRCODE_STAMP_REQUEST", this, param, "QRCODE_STAMP_ADD_REQUEST_END");

            } else if (new_page.equals("QRCODE_STAMP_ADD_REQUEST_END")) {

                QRCodeResult qrcode_result = (QRCodeResult)sub_param;

                String title = this.resources.getString(R.string.dialog_error_title);
                String message = "";
                String button = this.resources.getString(R.string.dialog_button_close);
                if(qrcode_result.getQRCode_Result_Code() == QRCodeResult.QRCODE_RESULT_TYPE.SUCCESS) {

                    //スタンプ獲得の登録処理を行う
                    do_request("STAMP_BEACON_REQUEST", null);
                    return;

                } else if(qrcode_result.getQRCode_Result_Code() == QRCodeResult.QRCODE_RESULT_TYPE.NOT_EXIST) {

                    message = this.resources.getString(R.string.dialog_qrcode_exist_error);

                } else if(qrcode_result.getQRCode_Result_Code() == QRCodeResult.QRCODE_RESULT_TYPE.ALREADY_USED) {

                    message = this.resources.getString(R.string.dialog_qrcode_used_error);

                } else if(qrcode_result.getQRCode_Result_Code() == QRCodeResult.QRCODE_RESULT_TYPE.EXPIRED) {

                    message = this.resources.getString(R.string.dialog_qrcode_expired_error);

                }
                isPush = false;
                //エラーメッセージを表示する
                show_alert(title,message,button);

            } else if (new_page.equals("STAMP_NEC_ADD_REQUEST_START")) {

                //スタンプ情報を登録する
                String get_param = "users_id=" + user_data.getUser_ID() + "&author=" + param + "&quantity=" + app_data.getApp_NECStamp_Count();
                if(app_data.getApp_NECStamp_Beacon_Share()){
                    //共有オプションが有効の場合
                    get_param = "users_id=" + user_data.getUser_ID() + "&author=" + param + "&quantity=" + String.valueOf(app_data.getApp_iBeacon_Stamps());
                }
                client.request_data("STAMP_ADD_REQUEST",this,get_param,"STAMP_BEACON_REQUEST");

            } else if (new_page.equals("BEACON_NOTICE_REQUEST")) {

                client.request_data("BEACON_NOTICE_REQUEST", this, param, "BEACON_NOTICE_REQUEST_START");

            } else if (new_page.equals("STAMP_BEACON_ADD_REQUEST_START")) {

                //スタンプ情報を登録する
                String get_param = "users_id=" + user_data.getUser_ID() + "&author=" + param + "&quantity=" + String.valueOf(app_data.getApp_iBeacon_Stamps());
                client.request_data("STAMP_ADD_REQUEST",this,get_param,"STAMP_BEACON_REQUEST");

            } else if (new_page.equals("STAMP_BEACON_REQUEST")) {

                //スタンプ数の取得し登録済の処理を行う
                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("STAMP_REQUEST",this,get_param,"STAMP_QUANTITY_BEACON");

            } else if (new_page.equals("STAMP_QUANTITY_BEACON")) {

                //ユーザーのスタンプ数を取得する
                String get_param = "users_id=" + user_data.getUser_ID();
                client.request_data("STAMP_QUANTITY",this,get_param,"STAMP_BEACON_REQUEST_END");

            } else if (new_page.equals("STAMP_BEACON_REQUEST_END")) {

                //スタンプ獲得の登録処理を行う
                push_stamp_dialog();

            } else if (new_page.equals("CHANGE_TRANSFER_REQUEST_START")) {

                isSpinner = true;
                // ダイアログ開始
                show_spinner(true);

                String transfer_code = CommonMethod.getTextString(fragment_changetrans.getTransferCodeBox().getEditBox());
                if(transfer_code.length() != 6) {
                    isSpinner = false;
                    show_spinner(false);
                    //桁数異常のエラーを表示する
                    show_alert(this.resources.getString(R.string.dialog_error_title),this.resources.getString(R.string.dialog_change_code_error),this.resources.getString(R.string.dialog_button_close));
                    return;
                }

                if(!transfer_code.equals("")){
                    String get_param = "id=" + user_data.getUser_ID() + "&TRANSFER_CODE=" + transfer_code + "&device_type=android";
                    client.request_data("USER_UPDATE_REQUEST",this,get_param,"CHANGE_TRANSFER_REQUEST");
                } else {
                    isSpinner = false;
                    show_spinner(false);
                }

            } else if (new_page.equals("CHANGE_TRANSFER_REQUEST")) {

                String get_param = "id=" + user_data.getUser_ID();
                client.request_data("USER_REQUEST", this, get_param, "CHANGE_TRANSFER_REQUEST_END");

            } else if (new_page.equals("CHANGE_TRANSFER_REQUEST_END")) {

                //設定ページに戻る
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isSpinner = false;
                        show_spinner(false);

                        manager.popBackStack();
                    }
                });
            }


        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
