/*
 * Holds one shop's profile plus a list of shop records built while parsing repeated "shops"
 * elements. Each "shops" opening appends a blank ShopInfoData, and each key/value set_param
 * receives under "shops" is written into the record appended last. After parsing, set_main_shop
 * copies the final record into this object's own fields and removes it from the list, and
 * sort_param reverses what remains. init_param empties only the list; the scalar fields keep their
 * previous values.
 */
package jp.gartador.clover.data;

import java.util.ArrayList;
import java.util.ListIterator;

import jp.gartador.clover.xml.XMLParser;

public class ShopInfoData extends XMLParser{
	private String    TAG = "ShopInfoData";
	
	private boolean isBase = false;
	private int     SHOP_ID = 0;                    // 店舗ID
	private String  SHOP_NAME = "";                 // 店舗名
	private String  SHOP_EXPLAIN = "";              // 店舗説明文
	private String  SHOP_POSTAL = "";               // 店舗郵便番号
	private String  SHOP_ADDRESS = "";              // 店舗住所
	private String  SHOP_TELEPHONE = "";            // 店舗電話番号
	private String  SHOP_OFFICEHOURS = "";          // 営業時間
	private String  SHOP_HOLIDAY = "";              // 店舗休み
	private String  SHOP_URL = "";                  // 店舗URL
	private String  SHOP_MAIL = "";                 // 店舗メール
	private String  SHOP_LINE_URL = "";             // 店舗LINE ID
	private String  SHOP_TWITTER_URL = "";          // 店舗TW ID
	private String  SHOP_FB_URL = "";               // 店舗FB ID
	private String  SHOP_BLOG_URL = "";             // 店舗ブログ ID
	private String  SHOP_IMAGE_ID = "";             // 店舗画像ID
	private String  SHOP_IMAGE_TARGET = "";         // トップ画像リンク先
	private float   SHOP_LATITUDE = (float) 0.0;    // 緯度
	private float   SHOP_LONGITUDE = (float) 0.0;   // 経度
	
	/**
	 * Parsed shop records in parse order; each entry is filled field by field from this instance's
	 * set_param, so the entries' own branch lists stay empty.
	 */
	private ArrayList<ShopInfoData> SHOP_BRANCH_INFO = new ArrayList<ShopInfoData>();

	public void init_param(){
		// 支店ステータスのクリア
		if ((SHOP_BRANCH_INFO != null) && (SHOP_BRANCH_INFO.size() != 0)){
			// Clearing before replacing also empties the old list object, so a caller still
			// holding it from getShop_Branch sees it empty.
			SHOP_BRANCH_INFO.clear();
		}
		SHOP_BRANCH_INFO = new ArrayList<ShopInfoData>();
	}

	/*********************************************************************************
	 * XML関連の処理
	 *********************************************************************************/
	protected void start_param_set(String element){
		// Each "shops" opening starts a new record; set_param depends on this having run before
		// the element's values arrive.
		if(element.equals("shops")){
			// 支店情報の追加
			SHOP_BRANCH_INFO.add(new ShopInfoData());
		}
	}
	
	protected void set_param(String uri, String key, String value){
		ShopInfoData info = null;
		
		if(uri.equals("shops")){
			// A value that arrives before any "shops" opening has no record to go into and is
			// dropped.
			if(SHOP_BRANCH_INFO.size() <= 0){
				return;
			}
			// Always the most recently added record, so values from consecutive "shops" elements
			// stay apart as long as each opening precedes its values.
			info = SHOP_BRANCH_INFO.get(SHOP_BRANCH_INFO.size()-1);
			// パースした値の格納
			if(key.equals("id")){
				// A non-numeric id throws NumberFormatException from here; this method has no
				// catch.
				info.SHOP_ID = Integer.valueOf(value);
			}else if(key.equals("shop_name")){
				info.SHOP_NAME = value;
			}else if(key.equals("shop_url")){
				info.SHOP_URL = value;
			}else if(key.equals("shop_zip")){
				info.SHOP_POSTAL = value;
			}else if(key.equals("shop_email")){
				info.SHOP_MAIL = value;
			}else if(key.equals("shop_address")){
				info.SHOP_ADDRESS = value;
			}else if(key.equals("shop_tel")){
				info.SHOP_TELEPHONE = value;
			}else if(key.equals("shop_open_hours")){
				info.SHOP_OFFICEHOURS = value;
			}else if(key.equals("shop_holiday")){
				info.SHOP_HOLIDAY = value;
			}else if(key.equals("shop_blog_url")){
				info.SHOP_BLOG_URL = value;
			}else if(key.equals("shop_line_id")){
				info.SHOP_LINE_URL = value;
			}else if(key.equals("shop_twitter_url")){
				info.SHOP_TWITTER_URL = value;
			}else if(key.equals("shop_facebook_url")){
				info.SHOP_FB_URL = value;
			}else if(key.equals("shop_explain")){
				info.SHOP_EXPLAIN = value;
			}else if(key.equals("latitude")){
				// Coordinates are parsed as float; a key that matches none of these branches is
				// ignored.
				info.SHOP_LATITUDE = Float.valueOf(value);
			}else if(key.equals("longitude")){
				info.SHOP_LONGITUDE = Float.valueOf(value);
			}else if(key.equals("image_id")){
				info.SHOP_IMAGE_ID = value;
			}else if(key.equals("top_image_link")){
				info.SHOP_IMAGE_TARGET = value;
			}
		}
	}

	protected void end_param_set(String element){
	}
	
	/*********************************************************************************
	 * メイン以外の支店を紐付けさせる
	 *********************************************************************************/
	public void set_main_shop(){
		// 店舗メインを探す
		ShopInfoData info = null;
		// Requires at least one parsed record, since an empty list makes get(-1) throw
		// IndexOutOfBoundsException. With [A, B, C], C becomes this shop and the list shrinks to
		// [A, B].
		info = SHOP_BRANCH_INFO.get(SHOP_BRANCH_INFO.size()-1);
		
		SHOP_ID = info.SHOP_ID;
		SHOP_NAME = info.SHOP_NAME;
		SHOP_EXPLAIN = info.SHOP_EXPLAIN;
		SHOP_POSTAL = info.SHOP_POSTAL;
		SHOP_ADDRESS = info.SHOP_ADDRESS;
		SHOP_TELEPHONE = info.SHOP_TELEPHONE;
		SHOP_OFFICEHOURS = info.SHOP_OFFICEHOURS;
		SHOP_HOLIDAY = info.SHOP_HOLIDAY;
		SHOP_URL = info.SHOP_URL;
		SHOP_MAIL = info.SHOP_MAIL;
		SHOP_LINE_URL = info.SHOP_LINE_URL;
		SHOP_TWITTER_URL = info.SHOP_TWITTER_URL;
		SHOP_FB_URL = info.SHOP_FB_URL;
		SHOP_BLOG_URL = info.SHOP_BLOG_URL;
		SHOP_IMAGE_ID = info.SHOP_IMAGE_ID;
		SHOP_IMAGE_TARGET = info.SHOP_IMAGE_TARGET;
		SHOP_LATITUDE = info.SHOP_LATITUDE;
		SHOP_LONGITUDE = info.SHOP_LONGITUDE;
		// ShopInfoData does not override equals, so this removes that exact object even if another
		// record holds identical values.
		SHOP_BRANCH_INFO.remove(info);
	}
	
	/*********************************************************************************
	 * 店舗情報を並び替えをする（自分のお店以外）
	 *********************************************************************************/
	public void sort_param(){
		// 正しい順番で並び替え
		if (SHOP_BRANCH_INFO.size() < 2){
			return;
		}
		
		ArrayList<ShopInfoData> tmp_list = new ArrayList<ShopInfoData>();
		ShopInfoData tmp_base = null;
	    // Starting the iterator at size() and walking back with previous() reverses the list, e.g.
	    // [A, B, C] becomes [C, B, A].
	    ListIterator<ShopInfoData> tr_list = SHOP_BRANCH_INFO.listIterator(SHOP_BRANCH_INFO.size());
	    while (tr_list.hasPrevious()){
	    	tmp_base = tr_list.previous();
	    	tmp_list.add(tmp_base);
	    }
		// The old list is emptied before the field is swapped, so a reference obtained earlier
		// from getShop_Branch ends up empty instead of showing the new order.
		SHOP_BRANCH_INFO.clear();
		SHOP_BRANCH_INFO = null;
		SHOP_BRANCH_INFO = tmp_list;
	}
	
	/*********************************************************************************
	 * getters
	 *********************************************************************************/
    public int getShop_ID(){
    	return SHOP_ID;
    }
    public String getShop_Name(){
    	return SHOP_NAME;
    }
    public String getShop_Explain(){
    	return SHOP_EXPLAIN;
    }
    public String getShop_Postal(){
    	return SHOP_POSTAL;
    }
    public String getShop_Address(){
    	return SHOP_ADDRESS;
    }
    public String getShop_Tlephone(){
    	return SHOP_TELEPHONE;
    }
    public String getShop_OfficeHours(){
    	return SHOP_OFFICEHOURS;
    }
    public String getShop_Holliday(){
    	return SHOP_HOLIDAY;
    }
    public String getShop_Url(){
    	return SHOP_URL;
    }
    public String getShop_Mail(){
    	return SHOP_MAIL;
    }
    public String getShop_Line_Url(){
    	return SHOP_LINE_URL;
    }
    public String getShop_Twitter_Url(){
    	return SHOP_TWITTER_URL;
    }
    public String getShop_FB_Url(){
    	return SHOP_FB_URL;
    }
    public String getShop_Blog_Url(){
    	return SHOP_BLOG_URL;
    }
    public String getShop_Image_Id(){
    	return SHOP_IMAGE_ID;
    }
    public String getShop_Image_Target(){
    	return SHOP_IMAGE_TARGET;
    }
    public float getShop_Latitude(){
    	return SHOP_LATITUDE;
    }
    public float getShop_Longitude(){
    	return SHOP_LONGITUDE;
    }
	public ArrayList<ShopInfoData> getShop_Branch(){
    	// Returns the live field; sort_param and init_param replace it, so fetch it again after
    	// calling either.
    	return SHOP_BRANCH_INFO;
    }
}
