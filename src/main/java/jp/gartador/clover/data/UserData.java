package jp.gartador.clover.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.gartador.clover.R;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.xml.XMLParser;

//---------------------------------------------------------------------------
// 機能：ユーザー情報（USER_REGIST / USER_REQUEST の応答）
//
// タグ名は USER_UPDATE_REQUEST で送るパラメータ名と同じ。アプリが送った値をそのまま返すこと。
// 読むのは root 直下、または root 直下の <resource> 1件の中の要素（親が "root" の要素）。
//
// USER_REGIST の応答（新しいユーザーIDだけを読む）:
//   <?xml version="1.0" encoding="UTF-8"?>
//   <root><resource><id>12</id></resource></root>
//
// USER_REQUEST の応答（ユーザー1件）:
//   <?xml version="1.0" encoding="UTF-8"?>
//   <root><resource>
//     <id>12</id>                                      ユーザーID（数値）
//     <TRANSFER_CODE>aB3xY9</TRANSFER_CODE>            引き継ぎコード（英数字6文字）
//     <USER_NAME>山田</USER_NAME>
//     <USER_BIRTHDAY>1990/4/1</USER_BIRTHDAY>          yyyy/M/d
//     <gender>男性</gender>
//     <age>30代</age>
//     <property_param1>…</property_param1>
//     <property_param2>…</property_param2>
//     <membership_number>…</membership_number>         会員カード番号（card_number も同じ項目）
//     <USER_IMAGE_ID>34</USER_IMAGE_ID>                プロフィール画像ID（数値）
//     <push_message_on_flag>1</push_message_on_flag>   1=プッシュ通知を受ける
//     <stamp_rank>bronze</stamp_rank>                  空=レギュラー、bronze / silver / gold / platinum
//     <APP_VERSION>1.0_15</APP_VERSION>                アプリのバージョン名 + "_" + 誕生日クーポンID（-1=なし）
//     <NEWS_FIRST>1</NEWS_FIRST>                       1=NEWS_FIRST_REQUEST に ok を返した後
//     <UNREAD_NEWS_LIST>3,5</UNREAD_NEWS_LIST>         未読お知らせIDのカンマ区切り（空または空白=なし）
//     <UNREAD_NEWS_ADDNUM>5</UNREAD_NEWS_ADDNUM>       未読判定を済ませた最大のお知らせID
//     <UNREAD_TIMELINE_LIST>7</UNREAD_TIMELINE_LIST>   未読タイムラインIDのカンマ区切り
//     <UNREAD_TIMELINE_ADDNUM>7</UNREAD_TIMELINE_ADDNUM>  未読判定を済ませた最大のタイムラインID
//     <UNREAD_COUPON_LIST>21</UNREAD_COUPON_LIST>      未読クーポン（ユーザークーポンの id）のカンマ区切り
//     <UNREAD_COUPON_ADDNUM>21</UNREAD_COUPON_ADDNUM>  未読判定を済ませた最大のユーザークーポンID
//     <UNREAD_STAMP_ADDNUM>4</UNREAD_STAMP_ADDNUM>     確認済みのスタンプ数
//   </resource></root>
// 数値の項目は数字のみ。空の要素は値を上書きしない。USER_NUMBER, push_device_id,
// push_device_id_fcm, push_message_badge, device_type, created などは返しても読まない。
//---------------------------------------------------------------------------
public class UserData extends XMLParser {

	private String TAG = "UserData";

	private Context context;

	private String  USER_ID = "";                   // ユーザーID
	private String  TRANSFER_CODE = "";             // 引き継ぎコード
	private String  USER_NAME = "";                 // ユーザー名
	private String  USER_BIRTH = "";                // 生年月日（yyyy/M/d）
	private String  USER_GENDER = "";               // 性別
	private String  USER_AGE = "";                  // 年代
	private String  USER_ATTR1 = "";                // カスタム属性１
	private String  USER_ATTR2 = "";                // カスタム属性２
	private String  USER_CARD_NUMBER = "";          // 会員カード番号
	private int     USER_IMAGE_ID = 0;              // プロフィール画像ID
	private boolean USER_NOTICE = false;            // プッシュ通知可否
	private String  USER_STAMP_RANK = "";           // スタンプランク
	private String  USER_DEVICE_ID = "";            // GCM登録ID
	private String  USER_DEVICE_FCM = "";           // FCMトークン
	private int     APP_SUFFIX = -1;                // 誕生日クーポンID（APP_VERSION の "_" 以降）
	private boolean NEWS_FIRST = false;             // 初回お知らせ登録済み

	public ArrayList<String> UNREAD_NEWS_LIST = new ArrayList<String>();         // 未読お知らせID
	public int               UNREAD_NEWS_ADDNUM = 0;                             // 未読判定済みの最大お知らせID
	private ArrayList<String> UNREAD_TIMELINE_LIST = new ArrayList<String>();    // 未読タイムラインID
	private int               UNREAD_TIMELINE_ADDNUM = 0;                        // 未読判定済みの最大タイムラインID
	private ArrayList<String> UNREAD_COUPON_LIST = new ArrayList<String>();      // 未読クーポンID
	private int               UNREAD_COUPON_ADDNUM = 0;                          // 未読判定済みの最大クーポンID
	private int               UNREAD_STAMP_ADDNUM = 0;                           // 確認済みスタンプ数

	/**
	 * 端末に保存済みのユーザーID（プリファレンス USERS_ID）を読み込む
	 */
	public UserData(Context context) {
		this.context = context;
		USER_ID = preferences().getString("USERS_ID", "");
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences(context.getString(R.string.pref_key) + "_"
				+ context.getString(R.string.pallet_app_id), Context.MODE_PRIVATE);
	}

	/**
	 * 未読情報の初期化（USER_REQUEST の解析前に呼ばれる）
	 */
	public void init_unread_params() {
		UNREAD_NEWS_LIST = new ArrayList<String>();
		UNREAD_NEWS_ADDNUM = 0;
		UNREAD_TIMELINE_LIST = new ArrayList<String>();
		UNREAD_TIMELINE_ADDNUM = 0;
		UNREAD_COUPON_LIST = new ArrayList<String>();
		UNREAD_COUPON_ADDNUM = 0;
		UNREAD_STAMP_ADDNUM = 0;
	}

	/*********************************************************************************
	 * XML関連の処理
	 *********************************************************************************/
	@Override
	protected void set_param(String parent, String name, String value) {
		if (!parent.equals("root")) {
			return;
		}
		if (name.equals("id")) {
			// 未登録の端末に払い出されたIDは端末に保存する
			if (USER_ID.equals("")) {
				preferences().edit().putString("USERS_ID", value).commit();
			}
			USER_ID = value;
		} else if (name.equals("TRANSFER_CODE")) {
			TRANSFER_CODE = value;
		} else if (name.equals("USER_NAME")) {
			USER_NAME = value;
		} else if (name.equals("USER_BIRTHDAY")) {
			USER_BIRTH = value;
		} else if (name.equals("gender")) {
			USER_GENDER = value;
		} else if (name.equals("age")) {
			USER_AGE = value;
		} else if (name.equals("property_param1")) {
			USER_ATTR1 = value;
		} else if (name.equals("property_param2")) {
			USER_ATTR2 = value;
		} else if (name.equals("membership_number") || name.equals("card_number")) {
			USER_CARD_NUMBER = value;
		} else if (name.equals("USER_IMAGE_ID")) {
			USER_IMAGE_ID = Integer.valueOf(value);
		} else if (name.equals("push_message_on_flag")) {
			USER_NOTICE = value.equals("1");
		} else if (name.equals("stamp_rank")) {
			USER_STAMP_RANK = value;
		} else if (name.equals("APP_VERSION")) {
			int idx = value.lastIndexOf("_");
			APP_SUFFIX = (idx < 0) ? -1 : Integer.valueOf(value.substring(idx + 1));
		} else if (name.equals("NEWS_FIRST")) {
			NEWS_FIRST = value.equals("1");
		} else if (name.equals("UNREAD_NEWS_LIST")) {
			UNREAD_NEWS_LIST = split_ids(value);
		} else if (name.equals("UNREAD_NEWS_ADDNUM")) {
			UNREAD_NEWS_ADDNUM = Integer.valueOf(value);
		} else if (name.equals("UNREAD_TIMELINE_LIST")) {
			UNREAD_TIMELINE_LIST = split_ids(value);
		} else if (name.equals("UNREAD_TIMELINE_ADDNUM")) {
			UNREAD_TIMELINE_ADDNUM = Integer.valueOf(value);
		} else if (name.equals("UNREAD_COUPON_LIST")) {
			UNREAD_COUPON_LIST = split_ids(value);
		} else if (name.equals("UNREAD_COUPON_ADDNUM")) {
			UNREAD_COUPON_ADDNUM = Integer.valueOf(value);
		} else if (name.equals("UNREAD_STAMP_ADDNUM")) {
			UNREAD_STAMP_ADDNUM = Integer.valueOf(value);
		}
	}

	/** カンマ区切りのIDをリストにする（空白のみは空リスト） */
	private static ArrayList<String> split_ids(String value) {
		ArrayList<String> ids = new ArrayList<String>();
		for (String id : value.split(",")) {
			if (id.trim().length() > 0) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	/*********************************************************************************
	 * 未読管理
	 * *_ADDNUM は未読判定を済ませた最大のID。それより大きいIDが届くと未読に加え、*_ADDNUM を上げる。
	 *********************************************************************************/
	/** 新しいお知らせを未読に加える（公開中で属性の合うお知らせに絞った直後に呼ばれる） */
	public void set_unread_news(ShopNewsDataList news_list) {
		int watermark = UNREAD_NEWS_ADDNUM;
		for (ShopNewsDataList.ShopNewsData news : news_list.getNewsListData()) {
			if (news.getNews_ID() > watermark) {
				UNREAD_NEWS_LIST.add(String.valueOf(news.getNews_ID()));
			}
			UNREAD_NEWS_ADDNUM = Math.max(UNREAD_NEWS_ADDNUM, news.getNews_ID());
		}
	}

	/** 新しいタイムラインを未読に加える */
	public void set_unread_timeline(TimeLineDataList timeline_list) {
		int watermark = UNREAD_TIMELINE_ADDNUM;
		for (TimeLineDataList.TimeLineData timeline : timeline_list.getTimeline_Data()) {
			if (timeline.getTimeLine_ID() > watermark) {
				UNREAD_TIMELINE_LIST.add(String.valueOf(timeline.getTimeLine_ID()));
			}
			UNREAD_TIMELINE_ADDNUM = Math.max(UNREAD_TIMELINE_ADDNUM, timeline.getTimeLine_ID());
		}
	}

	/** 新しいクーポンを未読に加える */
	public void set_unread_coupon(CouponDataList coupon_list) {
		int watermark = UNREAD_COUPON_ADDNUM;
		for (CouponDataList.CouponData coupon : coupon_list.getCoupon_Data_List()) {
			if (coupon.getCoupon_Id() > watermark) {
				UNREAD_COUPON_LIST.add(String.valueOf(coupon.getCoupon_Id()));
			}
			UNREAD_COUPON_ADDNUM = Math.max(UNREAD_COUPON_ADDNUM, coupon.getCoupon_Id());
		}
	}

	/** お知らせが未読か（全既読の操作で NewsFragment がリストを null にした後は false） */
	public boolean check_unread_news(int news_id) {
		return UNREAD_NEWS_LIST != null && UNREAD_NEWS_LIST.contains(String.valueOf(news_id));
	}

	/** クーポンが未読か */
	public boolean check_unread_coupon(int coupon_id) {
		return UNREAD_COUPON_LIST.contains(String.valueOf(coupon_id));
	}

	/**
	 * お知らせを既読にし、USER_UPDATE_REQUEST のパラメータを返す
	 * @return "UNREAD_NEWS_LIST=…&UNREAD_NEWS_ADDNUM=…"
	 */
	public String update_unread_news(int news_id) {
		UNREAD_NEWS_LIST.remove(String.valueOf(news_id));
		return "UNREAD_NEWS_LIST=" + TextUtils.join(",", UNREAD_NEWS_LIST) + "&UNREAD_NEWS_ADDNUM=" + UNREAD_NEWS_ADDNUM;
	}

	/**
	 * クーポンを既読にし、USER_UPDATE_REQUEST のパラメータを返す
	 * @return "UNREAD_COUPON_LIST=…&UNREAD_COUPON_ADDNUM=…"
	 */
	public String update_unread_coupon(int coupon_id) {
		UNREAD_COUPON_LIST.remove(String.valueOf(coupon_id));
		return "UNREAD_COUPON_LIST=" + TextUtils.join(",", UNREAD_COUPON_LIST) + "&UNREAD_COUPON_ADDNUM=" + UNREAD_COUPON_ADDNUM;
	}

	public ArrayList<String> getUnread_News_List() {
		return UNREAD_NEWS_LIST;
	}

	public int getUnread_News_Addnum() {
		return UNREAD_NEWS_ADDNUM;
	}

	public ArrayList<String> getUnread_Timeline_List() {
		return UNREAD_TIMELINE_LIST;
	}

	public int getUnread_Timeline_Addnum() {
		return UNREAD_TIMELINE_ADDNUM;
	}

	public ArrayList<String> getUnread_Coupon_List() {
		return UNREAD_COUPON_LIST;
	}

	public int getUnread_Stamp_Addnum() {
		return UNREAD_STAMP_ADDNUM;
	}

	/*********************************************************************************
	 * 引き継ぎコード・バージョン
	 *********************************************************************************/
	/** 新しい引き継ぎコード（英数字6文字）を作る */
	public void generate_code() {
		TRANSFER_CODE = CommonMethod.generate_code(6);
	}

	public String getTransfer_Code() {
		return TRANSFER_CODE;
	}

	/** 送信用のバージョン：アプリのバージョン名 + "_" + 誕生日クーポンID */
	public String getApp_Version() {
		return CommonMethod.getVersionName(context) + "_" + APP_SUFFIX;
	}

	/** 前回記録した誕生日クーポンID（なければ -1） */
	public int get_App_Suffix() {
		return APP_SUFFIX;
	}

	/** 誕生日クーポンIDを記録し、そのまま返す */
	public int set_App_Version(int suffix) {
		APP_SUFFIX = suffix;
		return APP_SUFFIX;
	}

	public boolean getNews_First() {
		return NEWS_FIRST;
	}

	/*********************************************************************************
	 * ユーザー情報
	 *********************************************************************************/
	public String getUser_ID() {
		return USER_ID;
	}

	public void setUser_ID(String value) {
		USER_ID = value;
	}

	public String getUser_Name() {
		return USER_NAME;
	}

	public void setUser_Name(String value) {
		USER_NAME = value;
	}

	public String getUser_Birth() {
		return USER_BIRTH;
	}

	public void setUser_Birth(String value) {
		USER_BIRTH = value;
	}

	public String getUser_Gender() {
		return USER_GENDER;
	}

	public void setUser_Gender(String value) {
		USER_GENDER = value;
	}

	public String getUser_Age() {
		return USER_AGE;
	}

	public void setUser_Age(String value) {
		USER_AGE = value;
	}

	public String getUser_Attr1() {
		return USER_ATTR1;
	}

	public void setUser_Attr1(String value) {
		USER_ATTR1 = value;
	}

	public String getUser_Attr2() {
		return USER_ATTR2;
	}

	public void setUser_Attr2(String value) {
		USER_ATTR2 = value;
	}

	public String getUser_Card_Number() {
		return USER_CARD_NUMBER;
	}

	public void setUser_Card_Number(String value) {
		USER_CARD_NUMBER = value;
	}

	public int getUser_Image_ID() {
		return USER_IMAGE_ID;
	}

	public void setUser_Image_ID(int value) {
		USER_IMAGE_ID = value;
	}

	public boolean getUser_Notice() {
		return USER_NOTICE;
	}

	public void setUser_Notice(boolean value) {
		USER_NOTICE = value;
	}

	public String getUser_StampRank() {
		return USER_STAMP_RANK;
	}

	public void setUser_StampRank(String value) {
		USER_STAMP_RANK = value;
	}

	public String getUser_Device_ID() {
		return USER_DEVICE_ID;
	}

	public void setUser_Device(String value) {
		USER_DEVICE_ID = value;
	}

	public String getUser_Device_FCM() {
		return USER_DEVICE_FCM;
	}

	public void setUser_Device_FCM(String value) {
		USER_DEVICE_FCM = value;
	}
}
