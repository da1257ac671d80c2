/*
 * Collects menu categories and their menu items from parsed XML and then orders them for display.
 * Under "root", set_param stashes a category's id, name and sort order in the tmp_* fields, and
 * the closing "root" commits id-to-sort-order and id-to-name before resetting them. Each "menu"
 * opening appends a blank ShopMenuData to the list keyed by the current category name, and "menu"
 * values fill the last one, so items are tied to categories by name. Positions in
 * SHOP_MENU_CATEGORY_ID are the index the getters take. After parsing, do_sort orders categories,
 * init_menu drops deleted items and do_menu_sort orders items within each category.
 */
package jp.gartador.clover.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import jp.gartador.clover.xml.XMLParser;

public class ShopMenuDataList extends XMLParser{
	private String TAG = "ShopMenuDataList";
	
	//メニューカテゴリID
	private ArrayList<Integer> SHOP_MENU_CATEGORY_ID = new ArrayList<Integer>();
	//カテゴリへの画像のID
	private ArrayList<Integer> SHOP_MENU_CATEGORY_IMAGE_ID = new ArrayList<Integer>();

	// カテゴリ毎に並び順情報を格納するTMP
	private HashMap<Integer, Integer> TMP_SHOP_MENU_SORT_ORDER = new HashMap<Integer, Integer>();
	// カテゴリ毎に並び順情報を格納
	private TreeMap<Integer, Integer> SHOP_MENU_SORT_ORDER = new TreeMap<Integer, Integer>();
	// カテゴリ毎の情報を格納
	private HashMap<Integer, String> SHOP_MENU_CATEGORY = new HashMap<Integer, String>();
	// メニュー毎のデータを格納
	private HashMap<String, ArrayList<ShopMenuData>> SHOP_MENU_DATA_LIST = new HashMap<String, ArrayList<ShopMenuData>>();
	
	//XMLツリーの壱時保管用
	private int tmp_id = -1;
	/**
	 * tmp_id stays -1 until an "id" arrives, and end_param_set commits only when it is not -1; a
	 * category with no sort_order is committed with -1, which sorts it ahead of non-negative
	 * orders.
	 */
	private int tmp_sort_id = -1;
	private String tmp_category_name = null;
	
	public void init_param(){
		// 各種リストのクリア
		if (SHOP_MENU_DATA_LIST != null){
			// Inner lists are cleared before the map is dropped, so lists handed out earlier by
			// getShopMenuDataList become empty too.
			Iterator<String> tr_list = SHOP_MENU_DATA_LIST.keySet().iterator();
			ArrayList<ShopMenuData> dLit = null;
			while (tr_list.hasNext()){
				String wk = tr_list.next();
				dLit = SHOP_MENU_DATA_LIST.get(wk);
				if ((dLit != null) && (dLit.size() != 0)){
					dLit.clear();
				}
			}
			SHOP_MENU_DATA_LIST.clear();
			SHOP_MENU_DATA_LIST = null;
		}
		SHOP_MENU_DATA_LIST = new HashMap<String, ArrayList<ShopMenuData>>();
		
		// カテゴリ毎に並び順情報を格納
		if (TMP_SHOP_MENU_SORT_ORDER != null){
			TMP_SHOP_MENU_SORT_ORDER.clear();
			TMP_SHOP_MENU_SORT_ORDER = null;
		}
		TMP_SHOP_MENU_SORT_ORDER = new HashMap<Integer, Integer>();
		// カテゴリ毎に並び順情報を格納
		if (SHOP_MENU_SORT_ORDER != null){
			SHOP_MENU_SORT_ORDER.clear();
			SHOP_MENU_SORT_ORDER = null;
		}
		SHOP_MENU_SORT_ORDER = new TreeMap<Integer, Integer>();
		// メニュー毎のデータを格納
		if (SHOP_MENU_DATA_LIST != null){
			SHOP_MENU_DATA_LIST.clear();
			SHOP_MENU_DATA_LIST = new HashMap<String, ArrayList<ShopMenuData>>();
		}
		// カテゴリ毎の情報を格納
		SHOP_MENU_CATEGORY = new HashMap<Integer, String>();
		
		// メニューカテゴリID
		if (SHOP_MENU_CATEGORY_ID != null){
			SHOP_MENU_CATEGORY_ID.clear();
			SHOP_MENU_CATEGORY_ID = null;
		}
		SHOP_MENU_CATEGORY_ID = new ArrayList<Integer>();
		//カテゴリへの画像のID
		if (SHOP_MENU_CATEGORY_IMAGE_ID != null){
			SHOP_MENU_CATEGORY_IMAGE_ID.clear();
			SHOP_MENU_CATEGORY_IMAGE_ID = null;
		}
		SHOP_MENU_CATEGORY_IMAGE_ID = new ArrayList<Integer>();
	}
	/*********************************************************************************
	 * XML関連の処理
	 *********************************************************************************/

	protected void start_param_set(String element){
		// Keys on the current tmp_category_name and creates the list if absent; a null name is
		// accepted as a HashMap key, so menus arriving after a commit and before the next name
		// gather under null.
		if(element.equals("menu")){
			// カテゴリ毎のデータを作成
			if (SHOP_MENU_DATA_LIST.containsKey(tmp_category_name) == false){
				SHOP_MENU_DATA_LIST.put(tmp_category_name, new ArrayList<ShopMenuData>());
			}
			//データの追加
			SHOP_MENU_DATA_LIST.get(tmp_category_name).add(new ShopMenuData());
		}
	}
	
	protected void end_param_set(String element){
		// ソート用情報の格納
		if(element.equals("root")){
			// Only a root that supplied an id is recorded; resetting afterwards keeps one
			// category's values from carrying into the next.
			if (tmp_id != -1){
				// 取得した情報を格納
				TMP_SHOP_MENU_SORT_ORDER.put(tmp_id, tmp_sort_id);
				// *************メニューカテゴリ
				SHOP_MENU_CATEGORY.put(tmp_id, tmp_category_name);
				tmp_id = -1;
				tmp_sort_id = -1;
				tmp_category_name = null;
			}
		}
	}
	
	@Override
	protected void set_param(String uri, String key, String value){
		ArrayList<ShopMenuData> m_list = null;
		ShopMenuData menu = null;
		try {
			if(uri.equals("root")){
				if(key.equals("id")){
					// メニューカテゴリ
					tmp_id = Integer.valueOf(value);
					// The id list keeps parse order until do_sort rearranges it; a repeated id is
					// appended again.
					SHOP_MENU_CATEGORY_ID.add(Integer.valueOf(value));
				}else if(key.equals("name")){
					// *************メニューカテゴリ
					tmp_category_name = value;
					// The map is created here if it is still null.
					if (SHOP_MENU_DATA_LIST == null){
						SHOP_MENU_DATA_LIST = new HashMap<String, ArrayList<ShopMenuData>>();
					}
					// Putting a fresh list replaces any earlier one under the same name, so a
					// repeated category name loses the menus gathered before it.
					SHOP_MENU_DATA_LIST.put(tmp_category_name, new ArrayList<ShopMenuData>());
				}else if(key.equals("sort_order")){
					tmp_sort_id = Integer.valueOf(value);
				}else if(key.equals("image_id")){
					// カテゴリに使う画像のID
					SHOP_MENU_CATEGORY_IMAGE_ID.add(Integer.valueOf(value));
				}
			}else if(uri.equals("menu")){
				// If the current name has no list, m_list is null and the resulting
				// NullPointerException is caught below, skipping the value.
				m_list = SHOP_MENU_DATA_LIST.get(tmp_category_name);
				if(m_list.size() == 0){
					return;
				}
				menu = m_list.get(m_list.size()-1);
				if(key.equals("id")){
					menu.MENU_ID = Integer.valueOf(value);   // 詳細想定のID
				}else if(key.equals("image_id")){
					menu.MENU_IMG_ID = Integer.valueOf(value);   // 小画像 のID
				}else if(key.equals("content")){
					menu.MENU_TITLE = value;  // タイトル（小画像付近で使用する）
				}else if(key.equals("sub_comment")){
					menu.MENU_TEXT = value;   // テキスト（小画像 + タイトル付近で使用）
				}else if(key.equals("detail_image_id")){
					menu.MENU_DETAIL_IMG_ID = Integer.valueOf(value);    // 詳細画像
					// Any of the four detail keys marks the item as having detail content.
					menu.MENU_DETAIL = true;
				}else if(key.equals("detail_title")){
					menu.MENU_DETAIL_TITLE = value;                      // 詳細タイトル
					menu.MENU_DETAIL = true;
				}else if(key.equals("detail_content")){
					menu.MENU_DETAIL_TEXT = value;                       // 詳細テキスト
					menu.MENU_DETAIL = true;
				}else if(key.equals("detail_sub_comment")){
					menu.MENU_DETAIL_SUBTEXT = value;                    // 詳細サブテキスト
					menu.MENU_DETAIL = true;
				}else if(key.equals("phone_numbers")){
					menu.MENU_PHONE_NUMBER = value;                      // 電話番号
				}else if(key.equals("shop_names")){
					menu.MENU_SHOP_NAME = value;                         // ショップネーム
				}else if(key.equals("sort_order")){
					menu.MENU_SORT_ID = value;                           // ソート番号
				}else if(key.equals("delete_flag")){
					// Only the exact string "0" keeps an item; any other value, including an empty
					// one, marks it for removal by init_menu.
					if(value.equals("0")){                               // 削除フラグ
						menu.MENU_DELETE = false;
					}else{
						menu.MENU_DELETE = true;
					}
				}else if(key.equals("target")){
					menu.MENU_TARGET = value;                  // 追加文言
				}else if(key.equals("target_url")){
					menu.MENU_TARGET_URL = value;                  // 追加URL
				}
			}
		} catch (Exception e) {
			// Failures such as a non-numeric id are printed and only this one value is skipped.
			e.printStackTrace();
		}
	}

	 /*********************************************************************************
	 * getters
	 *********************************************************************************/
	// メニュカテゴリIDのリスト取得
	public ArrayList<Integer> getShopMenuCategoryList() {
		return SHOP_MENU_CATEGORY_ID;
	}
	// メニューカテゴリ名称の取得
	public String getShopMenuCategory(int p_id) {
		int category_id;
		String res = "";
		
		// p_id is a position in the id list, not a category id; an out-of-range position gives "",
		// and an id with no recorded name gives null.
		if(SHOP_MENU_CATEGORY_ID.size()  <= p_id){
			return res;
		}
		category_id = SHOP_MENU_CATEGORY_ID.get(p_id);
		res = SHOP_MENU_CATEGORY.get(category_id);
		return res;
	}
	//カテゴリ毎のメニュデータを取得
	public ArrayList<ShopMenuData> getShopMenuDataList(int p_id) {
		int category_id;
		String c_name;
		ArrayList<ShopMenuData> tm_lt;
		
		// Past the end a new empty list is returned; an in-range position whose name has no menu
		// list yields null.
		if(SHOP_MENU_CATEGORY_ID.size()  <= p_id){
			tm_lt = new ArrayList<ShopMenuData>();
			return tm_lt;
		}
		
		category_id = SHOP_MENU_CATEGORY_ID.get(p_id);
		c_name = SHOP_MENU_CATEGORY.get(category_id);
		tm_lt = SHOP_MENU_DATA_LIST.get(c_name);
		return tm_lt;
	}
	
	// カテゴリ画像IDのリストを取得
	public ArrayList<Integer> getShopMenuCategoryImageID() {
		return SHOP_MENU_CATEGORY_IMAGE_ID;
	}

	/*********************************************************************************
	 * メニューカテゴリ情報ソート
	 *********************************************************************************/
	// ソートを実行
	public void do_sort(){
		// The TreeMap orders category ids by their sort_order values through ValueComparator.
		// Example: ids 5 (order 2) and 7 (order 1) with images [11, 12] end as ids [7, 5] and
		// images [12, 11].
		ValueComparator bvc = new ValueComparator(TMP_SHOP_MENU_SORT_ORDER);
		SHOP_MENU_SORT_ORDER = new TreeMap<Integer, Integer>(bvc);
		SHOP_MENU_SORT_ORDER.putAll(TMP_SHOP_MENU_SORT_ORDER);

		// カテゴリIDと、同じ位置のカテゴリ画像IDをソート順に並べ替える
		ArrayList<Integer> image_ids = new ArrayList<Integer>();
		for (Integer id : SHOP_MENU_SORT_ORDER.keySet()) {
			// Pairs images with categories by parse position; a category whose position lies past
			// the end of the image list gets 0.
			int index = SHOP_MENU_CATEGORY_ID.indexOf(id);
			image_ids.add(index < SHOP_MENU_CATEGORY_IMAGE_ID.size() ? SHOP_MENU_CATEGORY_IMAGE_ID.get(index) : 0);
		}
		// Only ids committed by end_param_set come out of the TreeMap, so an id appended without a
		// closing "root" commit is dropped here.
		SHOP_MENU_CATEGORY_ID = new ArrayList<Integer>(SHOP_MENU_SORT_ORDER.keySet());
		SHOP_MENU_CATEGORY_IMAGE_ID = image_ids;
	}
	
	/*********************************************************************************
	 * 削除フラグの立ったメニューを除外
	 *********************************************************************************/
	public void init_menu(){
		ArrayList<ShopMenuData> m_list = null;
		ShopMenuData menu = null;
		Iterator<String> tr_list = SHOP_MENU_DATA_LIST.keySet().iterator();
		while (tr_list.hasNext()){
			String wk = tr_list.next();
			m_list = SHOP_MENU_DATA_LIST.get(wk);
			int m_size = m_list.size();
			// 削除で位置がずれないよう後ろから走査
			for(int i=m_size-1; i>=0; i--){
				menu = m_list.get(i);
				if(menu.MENU_DELETE == true){
					// ShopMenuData does not override equals, so remove(Object) drops this exact
					// item.
					m_list.remove(menu);
				}
			}
		}
	}
	
	/*********************************************************************************
	 * メニューカテゴリ以下の情報ソート
	 *********************************************************************************/
	public void do_menu_sort(){
		ShopMenuComparator comparator;
		Iterator<String> tr_list = SHOP_MENU_DATA_LIST.keySet().iterator();
		while (tr_list.hasNext()){
			String wk = tr_list.next();
			ArrayList<ShopMenuData> base = SHOP_MENU_DATA_LIST.get(wk);
			comparator = new ShopMenuComparator(SHOP_MENU_DATA_LIST.get(wk));
			// Collections.sort is stable, so items with equal sort numbers keep their parse order.
			Collections.sort(base, comparator);
		}
	}
	
	class ShopMenuComparator implements Comparator<ShopMenuData>{
	    ArrayList<ShopMenuData> base;
	    public ShopMenuComparator(ArrayList<ShopMenuData> base) {
	        this.base = base;
	    }
	    public int compare(ShopMenuData a, ShopMenuData b) {
	    	// Sort numbers are parsed from strings, so "3" comes before "10" (3 - 10 = -7); a
	    	// missing or non-numeric sort_order makes Integer.valueOf throw NumberFormatException
	    	// out of do_menu_sort.
	    	int c = Integer.valueOf(a.getSort_Id()).intValue() - Integer.valueOf(b.getSort_Id()).intValue();
	        return c;
	    }
	}
	
	/*********************************************************************************
	 * デバック用INFO取得
	 *********************************************************************************/
	public void printAll(){
	}

//********************************************************************
// 並び替え用のクラス
//********************************************************************
	private class ValueComparator implements Comparator<Integer> {
		Map<Integer, Integer> base;
		public ValueComparator(Map<Integer, Integer> base) {
			this.base = base;
		}
		// ２つを見比べて大きい方を後ろにする。つまり昇順
		public int compare(Integer a, Integer b) {
			// Never returns 0, so two categories with the same sort order both stay as separate
			// keys; during put the incoming key is placed after the one it ties with.
			if (base.get(a).intValue() >= base.get(b).intValue()) {
				return 1;
			} else {
				return -1;
			}
		}
	}
	
//********************************************************************
// カテゴリ毎のメニューデータ
//********************************************************************
	public class ShopMenuData{
		private int MENU_ID = -1;
		private int MENU_IMG_ID = 0;
		private String MENU_TITLE = "";
		private String MENU_TEXT = "";
		private boolean MENU_DETAIL = false;
		private int MENU_DETAIL_IMG_ID;
		private String MENU_DETAIL_TITLE = "";
		private String MENU_DETAIL_TEXT = "";
		private String MENU_DETAIL_SUBTEXT = "";
		private boolean MENU_DELETE;
		private String MENU_TARGET = "";
		private String MENU_TARGET_URL = "";
		/**
		 * Kept as the raw string for ShopMenuComparator to convert; it stays null when no
		 * sort_order was parsed, while MENU_DETAIL_IMG_ID and MENU_DELETE default to 0 and false.
		 */
		private String MENU_SORT_ID;
		private String MENU_PHONE_NUMBER = "";
		private String MENU_SHOP_NAME = "";
		
		public int getMenu_ID(){
			return MENU_ID;
		}
		public int getMenu_Img_ID(){
			return MENU_IMG_ID;
		}
		public String getMenu_Title(){
			return MENU_TITLE;
		}
		public String getMenu_Text(){
			return MENU_TEXT;
		}
		public boolean getMenu_Detail(){
			return MENU_DETAIL;
		}
		public int getMenu_Detail_Img_Id(){
			return MENU_DETAIL_IMG_ID;
		}
		public String getMenu_Detail_Title(){
			return MENU_DETAIL_TITLE;
		}
		public String getMenu_Detail_Text(){
			return MENU_DETAIL_TEXT;
		}
		public String getMenu_Detail_SubText(){
			return MENU_DETAIL_SUBTEXT;
		}
		public String getMenu_Target(){
			return MENU_TARGET;
		}
		public String getMenu_Target_Url(){
			return MENU_TARGET_URL;
		}
		public String getSort_Id(){
			return MENU_SORT_ID;
		}
		public boolean getMenu_Delete(){
			return MENU_DELETE;
		}
		public String getMENU_PHONE_NUMBER() {
			return MENU_PHONE_NUMBER;
		}
		public void setMENU_PHONE_NUMBER(String mENU_PHONE_NUMBER) {
			this.MENU_PHONE_NUMBER = mENU_PHONE_NUMBER;
		}
		public String getMENU_SHOP_NAME() {
			return MENU_SHOP_NAME;
		}
		public void setMENU_SHOP_NAME(String mENU_SHOP_NAME) {
			MENU_SHOP_NAME = mENU_SHOP_NAME;
		}
	}
}
