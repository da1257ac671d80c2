/*
 * Builds lists of shop news records from XML parse callbacks and then filters and orders them.
 * init_param empties both lists, start_param_set appends one empty record per start tag, and
 * set_param fills the newest record from children of "root". After parsing, the other methods
 * replace SHOP_NEWS_LIST with filtered copies and sort. Their order matters:
 * remove_not_publish_news drops records without NEWS_RESERVE_DATE, so set_reserve_date must come
 * first, and the sort reads every record's date, so it must come after that filter.
 */
package jp.gartador.clover.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.xml.XMLParser;

public class ShopNewsDataList extends XMLParser {

	private String				TAG						= "ShopNewsDataList";

	/**
	 * Records in parse order. Each filter clears this list and then swaps in a new one, so a
	 * reference taken earlier from getNewsListData is left empty.
	 */
	private ArrayList<ShopNewsData> SHOP_NEWS_LIST		= new ArrayList<ShopNewsData>();

	/**
	 * Filled only by adjust_favorite. A second call adds nothing, because favorite records have
	 * already left SHOP_NEWS_LIST.
	 */
	private ArrayList<ShopNewsData> SHOP_FAVORITE_NEWS_LIST		= new ArrayList<ShopNewsData>();

	/**
	 * Set when a reserve_date value has no '-', and never reset here. adjust_attribute does
	 * nothing while it is false.
	 */
	private boolean				isFirstNews				= false;

	/**
	 * Must run before a new parse, since start_param_set only appends.
	 */
	public void init_param() {
		if ((SHOP_NEWS_LIST != null) && (SHOP_NEWS_LIST.size() != 0)) {
			SHOP_NEWS_LIST.clear();
		}

		SHOP_NEWS_LIST = new ArrayList<ShopNewsData>();

		if ((SHOP_FAVORITE_NEWS_LIST != null) && (SHOP_FAVORITE_NEWS_LIST.size() != 0)) {
			SHOP_FAVORITE_NEWS_LIST.clear();
		}

		SHOP_FAVORITE_NEWS_LIST = new ArrayList<ShopNewsData>();
	}

	/**
	 * INDEX開始タグ(要素名をセットする)
	 * @param ele_name 要素名
	 */
	protected void start_param_set(String ele_name) {

			// Every start tag adds a record, whatever ele_name is. set_param always writes into
			// the last one added.
			SHOP_NEWS_LIST.add(new ShopNewsData());
	}

	protected void end_param_set() {

	}

	/**
	 * INDEX項目セット
	 * @param parent_name 親要素名
	 * @param ele_name 要素名
	 * @param val 値
	 */
	protected void set_param(String parent_name, String ele_name, String val) {


			// Values are taken only from direct children of "root". Values that arrive before any
			// record exists are dropped.
			if (parent_name.equals("root")) {
				if (SHOP_NEWS_LIST.size() <= 0)	return;
				ShopNewsData data		= SHOP_NEWS_LIST.get(SHOP_NEWS_LIST.size() - 1);
				if (ele_name.equals("id")) {
					// Integer.valueOf throws NumberFormatException on an empty or non-numeric
					// value, and that exception leaves this method. The same holds for the image
					// IDs below.
					data.NEWS_ID			= Integer.valueOf(val);
				} else if (ele_name.equals("title")) {
					data.NEWS_TITLE			= val;
				} else if (ele_name.equals("delete_flag")) {
					// Only the exact string "1" marks a record deleted.
					if (val.equals("1")) {
						data.NEWS_DELETE		= true;
					} else {
						data.NEWS_DELETE		= false;
					}
				} else if (ele_name.equals("image_id")) {
					data.NEWS_IMG_ID		= Integer.valueOf(val);
				} else if (ele_name.equals("image_id2")) {
					data.NEWS_IMG_ID2		= Integer.valueOf(val);
				} else if (ele_name.equals("image_id3")) {
					data.NEWS_IMG_ID3		= Integer.valueOf(val);
				} else if (ele_name.equals("image_id4")) {
					data.NEWS_IMG_ID4		= Integer.valueOf(val);
				} else if (ele_name.equals("favorite_shops_id")) {
					// A comma-separated list becomes a set of IDs. A single non-empty value gives a
					// one-element set, which adjust_favorite treats as a favorite entry; an empty
					// value gives an empty set.
					if ((val != null) && (val.contains(","))) {
						String[] params			= val.split(",");
						data.NEWS_FAVORITE_IDs	= new HashSet<String>(Arrays.asList(params));
					} else {
						data.NEWS_FAVORITE_IDs	= new HashSet<String>();
						if (!"".equals(val))	data.NEWS_FAVORITE_IDs.add(val);
					}
				} else if (ele_name.equals("content")) {
					data.NEWS_TEXT			= val;
				} else if (ele_name.equals("gender")) {
					data.NEWS_GENDER		= val;
				} else if (ele_name.equals("age")) {
					data.NEWS_AGE			= val;
				} else if (ele_name.equals("users_property_param1")) {
					data.NEWS_USERS_PARAM1	= val;
				} else if (ele_name.equals("users_property_param2")) {
					data.NEWS_USERS_PARAM2	= val;
				} else if (ele_name.equals("reserve_year")) {
					data.NEWS_RESERVE_YEAR	= val;
				} else if (ele_name.equals("reserve_month")) {
					data.NEWS_RESERVE_MONTH	= val;
				} else if (ele_name.equals("reserve_date")) {
					// A full "yyyy-MM-dd HH:mm:ss" value is reformatted as "yyyy/MM/dd/HH" and
					// split into four parts. This overrides any year or month already set, and the
					// flag makes later reserve_hour values ignored. An all-zero timestamp returns
					// and leaves the fields as they were. A value without '-' is stored as the day
					// alone.
					if (val.contains("-")) {
						if (val.equals("0000-00-00 00:00:00"))	return;
						Date cData = CommonMethod.create_date(val, "yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HH");
						String traget_data = sdf.format(cData);
						String[] split = traget_data.split("/");
						data.NEWS_RESERVE_YEAR	= split[0];
						data.NEWS_RESERVE_MONTH	= split[1];
						data.NEWS_RESERVE_DAY	= split[2];
						data.NEWS_RESERVE_HOUR	= split[3];
						data.NEWS_RESERVE_HOUR_FROM_DATE	= true;
					} else {
						isFirstNews = true;
						data.NEWS_RESERVE_DAY = val;
					}
				} else if (ele_name.equals("reserve_hour")) {
					// An empty hour keeps the default "00".
					if (!data.NEWS_RESERVE_HOUR_FROM_DATE && (val != null) && !val.equals("")){
						data.NEWS_RESERVE_HOUR	= val;
					}
				} else if (ele_name.equals("created_year")) {
					// The created_* values act only as fallbacks, filling reserve fields that are
					// still empty. This depends on them arriving after the reserve elements.
					if ((data.NEWS_RESERVE_YEAR == null) || (data.NEWS_RESERVE_YEAR.equals(""))){
						data.NEWS_RESERVE_YEAR	= val;
					}
				} else if (ele_name.equals("created_month")) {
					if ((data.NEWS_RESERVE_MONTH == null) || (data.NEWS_RESERVE_MONTH.equals(""))) {
						data.NEWS_RESERVE_MONTH	= val;
					}
				} else if (ele_name.equals("created_date")) {
					if ((data.NEWS_RESERVE_DAY == null) || (data.NEWS_RESERVE_DAY.equals(""))){
						data.NEWS_RESERVE_DAY	= val;
					}
				} else if (ele_name.equals("created")) {
					data.NEWS_CREATED	= val;
				} else if (ele_name.equals("target")) {
					data.NEWS_TARGET		= val;
				} else if (ele_name.equals("target_url")) {
					data.NEWS_TARGET_URL		= val;
				}
			}
	}

	/**
	 * 広告属性が設定されている広告について属性をチェックする。
	 * @param _news_attrs
	 */
	public void adjust_attribute(String[] _news_attrs) {
		// _news_attrs needs at least four entries, in the order gender, age, param1, param2.
		if (!isFirstNews)	return;
		ArrayList<ShopNewsData> news_list					= new ArrayList<ShopNewsData>();

		//広告リストループ
		for (ShopNewsData list : SHOP_NEWS_LIST) {
			// An empty attribute on a record matches any user. For example, a record with gender
			// "" and age "20", and both params empty, passes for attrs {"1","20","x","y"}.
			if ((list.NEWS_GENDER.isEmpty()) || (list.NEWS_GENDER.equals(_news_attrs[0]))) {
				if ((list.NEWS_AGE.isEmpty()) || (list.NEWS_AGE.equals(_news_attrs[1]))) {
					if ((list.NEWS_USERS_PARAM1.isEmpty()) || (list.NEWS_USERS_PARAM1.equals(_news_attrs[2]))) {
						if ((list.NEWS_USERS_PARAM2.isEmpty()) || (list.NEWS_USERS_PARAM2.equals(_news_attrs[3]))) {
							news_list.add(list);
						}
					}
				}
			}
		}

		SHOP_NEWS_LIST.clear();

		SHOP_NEWS_LIST = news_list;
	}

	/**
	 * お気に入り店舗IDが設定された広告を別リストに振り分ける
	 */
	public void adjust_favorite() {

		ArrayList<ShopNewsData> news_list					= new ArrayList<ShopNewsData>();

		for (ShopNewsData list : SHOP_NEWS_LIST) {
			// A null set means no favorite_shops_id element was seen. An empty set means the value
			// was empty. Either way the record stays in the normal list.
			if ((list.NEWS_FAVORITE_IDs != null) && (list.NEWS_FAVORITE_IDs.size() != 0)) {
				SHOP_FAVORITE_NEWS_LIST.add(list);
			} else {
				news_list.add(list);
			}
		}

		SHOP_NEWS_LIST.clear();

		SHOP_NEWS_LIST					= news_list;
	}

	/**
	 * 公開時期でない広告を除外
	 */
	public void remove_not_publish_news() {

		ArrayList<ShopNewsData> news_list					= new ArrayList<ShopNewsData>();

		Calendar nowCalendar = Calendar.getInstance();

		nowCalendar.setTimeInMillis(System.currentTimeMillis());
		Date nowDate = nowCalendar.getTime();

		for (ShopNewsData list : SHOP_NEWS_LIST) {
			// A record with no date is dropped, and so is one whose date lies in the future. A
			// date exactly equal to now is kept.
			if (list.NEWS_RESERVE_DATE != null) {
				if (nowDate.getTime() >= list.NEWS_RESERVE_DATE.getTime()) {
					news_list.add(list);
				}
			}
		}

		SHOP_NEWS_LIST.clear();

		SHOP_NEWS_LIST					= news_list;
	}

	/**
	 * 広告リストを取得
	 * @return
	 */
	public ArrayList<ShopNewsData> getNewsListData() {
		return SHOP_NEWS_LIST;
	}

	/**
	 * お気にいり広告リストを取得
	 * @return
	 */
	public ArrayList<ShopNewsData> getNewsFavoriteListData() {
		return SHOP_FAVORITE_NEWS_LIST;
	}

	/**
	 * The outer class writes these fields directly, and the getters are the only read access from
	 * outside.
	 */
	public class ShopNewsData {
		private int					NEWS_ID;
		private String				NEWS_TITLE;
		private String				NEWS_EXPLAIN;
		private String				NEWS_TEXT;
		private int					NEWS_IMG_ID;
		private int					NEWS_IMG_ID2;
		private int					NEWS_IMG_ID3;
		private int					NEWS_IMG_ID4;
		private Set<String>			NEWS_FAVORITE_IDs;
		private String				NEWS_RESERVE_YEAR;
		private String				NEWS_RESERVE_MONTH;
		private String				NEWS_RESERVE_DAY;
		/**
		 * The default hour lets a record with only year, month and day still get a date, at hour
		 * 00.
		 */
		private String				NEWS_RESERVE_HOUR					= "00";
		private boolean				NEWS_RESERVE_HOUR_FROM_DATE			= false;
		private String				NEWS_PUBLISH_DATE;
		private Date				NEWS_RESERVE_DATE;
		private String				NEWS_CREATED;

		/**
		 * An empty string means no restriction in adjust_attribute. It also keeps the isEmpty
		 * calls there from meeting null.
		 */
		private String				NEWS_GENDER							= "";
		private String				NEWS_AGE							= "";
		private String				NEWS_USERS_PARAM1					= "";
		private String				NEWS_USERS_PARAM2					= "";
		private boolean				NEWS_VISIBLE;
		private boolean				NEWS_DELETE;
		private String				NEWS_TARGET							= "";			//掲載先区分
		private String				NEWS_TARGET_URL						= "";

		public int getNews_ID() {
			return NEWS_ID;
		}

		public boolean getNews_Visible() {
			return NEWS_VISIBLE;
		}

		public boolean getNews_Delete() {
			return NEWS_DELETE;
		}

		public int getNews_Img_ID() {
			return NEWS_IMG_ID;
		}

		public int getNews_Img_ID2() {
			return NEWS_IMG_ID2;
		}

		public int getNews_Img_ID3() {
			return NEWS_IMG_ID3;
		}

		public int getNews_Img_ID4() {
			return NEWS_IMG_ID4;
		}

		public Set<String> getNews_Favorite_ID() {
			return NEWS_FAVORITE_IDs;
		}

		public String getNews_Title() {
			return NEWS_TITLE;
		}

		public String getNews_Text() {
			return NEWS_TEXT;
		}

		public String getNews_Explain() {
			return NEWS_EXPLAIN;
		}

		public String getNews_Target() {
			return NEWS_TARGET;
		}

		public String getNews_Target_Url() {
			return NEWS_TARGET_URL;
		}

		public String getNews_Gender() {
			return NEWS_GENDER;
		}

		public String getNews_Age() {
			return NEWS_AGE;
		}

		public String getNews_Users_Param1() {
			return NEWS_USERS_PARAM1;
		}

		public String getNews_Users_Param2() {
			return NEWS_USERS_PARAM2;
		}

		public String getNews_Publish_Date() {
			return NEWS_PUBLISH_DATE;
		}

		public String getNews_Reserve_Year() {
			return NEWS_RESERVE_YEAR;
		}

		public String getNews_Reserve_Month() {
			return NEWS_RESERVE_MONTH;
		}

		public String getNews_Reserve_Day() {
			return NEWS_RESERVE_DAY;
		}

		public String getNews_Reserve_Hour() {
			return NEWS_RESERVE_HOUR;
		}
	}

	/**
	 * Joins the parts into "Y/M/D H:00:00" and parses that. Any missing part skips the record, so
	 * its date stays null and remove_not_publish_news will drop it. For example, hour "9" yields
	 * "…/…/… 9:00:00".
	 */
	public void set_reserve_date() {
		for (ShopNewsData data :
			SHOP_NEWS_LIST) {

			if (((data.NEWS_RESERVE_YEAR == null) || (data.NEWS_RESERVE_YEAR.equals("")))
					|| ((data.NEWS_RESERVE_MONTH == null) || (data.NEWS_RESERVE_MONTH.equals("")))
					|| ((data.NEWS_RESERVE_DAY == null) || (data.NEWS_RESERVE_DAY.equals("")))
					|| ((data.NEWS_RESERVE_HOUR == null) || (data.NEWS_RESERVE_HOUR.equals("")))) {
				continue;
			}

			String sdate_str = data.NEWS_RESERVE_YEAR + "/" + data.NEWS_RESERVE_MONTH + "/" + data.NEWS_RESERVE_DAY + " " + data.NEWS_RESERVE_HOUR + ":00:00";
			if ((sdate_str == null) || (sdate_str.equals(""))) {
				if ((data.NEWS_CREATED == null) || (sdate_str.equals("")))	continue;
				data.NEWS_RESERVE_DATE = CommonMethod.create_date(data.NEWS_CREATED, "yyyy-MM-dd HH:mm:ss");
			} else {
				data.NEWS_RESERVE_DATE = CommonMethod.create_date(sdate_str, "yyyy/MM/dd HH:mm:ss");
			}
		}
	}

	/**
	 * Both lists are sorted newest first. Lists with at most one element are left unsorted, so a
	 * null date there never reaches the comparator.
	 */
	public void do_news_sort() {
		if (SHOP_NEWS_LIST.size() > 1) {
			NewsComparator comparator = new NewsComparator(SHOP_NEWS_LIST);
			Collections.sort(SHOP_NEWS_LIST, comparator);
		}
		if (SHOP_FAVORITE_NEWS_LIST.size() > 1) {
			NewsComparator comparator = new NewsComparator(SHOP_FAVORITE_NEWS_LIST);
			Collections.sort(SHOP_FAVORITE_NEWS_LIST, comparator);
		}
	}

	/**
	 * Gives a descending order by date, with ties broken by descending NEWS_ID. It throws
	 * NullPointerException if either record has no date.
	 */
	class NewsComparator implements Comparator<ShopNewsData> {
		ArrayList<ShopNewsData> base;

		public NewsComparator(ArrayList<ShopNewsData> base) {
			this.base = base;
		}

		@Override
		public int compare(ShopNewsData o1, ShopNewsData o2) {
			// With equal dates, IDs 5 and 3 give compare(5,3) = 3 - 5 = -2, so ID 5 sorts first.
			if (o1.NEWS_RESERVE_DATE.getTime() == o2.NEWS_RESERVE_DATE.getTime()) {
				if (o1.NEWS_ID == o2.NEWS_ID) {
					return 0;
				} else {
					return o2.NEWS_ID - o1.NEWS_ID;
				}
			} else {
				// The long difference is only tested for sign rather than cast to int, so large
				// time gaps cannot overflow. An earlier o1 returns 1, placing later dates first.
				if ((o1.NEWS_RESERVE_DATE.getTime() - o2.NEWS_RESERVE_DATE.getTime()) < 0) {
					return 1;
				} else {
					return -1;
				}
			}
		}
	}
}
