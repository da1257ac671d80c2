/*
 * Turns parsed XML stamp data into stamp records and per-rank stamp-card settings, then maps a
 * rank to its card layout, stamp count, card drawable and explanation. The XMLParser hooks fill
 * the state: start_param_set opens a new StampDataClass record, and set_param writes each value
 * either into the newest record or into the shared type, explanation and rank fields. init_param
 * empties the record lists before a reload. init_base_param separately empties the rank map, so
 * rank settings persist across list reloads until it is called. The rank lookups share one rule:
 * "bronze", "silver", "gold" and "platinum" read that rank's sheet entry, and any other rank falls
 * back to the base STAMP_TYPE.
 */
package jp.gartador.clover.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.gartador.clover.R;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.xml.XMLParser;

public class StampData extends XMLParser {
	private String TAG = "StampData";
	/**
	 * Chosen per parse by init_param; it decides which start_param_set calls open a new record.
	 */
	private boolean isStampCoupon = false;
	/**
	 * Grows only on "author" elements, so its indices need not line up with STAMP_DATA.
	 */
	private ArrayList<String> STAMP_DAT_LIST = new ArrayList<String>();
	private ArrayList<StampDataClass> STAMP_DATA = new ArrayList<StampDataClass>();
	/**
	 * Keys such as "BRONZE_SHEET" or "GOLD_EXPLAIN" are written by set_param and read by the rank
	 * lookups below.
	 */
	private HashMap<String,String> STAMP_RANK_DATA = new HashMap<String,String>();
	private String STAMP_TYPE;
	private String STAMP_USE;
	private String STAMP_EXPLAIN = "";

	public void init_param(){
		init_param(false);
	}

	/**
	 * Call before each parse, because records are only ever appended.
	 */
	public void init_param(boolean isStampCoupon){
		this.isStampCoupon = isStampCoupon;
		if (STAMP_DAT_LIST.size() != 0)
			STAMP_DAT_LIST.clear();

		STAMP_DAT_LIST = new ArrayList<String>();

		if (STAMP_DATA.size() != 0)
			STAMP_DATA.clear();

		STAMP_DATA = new ArrayList<StampData.StampDataClass>();
	}

	public void init_base_param(){
		if( STAMP_RANK_DATA!= null){
			STAMP_RANK_DATA.clear();
			STAMP_RANK_DATA = null;
		}
		STAMP_RANK_DATA = new HashMap<String,String>();
	}

	@Override
	protected void start_param_set(String name) {
		// In coupon mode only a "list" element starts a record; otherwise every element start adds
		// one, empty or not.
		if( isStampCoupon ){
			if( name.equals("list")){
				STAMP_DATA.add(new StampDataClass());
			}
		}else{
				STAMP_DATA.add(new StampDataClass());
		}
	}

	/**
	 * Values always go to the last record opened, so a value that arrives before any record exists
	 * is dropped, except that "author" is still added to STAMP_DAT_LIST.
	 */
	@Override
	protected void set_param(String parent, String name, String value) {
		StampDataClass sdc;
		if(STAMP_DATA.size()>0){
			sdc = STAMP_DATA.get(STAMP_DATA.size()-1);
		}else{
			sdc = null;
		}

		if( name.equals("author")){
			STAMP_DAT_LIST.add(value);
			if( sdc != null ){
				sdc.STAMP_AUTHOR = value;
			}
		}else if( name.equals("qr_stamps_id")){
			if( sdc != null ){
				// Integer.valueOf throws NumberFormatException on a non-numeric value.
				sdc.STAMP_QRCODE_ID = Integer.valueOf(value);
			}
		}else if( name.equals("created")){
			if( sdc != null ){
				// Keeps only month and day, so a "yyyy-MM-dd HH:mm:ss" string becomes "MM/dd"; if
				// no date comes back, STAMP_CREATED keeps its previous value, which may be null.
				Date date = CommonMethod.create_date(value, "yyyy-MM-dd HH:mm:ss");
				if (date != null) {
					sdc.STAMP_CREATED = new SimpleDateFormat("MM/dd").format(date);
				}
			}
		}else{
			// Fields outside a record describe the whole card and are independent of the record
			// list.
			if( name.equals("stamp") ){
				STAMP_TYPE = value;
				// Recomputes STAMP_USE at once for the base layout, so getStamp_Use reflects the
				// regular card after parsing.
				set_use_stamp();
			}else if( name.equals("stamp_explain")){
				STAMP_EXPLAIN = value;
			}else if( name.equals("stamp_bronze")){
				STAMP_RANK_DATA.put("BRONZE_COUNT", value);
			}else if( name.equals("stamp_bronze_explain")){
				STAMP_RANK_DATA.put("BRONZE_EXPLAIN", value);
			}else if( name.equals("stamp_bronze_seet")){
				STAMP_RANK_DATA.put("BRONZE_SHEET", value);
			}else if( name.equals("stamp_silver")){
				STAMP_RANK_DATA.put("SILVER_COUNT", value);
			}else if( name.equals("stamp_silver_explain")){
				STAMP_RANK_DATA.put("SILVER_EXPLAIN", value);
			}else if( name.equals("stamp_silver_seet")){
				STAMP_RANK_DATA.put("SILVER_SHEET", value);
			}else if( name.equals("stamp_gold")){
				STAMP_RANK_DATA.put("GOLD_COUNT", value);
			}else if( name.equals("stamp_gold_explain")){
				STAMP_RANK_DATA.put("GOLD_EXPLAIN", value);
			}else if( name.equals("stamp_gold_seet")){
				STAMP_RANK_DATA.put("GOLD_SHEET", value);
			}else if( name.equals("stamp_platinum")){
				STAMP_RANK_DATA.put("PLATINUM_COUNT", value);
			}else if( name.equals("stamp_platinum_explain")){
				STAMP_RANK_DATA.put("PLATINUM_EXPLAIN", value);
			}else if( name.equals("stamp_platinum_seet")){
				STAMP_RANK_DATA.put("PLATINUM_SHEET", value);
			}
		}
	}

	@Override
	protected void end_param_set() {
	}

	enum STAMP_TYPE{
		STAMP_NORMAL,
		STAMP_INSTALL,
		STAMP_INTRODUCE,
		STAMP_INVITE_USER
	}

	private void set_use_stamp(){
		set_use_stamp("REGULAR");
	}

	/**
	 * Sets STAMP_USE to the number of stamp cells for the rank's layout, read as columns times
	 * rows, so "3×2" gives "6" and "4×3＋1" gives "13". A rank with no sheet entry gets null, which
	 * counts as "25". A layout string not listed leaves STAMP_USE unchanged. currentRank must be
	 * non-null.
	 */
	public void set_use_stamp( String currentRank){
		String stamp_type = STAMP_TYPE;

		if( currentRank.equals("bronze")){
			stamp_type = STAMP_RANK_DATA.get("BRONZE_SHEET");
		}else if( currentRank.equals("silver")){
			stamp_type = STAMP_RANK_DATA.get("SILVER_SHEET");
		}else if( currentRank.equals("gold")){
			stamp_type = STAMP_RANK_DATA.get("GOLD_SHEET");
		}else if( currentRank.equals("platinum")){
			stamp_type = STAMP_RANK_DATA.get("PLATINUM_SHEET");
		}

        if(stamp_type == null || stamp_type.equals("") || stamp_type.equals("5×5")){
            STAMP_USE = "25";
        }else if(stamp_type.equals("3×2")){
            STAMP_USE = "6";
        }else if(stamp_type.equals("3×3")){
            STAMP_USE = "9";
        }else if(stamp_type.equals("4×4")){
            STAMP_USE = "16";
        }else if(stamp_type.equals("5×2")){
            STAMP_USE = "10";
        }else if(stamp_type.equals("5×8")){
            STAMP_USE = "40";
        }else if(stamp_type.equals("5×6")){
            STAMP_USE = "30";
        }else if(stamp_type.equals("5×10")){
            STAMP_USE = "50";
        }else if(stamp_type.equals("4×3＋1")){
            STAMP_USE = "13";
		}
	}

	public String getStamp_Type(){
		return STAMP_TYPE;
	}

	public String getStamp_Use(){
		return STAMP_USE;
	}

	/**
	 * Returns the layout string used by set_use_stamp and get_stamp_sheet; for a known rank with
	 * no sheet entry this is null, not the base type.
	 */
	public String get_stamp_type(String currentRank){
		String stamp_type = STAMP_TYPE;

		if( currentRank.equals("bronze")){
			stamp_type = STAMP_RANK_DATA.get("BRONZE_SHEET");
		}else if( currentRank.equals("silver")){
			stamp_type = STAMP_RANK_DATA.get("SILVER_SHEET");
		}else if( currentRank.equals("gold")){
			stamp_type = STAMP_RANK_DATA.get("GOLD_SHEET");
		}else if( currentRank.equals("platinum")){
			stamp_type = STAMP_RANK_DATA.get("PLATINUM_SHEET");
		}

		return stamp_type;
	}

	/**
	 * Returns the card background drawable for the rank's layout. A null or empty rank is treated
	 * as "regular", which matches no rank branch and so uses the base STAMP_TYPE and the plain
	 * drawable. A missing, empty or unlisted layout falls back to the 5×5 card for that rank. For
	 * example, rank "gold" with GOLD_SHEET "4×4" returns stamp_cardbase4_4_gold.
	 */
	public int get_stamp_sheet( String currentRank ){

		if( currentRank == null || currentRank.isEmpty() || currentRank.length()==0 ){
			currentRank = "regular";
		}

		String stamp_type = STAMP_TYPE;

		if( currentRank.equals("bronze")){
			stamp_type = STAMP_RANK_DATA.get("BRONZE_SHEET");
		}else if( currentRank.equals("silver")){
			stamp_type = STAMP_RANK_DATA.get("SILVER_SHEET");
		}else if( currentRank.equals("gold")){
			stamp_type = STAMP_RANK_DATA.get("GOLD_SHEET");
		}else if( currentRank.equals("platinum")){
			stamp_type = STAMP_RANK_DATA.get("PLATINUM_SHEET");
		}

		if( stamp_type != null && !stamp_type.isEmpty() ){
			if( stamp_type.equals("3×2")){
				if( currentRank.equals("bronze")){
					return R.drawable.stamp_cardbase3_2_bronze;
				}else if( currentRank.equals("silver")){
					return R.drawable.stamp_cardbase3_2_silver;
				}else if( currentRank.equals("gold")){
					return R.drawable.stamp_cardbase3_2_gold;
				}else if( currentRank.equals("platinum")){
					return R.drawable.stamp_cardbase3_2_platinum;
				}else{
					return R.drawable.stamp_cardbase3_2;
				}
			}else if( stamp_type.equals("3×3")){
				if( currentRank.equals("bronze")){
					return R.drawable.stamp_cardbase3_3_bronze;
				}else if( currentRank.equals("silver")){
					return R.drawable.stamp_cardbase3_3_silver;
				}else if( currentRank.equals("gold")){
					return R.drawable.stamp_cardbase3_3_gold;
				}else if( currentRank.equals("platinum")){
					return R.drawable.stamp_cardbase3_3_platinum;
				}else{
					return R.drawable.stamp_cardbase3_3;
				}
			}else if( stamp_type.equals("4×4")){
				if( currentRank.equals("bronze")){
					return R.drawable.stamp_cardbase4_4_bronze;
				}else if( currentRank.equals("silver")){
					return R.drawable.stamp_cardbase4_4_silver;
				}else if( currentRank.equals("gold")){
					return R.drawable.stamp_cardbase4_4_gold;
				}else if( currentRank.equals("platinum")){
					return R.drawable.stamp_cardbase4_4_platinum;
				}else{
					return R.drawable.stamp_cardbase4_4;
				}
			}else if( stamp_type.equals("5×2")){
				if( currentRank.equals("bronze")){
					return R.drawable.stamp_cardbase5_2_bronze;
				}else if( currentRank.equals("silver")){
					return R.drawable.stamp_cardbase5_2_silver;
				}else if( currentRank.equals("gold")){
					return R.drawable.stamp_cardbase5_2_gold;
				}else if( currentRank.equals("platinum")){
					return R.drawable.stamp_cardbase5_2_platinum;
				}else{
					return R.drawable.stamp_cardbase5_2;
				}
			}else if( stamp_type.equals("5×5")){
				if( currentRank.equals("bronze")){
					return R.drawable.stamp_cardbase5_5_bronze;
				}else if( currentRank.equals("silver")){
					return R.drawable.stamp_cardbase5_5_silver;
				}else if( currentRank.equals("gold")){
					return R.drawable.stamp_cardbase5_5_gold;
				}else if( currentRank.equals("platinum")){
					return R.drawable.stamp_cardbase5_5_platinum;
				}else{
					return R.drawable.stamp_cardbase5_5;
				}
			}else if( stamp_type.equals("5×8")){
				if( currentRank.equals("bronze")){
					return R.drawable.stamp_cardbase5_8_bronze;
				}else if( currentRank.equals("silver")){
					return R.drawable.stamp_cardbase5_8_silver;
				}else if( currentRank.equals("gold")){
					return R.drawable.stamp_cardbase5_8_gold;
				}else if( currentRank.equals("platinum")){
					return R.drawable.stamp_cardbase5_8_platinum;
				}else{
					return R.drawable.stamp_cardbase5_8;
				}
			}else if( stamp_type.equals("5×6")){
				if( currentRank.equals("bronze")){
					return R.drawable.stamp_cardbase5_6_bronze;
				}else if( currentRank.equals("silver")){
					return R.drawable.stamp_cardbase5_6_silver;
				}else if( currentRank.equals("gold")){
					return R.drawable.stamp_cardbase5_6_gold;
				}else if( currentRank.equals("platinum")){
					return R.drawable.stamp_cardbase5_6_platinum;
				}else{
					return R.drawable.stamp_cardbase5_6;
				}
			}else if( stamp_type.equals("5×10")){
				if( currentRank.equals("bronze")){
					return R.drawable.stamp_cardbase5_10_bronze;
				}else if( currentRank.equals("silver")){
					return R.drawable.stamp_cardbase5_10_silver;
				}else if( currentRank.equals("gold")){
					return R.drawable.stamp_cardbase5_10_gold;
				}else if( currentRank.equals("platinum")){
					return R.drawable.stamp_cardbase5_10_platinum;
				}else{
					return R.drawable.stamp_cardbase5_10;
				}
			}else if( stamp_type.equals("4×3＋1")){
				// This layout has one drawable for every rank.
				return R.drawable.stamp_cardbase4_4_3;
			}else{
				if( currentRank.equals("bronze")){
					return R.drawable.stamp_cardbase5_5_bronze;
				}else if( currentRank.equals("silver")){
					return R.drawable.stamp_cardbase5_5_silver;
				}else if( currentRank.equals("gold")){
					return R.drawable.stamp_cardbase5_5_gold;
				}else if( currentRank.equals("platinum")){
					return R.drawable.stamp_cardbase5_5_platinum;
				}else{
					return R.drawable.stamp_cardbase5_5;
				}
			}
		}else{
			if( currentRank.equals("bronze")){
				return R.drawable.stamp_cardbase5_5_bronze;
			}else if( currentRank.equals("silver")){
				return R.drawable.stamp_cardbase5_5_silver;
			}else if( currentRank.equals("gold")){
				return R.drawable.stamp_cardbase5_5_gold;
			}else if( currentRank.equals("platinum")){
				return R.drawable.stamp_cardbase5_5_platinum;
			}else{
				return R.drawable.stamp_cardbase5_5;
			}
		}
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the author list.
	 */
	public String getStamp_Dat_List(int position){
        return STAMP_DAT_LIST.get(position);
	}

	/**
	 * Indexes the record list, which can be longer than the author list in non-coupon mode.
	 */
	public StampDataClass getStamp_Data(int position){
		return STAMP_DATA.get(position);
	}

	public int getStamp_Dat_Size(){
		return STAMP_DAT_LIST.size();
	}

	public String getStamp_Explain(){
		return STAMP_EXPLAIN;
	}

	/**
	 * A known rank returns its own entry, which is null if none was parsed. Only other ranks fall
	 * back to the base explanation. currentRank must be non-null.
	 */
	public String get_stamp_explain(String currentRank){

		if( currentRank.equals("bronze")){
			return STAMP_RANK_DATA.get("BRONZE_EXPLAIN");
		}else if( currentRank.equals("silver")){
			return STAMP_RANK_DATA.get("SILVER_EXPLAIN");
		}else if( currentRank.equals("gold")){
			return STAMP_RANK_DATA.get("GOLD_EXPLAIN");
		}else if( currentRank.equals("platinum")){
			return STAMP_RANK_DATA.get("PLATINUM_EXPLAIN");
		}

		return STAMP_EXPLAIN;
	}

	/**
	 * Holds one rank's count, explanation and sheet as strings, each defaulting to empty.
	 */
	public class StampRank{
		private String STAMP_COUNT = "";
		private String STAMP_EXPLAIN = "";
		private String STAMP_SHEET = "";

		public StampRank(){
		}

		public void setStamp_Count(String count) {
			STAMP_COUNT = count;
		}

		public String getStamp_Count() {
			return STAMP_COUNT;
		}

		public void setStamp_Explain(String explain) {
			STAMP_EXPLAIN = explain;
		}

		public String getStamp_Explain() {
			return STAMP_EXPLAIN;
		}

		public void setStamp_Sheet(String sheet) {
			STAMP_SHEET = sheet;
		}

		public String getStamp_Sheet() {
			return STAMP_SHEET;
		}
	}

	/**
	 * One parsed stamp record. Its author defaults to empty and its QR id to 0 until set_param
	 * supplies them.
	 */
	public class StampDataClass{
		private int STAMP_ID;
		private int STAMP_USER_ID;
		/**
		 * Holds the "MM/dd" text; it stays null when no parsable "created" value reached this
		 * record.
		 */
		private String STAMP_CREATED;
		private String STAMP_AUTHOR="";
		private int STAMP_QRCODE_ID=0;

		public int getStamp_Id(){
			return STAMP_ID;
		}

		public int getStamp_User_Id(){
			return STAMP_USER_ID;
		}

		public String getStamp_Author(){
			return STAMP_AUTHOR;
		}

		public int getStamp_QRCode_ID(){
			return STAMP_QRCODE_ID;
		}

		public String getStamp_Created(){
			return STAMP_CREATED;
		}
	}

}
