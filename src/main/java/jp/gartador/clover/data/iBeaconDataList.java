/*
 * Parses beacon configuration XML into beacon records and writes them to the beacon.dat file. The
 * parser base calls start_param_set when an element opens and set_param for each key/value pair. A
 * "root" element adds a new AppBeaconData, and every later "setting", "list" and "ad" pair is
 * written into the most recently added beacon, so element order in the XML decides which beacon
 * owns a value. After parsing, save_param merges the result with what beacon.dat already holds,
 * carrying over remaining times and deleting images whose ID changed, then rewrites the whole
 * file. init_param empties both lists before a new parse.
 */
package jp.gartador.clover.data;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.gartador.clover.R;
import jp.gartador.clover.beacon.iBeaconUtil;
import jp.gartador.clover.common.data.accessor.DataFileAccessor;
import jp.gartador.clover.common.method.CommonCrypt;
import jp.gartador.clover.network.accessor.PalletImageData;
import jp.gartador.clover.xml.XMLParser;

//---------------------------------------------------------------------------
//機能：XMLをiBeaconの情報を解析する
//
//
//---------------------------------------------------------------------------
public class iBeaconDataList extends XMLParser {

	private String TAG = "iBeaconDataList";

   	FragmentActivity activity;

   	/**
   	 * Beacons in parse order; the last entry is the one that every setting, schedule and ad value
   	 * is written into.
   	 */
   	private ArrayList<AppBeaconData> iBEACON_DATA_LIST =	new ArrayList<AppBeaconData>();
   	/**
   	 * Gets one entry per opened "ad" element, but the ad values themselves are stored on the last
   	 * beacon's own AppBeaconAd, not on these entries.
   	 */
   	private ArrayList<AppBeaconAd> DIALOG_AD_DATA_LIST	=	new ArrayList<AppBeaconAd>();

    private PalletImageData 	img_get; 						// 画像取得

    public iBeaconDataList(){

    }


    /********************************************************************************************************
	 関数名：init_param
	 機能：変数の初期化
	*********************************************************************************************************/
	public void init_param(){

		//init iBEACON_DATA_LIST
		if((iBEACON_DATA_LIST != null) && (iBEACON_DATA_LIST.size() != 0) )
			iBEACON_DATA_LIST.clear();
		// Clearing before replacing also empties any list a caller got earlier from
		// getApp_Beacon_Datas, because that caller still holds the old object.
		iBEACON_DATA_LIST		= new ArrayList<AppBeaconData>();

		//init DIALOG_AD_DATA_LIST
		if((DIALOG_AD_DATA_LIST != null) && (DIALOG_AD_DATA_LIST.size() != 0) )
			DIALOG_AD_DATA_LIST.clear();
		DIALOG_AD_DATA_LIST		= new ArrayList<AppBeaconAd>();
	}

	/********************************************************************************************************
	 関数名：save_param
	 機能：パラメタをファイルに保存
	*********************************************************************************************************/
	public void save_param(Context context){

		// Any exception lands in the catch below and leaves beacon.dat unwritten. This includes a
		// NumberFormatException from a non-numeric field in the old file or from an empty time
		// limit.
		try{
	    	//現在の時刻を取得
	    	long now = System.currentTimeMillis();
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTimeInMillis(now);
	    	Date todate = cal.getTime();
	    	// The first line written is today's date in this pattern: four-digit year, month and
	    	// day joined by slashes.
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

	    	String data	=	"";

	        String save_day = "";
	        String time_limit	=	"";

	        // Both maps are keyed by UUID from the old file: the third field (remaining time) and
	        // the eighth field (image ID). A UUID that appears on several lines, one per schedule,
	        // keeps the value from its last line.
	        HashMap<String, Integer>	map_timestamp	=	new HashMap<String, Integer>();
	        HashMap<String, Integer>	map_image_id	=	new HashMap<String, Integer>();

	    	//ファイルからデータを取得
			String regist_data = DataFileAccessor.onFileLoad(context, "beacon.dat");

			// With no stored file, save_day and both maps stay empty, so every beacon starts from
			// its configured time limit.
			if (regist_data != null) {

				//日付行を読み込み、各ビーコンの残り時間と画像IDを退避
				String[]	iBeacontext		=	regist_data.split(System.getProperty("line.separator"));

				for(String data_line : iBeacontext){

					// Lines without a comma are date lines, and only the first one is kept as the
					// saved day.
					if(!data_line.contains(",")){

						if(save_day.length() == 0)
							save_day	= data_line;

					}else{

	    				String[]	ibeacon_param		=	data_line.split(",");

	    				// Lines with fewer than three fields are skipped, and the image ID is read
	    				// only when at least eight fields are present.
	    				if (ibeacon_param.length >= 3) {

	    					map_timestamp.put(ibeacon_param[0],Integer.valueOf(ibeacon_param[2]));

	    					if(ibeacon_param.length >= 8){

	    						map_image_id.put(ibeacon_param[0],Integer.valueOf(ibeacon_param[7]));

	    					}

	    				}
					}
				}
			}

			data 	= 	sdf.format(todate) + String.valueOf(System.getProperty("line.separator"));

			// 保存日のタイムスタンプを確認
			boolean check_timestamp	=	iBeaconUtil.check_timestamp(save_day);

			// add the setting
			for(AppBeaconData setting : iBEACON_DATA_LIST){

				if(!check_timestamp){

					// A beacon that is new to the file has no stored value and falls back to its
					// configured limit.
					if(map_timestamp.containsKey(setting.iBEACON_UUID)){

						time_limit	=	String.valueOf(map_timestamp.get(setting.iBEACON_UUID));
					}else{

						// Parsing and then converting back to text requires the limit to be
						// numeric. The default empty limit throws here and aborts the whole save.
						time_limit	=	String.valueOf(Integer.valueOf(setting.iBEACON_SETTING.SETTING_TIME_LIMIT));
					}
				}else{

					time_limit	=	String.valueOf(Integer.valueOf(setting.iBEACON_SETTING.SETTING_TIME_LIMIT));
				}

				if(map_image_id.containsKey(setting.iBEACON_UUID)){

					// The Integer from the map is unboxed for the comparison, so IDs are compared
					// by value. When the ID has changed, the image stored under "beacon." plus the
					// beacon's numeric ID is deleted.
					if(map_image_id.get(setting.iBEACON_UUID) != setting.iBEACON_SETTING.SETTING_IMAGE_ID){
						// 画像IDが変更になっている
						DataFileAccessor.onImageDelete(context, "beacon." + String.valueOf(setting.iBEACON_ID));

					}
				}

				// The resource default message is used unless the ad's message flag is set.
				String ad_message	= context.getResources().getString(R.string.beacon_ad_default);

				if(setting.iBEACON_AD.getAd_Message_Flg())
					ad_message 		= setting.iBEACON_AD.getAd_Message();

				// The message is encrypted and Base64-encoded, and since the Base64 alphabet has
				// no comma, the text cannot split the comma-separated line.
				CommonCrypt crypt	=	new CommonCrypt(context);

				byte[] crypt_ad		= 	crypt.encrypt(ad_message);

				String ad_msg 		= Base64.encodeToString(crypt_ad, Base64.DEFAULT);

				// One line is written per schedule, so a beacon with no list elements writes
				// nothing and is absent from the next file. Example:
				// uuid,30,12,9,start,end,type,5,msg, where 30 is the limit, 12 is the carried
				// remaining time and 9 is the weekday mask for Sunday and Wednesday.
				for(AppBeaconSchedule schedule : setting.iBEACON_SETTING.SETTING_SCHEDULE){


					data	+=	setting.iBEACON_UUID + "," +
								String.valueOf(setting.iBEACON_SETTING.SETTING_TIME_LIMIT) + "," +
								String.valueOf(time_limit) + "," +
								String.valueOf(setting.iBEACON_SETTING.SETTING_WEEKDAY) + "," +
								schedule.SCHEDULE_START_TIME + "," +
								schedule.SCHEDULE_END_TIME + "," +
								setting.iBEACON_SETTING.SETTING_TYPE + "," +
								String.valueOf(setting.iBEACON_SETTING.SETTING_IMAGE_ID) + "," +
								ad_msg +
								System.getProperty("line.separator");
			    }

			}

			// The whole file is replaced rather than appended to, so beacons no longer in the list
			// disappear from it.
			DataFileAccessor.onFileSave(context, "beacon.dat", data);

		}catch(Exception e){

			e.printStackTrace();

		}
	}

	/********************************************************************************************************
	 関数名：start_param_set
	 機能：タグ開始時にデータを追加
	*********************************************************************************************************/
	@Override
	protected void start_param_set(String tag_text){

		// A schedule element opened before any root element is ignored.
		if(tag_text.equals("list")){

			if(iBEACON_DATA_LIST.size() <= 0) return;

			AppBeaconData temp_beacon	= iBEACON_DATA_LIST.get(iBEACON_DATA_LIST.size() - 1);

			temp_beacon.iBEACON_SETTING.SETTING_SCHEDULE.add(new AppBeaconSchedule());

		}else if(tag_text.equals("ad")){

			DIALOG_AD_DATA_LIST.add(new AppBeaconAd());

		}else if(tag_text.equals("root")){

			// Each root element starts a new beacon, and the constructor creates its empty setting
			// and ad, so later setting and ad pairs have objects to fill.
			iBEACON_DATA_LIST.add(new AppBeaconData());

		}

	}

	/********************************************************************************************************
	 関数名：end_param_set
	 機能：タグ終了時の処理
	*********************************************************************************************************/
	@Override
	protected void end_param_set(String tag_text){

	}

	/********************************************************************************************************
	 関数名：set_param
	 機能：パラメタの取得
	*********************************************************************************************************/
	@Override
	protected void set_param(String tag_text,String key,String value){

		// tag_text names the element the pair belongs to. Unknown keys are ignored. A non-numeric
		// value for an int field throws NumberFormatException out of this method, because nothing
		// here catches it.
		if(tag_text.equals("root")){

			if(iBEACON_DATA_LIST.size() <= 0) return;

			AppBeaconData temp_beacon	= iBEACON_DATA_LIST.get(iBEACON_DATA_LIST.size() - 1);

			if (key.equals("id")) {

				temp_beacon.iBEACON_ID				= Integer.valueOf(value);

			} else if (key.equals("device_id")) {

				temp_beacon.iBEACON_NAME			= value;

			} else if (key.equals("uuid")) {

				temp_beacon.iBEACON_UUID			= value;

			} else if (key.equals("major")) {

				temp_beacon.iBEACON_MAJOR			= value;

			} else if (key.equals("minor")) {

				temp_beacon.iBEACON_MINOR			= value;

			} else if (key.equals("ibeacons_settings_id")) {

				temp_beacon.iBEACON_SETTING_ID		= value;

			} else if (key.equals("ibeacons_ads_id")) {

				temp_beacon.iBEACON_AD_ID			= value;

			}

		}else if(tag_text.equals("setting")){

			if(iBEACON_DATA_LIST.size() <= 0) return;

			AppBeaconData temp_beacon	= iBEACON_DATA_LIST.get(iBEACON_DATA_LIST.size() - 1);

			if (key.equals("id")) {

				temp_beacon.iBEACON_SETTING.SETTING_ID			= Integer.valueOf(value);

			} else if (key.equals("title")) {

				temp_beacon.iBEACON_SETTING.SETTING_TITLE		= value;

			} else if (key.equals("function")) {

				temp_beacon.iBEACON_SETTING.SETTING_TYPE		= value;

			} else if (key.equals("image_files_id")) {

				temp_beacon.iBEACON_SETTING.SETTING_IMAGE_ID	= Integer.valueOf(value);

			} else if (key.equals("time_limit")) {

				temp_beacon.iBEACON_SETTING.SETTING_TIME_LIMIT	= value;

			} else if (key.equals("weekday_sun")) {

				// Weekday flags are ORed into a bit mask, from Sunday at bit 0 through Saturday at
				// bit 6. With weekday_sun=1 and weekday_wed=1 the mask is 1 | (1<<3) = 9, and a
				// flag of 0 leaves it unchanged. The mask is never cleared here, so each pair can
				// only add bits.
				temp_beacon.iBEACON_SETTING.SETTING_WEEKDAY			= temp_beacon.iBEACON_SETTING.SETTING_WEEKDAY | Integer.valueOf(value);

			} else if (key.equals("weekday_mon")) {

				temp_beacon.iBEACON_SETTING.SETTING_WEEKDAY			= temp_beacon.iBEACON_SETTING.SETTING_WEEKDAY | (Integer.valueOf(value)<<1);

			} else if (key.equals("weekday_tue")) {

				temp_beacon.iBEACON_SETTING.SETTING_WEEKDAY			= temp_beacon.iBEACON_SETTING.SETTING_WEEKDAY | (Integer.valueOf(value)<<2);

			} else if (key.equals("weekday_wed")) {

				temp_beacon.iBEACON_SETTING.SETTING_WEEKDAY			= temp_beacon.iBEACON_SETTING.SETTING_WEEKDAY | (Integer.valueOf(value)<<3);

			} else if (key.equals("weekday_thu")) {

				temp_beacon.iBEACON_SETTING.SETTING_WEEKDAY			= temp_beacon.iBEACON_SETTING.SETTING_WEEKDAY | (Integer.valueOf(value)<<4);

			} else if (key.equals("weekday_fri")) {

				temp_beacon.iBEACON_SETTING.SETTING_WEEKDAY			= temp_beacon.iBEACON_SETTING.SETTING_WEEKDAY | (Integer.valueOf(value)<<5);

			} else if (key.equals("weekday_sat")) {

				temp_beacon.iBEACON_SETTING.SETTING_WEEKDAY			= temp_beacon.iBEACON_SETTING.SETTING_WEEKDAY | (Integer.valueOf(value)<<6);
			}

		}else if(tag_text.equals("list")){

			if(iBEACON_DATA_LIST.size() <= 0) return;

			AppBeaconData temp_beacon	= iBEACON_DATA_LIST.get(iBEACON_DATA_LIST.size() - 1);

			// Pairs that arrive before any schedule has been opened for this beacon are dropped.
			if(temp_beacon.iBEACON_SETTING.SETTING_SCHEDULE.size() <= 0) return;

			AppBeaconSchedule temp_schedule	= temp_beacon.iBEACON_SETTING.SETTING_SCHEDULE.get(temp_beacon.iBEACON_SETTING.SETTING_SCHEDULE.size() - 1);

			if (key.equals("id")) {

				temp_schedule.SCHEDULE_ID			= Integer.valueOf(value);

			} else if (key.equals("ibeacons_settings_id")) {

				temp_schedule.SCHEDULE_SETTING_ID	= value;

			} else if (key.equals("start_time")) {

				temp_schedule.SCHEDULE_START_TIME	= value;

			} else if (key.equals("end_time")) {

				temp_schedule.SCHEDULE_END_TIME		= value;

			}

		}else if(tag_text.equals("ad")){

			if(iBEACON_DATA_LIST.size() <= 0) return;

			AppBeaconData temp_beacon	= iBEACON_DATA_LIST.get(iBEACON_DATA_LIST.size() - 1);

			// Ad values go to the last beacon's own ad object, and how flag strings are
			// interpreted is left to the AppBeaconAd setters.
			if (key.equals("id")) {

				temp_beacon.iBEACON_AD.setAd_ID(value);

			} else if (key.equals("ad_name")) {

				temp_beacon.iBEACON_AD.setAd_Name(value);

			} else if (key.equals("title")) {

				temp_beacon.iBEACON_AD.setAd_Title(value);

			} else if (key.equals("content")) {

				temp_beacon.iBEACON_AD.setAd_Content(value);

			} else if (key.equals("link_title")) {

				temp_beacon.iBEACON_AD.setAd_Link_Title(value);

			} else if (key.equals("link_url")) {

				temp_beacon.iBEACON_AD.setAd_Link_Url(value);

			} else if (key.equals("image_files_id")) {

				temp_beacon.iBEACON_AD.setAd_Image_ID(value);

			} else if (key.equals("always_display_flag")) {

				temp_beacon.iBEACON_AD.setAd_Display_Flg(value);

			} else if (key.equals("message_flag")) {

				temp_beacon.iBEACON_AD.setAd_Message_Flg(value);

			} else if (key.equals("message")) {

				temp_beacon.iBEACON_AD.setAd_Message(value);

			}


		}
	}

	/********************************************************************************************************
	 関数名：set_debug
	 機能：デバッガー設定
	*********************************************************************************************************/
	public void set_debug(){

	}



	//-----------------------------------------------------------------------
	// ■iBeaconデータリスト取得
	//-----------------------------------------------------------------------
	public 	ArrayList<AppBeaconData> getApp_Beacon_Datas(){
		// Returns the live list rather than a copy, so callers see init_param's clear and any
		// later parse.
		return iBEACON_DATA_LIST;
	}

	// 設定データ
	public class AppBeaconSetting{

		/**
		 * These fields are private, but the enclosing parser writes them directly while parsing;
		 * outside code only reads them through the getters.
		 */
		private int 										SETTING_ID;
		private String										SETTING_TITLE;
		private String										SETTING_TYPE;
		/**
		 * Kept as text; save_param parses it with Integer.valueOf, so it must hold digits before
		 * saving.
		 */
		private String										SETTING_TIME_LIMIT;
		/**
		 * Stays -1 until an image_files_id pair is parsed.
		 */
		private int											SETTING_IMAGE_ID;
		/**
		 * Weekday bit mask built by set_param; it starts at 0, with no day set.
		 */
		private long										SETTING_WEEKDAY;
		private ArrayList<AppBeaconSchedule> 				SETTING_SCHEDULE;

		public int getSetting_ID(){
			return this.SETTING_ID;
		}

		public String getSetting_Title(){
			return this.SETTING_TITLE;
		}

		public String getSetting_Type(){
			return this.SETTING_TYPE;
		}

		public String getSetting_Time_Limit(){
			return this.SETTING_TIME_LIMIT;
		}

		public int getSetting_Image_ID(){
			return this.SETTING_IMAGE_ID;
		}


		public long getSetting_Weekday(){
			return this.SETTING_WEEKDAY;
		}

		public ArrayList<AppBeaconSchedule> getSetting_Schedule(){
			return this.SETTING_SCHEDULE;
		}

		/**
		 * Defaults give empty strings instead of null, so save_param can concatenate fields
		 * without printing "null". The schedule list is created empty for start_param_set to
		 * append to.
		 */
		public AppBeaconSetting(){
			SETTING_ID					= 0;
			SETTING_TITLE				= "";
			SETTING_TYPE				= "";
			SETTING_TIME_LIMIT			= "";
			SETTING_IMAGE_ID			= -1;
			SETTING_SCHEDULE			= new ArrayList<AppBeaconSchedule>();
		}

	}

	// スケジュール
	public class AppBeaconSchedule{

		private int											SCHEDULE_ID;
		private String										SCHEDULE_SETTING_ID;
		private String										SCHEDULE_START_TIME;
		private String										SCHEDULE_END_TIME;

		public int getSchedule_ID(){
			return this.SCHEDULE_ID;
		}

		public String getSchedule_Setting_ID(){
			return this.SCHEDULE_SETTING_ID;
		}

		public String getSchedule_Start_Time(){
			return this.SCHEDULE_START_TIME;
		}

		public String getSchedule_End_Time(){
			return this.SCHEDULE_END_TIME;
		}

		/**
		 * SCHEDULE_ID stays 0 until an id pair arrives, and the times stay empty strings if their
		 * pairs are missing.
		 */
		public AppBeaconSchedule(){
			SCHEDULE_SETTING_ID 			= "";
			SCHEDULE_START_TIME				= "";
			SCHEDULE_END_TIME				= "";
		}
	}

	/**
	 * One parsed beacon. As a non-static inner class, it is created through an iBeaconDataList
	 * instance, as start_param_set does.
	 */
	public class AppBeaconData{

		private int											iBEACON_ID;
		private String										iBEACON_NAME;
		private String										iBEACON_UUID;
		private String										iBEACON_MAJOR;
		private String										iBEACON_MINOR;
		private String										iBEACON_SETTING_ID;
		private String										iBEACON_AD_ID;
		private AppBeaconSetting							iBEACON_SETTING;
		private AppBeaconAd									iBEACON_AD;

		public int getiBeacon_ID(){
			return this.iBEACON_ID;
		}

		public String getiBeacon_Name(){
			return this.iBEACON_NAME;
		}

		public String getiBeacon_Uuid(){
			return this.iBEACON_UUID;
		}

		public String getiBeacon_Major(){
			return this.iBEACON_MAJOR;
		}

		public String getiBeacon_Minor(){
			return this.iBEACON_MINOR;
		}

		public String getiBeacon_Setting_ID(){
			return this.iBEACON_SETTING_ID;
		}

		public String getiBeacon_Ad_ID(){
			return this.iBEACON_AD_ID;
		}

		public AppBeaconSetting getiBeacon_Setting(){
			return this.iBEACON_SETTING;
		}

		public AppBeaconAd getiBeacon_Ad(){
			return this.iBEACON_AD;
		}

		/**
		 * The setting and ad objects are created up front, so set_param can write into them
		 * without null checks.
		 */
		public AppBeaconData(){
			iBEACON_SETTING_ID		= "";
			iBEACON_AD_ID			= "";
			iBEACON_NAME			= "";
			iBEACON_UUID			= "";
			iBEACON_MAJOR			= "";
			iBEACON_MINOR			= "";
			iBEACON_SETTING			= new AppBeaconSetting();
			iBEACON_AD				= new AppBeaconAd();
		}
	}


}
