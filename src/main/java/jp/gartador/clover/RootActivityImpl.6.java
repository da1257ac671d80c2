package jp.gartador.clover;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import jp.gartador.clover.beacon.iBeacon;
import jp.gartador.clover.beacon.iBeaconUtil;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.data.AppData;
import jp.gartador.clover.data.BaseData;
import jp.gartador.clover.data.CouponDataList;
import jp.gartador.clover.data.DialogAdList;
import jp.gartador.clover.data.FavoriteDataList;
import jp.gartador.clover.data.MaintenanceData;
import jp.gartador.clover.data.RankUpData;
import jp.gartador.clover.data.ReserveDataList;
import jp.gartador.clover.data.ShopInfoData;
import jp.gartador.clover.data.ShopMenuDataList;
import jp.gartador.clover.data.ShopNewsDataList;
import jp.gartador.clover.data.StampData;
import jp.gartador.clover.data.StampQuantityData;
import jp.gartador.clover.data.ThemaData;
import jp.gartador.clover.data.TimeLineDataList;
import jp.gartador.clover.data.UserData;
import jp.gartador.clover.data.iBeaconDataList;
import jp.gartador.clover.fragment.BeaconAdDialogFragment;
import jp.gartador.clover.fragment.qrcodecamera.QRCodeResult;
import jp.gartador.clover.network.accessor.NetworkClient;
import org.xmlpull.v1.XmlPullParserException;

public class RootActivityImpl extends FragmentActivity
		implements AbstractCommonFragment.OnCommonFragmentCallbackListener,
		NetworkClient.OnNetworkCallbackListener,
		BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener,
		iBeacon.OniBeaconListener {
	public boolean isSpinner = false, h2m_flg = false, s2w_flg = false,
			h2w_flg = false,h2me_flg = false,i2w_flg = false,s2m_flg = false,h2s_flg = false,w2s_flg = false,m2w_flg = false,
			s2n_flg = false, s2c_flg = false, s2me_flg = false, n2w_flg = false, i2c_flg = false, n2s_flg = false, c2w_flg = false;
	private String h2m_thema, h2me_thema, i2w_thema, s2m_thema, h2s_thema, w2s_thema, m2w_thema;


	/**
	 * user_data, other_data and timeline_list are not created here, so they must be assigned
	 * before any response that reads them arrives. All of these objects are static and shared by
	 * every instance of this activity.
	 */
	public static UserData user_data,other_data;
	public static ThemaData thema = new ThemaData();
	public static MaintenanceData maintenance_data = new MaintenanceData();
	public static BaseData base_data = new BaseData();
	public static AppData app_data = new AppData();
	public static StampData stamp_data = new StampData();
	public static StampQuantityData stamp_quantity_data = new StampQuantityData();
	public static ReserveDataList reserve_list = new ReserveDataList();
	public static TimeLineDataList timeline_list;
	public static ShopInfoData info_list = new ShopInfoData();
	public static FavoriteDataList favorite_list = new FavoriteDataList();
	public static ShopMenuDataList menu_list = new ShopMenuDataList();
	public static ShopNewsDataList news_list = new ShopNewsDataList();
	public static CouponDataList coupon_list = new CouponDataList();
	public static DialogAdList dialog_list = new DialogAdList();
	public static iBeaconDataList beacon_list = new iBeaconDataList();
	public static RankUpData rankup_data = new RankUpData();


	private Resources resources;
	private int error_count;
	private Context context;
	private String LOGIN_TAG;
	private NetworkClient client;
	private GoogleCloudMessaging gcm;
	private boolean isDevice;

	/**
	 * LOGIN_TAG must be set before this is called. After a transfer, INSTALL_END is recorded and
	 * home is shown on a later message. Any other tag rebuilds the layout.
	 */
	private void loginEnd() {
		if (LOGIN_TAG.equals("APP_TRANSFER")) {
			regist_install_tag("INSTALL_END");
			//画面描画処理
			new Handler().post(new Runnable(){
				@Override
				public void run(){
					// 起動アイコンバッチ更新
					update_badge_all();
					move_page("RootActivity", "move_home",null);
				}
			});
		} else {
			init_layout();
		}
		// 引き継ぎ以外のログイン完了でデバイスID再取得
		if (LOGIN_TAG.equals("INSTALL_END")) {
			if (isDevice) {
				// Cleared before the request so that each successful registration triggers only
				// one device check.
				isDevice = false;
				do_request("CHECK_DEVICE_REQUEST_START",null);
			}
		}
		// 起動アイコンバッチ更新
		set_notification();
	}

	/**
	 * Handles every network response. A null result means the request failed: hide the spinner,
	 * show the error alert and stop, so do_request is never reached.
	 */
	@Override
	public void setData(String request_type, String result_string,String tag) {
		Object subObject = null;
		try {
			if (null == result_string) {
				//通信失敗時にエラーを表示
				isSpinner = false;
				show_spinner(isSpinner);
				show_alert(resources.getString(R.string.dialog_confirm_title),
						resources.getString(R.string.dialog_error_mes),
						resources.getString(R.string.dialog_button_close));
				return;
			}
			// メンテナンスチェック
			maintenance_data.init_param();
			maintenance_data.Parse(result_string);
			FrameLayout cution_frame = (FrameLayout) this.findViewById(R.id.cution_frame);
			if(maintenance_data.getMaintenance_flg()){
				isSpinner = false;
				show_spinner(isSpinner);
				TextView cution_text = (TextView) this.findViewById(R.id.cution_text);
				// If the maintenance text is null or empty, the layout's existing caution text is
				// kept.
				if(null != maintenance_data.getMaintenance_text() && !maintenance_data.getMaintenance_text().isEmpty()){
					cution_text.setText(maintenance_data.getMaintenance_text());
				}
				cution_frame.setVisibility(View.VISIBLE);
				return;
			}else{
				if(View.INVISIBLE != cution_frame.getVisibility()){
					cution_frame.setVisibility(View.INVISIBLE);
				}
			}
			// get parameter from response
			if (request_type.equals("BASE_REQUEST")) {
				base_data.init_param();
				base_data.Parse(result_string);
			}else if(request_type.equals("APPS_REQUEST")){
				app_data.init_param();
				app_data.Parse(result_string);
				app_data.do_image_sort();
				String start_thema_name = base_data.getThema_Name(app_data.getApp_Base_Thema());
				String left_button = base_data.getButton_Thema_Name(app_data.getTop_Topright_ID());
				String center_button = base_data.getButton_Thema_Name(app_data.getTop_BottomCenter_ID());
				// Only the first matching flag in this chain overrides the theme or the left
				// button. Flags not listed keep the values taken from base_data.
				if(h2m_flg){
					start_thema_name = h2m_thema;
					left_button = "Mail";
				}else if(h2w_flg){
					left_button = "Twitter";
				}else if(h2me_flg){
					start_thema_name = h2me_thema;
					left_button = "Menu";
				}else if(i2w_flg){
					start_thema_name = i2w_thema;
				}else if(s2m_flg){
					start_thema_name = s2m_thema;
				}else if(h2s_flg){
					start_thema_name = h2s_thema;
					left_button = "Event";
				}else if(w2s_flg){
					start_thema_name = w2s_thema;
				}else if(m2w_flg){
					start_thema_name = m2w_thema;
				}
				// Packs the transition flags into one bit each, e.g. h2m_flg and h2me_flg both set
				// gives 1 | 8 = 9. The bit values must stay as listed; s2w_flg, s2n_flg and the
				// other flags without a theme branch reach thema only through this value.
				long ins_tag = 0;
				ins_tag = (h2m_flg ? 1 : 0);
				ins_tag |= (s2w_flg ? 2 : 0);
				ins_tag |= (h2w_flg ? 4 : 0);
				ins_tag |= (h2me_flg ? 8 : 0);
				ins_tag |= (i2w_flg ? 16 : 0);
				ins_tag |= (s2m_flg ? 32 : 0);
				ins_tag |= (h2s_flg ? 64 : 0);
				ins_tag |= (w2s_flg ? 128 : 0);
				ins_tag |= (m2w_flg ? 256 : 0);
				ins_tag |= (s2n_flg ? 512 : 0);
				ins_tag |= (s2c_flg ? 1024 : 0);
				ins_tag |= (c2w_flg ? 2048 : 0);
				ins_tag |= (s2me_flg ? 4096 : 0);
				ins_tag |= (n2w_flg ? 8192 : 0);
				ins_tag |= (i2c_flg ? 16384 : 0);
				ins_tag |= (n2s_flg ? 32768 : 0);

				// Pay機能有効は、Payボタンを下段中央に設定
				if(app_data.getApp_Payment_Use()) {
					center_button = "Payment";
				}
				thema.set_data(this,start_thema_name,left_button,center_button,ins_tag);

				// Parse stamp base params
				stamp_data.init_base_param();
				stamp_data.Parse(result_string);

				// Parse shop info
				info_list.init_param();
				info_list.Parse(result_string);
				info_list.set_main_shop();
				info_list.sort_param();

				coupon_list.init_base();
				coupon_list.Parse(result_string);
				coupon_list.remove_duplicate_stamp_coupon();

			}else if(request_type.equals("USER_REGIST")){
				//ユーザー情報登録
				user_data.Parse(result_string);
			}else if(request_type.equals("FIRSTBOOT_REGIST")){
			}else if(request_type.equals("USER_REQUEST")){
				// An invite lookup fills other_data and leaves user_data untouched. Any other
				// USER_REQUEST refreshes user_data and then pushes the current FCM token back with
				// USER_UPDATE_REQUEST.
				if ("INVITE_USER_INFO_REQUEST".equals(tag)) {
					other_data.Parse(result_string);
				} else {
					//ユーザー情報更新
					user_data.init_unread_params();
					user_data.Parse(result_string);
					user_data.set_unread_news(news_list);
					user_data.set_unread_timeline(timeline_list);
					user_data.set_unread_coupon(coupon_list);
					// FCMトークン更新
					String deviceID = FirebaseInstanceId.getInstance().getToken();
					user_data.setUser_Device_FCM(deviceID);
					String post = "id=" + user_data.getUser_ID() + "&push_device_id_fcm=" + user_data.getUser_Device_FCM() + "&device_type=android";
					client.request_data("USER_UPDATE_REQUEST",this,post,null);
				}
			}else if(request_type.equals("CHECK_DEVICE_REQUEST")){
			}else if(request_type.equals("USER_CHECK_REQUEST")){
			}else if(request_type.equals("USER_UPDATE_REQUEST")){
			}else if(request_type.equals("USER_INVITE_REQUEST")){
			}else if(request_type.equals("IMAGE_REGIST")){

			}else if(request_type.equals("IMAGE_REQUEST")){

			}else if(request_type.equals("STAMP_REQUEST")){
				stamp_data.init_param();
				stamp_data.Parse(result_string);
				stamp_data.set_use_stamp(user_data.getUser_StampRank());
			}else if(request_type.equals("STAMP_QUANTITY")){
				stamp_quantity_data.Parse(result_string);
			}else if(request_type.equals("STAMP_ADD_REQUEST")){

			}else if(request_type.equals("STAMP_USE_REQUEST")){
				rankup_data.init_param();
				rankup_data.Parse(result_string);
			}else if(request_type.equals("STAMP_COUPON_REQUEST")){
				rankup_data.init_param();
				rankup_data.Parse(result_string);
				stamp_data.init_param();
				stamp_data.Parse(result_string);
				// The stored rank and usable stamps change only when the response reports a
				// rank-up.
				if(rankup_data.getRankup()){
					user_data.setUser_StampRank(rankup_data.getRank());
					stamp_data.set_use_stamp(user_data.getUser_StampRank());
				}
			}else if(request_type.equals("RESERVE_REQUEST")){
				reserve_list.init_param();
				reserve_list.Parse(result_string);
				reserve_list.do_reserve_sort();
				reserve_list.remove_duplicate();
				// 起動アイコンバッチ更新
				set_notification();
			}else if(request_type.equals("RESERVE_ADD_REQUEST")){

			}else if(request_type.equals("TIMELINE_REQUEST")){
				timeline_list.init_param();
				timeline_list.Parse(result_string);
				// Unread timeline items are counted from the full parsed list, before sorting and
				// remove_timeline trim it.
				user_data.set_unread_timeline(timeline_list);
				timeline_list.do_timeline_sort();
				timeline_list.remove_timeline();
			}else if(request_type.equals("TIMELINE_ADD_REQUEST")){

			}else if(request_type.equals("NEWS_REQUEST")){
				// set attributes and remove unacceptable news
				final String[] attr = new String[4];
				// Each attribute the user left empty is replaced by the "not selected" string, so
				// news filtering always receives four values.
				String face = getResources().getString(R.string.attribute_not_selected);
				if(!user_data.getUser_Gender().isEmpty() && !user_data.getUser_Gender().equals("")) {
					attr[0] = user_data.getUser_Gender();
				}else{
					attr[0] = face;
				}
				if(!user_data.getUser_Age().isEmpty() && !user_data.getUser_Age().equals("")) {
					attr[1] = user_data.getUser_Age();
				}else{
					attr[1] = face;
				}
				if(!user_data.getUser_Attr1().isEmpty() && !user_data.getUser_Attr1().equals("")) {
					attr[2] = user_data.getUser_Attr1();
				}else{
					attr[2] = face;
				}
				if(!user_data.getUser_Attr2().isEmpty() && !user_data.getUser_Attr2().equals("")) {
					attr[3] = user_data.getUser_Attr2();
				}else{
					attr[3] = face;
				}
				news_list.init_param();
				news_list.Parse(result_string);
				// Unread news is counted before attribute filtering and removal of unpublished
				// items. Moving this call later would change the count.
				user_data.set_unread_news(news_list);
				news_list.set_reserve_date();
				news_list.adjust_attribute(attr);
				news_list.remove_not_publish_news();
				// お気に入りチェック
				news_list.adjust_favorite();
				news_list.do_news_sort();
			}else if(request_type.equals("NEWS_READ_REQUEST")) {

			}else if(request_type.equals("FAVORITE_REQUEST")){
				favorite_list.init_param();
				favorite_list.Parse(result_string);
			}else if(request_type.equals("BEACON_REQUEST")) {
				// Beacon対応場合は実行
				if (Integer.valueOf(Build.VERSION.SDK_INT) >= 18) {
					beacon_list.init_param();
					beacon_list.Parse(result_string);
					beacon_list.save_param(this);
					iBeaconUtil.onBeaconLoad(this);
					set_beacon();
				}
			}else if(request_type.equals("BEACON_AD_REQUEST")) {
				dialog_list.init_param();
				dialog_list.Parse(result_string);
			}else if(request_type.equals("MENU_REQUEST")){
				menu_list.init_param();
				menu_list.Parse(result_string);
				menu_list.do_sort();
			}else if(request_type.equals("COUPON_REQUEST")) {
				coupon_list.init_param();
				coupon_list.Parse(result_string);
				// check_birth runs twice: once with the stored suffix to set the version used for
				// the birthday term, and again after filtering, when its result is stored.
				int last_suffix = user_data.get_App_Suffix();
				int last_version = coupon_list.check_birth(last_suffix);
				int current_version = user_data.set_App_Version(last_version);
				if(!user_data.getUser_Birth().isEmpty() && !user_data.getUser_Birth().equals("")) {
					coupon_list.set_birth_term(user_data.getUser_Birth(),current_version);
				}
				coupon_list.remove_not_exist_coupon();
				// Unread coupons are counted after nonexistent coupons are removed but before
				// duplicates and illegal ones are dropped.
				user_data.set_unread_coupon(coupon_list);
				coupon_list.remove_duplicate_coupon();
				coupon_list.remove_illegal_coupon();
				coupon_list.do_coupon_sort();
				user_data.set_App_Version(coupon_list.check_birth(current_version));
			}else if(request_type.equals("COUPON_ADD_REQUEST")) {
			}else if(request_type.equals("COUPON_USE_REQUEST")) {
			}else if(request_type.equals("COUPON_SCRATCH_REQUEST")) {

			}else if(request_type.equals("QRCODE_STAMP_REQUEST")){
				QRCodeResult qr = new QRCodeResult();
				qr.Parse(result_string);
				app_data.replaceQRCodeData(qr.getQRCode_Data());
				// The parsed QR result is passed on to do_request as its extra object.
				subObject = qr;
			}
		} catch (IOException e) {
			e.printStackTrace();
			//通信失敗時にエラーを表示
			isSpinner = false;
			show_spinner(isSpinner);
			show_alert(resources.getString(R.string.dialog_confirm_title),
					resources.getString(R.string.dialog_error_mes),
					resources.getString(R.string.dialog_button_close));
			return;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			show_alert(resources.getString(R.string.dialog_confirm_title),
					resources.getString(R.string.dialog_error_mes),
					resources.getString(R.string.dialog_button_close));
			return;
		}

		// スピナー非表示
		show_spinner(false);

		// A null tag is forwarded as an empty string.
		if(tag == null) {
			do_request("", result_string,subObject);
		}else{
			do_request(tag, result_string,subObject);
		}

	}

	/**
	 * Also resets error_count. The tag is written synchronously to the app-specific preferences
	 * file before the in-memory LOGIN_TAG changes.
	 */
	private void regist_install_tag(String tag) {
		// ログイン完了のタグ記録
		error_count = 0;
		SharedPreferences preferences = getSharedPreferences(resources.getString(R.string.pref_key) + "_" + resources.getString(R.string.pallet_app_id), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("INSTALL_TAG", tag);
		editor.commit();
		LOGIN_TAG = tag;
	}

	/**
	 * Gets the GCM and FCM identifiers off the main thread. On an IOException, isDevice stays
	 * false, so loginEnd sends no device check. The returned message is not used.
	 */
	private void registerInBackground() {
		//非同期処理
		new AsyncTask<Void,Void,String>() {
			@Override
			protected String doInBackground(Void...params){
				// resources may still be unset when this task runs, so it is loaded here.
				if(resources == null) {
					resources = getResources();
				}
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					String regId = gcm.register(resources.getString(R.string.registration_ID));
					user_data.setUser_Device(regId);
					String deviceID = FirebaseInstanceId.getInstance().getToken();
					user_data.setUser_Device_FCM(deviceID);
					isDevice = true;
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}
			@Override
			protected void onPostExecute(String msg) {

			}
		}.execute(null,null,null);

	}

}
