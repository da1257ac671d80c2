/*
 * Turns reservation XML into a list of ReserveData records. start_param_set opens a new record on
 * each root element, set_param fills it, and end_param_set joins the held date and times into full
 * start and end Dates. The tmp fields carry values between these callbacks within one root
 * element. After parsing, callers can merge same-day records with remove_duplicate and sort them
 * with do_reserve_sort; init_param must run first so the list exists.
 */
package jp.gartador.clover.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.xml.XMLParser;

/*
 * 予約データ情報クラス
 * 予約情報に加え、予約日時の開始時刻と終了時刻も計算しています。
 */
public class ReserveDataList extends XMLParser{

	private ReserveData active_data;
	
	private String TAG = "ReserveData";

	//予約の日程情報
	private ArrayList<ReserveData> RESERVE_DATAS = null;

	//一時日付
	private String tmp_date = "";

	//一時開始時間
	private String tmp_start = "";

	//一時終了時間
	private String tmp_end = "";


	public void init_param() {
		if(this.RESERVE_DATAS != null && this.RESERVE_DATAS.size() != 0){
			this.RESERVE_DATAS.clear();
		}
		this.RESERVE_DATAS = new ArrayList<ReserveData>();
	}

	@Override
	protected void end_param_set(String element_name) {
		//root要素以外は処理しない
		if(!element_name.equals("root")){return;}

		//データがひとつもない場合のエラーを未然に防ぐ
		if(tmp_start != null && !tmp_start.equals("")){
			// The "yyyy-MM-dd" date, a space, and the "HH:mm:ss" time match the pattern passed
			// below, giving one timestamp for that day and time.
			String tmp = tmp_date + " " + tmp_start;
			active_data.RESERVE_DATE_START = CommonMethod.create_date(tmp, "yyyy-MM-dd HH:mm:ss");
			// Cleared so a following record with no start time does not inherit this one.
			tmp_start = "";
		}
		//データがひとつもない場合のエラーを未然に防ぐ
		if(tmp_end != null && !tmp_end.equals("")){
			String tmp = tmp_date + " " + tmp_end;
			active_data.RESERVE_DATE_END = CommonMethod.create_date(tmp, "yyyy-MM-dd HH:mm:ss");
			tmp_end = "";
		}

		//日付を初期化（２週目以降の正常化のため）
		tmp_date = "";
	}

	@Override
	protected void set_param(String element_name, String attribute_name, String attribute_Value) {
		//予約情報を取得
		if(attribute_name.equals("id")){
			active_data.RESERVE_ID = Integer.valueOf(attribute_Value);
		}else if(attribute_name.equals("content")){
			active_data.RESERVE_COMMENT = attribute_Value;
		}else if(attribute_name.equals("author")){
			active_data.RESERVE_TYPE = attribute_Value;
		}else if(attribute_name.equals("reserve_date")){
			// Kept as raw text because the times arrive as separate attributes and are joined only
			// at the element's end, whatever order the attributes come in.
			tmp_date = attribute_Value;
			active_data.RESERVE_DATE = CommonMethod.create_date(attribute_Value, "yyyy-MM-dd");
		}else if(attribute_name.equals("reserve_time_start")){
			tmp_start = attribute_Value;
		}else if(attribute_name.equals("reserve_time_end")){
			tmp_end = attribute_Value;
		}else if(attribute_name.equals("modified")){
			active_data.RESERVE_MODIFI = CommonMethod.create_date(attribute_Value, "yyyy-MM-dd HH:mm:ss");
		}
	}

	@Override
	protected void start_param_set(String element_name) {
		if(element_name.equals("root")){
			RESERVE_DATAS.add(new ReserveData());
			active_data = RESERVE_DATAS.get(RESERVE_DATAS.size() - 1);
		}

	}

	public ArrayList<ReserveData> getReserve_Data(){
		return this.RESERVE_DATAS;
	}

	/*
	 * 既に予約があった場合に1つに取りまとめる
	 */
	public void remove_duplicate(){
		
		//強制的に配列をコピー
		ArrayList<ReserveData> res = new ArrayList<ReserveData>(this.RESERVE_DATAS);
		
		// Looping over the copy lets the body remove items from RESERVE_DATAS without breaking the
		// iteration; old_data holds the last kept record.
		ReserveData old_data = null;
		//チェックしたい日付のフォーマットを設定。
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        
		for(ReserveData data : res){
			if(old_data != null){
				// Compares calendar days only, and only between neighbouring entries, so same-day
				// records are merged only when they sit next to each other in list order.
				if(sdf.format(old_data.RESERVE_DATE).equals(sdf.format(data.RESERVE_DATE))){
					// The later modified time wins, and on a tie the earlier entry is removed. For
					// three same-day records modified at 3, 1 and 2, records 1 and 2 are removed
					// in turn because continue keeps 3 as old_data.
					if(old_data.RESERVE_MODIFI.getTime() > data.RESERVE_MODIFI.getTime()){
						//新しい情報のほうを優先する
						RESERVE_DATAS.remove(data);
						continue;
					}else{
						RESERVE_DATAS.remove(old_data);
					}
				}
			}
			old_data = data;
		}
		
	}

	/*
	 * ソートを実行します
	 * 配列数が1つの場合やそもそも配列が無い場合は実行しない
	 */
	public void do_reserve_sort(){
		if(RESERVE_DATAS.size() > 1){
			//日付順にソートする
			ReserveComparator tmp_sort = new ReserveComparator(RESERVE_DATAS);
			Collections.sort(RESERVE_DATAS, tmp_sort);
		}
	}

	/*
	 * 予約リスト操作用クラス
	 */
	public class ReserveData{

		//ID
		private int RESERVE_ID;

		//予約日付
		private Date RESERVE_DATE = null;

		//予約開始日
		private Date RESERVE_DATE_START = null;

		//予約終了日
		private Date RESERVE_DATE_END = null;

		//更新日時
		private Date RESERVE_MODIFI = null;

		//予約内容（備考）
		private String RESERVE_COMMENT = "";

		//削除確認用
		private boolean RESERVE_DELETE = false;

		//予約種類用
		private String RESERVE_TYPE = "";

		public int getResreve_ID(){
			return this.RESERVE_ID;
		}

		public Date getResreve_Date(){
			return this.RESERVE_DATE;
		}

		public Date getReserve_Date_Start(){
			return this.RESERVE_DATE_START;
		}
		public Date getReserve_Date_End(){
			return this.RESERVE_DATE_END;
		}

		public String getReserve_Comment(){
			return this.RESERVE_COMMENT;
		}

		public boolean getReserve_Delete(){
			return this.RESERVE_DELETE;
		}

		public String getReserve_Type(){
			return this.RESERVE_TYPE;
		}
	}


	/*
	 * 日付の比較のみをするような簡単なクラス
	 */
	class ReserveComparator implements Comparator<ReserveData>{
		ArrayList<ReserveData> base;

		public ReserveComparator(ArrayList<ReserveData> data){
			this.base = data;
		}

		@Override
		public int compare(ReserveData x, ReserveData y) {
			long tmpx = x.RESERVE_DATE.getTime();
			long tmpy = y.RESERVE_DATE.getTime();
			// Orders records earliest date first. Collections.sort is stable, so records with
			// equal dates keep their list order.
			if(tmpx - tmpy < 0){return -1;}
			else if(tmpx == tmpy){return 0;}
			else{return 1;}
		}
	}
}
