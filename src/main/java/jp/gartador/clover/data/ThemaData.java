package jp.gartador.clover.data;

import android.app.Activity;
import android.graphics.Color;

import jp.gartador.clover.R;

//---------------------------------------------------------------------------
// 機能：画面のテーマ（トップ画面のボタン、背景、ドロワー）
//
// set_data が受け付ける値（BASE_REQUEST の themes / buttons の name）:
//   テーマ名   : Basic（既定。不明な名前・空も Basic）, Pop, Wood, Flat, Clear
//   left_button（右上ボタン。button_id1 の name）:
//                History（既定）, Mail, Twitter, Menu, Event
//   center_button（下段中央ボタン。button_id2 の name）:
//                Web（既定）, Payment, Reserve
// ins_tag は RootActivityImpl の画面遷移フラグのビット（s2w=2, i2w=16, s2m=32, w2s=128, s2n=512,
// s2c=1024, s2me=4096, n2w=8192, i2c=16384, n2s=32768）で、ボタンの行き先に合わせて画像と文字を替える。
// 色は ARGB、画像は R.drawable の ID（0 = 使わない）、寸法は 640 幅デザインの px を画面幅に換算した値。
//---------------------------------------------------------------------------
public class ThemaData {

	/** トップ画面ボタンの背景の描き方 */
	public enum TOP_BTN_BG_PATTERN {
		USE_IMG,                // BTN_*_BG の画像
		USE_IMG_BORDER,         // 枠付き画像
		USE_COLOR,              // top_border / button_border に BTN_*_COLOR
		USE_COLOR_NO_SHADOW,    // BTN_*_COLOR に BTN_BORDER_COLOR の枠
		USE_COLOR_NO_BORDER,    // BTN_*_COLOR のみ
		CLEAR_COLOR             // 透過
	}

	/** トップ画面ボタンの並べ方 */
	public enum TOP_BTN_FRAME_PATTERN {
		IMG_WIDTH,              // BTN_BG_WIDTH / BTN_BG_HEIGHT の大きさで並べる
		COLOR_WIDTH,            // 画面幅から割り付ける
		FULL_WIDTH              // 画面幅いっぱいのタイル
	}

	private float DISP_WIDTH = 640;                         // 画面幅

	// アプリ背景
	public int     APP_COLOR;                               // 背景色
	public int     APP_BG;                                  // 背景画像
	public int     APP_PATTERN;                             // 背景パターン画像（PNG）
	public int     APP_UNDER_PATTERN;                       // 下部パターン画像（PNG）
	public boolean NAVIGATION_NO_SHADOW;                    // ヘッダーの影なし

	// トップ画像
	public boolean TOP_IMG_SHADOW;                          // トップ画像の影（top_shadow）
	public int     TOP_SHADOW;                              // 文字欄の上の影画像
	public int     PAGE_CONTROL_COLOR;                      // ページ表示の選択色（0=既定）
	public int     PAGE_NON_ACTIVE_CONTROL_COLOR;           // ページ表示の非選択色（0=既定）
	public int     PAGE_IMAGE_TEXT_COLOR;                   // トップ画像の文字色（0=黒）

	// トップ画面ボタン
	public TOP_BTN_BG_PATTERN    BTN_BG_PATTERN;
	public TOP_BTN_FRAME_PATTERN BTN_FRAME_PATTERN;
	public int     BTN_BG;                                  // ボタンエリアの背景画像
	public float   BTN_BG_FRAME;                            // ボタンエリアの高さ（画面幅に対する比）
	public float   BTN_BG_WIDTH, BTN_BG_HEIGHT;             // 上段ボタンの大きさ（640 幅デザインの px）
	public float   BTN_BOTTOM_BG_WIDTH, BTN_BOTTOM_BG_HEIGHT; // 下段ボタンの大きさ
	public float   BTN_FRAME_RADIUS;                        // 角丸（px、0=角）
	public float   BTN_FRAME_WIDTH;                         // 枠線の太さ（px）
	public int     BTN_BORDER_COLOR;                        // 枠線色
	public int     BTN_TXT_COLOR;                           // 文字色
	public float   BTN_TOP_IMG_SHIFT_X, BTN_TOP_IMG_SHIFT_Y;       // 上段の幅・アイコン位置の補正
	public float   BTN_BOTTOM_IMG_SHIFT_X, BTN_BOTTOM_IMG_SHIFT_Y; // 下段の幅・アイコン位置の補正
	public float   BTN_FRAME_BOTTOM_IMG_SHIFT_Y;            // FULL_WIDTH の下段の上余白（px）
	public int     BTN_TOP_LEFT_COLOR, BTN_TOP_RIGHT_COLOR, BTN_BOTTOM_LEFT_COLOR, BTN_BOTTOM_CENTER_COLOR, BTN_BOTTOM_RIGHT_COLOR;
	public int     BTN_TOP_LEFT_BG, BTN_TOP_RIGHT_BG, BTN_BOTTOM_LEFT_BG, BTN_BOTTOM_CENTER_BG, BTN_BOTTOM_RIGHT_BG;
	public int     BTN_TOP_LEFT_IMG, BTN_TOP_RIGHT_IMG, BTN_BOTTOM_LEFT_IMG, BTN_BOTTOM_CENTER_IMG, BTN_BOTTOM_RIGHT_IMG;
	public String  BTN_TOP_LEFT_TXT, BTN_TOP_RIGHT_TXT, BTN_BOTTOM_LEFT_TXT, BTN_BOTTOM_CENTER_TXT, BTN_BOTTOM_RIGHT_TXT;

	// ドロワー
	public int     DRAWER_COLOR;                            // 背景色
	public int     DRAWER_SEPARATOR_COLOR;                  // 罫線色（0=なし）
	public int     DRAWER_TEXT_COLOR;                       // 文字色
	public int     DRAWER_SELECTED_COLOR;                   // 選択・押下時の背景色
	public int     BTN_NAVIGATION_MENU_HOME, BTN_NAVIGATION_MENU_HOME_SELECTED;
	public int     BTN_NAVIGATION_MENU_MEMBERS, BTN_NAVIGATION_MENU_MEMBERS_SELECTED;
	public int     BTN_NAVIGATION_MENU_STAMP, BTN_NAVIGATION_MENU_STAMP_SELECTED;
	public int     BTN_NAVIGATION_MENU_HISTORY, BTN_NAVIGATION_MENU_HISTORY_SELECTED;
	public int     BTN_NAVIGATION_MENU_NEWS, BTN_NAVIGATION_MENU_NEWS_SELECTED;
	public int     BTN_NAVIGATION_MENU_MENU, BTN_NAVIGATION_MENU_MENU_SELECTED;
	public int     BTN_NAVIGATION_MENU_INTRODUCE, BTN_NAVIGATION_MENU_INTRODUCE_SELECTED;
	public int     BTN_NAVIGATION_MENU_ACCESS, BTN_NAVIGATION_MENU_ACCESS_SELECTED;
	public int     BTN_NAVIGATION_MENU_WEB, BTN_NAVIGATION_MENU_WEB_SELECTED;
	public int     BTN_NAVIGATION_MENU_COUPON, BTN_NAVIGATION_MENU_COUPON_SELECTED;
	public int     BTN_NAVIGATION_MENU_SETTING, BTN_NAVIGATION_MENU_SETTING_SELECTED;
	public String  BTN_NAVIGATION_MENU_HOME_TXT, BTN_NAVIGATION_MENU_MEMBERS_TXT, BTN_NAVIGATION_MENU_STAMP_TXT,
	               BTN_NAVIGATION_MENU_HISTORY_TXT, BTN_NAVIGATION_MENU_NEWS_TXT, BTN_NAVIGATION_MENU_MENU_TXT,
	               BTN_NAVIGATION_MENU_INTRODUCE_TXT, BTN_NAVIGATION_MENU_ACCESS_TXT, BTN_NAVIGATION_MENU_WEB_TXT,
	               BTN_NAVIGATION_MENU_COUPON_TXT, BTN_NAVIGATION_MENU_SETTING_TXT;

	/** ボタンの行き先ごとのアイコンと文字 */
	private static final Object[][] BTN_KIND = {
			{ "Stamp",     R.drawable.stamp_normal,          "スタンプ" },
			{ "History",   R.drawable.calendar_icon_star,    "来店履歴" },
			{ "News",      R.drawable.news_list_no_img,      "お知らせ" },
			{ "Web",       R.drawable.info_icon_web,         "ホームページ" },
			{ "Introduce", R.drawable.introduce_sns_share,   "お友達に紹介" },
			{ "Mail",      R.drawable.info_icon_mail,        "メール" },
			{ "Twitter",   R.drawable.info_icon_twitter,     "Twitter" },
			{ "Menu",      R.drawable.coupon_icon_product,   "メニュー" },
			{ "Event",     R.drawable.calendar_icon_circle,  "イベント" },
			{ "Coupon",    R.drawable.coupon_icon_normal,    "クーポン" },
			{ "Payment",   R.drawable.card_illust,           "お支払い" },
			{ "Reserve",   R.drawable.info_btn_call,         "ご予約" },
			{ "Tel",       R.drawable.info_btn_call,         "お問い合わせ" },
	};

	public ThemaData() {
		set_data(null, "", "", "", 0);
	}

	/** 画面サイズを設定する（幅を寸法の換算に使う。高さは使わない） */
	public void setDisp(float width, float height) {
		DISP_WIDTH = width;
	}

	/** 行き先名のアイコンと文字（不明な名前は既定の行き先） */
	private static Object[] kind(String name, String default_name) {
		for (Object[] row : BTN_KIND) {
			if (row[0].equals(name)) {
				return row;
			}
		}
		return kind(default_name, null);
	}

	/** 640 幅デザインの px を画面の px にする */
	private float px(float design_px) {
		return design_px * DISP_WIDTH / 640f;
	}

	/**
	 * テーマを設定する（APPS_REQUEST の後に呼ばれる）
	 * @param activity      呼び出し元（参照しない）
	 * @param thema_name    テーマ名
	 * @param left_button   右上ボタンの名前
	 * @param center_button 下段中央ボタンの名前
	 * @param ins_tag       画面遷移フラグのビット
	 */
	public void set_data(Activity activity, String thema_name, String left_button, String center_button, long ins_tag) {

		// 既定（Basic）：角丸の色ボタン
		APP_COLOR = Color.rgb(0xF6, 0xF1, 0xE7);
		APP_BG = 0;
		APP_PATTERN = 0;
		APP_UNDER_PATTERN = 0;
		NAVIGATION_NO_SHADOW = false;
		TOP_IMG_SHADOW = false;
		TOP_SHADOW = 0;
		PAGE_CONTROL_COLOR = Color.rgb(0xE8, 0x6A, 0x2B);
		PAGE_NON_ACTIVE_CONTROL_COLOR = Color.LTGRAY;
		PAGE_IMAGE_TEXT_COLOR = Color.DKGRAY;
		BTN_BG_PATTERN = TOP_BTN_BG_PATTERN.USE_COLOR_NO_SHADOW;
		BTN_FRAME_PATTERN = TOP_BTN_FRAME_PATTERN.COLOR_WIDTH;
		BTN_BG = 0;
		BTN_BG_FRAME = 0.62f;
		BTN_BG_WIDTH = 300;
		BTN_BG_HEIGHT = 236;
		BTN_BOTTOM_BG_WIDTH = 196;
		BTN_BOTTOM_BG_HEIGHT = 166;
		BTN_FRAME_RADIUS = px(12);
		BTN_FRAME_WIDTH = px(3);
		BTN_BORDER_COLOR = Color.WHITE;
		BTN_TXT_COLOR = Color.WHITE;
		BTN_TOP_IMG_SHIFT_X = 0;
		BTN_TOP_IMG_SHIFT_Y = 0;
		BTN_BOTTOM_IMG_SHIFT_X = 0;
		BTN_BOTTOM_IMG_SHIFT_Y = 0;
		BTN_FRAME_BOTTOM_IMG_SHIFT_Y = 0;
		BTN_TOP_LEFT_COLOR = Color.rgb(0xE8, 0x6A, 0x2B);
		BTN_TOP_RIGHT_COLOR = Color.rgb(0x3A, 0x9E, 0x5C);
		BTN_BOTTOM_LEFT_COLOR = Color.rgb(0x2F, 0x7B, 0xC4);
		BTN_BOTTOM_CENTER_COLOR = Color.rgb(0xD9, 0x4F, 0x8A);
		BTN_BOTTOM_RIGHT_COLOR = Color.rgb(0x8A, 0x5C, 0xC0);
		BTN_TOP_LEFT_BG = BTN_TOP_RIGHT_BG = BTN_BOTTOM_LEFT_BG = BTN_BOTTOM_CENTER_BG = BTN_BOTTOM_RIGHT_BG = 0;
		DRAWER_COLOR = Color.rgb(0x33, 0x33, 0x33);
		DRAWER_SEPARATOR_COLOR = Color.rgb(0x55, 0x55, 0x55);
		DRAWER_TEXT_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);
		DRAWER_SELECTED_COLOR = Color.rgb(0xE8, 0x6A, 0x2B);

		if ("Pop".equals(thema_name)) {
			// 影付きの色ボタン（全ボタン同色）
			BTN_BG_PATTERN = TOP_BTN_BG_PATTERN.USE_COLOR;
			BTN_FRAME_RADIUS = 0;
			BTN_TOP_LEFT_COLOR = BTN_TOP_RIGHT_COLOR = BTN_BOTTOM_LEFT_COLOR = BTN_BOTTOM_CENTER_COLOR = BTN_BOTTOM_RIGHT_COLOR = Color.rgb(0xF2, 0x9B, 0x1D);
		} else if ("Wood".equals(thema_name)) {
			// 木目の背景に画像ボタン
			APP_COLOR = 0;
			APP_BG = R.drawable.base_wood_bg;
			TOP_IMG_SHADOW = true;
			BTN_BG_PATTERN = TOP_BTN_BG_PATTERN.USE_IMG;
			BTN_FRAME_PATTERN = TOP_BTN_FRAME_PATTERN.IMG_WIDTH;
			BTN_TOP_LEFT_BG = BTN_TOP_RIGHT_BG = BTN_BOTTOM_LEFT_BG = BTN_BOTTOM_CENTER_BG = BTN_BOTTOM_RIGHT_BG = R.drawable.frame_border;
			BTN_TXT_COLOR = Color.rgb(0x5A, 0x3A, 0x1E);
			DRAWER_COLOR = Color.rgb(0x4A, 0x33, 0x22);
			DRAWER_SELECTED_COLOR = Color.rgb(0x8B, 0x5E, 0x3C);
		} else if ("Flat".equals(thema_name)) {
			// 画面幅いっぱいのタイル
			BTN_BG_PATTERN = TOP_BTN_BG_PATTERN.USE_COLOR_NO_BORDER;
			BTN_FRAME_PATTERN = TOP_BTN_FRAME_PATTERN.FULL_WIDTH;
			BTN_BG = R.drawable.info_table_bg;
			BTN_BG_FRAME = 0.6f;
			BTN_TXT_COLOR = Color.DKGRAY;
			TOP_SHADOW = R.drawable.top_shadow;
			NAVIGATION_NO_SHADOW = true;
			DRAWER_SEPARATOR_COLOR = 0;
		} else if ("Clear".equals(thema_name)) {
			// パターン背景に透過ボタン
			APP_COLOR = 0;
			APP_PATTERN = R.drawable.timeline_detail_bg;
			APP_UNDER_PATTERN = R.drawable.news_footer_bg;
			BTN_BG_PATTERN = TOP_BTN_BG_PATTERN.CLEAR_COLOR;
			BTN_TXT_COLOR = Color.DKGRAY;
			PAGE_IMAGE_TEXT_COLOR = 0;
		}

		// ボタンの行き先（画面遷移フラグ・ボタン名）に合わせたアイコンと文字
		Object[] top_left = kind((ins_tag & 2) != 0 ? "Web" : (ins_tag & 32) != 0 ? "Mail" : (ins_tag & 512) != 0 ? "News"
				: (ins_tag & 1024) != 0 ? "Coupon" : (ins_tag & 4096) != 0 ? "Menu" : "Stamp", null);
		Object[] top_right = kind(left_button, "History");
		Object[] bottom_left = kind((ins_tag & 8192) != 0 ? "Web" : (ins_tag & 32768) != 0 ? "Stamp" : "News", null);
		Object[] bottom_center = (ins_tag & 128) != 0 ? kind("Stamp", null) : kind(center_button, "Web");
		Object[] bottom_right = kind((ins_tag & 16) != 0 ? "Web" : (ins_tag & 16384) != 0 ? "Tel" : "Introduce", null);

		BTN_TOP_LEFT_IMG = (Integer) top_left[1];
		BTN_TOP_LEFT_TXT = (String) top_left[2];
		BTN_TOP_RIGHT_IMG = (Integer) top_right[1];
		BTN_TOP_RIGHT_TXT = (String) top_right[2];
		BTN_BOTTOM_LEFT_IMG = (Integer) bottom_left[1];
		BTN_BOTTOM_LEFT_TXT = (String) bottom_left[2];
		BTN_BOTTOM_CENTER_IMG = (Integer) bottom_center[1];
		BTN_BOTTOM_CENTER_TXT = (String) bottom_center[2];
		BTN_BOTTOM_RIGHT_IMG = (Integer) bottom_right[1];
		BTN_BOTTOM_RIGHT_TXT = (String) bottom_right[2];

		// ドロワー：スタンプ・履歴・お知らせ・紹介・Web の行はトップのボタンと同じ行き先
		BTN_NAVIGATION_MENU_HOME = BTN_NAVIGATION_MENU_HOME_SELECTED = R.drawable.icon;
		BTN_NAVIGATION_MENU_HOME_TXT = "ホーム";
		BTN_NAVIGATION_MENU_MEMBERS = BTN_NAVIGATION_MENU_MEMBERS_SELECTED = R.drawable.member_card_regular_new;
		BTN_NAVIGATION_MENU_MEMBERS_TXT = "会員証";
		BTN_NAVIGATION_MENU_STAMP = BTN_NAVIGATION_MENU_STAMP_SELECTED = BTN_TOP_LEFT_IMG;
		BTN_NAVIGATION_MENU_STAMP_TXT = BTN_TOP_LEFT_TXT;
		BTN_NAVIGATION_MENU_HISTORY = BTN_NAVIGATION_MENU_HISTORY_SELECTED = BTN_TOP_RIGHT_IMG;
		BTN_NAVIGATION_MENU_HISTORY_TXT = BTN_TOP_RIGHT_TXT;
		BTN_NAVIGATION_MENU_NEWS = BTN_NAVIGATION_MENU_NEWS_SELECTED = BTN_BOTTOM_LEFT_IMG;
		BTN_NAVIGATION_MENU_NEWS_TXT = BTN_BOTTOM_LEFT_TXT;
		BTN_NAVIGATION_MENU_MENU = BTN_NAVIGATION_MENU_MENU_SELECTED = R.drawable.coupon_icon_product;
		BTN_NAVIGATION_MENU_MENU_TXT = "メニュー";
		BTN_NAVIGATION_MENU_INTRODUCE = BTN_NAVIGATION_MENU_INTRODUCE_SELECTED = BTN_BOTTOM_RIGHT_IMG;
		BTN_NAVIGATION_MENU_INTRODUCE_TXT = BTN_BOTTOM_RIGHT_TXT;
		BTN_NAVIGATION_MENU_ACCESS = BTN_NAVIGATION_MENU_ACCESS_SELECTED = R.drawable.info_btn_map;
		BTN_NAVIGATION_MENU_ACCESS_TXT = "店舗情報";
		BTN_NAVIGATION_MENU_WEB = BTN_NAVIGATION_MENU_WEB_SELECTED = BTN_BOTTOM_CENTER_IMG;
		BTN_NAVIGATION_MENU_WEB_TXT = BTN_BOTTOM_CENTER_TXT;
		BTN_NAVIGATION_MENU_COUPON = BTN_NAVIGATION_MENU_COUPON_SELECTED = R.drawable.coupon_icon_normal;
		BTN_NAVIGATION_MENU_COUPON_TXT = "クーポン";
		BTN_NAVIGATION_MENU_SETTING = BTN_NAVIGATION_MENU_SETTING_SELECTED = R.drawable.setting_icon_guide;
		BTN_NAVIGATION_MENU_SETTING_TXT = "設定";
	}
}
