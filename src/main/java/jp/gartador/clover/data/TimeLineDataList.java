/*
 * Builds timeline entries from parsed XML. It can drop entries whose first image id is -1, and it
 * sorts entries with an install entry first. Each "root" element start opens a new entry, and
 * set_param fills whichever entry is active. do_timeline_sort first makes sure an entry with the
 * localized install text exists, creating it from the package's first-install time if needed, then
 * sorts. Clear the list between loads with init_param.
 */
package jp.gartador.clover.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jp.gartador.clover.R;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.xml.XMLParser;

public class TimeLineDataList extends XMLParser {
	private final String TAG ="TimeLineDataList";
	private Context context;
	private ArrayList<TimeLineData> TIMELINE_DATAS = new ArrayList<TimeLineData>();
	/**
	 * The entry set_param writes into; it is set by start_param_set, so a value parsed before any
	 * "root" start has no target.
	 */
	private TimeLineData active_data;

	public TimeLineDataList(Context context){
		this.context = context;
	}

	public void init_param(){

		if (TIMELINE_DATAS != null && TIMELINE_DATAS.size() != 0)
			TIMELINE_DATAS.clear();

		TIMELINE_DATAS = new ArrayList<TimeLineDataList.TimeLineData>();
	}

	@Override
	protected void start_param_set(String param) {
		// Only "root" opens an entry; other element starts add nothing.
		if(param.equals("root")){
			TIMELINE_DATAS.add(new TimeLineData());
			active_data = TIMELINE_DATAS.get(TIMELINE_DATAS.size()-1);
		}
	}

	@Override
	protected void set_param(String parent, String name, String value) {
			if( name != null && value != null ){
				if( name.equals("id")){
					// Integer.valueOf throws NumberFormatException on non-numeric ids, here and
					// for the image ids.
					active_data.TIMELINE_ID = Integer.valueOf(value);
				}else if( name.equals("content")){
					active_data.TIMELINE_COMMENT = value;
				}else if( name.equals("author")){
					// The "author" value is stored as the entry type, which the added install
					// entry sets to "user".
					active_data.TIMELINE_TYPE = value;
				}else if( name.equals("reserve_date")){
					active_data.TIMELINE_DATE = CommonMethod.create_date(value,"yyyy-MM-dd");
				}else if( name.equals("image1_id")){
					active_data.TIMELINE_IMAGE00_ID = Integer.valueOf(value);
				}else if( name.equals("image2_id")){
					active_data.TIMELINE_IMAGE01_ID = Integer.valueOf(value);
				}else if( name.equals("image3_id")){
					active_data.TIMELINE_IMAGE02_ID = Integer.valueOf(value);
				}else if( name.equals("image4_id")){
					active_data.TIMELINE_IMAGE03_ID = Integer.valueOf(value);
				}
			}
	}

	@Override
	protected void end_param_set() {
	}

	//画像が無いものを削除
	public void remove_timeline(){
		ArrayList<TimeLineData> dst_list = new ArrayList<TimeLineData>();
		for(TimeLineData data_obj : TIMELINE_DATAS){
			if( data_obj.TIMELINE_IMAGE00_ID == -1);
			else
				dst_list.add(data_obj);
		}

		TIMELINE_DATAS.clear();
		TIMELINE_DATAS = dst_list;
	}

	public ArrayList<TimeLineData> getTimeline_Data(){
		return TIMELINE_DATAS;
	}

	/**
	 * The install entry is added before sorting so the comparator can move it to the front.
	 */
	public void do_timeline_sort(){
		if( TIMELINE_DATAS == null)
			TIMELINE_DATAS = new ArrayList<TimeLineData>();

		set_first_timeline();

		if( TIMELINE_DATAS.size() > 1 ){
			TimeLineComparator tlc = new TimeLineComparator(TIMELINE_DATAS);
			Collections.sort(TIMELINE_DATAS, tlc);
		}
	}

	/**
	 * Matches entries on the localized install text. Adding an entry twice is avoided only while
	 * an earlier one still carries that exact comment.
	 */
	private void set_first_timeline(){
		String install_txt ="";

		if(context!=null)
			install_txt = context.getResources().getString(R.string.timeline_install_txt);

		boolean is_find = false;
		for( TimeLineData tld :TIMELINE_DATAS){
			if( install_txt.equals(tld.TIMELINE_COMMENT)){
				is_find = true;
				break;
			}
		}

		if( !is_find ){
			PackageInfo packageInfo = null;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			TimeLineData tld = new TimeLineData();
			tld.TIMELINE_ID = 0;
			// firstInstallTime is milliseconds since the epoch, so the entry's date is the app's
			// first install.
			tld.TIMELINE_DATE = new Date(packageInfo.firstInstallTime);
			tld.TIMELINE_COMMENT = install_txt;
			tld.TIMELINE_IMAGE00_ID = 0;
			tld.TIMELINE_IMAGE01_ID = 0;
			tld.TIMELINE_IMAGE02_ID = 0;
			tld.TIMELINE_IMAGE03_ID = 0;
			tld.TIMELINE_TYPE = "user";

			TIMELINE_DATAS.add(tld);
		}
	}

	class TimeLineComparator implements Comparator<TimeLineData>{
		ArrayList<TimeLineData> base;

		public TimeLineComparator(ArrayList<TimeLineData> base){
			this.base = base;
		}

		@Override
		public int compare(TimeLineData tld1, TimeLineData tld2) {
			String install_txt = "";

			if(context!=null)
				install_txt = context.getResources().getString(R.string.timeline_install_txt);

			if( install_txt.equals(tld1.TIMELINE_COMMENT))
				return -1;

			if( install_txt.equals(tld2.TIMELINE_COMMENT))
				return 1;

			if( tld1.TIMELINE_DATE == null || tld2.TIMELINE_DATE == null )
				return tld1.TIMELINE_DATE == null ? (tld2.TIMELINE_DATE == null ? 0 : -1) : 1;

			long diff = tld1.TIMELINE_DATE.getTime() - tld2.TIMELINE_DATE.getTime();

			if( diff < 0 )
				return -1;
			else if( diff > 0 )
				return 1;
			else
				return 0;
		}
	}
	/**
	 * One timeline entry. Its ids default to 0, and its comment, date and type default to null
	 * until parsed or set.
	 */
	public class TimeLineData{
		private int TIMELINE_ID;
		private String TIMELINE_COMMENT;
		private Date TIMELINE_DATE;
		private int TIMELINE_IMAGE00_ID;
		private int TIMELINE_IMAGE01_ID;
		private int TIMELINE_IMAGE02_ID;
		private int TIMELINE_IMAGE03_ID;
		private String TIMELINE_TYPE;

		public int getTimeLine_ID() {
			return TIMELINE_ID;
		}

		public String getTimeLine_Comment() {
			return TIMELINE_COMMENT;
		}

		public Date getTimeLine_Date(){
			return TIMELINE_DATE;
		}

		public int getTimeLine_Image00_ID() {
			return TIMELINE_IMAGE00_ID;
		}

		public int getTimeLine_Image01_ID() {
			return TIMELINE_IMAGE01_ID;
		}

		public int getTimeLine_Image02_ID() {
			return TIMELINE_IMAGE02_ID;
		}

		public int getTimeLine_Image03_ID() {
			return TIMELINE_IMAGE03_ID;
		}

		public String getTimeLIne_Type() {
			return TIMELINE_TYPE;
		}
	}

}
