/*
 * Holds app-wide settings parsed from XML: root flags and strings, a list of TOP-screen images and
 * a list of QR stamp definitions. The XMLParser base class calls start_param_set when a
 * "top_images" or "qr_stamps" block begins, which appends an empty entry; set_param then fills the
 * last appended entry key by key, or assigns a root field directly. init_param empties both lists
 * so a fresh parse starts clean, and do_image_sort orders the TOP images by their sort_order value
 * once parsing is done. Callers read results through getters that return the live fields and
 * lists, not copies.
 */
package jp.gartador.clover.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.xml.XMLParser;

/**
 * @Purpose:			メインデータを扱うクラス(設定系)
 * @Outline:			XMLParserを継承して動的読込のデータプロパティを定義しているクラス
 * @Name:				AppData	
 */
public class AppData extends XMLParser{
	// TAG
	public String TAG = "AppData";
//	基本データ・プロパティ
	public static final int ONE = 1;	// fix数値1用
	private String APP_NAME = "";			// clover名前
	/**
	 * Both this flag and APP_RESERVE_USE are parsed as integers, so any non-zero number such as
	 * "2" turns them on; a non-numeric value throws inside set_param and leaves the flag
	 * unchanged.
	 */
	private boolean APP_COUPON_USE;		// クーポンを使用するか
	private boolean APP_RESERVE_USE;	// 予約を使用するか
	private String APP_RESERVE_URL = "";		// 予約ボタンを選択時のURL
	private String APP_RESERVE_TEL = "";		// 予約番号
	private String APP_INTRODUCE_URL = "";	// 紹介ボタンのURL
	/**
	 * Any value other than exactly "0" turns attributes on, while APP_ATTR_REQUIRE is on only for
	 * exactly "1".
	 */
	private boolean APP_ATTR_USE;		// 属性を使用するか
	private boolean APP_ATTR_REQUIRE;	// 属性の入力を必須とするか
	private String APP_PROPERTY_TITLE_1 = "";	// カスタムプロパティ名1
	private String APP_PROPERTY_TITLE_2 = "";	// カスタムプロパティ名2
	/**
	 * Both choice lists stay null until a comma-separated value arrives for them, so callers of
	 * the choice getters must handle null.
	 */
	private ArrayList<String> APP_PROPERTY_CHOICE1;
	private ArrayList<String> APP_PROPERTY_CHOICE2;
	private boolean APP_BIZZ_PALETTE_STORE;	// ビズパレット用業種と店舗を使用するか
	private boolean APP_PAYMENT_USE;	// クレジットカード決済を使用するか
	private String APP_PAYMENT_URL = "";		// クレジットカード決済用のURL
	private String APP_PAYMENT_ID = "";		// クレジットカード決済用のクライアントID
	private String APP_PAYMENT_SECRET = "";	// クレジットカード決済用のクライアントシークレット
	private String APP_POINT_NUMBEER = "";	// お客様番号
	private boolean APP_FAVORITE_USE;	// お気に入り店舗を使用するか
	private boolean APP_INTRODUCTION_USE;	// 友達紹介機能を使用するか
	private boolean APP_iBEACON_USE;	// iBeaconを使用するか
	/**
	 * Stays 0 unless "ibeacon_stamps" parses as an integer.
	 */
	private int APP_IBEACON_STAMPS;		// iBeaconに必要な回数
	// デザイン系
	private String APP_BASE_THEMA = "";		// テーマID
	/**
	 * Both button IDs are stored as raw strings from "button_id1" and "button_id2" without
	 * validation.
	 */
	private String TOP_TOPRIGHT_ID = "";		// 右上のボタンのID
	private String TOP_BOTTOMCENTER_ID = "";	// TOP画面下部のボタンのID
	// スタンプ系
	private boolean APP_STAMP_USE;		// 利用ランクアップスタンプの使用フラグ
	/**
	 * The NEC values are independent fields; a count of "nec_stamps" is kept as a string, while
	 * the image ID is parsed as an int and stays 0 on bad input.
	 */
	private boolean APP_NECSTAMP_ON;			// NEC連動のスタンプ
	private boolean APP_NECSTAMP_BEACON_SHARE;	// NECのスタンプ連動フラグ
	private String APP_NECSTAMP_CODE = "";			// NECスタンプのコード
	private String APP_NECSTAMP_COUNT = "";			// NECの必要スタンプ数
	private int APP_NECSTAMP_IMAGE_ID;			// NEC連動スタンプ用背景画像のID
	// 電話
	private boolean APP_MENU_PHONE;
	// QRスタンプ
	private boolean APP_QRSTAMP_ON;
	// クーポン
	private boolean APP_COUPON_INTRODUCE;	//紹介コードでクーポン発行
	// コンテイナ系
	public ArrayList<QRCodeData> QRCODE_LIST = new ArrayList<QRCodeData>();	// QRコードの設定一覧データ
	/**
	 * Each element is appended by start_param_set and then filled by the "top_images" keys in
	 * set_param.
	 */
	private ArrayList<TopImage> TOP_IMAGES_DATA = new ArrayList<TopImage>();	// TOP画像のリスト
	// 属性設定系
	public final ArrayList<String> gender_attr = new ArrayList<String>(
			Arrays.asList("男性","女性")
	); 			// gender属性設定
	/**
	 * The list reference is final but its contents can still be changed by any holder of it.
	 */
	public final ArrayList<String> age_attr = new ArrayList<String>(
			Arrays.asList("10代","20代","30代","40代","50代","60代","70代")
	);			// age属性設定
	
//	パラメータの初期化
	public void init_param(){
		// TOP画像リストの設定
		if(TOP_IMAGES_DATA != null){
			// Clearing before replacing empties the old list object too, so a caller still holding
			// a list from getTop_Images_Data sees it become empty.
			TOP_IMAGES_DATA.clear();
			TOP_IMAGES_DATA = null;
		}
		// A new list is always created, so the field is never null after this method returns.
		TOP_IMAGES_DATA = new ArrayList<TopImage>();
		// QRコード一覧の設定
		if(QRCODE_LIST != null){
			QRCODE_LIST.clear();
			QRCODE_LIST = null;
		}
		QRCODE_LIST = new ArrayList<QRCodeData>();
	}
	
//	通常パラメータの格納
	@Override
	protected void set_param(String section, String key, String val) {
		// Any exception for one key, such as NumberFormatException from Integer.valueOf, is
		// printed and swallowed, so only that key is lost and parsing of later keys goes on.
		try{	
		// Root keys map one-to-one onto fields; unknown keys fall through every branch and are
		// ignored.
		if (section.equals("root")) {	// Root section
			if(key.equals("app_name")){				// アプリネームの設定
				APP_NAME = val;	
			}else if(key.equals("coupon")){			// クーポン利用の設定
				// For example "1" or "5" gives true and "0" gives false.
				APP_COUPON_USE = (Integer.valueOf(val)==0) ? false : true;
			}else if(key.equals("reserve")){		// 予約ボタンの設定
				APP_RESERVE_USE = (Integer.valueOf(val)==0) ? false : true;
			}else if(key.equals("reserve_url")){	// 予約ボタンのURL設定
				APP_RESERVE_URL = val;
			}else if(key.equals("reserve_tel")){	// 予約ボタンのTEL設定
				APP_RESERVE_TEL = val;
			}else if(key.equals("introduction_url")){	// 紹介ボタンの設定
				APP_INTRODUCE_URL = val;
			}else if(key.equals("users_property_on")){// 属性を使用するか
				// Unlike most flags below, this one is on by default for any value but "0",
				// including an empty string.
				if (val.equals("0")) {
					this.APP_ATTR_USE = false;
				} else {
					this.APP_ATTR_USE = true;
				}
			}else if(key.equals("users_property_require")){	// 属性の入力を必須とするか
				if (val.equals("1")) {
					this.APP_ATTR_REQUIRE = true;
				} else {
					this.APP_ATTR_REQUIRE = false;
				}
			}else if(key.equals("users_property_param1_name")){	// カスタムプロパティ名1
				this.APP_PROPERTY_TITLE_1 = val;
			}else if(key.equals("users_property_param2_name")){	// カスタムプロパティ名2
				this.APP_PROPERTY_TITLE_2 = val;
			}else if(key.equals("users_property_param1_values")){	//カスタムプロパティの要素1
				// A value with no comma leaves the list untouched, so a single-choice value such
				// as "A" is never stored; "A,B,C" becomes [A, B, C].
				if(val.contains(",")){
					// String.split drops trailing empty strings, so "A,B," yields only [A, B].
					String[] attr1 = val.split(",");
					this.APP_PROPERTY_CHOICE1 = new ArrayList<String>(Arrays.asList(attr1));
				}
			}else if(key.equals("users_property_param2_values")){	//カスタムプロパティの要素2	
				if(val.contains(",")){
					String[] attr2 = val.split(",");
					this.APP_PROPERTY_CHOICE2 = new ArrayList<String>(Arrays.asList(attr2));
				}
			}else if(key.equals("payment_on")){		// クレジット決済を使用するか
				if(val.equals("1")){
					this.APP_PAYMENT_USE = true;
				}else{
					this.APP_PAYMENT_USE = false;
				}
			}else if(key.equals("payment_url")){	// クレジット決済用URL設定
				this.APP_PAYMENT_URL = val;
			}else if(key.equals("payment_client_id")){// クレジット決済用CLIENTID設定	
				this.APP_PAYMENT_ID = val;
			}else if(key.equals("payment_client_secret")){// クレジット決済用CLIENTSECRET設定	
				this.APP_PAYMENT_SECRET = val;
			}else if(key.equals("favorite_shop_flag")){	// お気に入り店舗
				if(val.equals("1")){
					this.APP_FAVORITE_USE = true;
				}else{
					this.APP_FAVORITE_USE = false;
				}
			}else if(key.equals("introduction")){	// 友達紹介機能
				if(val.equals("1")){
					this.APP_INTRODUCTION_USE = true;
				}else{
					this.APP_INTRODUCTION_USE = false;
				}
			}else if(key.equals("ibeacon_flag")){	// iBeaconの使用設定
				if(val.equals("1")){
					this.APP_iBEACON_USE = true;
				}else{
					this.APP_iBEACON_USE = false;
				}
			}else if(key.equals("theme_id")){		// アプリのテーマIDを設定
					this.APP_BASE_THEMA = val;
			}else if(key.equals("button_id1")){		// TOPのボタンIDを設定
					this.TOP_TOPRIGHT_ID = val;
			}else if(key.equals("button_id2")){		// TOPのボタンIDを設定
					this.TOP_BOTTOMCENTER_ID = val;
			}else if(key.equals("ibeacon_stamps")){	// iBeaconに必要な回数
					// A non-numeric value throws here and keeps the previous count.
					this.APP_IBEACON_STAMPS = Integer.valueOf(val);
			}else if(key.equals("rankup_stamp_on")){	// ランクアップスタンプ機能の利用設定
				// This flag is only ever set to true; a later "0" does not turn it back off.
				if(val.equals("1")){
					this.APP_STAMP_USE = true;
				}
			}else if(key.equals("biz_palette_store_on")){	// ビズパレット用業種と店舗の設定
				if(val.equals("1")){
					this.APP_BIZZ_PALETTE_STORE = true;
				}else{
					this.APP_BIZZ_PALETTE_STORE = false;
				}
			}else if(key.equals("point_number")){		// ポイント番号の設定
				this.APP_POINT_NUMBEER = val;
			}else if(key.equals("nec_flag")){			// NECスタンプの設定
				if(val.equals("1")){
					this.APP_NECSTAMP_ON = true;
				}else{
					this.APP_NECSTAMP_ON = false;
				}
			}else if(key.equals("beacon_stamp")){		// NECスタンプとビーコンの同時使用設定
				if(val.equals("1")){
					this.APP_NECSTAMP_BEACON_SHARE = true;
				}else{
					this.APP_NECSTAMP_BEACON_SHARE = false;
				}
			}else if(key.equals("nec_code")){			// NECスタンプのコードの設定
				this.APP_NECSTAMP_CODE = val;
			}else if(key.equals("nec_stamp_image")){	// NECの背景画像ID
				// Parsed as an int, so a non-numeric ID throws and leaves the previous image ID.
				this.APP_NECSTAMP_IMAGE_ID = Integer.valueOf(val);
			}else if(key.equals("nec_stamps")){		// NECスタンプの必要個数
				this.APP_NECSTAMP_COUNT = val;
			} else if (key.equals("qr_stamp_on")) {	// QR code
				if (val.equals("1")) {
					this.APP_QRSTAMP_ON = true;
				} else {
					this.APP_QRSTAMP_ON = false;
				}
			} else if (key.equals("menu_phone_flag")) {		//近くの店舗メニューの電話のみ表示の可否
				if (val.equals("1")) {
					this.APP_MENU_PHONE = true;
				} else {
					this.APP_MENU_PHONE = false;
				}
			}else if(key.equals("introduce_coupon")){	//紹介コードでクーポン発行
				if (val.equals("1")) {
					this.APP_COUPON_INTRODUCE = true;
				} else {
					this.APP_COUPON_INTRODUCE = false;
				}
			}
				
		} else if (section.equals("top_images")) {
			// If no "top_images" block was opened by start_param_set, there is no entry to fill
			// and the key is dropped.
			if (TOP_IMAGES_DATA.size() <= 0) {
				return;
			}
			// Keys always go to the most recently appended entry, so each block's keys must arrive
			// after its start_param_set call and before the next one.
			TopImage topData = TOP_IMAGES_DATA.get(TOP_IMAGES_DATA.size()-1);	// TOP画像ノードのcartridgeデータをキャッチ
			if (key.equals("image_id")) {				// TOP画像IDのセット
				topData.setTop_Image_ID(Integer.valueOf(val));
			} else if (key.equals("content")) {			// TOP画像の説明設定
				topData.setTop_Content(val);
			} else if (key.equals("target")) {			// 遷移先画面の設定
				topData.setImage_Target(val);
			} else if (key.equals("target_url")) {		// 遷移先画面のURLの設定
				topData.setImage_Target_Url(val);
			} else if (key.equals("sort_order")) {				// 順番の設定
				topData.setSort_ID(val);
			}
		} else if(section.equals("qr_stamps")){
			// 日付書式はロケールごとに切り替える
			String date_pattern;
			// Same guard as for TOP images: without a preceding start_param_set for "qr_stamps"
			// the key is ignored.
			if(QRCODE_LIST.size() <= 0){
				return;
			}
			// Fields are assigned on the last QR entry, which belongs to the block currently being
			// read.
			QRCodeData qrData = this.QRCODE_LIST.get(QRCODE_LIST.size()-1);
			if(key.equals("id")){
				qrData.setQRCode_Id(Integer.valueOf(val));
			}else if(key.equals("apps_id")){
				qrData.setApp_Id(Integer.valueOf(val));
			}else if(key.equals("title")){
				qrData.setQRCode_Title(val);
			}else if(key.equals("quantity")){
				qrData.setQRCode_Quantity(val);
			}else if(key.equals("onetime_flag")){
				if(val.equals("1")){
					qrData.setOnetime_Flag(true);
				}else{
					qrData.setOnetime_Flag(false);
				}
			}else if(key.equals("expiration_date_from")){
				// The date pattern follows the device default locale string: "ja_JP" or "zh_TW"
				// gives yyyy-MM-dd, a string containing lowercase "th" or "vi" such as "th_TH"
				// gives dd-MM-yyyy, and anything else such as "en_US" gives MM-dd-yyyy.
				if(Locale.getDefault().toString().contains("ja") ||
						Locale.getDefault().toString().equals("zh_TW")){
					date_pattern = "yyyy-MM-dd";	// 日本語表示
				}else if(Locale.getDefault().toString().contains("th") ||
						Locale.getDefault().toString().contains("vi")){
					date_pattern = "dd-MM-yyyy";
				}else{
					date_pattern = "MM-dd-yyyy";
				}
				// Private fields of the nested class are assigned directly, which Java allows from
				// the enclosing class.
				qrData.EXPIRATION_DATE_FROM = CommonMethod.create_date(val, date_pattern);
			}else if(key.equals("expiration_date_to")){
				if(Locale.getDefault().toString().contains("ja") ||
						Locale.getDefault().toString().equals("zh_TW")){
					date_pattern = "yyyy-MM-dd";	// 日本語表示
				}else if(Locale.getDefault().toString().contains("th") ||
						Locale.getDefault().toString().contains("vi")){
					date_pattern = "dd-MM-yyyy";
				}else{
					date_pattern = "MM-dd-yyyy";
				}
				qrData.EXPIRATION_DATE_TO = CommonMethod.create_date(val, date_pattern);
			}else if(key.equals("image_id")){
				qrData.setImage_Id(Integer.valueOf(val));
			}else if(key.equals("enabled")){
				if(val.equals("1")){
					qrData.setEnabled(true);
				}else{
					qrData.setEnabled(false);
				}
			}else if(key.equals("created")){
				// The created and modified timestamps use the same locale choice as the expiry
				// dates, with HH:mm:ss added.
				if(Locale.getDefault().toString().contains("ja") ||
						Locale.getDefault().toString().equals("zh_TW")){
					date_pattern = "yyyy-MM-dd HH:mm:ss";	// 日本語表示
				}else if(Locale.getDefault().toString().contains("th") ||
						Locale.getDefault().toString().contains("vi")){
					date_pattern = "dd-MM-yyyy HH:mm:ss";
				}else{
					date_pattern = "MM-dd-yyyy HH:mm:ss";
				}
				qrData.CREATED = CommonMethod.create_date(val, date_pattern);
			}else if(key.equals("modified")){
				// Identical branch to the created timestamp, so both stamps always share one
				// pattern.
				if(Locale.getDefault().toString().contains("ja") ||
						Locale.getDefault().toString().equals("zh_TW")){
					date_pattern = "yyyy-MM-dd HH:mm:ss";	// 日本語表示
				}else if(Locale.getDefault().toString().contains("th") ||
						Locale.getDefault().toString().contains("vi")){
					date_pattern = "dd-MM-yyyy HH:mm:ss";
				}else{
					date_pattern = "MM-dd-yyyy HH:mm:ss";
				}
				qrData.MODIFIED = CommonMethod.create_date(val, date_pattern);
			}else if(key.equals("expiration_date_from_year")){
				// The split year, month and day strings are kept raw and separately from the
				// parsed Date fields; nothing here checks that they agree.
				qrData.EXPIRATIONDATE_FROM_YEAR = val;
			}else if(key.equals("expiration_date_from_month")){
				qrData.EXPIRATIONDATE_FROM_MONTH = val;
			}else if(key.equals("expiration_date_from_date")){
				qrData.EXPIRATIONDATE_FROM_DATE = val;
			}else if(key.equals("expiration_date_to_year")){
				qrData.EXPIRATIONDATE_TO_YEAR = val;
			}else if(key.equals("expiration_date_to_month")){
				qrData.EXPIRATIONDATE_TO_MONTH = val;
			}else if(key.equals("expiration_date_to_date")){
				qrData.EXPIRATIONDATE_TO_DATE = val;
			}
		}
		}catch (Exception e) {
			// Printing is the only handling, so a failed key gives no signal to the caller beyond
			// the log.
			e.printStackTrace();
		}
	}
	
//	Cartridge部分のオブジェクト初期化
	@Override
	protected void start_param_set(String section) {
		// Each call appends one empty entry that later set_param calls for the same section fill;
		// other sections add nothing.
		if(section.equals("top_images")){
			TOP_IMAGES_DATA.add(new TopImage());
		}else if(section.equals("qr_stamps") ){
			QRCODE_LIST.add(new QRCodeData());
		}
	}
	
//	Root系のgetter
	public String getApp_Name(){
		return this.APP_NAME;
	}
	/**
	 * Root getters return the stored fields directly; booleans default to false and strings to ""
	 * when their key never appeared.
	 */
	public boolean getApp_Coupon_Use(){
		return this.APP_COUPON_USE;
	}
	public boolean getApp_Reserve_Use(){
		return this.APP_RESERVE_USE;
	}
	public String getApp_Resrve_Url(){
		return this.APP_RESERVE_URL;
	}
	public String getApp_Resrve_Tel(){
		return this.APP_RESERVE_TEL;
	}
	//紹介ボタンのURL設定のgetter
	public String getApp_Introduce_Url() {
		return this.APP_INTRODUCE_URL;
	}
	public boolean getApp_Attr_Use(){
		return this.APP_ATTR_USE;
	}
	public boolean getApp_Attr_Require(){
		return this.APP_ATTR_REQUIRE;
	}
	public String getApp_Property_Title1(){
		return this.APP_PROPERTY_TITLE_1;
	}
	public String getApp_Property_Title2(){
		return this.APP_PROPERTY_TITLE_2;
	}
	/**
	 * Returns the internal list or null; changes made by the caller alter this object's state.
	 */
	public ArrayList<String> getApp_Property_Choice1(){
		return this.APP_PROPERTY_CHOICE1;
	}
	public ArrayList<String> getApp_Property_Choice2(){
		return this.APP_PROPERTY_CHOICE2;
	}
	public boolean getApp_Payment_Use(){
		return this.APP_PAYMENT_USE;
	}
	public String getApp_Payment_Url(){
		return this.APP_PAYMENT_URL;
	}
	public String getApp_Payment_ID(){
		return this.APP_PAYMENT_ID;
	}
	public String getApp_Payment_Secret(){
		return this.APP_PAYMENT_SECRET;
	}
	public boolean getApp_Favorite_Use() {
		// Favourite shops are reported as enabled only when attributes are also on, so
		// "favorite_shop_flag"=1 with "users_property_on"=0 returns false.
		if(APP_ATTR_USE){
			return APP_FAVORITE_USE;
		}else {
			return false;
		}

    }
	public String getAPP_POINT_NUMBER(){
		return this.APP_POINT_NUMBEER;
	}
    public boolean getApp_Introduction_Use() {
        return APP_INTRODUCTION_USE;
    }
    public boolean getApp_iBeacon_Use() {
        return APP_iBEACON_USE;
    }
    public int getApp_iBeacon_Stamps() {
        return APP_IBEACON_STAMPS;
    }
    public String getApp_Base_Thema(){
		return this.APP_BASE_THEMA;
	}
    public String getTop_Topright_ID() {
        return TOP_TOPRIGHT_ID;
    }
    public boolean getAPP_BIZZ_PALETTE_STORE(){
		return this.APP_BIZZ_PALETTE_STORE;
	}
    public String getTop_BottomCenter_ID() {
        return TOP_BOTTOMCENTER_ID;
    }
    /**
     * Returns the live list, whose order depends on whether do_image_sort has been called.
     */
    public ArrayList<TopImage> getTop_Images_Data() {
        return TOP_IMAGES_DATA;
    }
    public boolean getApp_Stamp_Use() {
        return APP_STAMP_USE;
    }
    public boolean isAPP_MENU_PHONE(){
    	return APP_MENU_PHONE;
    }
    /**
     * This is the only root setter, letting code outside the parser override the menu phone flag
     * after parsing.
     */
    public void setAPP_MENU_PHONE(boolean flag){
    	this.APP_MENU_PHONE = flag;
    }
    public boolean getApp_NECStamp_On(){
    	return this.APP_NECSTAMP_ON;
    }
    public boolean getApp_NECStamp_Beacon_Share(){
    	return this.APP_NECSTAMP_BEACON_SHARE;
    }
    public String getApp_NECStamp_Code(){
    	return this.APP_NECSTAMP_CODE;
    }
    public String getApp_NECStamp_Count(){
    	return this.APP_NECSTAMP_COUNT;
    }
    public int getApp_NECStamp_Image_ID(){
    	return this.APP_NECSTAMP_IMAGE_ID;
    }
    // QRStamp
    public boolean getApp_QRStamp_On(){
    	return this.APP_QRSTAMP_ON;
    }
    /**
     * Returns the live list; replaceQRCodeData and init_param both act on the same objects the
     * caller sees.
     */
    public ArrayList<QRCodeData> getQRCode_List(){
    	return this.QRCODE_LIST;
    }
    public boolean getAPP_COUPON_INTRODUCE(){
    	return APP_COUPON_INTRODUCE;
    }
    /**
     * QRCodeリストのデータのリプレース
     * @param data
     */
    public void replaceQRCodeData(QRCodeData data){
    	// Matching is by QR code ID only; the first entry with the same ID is updated and the loop
    	// stops, and if none matches the list is left as is and the data is not added.
    	for (QRCodeData qrcode : this.QRCODE_LIST) {
			// 存在しているデータであればリプレース
			if (data.QRCODE_ID == qrcode.QRCODE_ID) {
				// Only the title, quantity and image ID are copied; dates, flags and the app ID of
				// the existing entry are kept.
				qrcode.QRCODE_TITLE = data.QRCODE_TITLE;
				qrcode.QRCODE_QUANTITY = data.QRCODE_QUANTITY;
				qrcode.IMAGE_ID = data.IMAGE_ID;
				break;
			}
		}
    }
//	並び順の変更
    public void do_image_sort(){
    	// Lists of zero or one entry are already in order, so sorting is skipped.
    	if(TOP_IMAGES_DATA.size()>1){
       		// Collections.sort is stable, so images with equal sort values keep their parse order.
       		TopImageComparator comparator = new TopImageComparator(TOP_IMAGES_DATA);
    		Collections.sort(TOP_IMAGES_DATA,comparator); 
    	}
	}

	// Comparatorの作成
	class TopImageComparator implements Comparator<TopImage> {
		ArrayList<TopImage> base;

		public TopImageComparator(ArrayList<TopImage> base) {
			this.base = base;
		}

		@Override
		public int compare(TopImage image1, TopImage image2) {
			int ret = 0;
			// SORT_ID is a string, so a null or non-numeric value makes Integer.valueOf throw;
			// nothing here catches it, so the exception leaves do_image_sort.
			int comparator_id1 = Integer.valueOf(image1.SORT_ID);
			int comparator_id2 = Integer.valueOf(image2.SORT_ID);
			// Negating id2 minus id1 yields id1 minus id2, so images sort ascending: sort values
			// 3, 1, 2 end up as 1, 2, 3.
			ret = (comparator_id2 - comparator_id1);
			return -ret;

		}
	}

    //TOPのイメージ設定用内部クラス
    public class TopImage{
    	// 遷移先名
    	private String IMAGE_TARGET;
    	// 遷移先のURL
    	private String IMAGE_TARGET_URL;
    	//画像の順番
    	private String SORT_ID;
    	//TopのイメージID
    	private int TOP_IMAGE_ID;
    	//TOP画像のコンテント
    	private String TOP_CONTENT;
    	
	    /**
	     * The setters are private but still callable from AppData because TopImage is nested in
	     * it; outside code can only read.
	     */
	    private void setImage_Target(String data){
	    	this.IMAGE_TARGET = data;
	    }
	    public String getImage_Target(){
	    	return IMAGE_TARGET;
	    }
	    private void setSort_ID(String data){
	    	this.SORT_ID = data;
	    }
	    public String getSort_ID(){
	    	return this.SORT_ID;
	    }
	    private void setTop_Image_ID(int data){
	    	this.TOP_IMAGE_ID = data;
	    }
	    public int getTop_Image_ID(){
	    	return this.TOP_IMAGE_ID;
	    }
	    private void setTop_Content(String data){
	    	this.TOP_CONTENT = data;
	    }
	    public String getTop_Content(){
	    	return this.TOP_CONTENT;
	    }
        private void setImage_Target_Url(String data){
            this.IMAGE_TARGET_URL = data;
        }
        public String getImage_Target_Url(){
            return this.IMAGE_TARGET_URL;
        }
    }
    
    /**
     * QRCODE部分の情報の格納クラス
     * @className:	QRCodeData
     * @classInfo jp.gartador.clover.data	
     */
    public class QRCodeData{
    	/**
    	 * IDs default to 0 until "id" and "apps_id" parse, so entries with a missing ID all
    	 * compare equal in replaceQRCodeData.
    	 */
    	private int QRCODE_ID;						// QRコードを識別するID
    	private int APP_ID;							// アプリを識別するID
    	private String QRCODE_TITLE;				// QRコードのタイトル
		// 特典の内容
    	private String QRCODE_QUANTITY;
    	// 使いきりフラグ
    	private boolean ONETIME_FLAG;
    	// 有効期限開始日
		private Date EXPIRATION_DATE_FROM;	
		// 有効期限終了日		
		private Date EXPIRATION_DATE_TO;	
		// 画像のID
		private int IMAGE_ID;
		// 使用可能フラグ
		private boolean ENABLED;	
		// 作成日時	
		private Date CREATED;
		// 更新日時		
		private Date MODIFIED;	
    	// 有効期限開始日(年)
		private String EXPIRATIONDATE_FROM_YEAR;
		// 有効期限開始日(月)
		private String EXPIRATIONDATE_FROM_MONTH;
		// 有効期限開始日(日)
		private String EXPIRATIONDATE_FROM_DATE;
		// 有効期限終了日(年)
		private String EXPIRATIONDATE_TO_YEAR;
		// 有効期限終了日(月)
		private String EXPIRATIONDATE_TO_MONTH;
		// 有効期限終了日(日)
		private String EXPIRATIONDATE_TO_DATE;
		
		//	コンストラクタ
    	public QRCodeData(){
    	}
    	/**
    	 * Copies every field from another entry; the four Date fields get new Date objects so
    	 * later edits to one entry's dates do not affect the other.
    	 */
    	public QRCodeData(QRCodeData data){
    		this.QRCODE_ID = data.getQRCode_Id();
    		this.APP_ID = data.getApp_Id();
    		this.QRCODE_TITLE = data.getQRCode_Title();
    		this.QRCODE_QUANTITY = data.getQRCode_Quantity();
    		this.ONETIME_FLAG = data.getOnetime_Flag();
    		// getTime is called on each Date, so the source must have all four dates set or this
    		// constructor throws NullPointerException.
    		this.EXPIRATION_DATE_FROM = new Date(data.getExpiration_Date_From().getTime());
    		this.EXPIRATION_DATE_TO = new Date(data.getExpiration_Date_To().getTime());
    		this.IMAGE_ID = data.getImage_Id();
    		this.ENABLED = data.getEnabled();
    		this.CREATED = new Date(data.getCreated().getTime());
    		this.MODIFIED = new Date(data.getModified().getTime());
    		this.EXPIRATIONDATE_FROM_YEAR = data.getExpirationdate_From_Year();
    		this.EXPIRATIONDATE_FROM_MONTH = data.getExpirationdate_From_Month();
    		this.EXPIRATIONDATE_FROM_DATE = data.getExpirationdate_From_Date();
    		this.EXPIRATIONDATE_TO_YEAR = data.getExpirationdate_To_Year();
    		this.EXPIRATIONDATE_TO_MONTH = data.getExpirationdate_To_Month();
    		this.EXPIRATIONDATE_TO_DATE = data.getExpirationdate_To_Date();
    	}
    	public void setQRCode_Id(int data) {
    		this.QRCODE_ID= data;
		}
    	public int getQRCode_Id(){
			return this.QRCODE_ID;
		}
    	public void setApp_Id(int data) {
    		this.APP_ID= data;
		}
    	public int getApp_Id(){
			return this.APP_ID;
		}
    	public void setQRCode_Title(String data) {
    		this.QRCODE_TITLE= data;
		}
    	public String getQRCode_Title(){
			return this.QRCODE_TITLE;
		}
    	public void setQRCode_Quantity(String data) {
    		this.QRCODE_QUANTITY= data;
		}
    	public String getQRCode_Quantity(){
			return this.QRCODE_QUANTITY;
		}
    	public void setOnetime_Flag(boolean data) {
    		this.ONETIME_FLAG= data;
		}
    	public boolean getOnetime_Flag(){
			return this.ONETIME_FLAG;
		}
    	public void setExpiration_Date_From(Date data) {
    		// The date setters store a copy of the argument, so a null argument throws here.
    		this.EXPIRATION_DATE_FROM= new Date(data.getTime());
		}
    	public Date getExpiration_Date_From(){
			// The getters return the stored Date itself, so a caller who mutates it changes this
			// entry.
			return this.EXPIRATION_DATE_FROM;
		}
    	public void setExpiration_Date_To(Date data) {
    		this.EXPIRATION_DATE_TO= new Date(data.getTime());
		}
    	public Date getExpiration_Date_To(){
			return this.EXPIRATION_DATE_TO;
		}
    	public void setImage_Id(int data) {
    		this.IMAGE_ID= data;
		}
    	public int getImage_Id(){
			return this.IMAGE_ID;
		}
    	public void setEnabled(boolean data) {
    		this.ENABLED= data;
		}
    	public boolean getEnabled(){
			return this.ENABLED;
		}
    	public void setCreated(Date data) {
    		this.CREATED= new Date(data.getTime());
		}
    	public Date getCreated(){
			return this.CREATED;
		}
    	public void setModified(Date data) {
    		this.MODIFIED= new Date(data.getTime());
		}
    	public Date getModified(){
			return this.MODIFIED;
		}
    	public void setExpirationdate_From_Year(String data) {
    		this.EXPIRATIONDATE_FROM_YEAR = data;
		}
    	public String getExpirationdate_From_Year(){
			return this.EXPIRATIONDATE_FROM_YEAR;
		}
    	public void setExpirationdate_From_Month(String data) {
    		this.EXPIRATIONDATE_FROM_MONTH = data;
		}
    	public String getExpirationdate_From_Month(){
			return this.EXPIRATIONDATE_FROM_MONTH;
		}
		public void setExpirationdate_From_Date(String data) {
    		this.EXPIRATIONDATE_FROM_DATE = data;
		}
    	public String getExpirationdate_From_Date(){
			return this.EXPIRATIONDATE_FROM_DATE;
		}
		public void setExpirationdate_To_Year(String data) {
    		this.EXPIRATIONDATE_TO_YEAR = data;
		}
    	public String getExpirationdate_To_Year(){
			return this.EXPIRATIONDATE_TO_YEAR;
		}
    	public void setExpirationdate_To_Month(String data) {
    		this.EXPIRATIONDATE_TO_MONTH = data;
		}
    	public String getExpirationdate_To_Month(){
			return this.EXPIRATIONDATE_TO_MONTH;
		}
		public void setExpirationdate_To_Date(String data) {
    		this.EXPIRATIONDATE_TO_DATE = data;
		}
    	public String getExpirationdate_To_Date(){
			return this.EXPIRATIONDATE_TO_DATE;
		}
    	
    }
    
}
