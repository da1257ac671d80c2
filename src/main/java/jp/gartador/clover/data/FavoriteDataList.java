/*
 * Builds a list of favourite-shop records from XML parser callbacks. Each root element opens a new
 * FavoriteData record, and attribute callbacks then fill in that record. Every shops_id is also
 * appended to a separate integer list, so callers can get the ids without walking the records.
 * init_param must run before parsing because both callbacks add to the lists it creates.
 */
package jp.gartador.clover.data;

import java.util.ArrayList;

import jp.gartador.clover.xml.XMLParser;

public class FavoriteDataList extends XMLParser{

	private FavoriteData active_data;

	public String TAG = "ReserveData";

	//お気に入り店情報
	private ArrayList<FavoriteData> FAVORITE_DATAS = null;

	private ArrayList<Integer> FAVORITE_IDS = null;

	/**
	 * Replaces both lists with fresh empty ones, so a reused instance starts each parse with no
	 * leftover records or ids.
	 */
	public void init_param() {
		if(this.FAVORITE_DATAS != null && this.FAVORITE_DATAS.size() != 0){
			this.FAVORITE_DATAS.clear();
		}
		this.FAVORITE_DATAS = new ArrayList<FavoriteData>();

		if(this.FAVORITE_IDS != null && this.FAVORITE_IDS.size() != 0){
			this.FAVORITE_IDS.clear();
		}
		this.FAVORITE_IDS = new ArrayList<Integer>();
	}

	@Override
	protected void set_param(String element_name, String attribute_name, String attribute_Value) {
		if(attribute_name.equals("id")){
			// Integer.valueOf throws NumberFormatException on non-numeric text, and that exception
			// propagates out of set_param.
			active_data.FAVORITE_ID = Integer.valueOf(attribute_Value);
		}else if(attribute_name.equals("shops_id")){
			active_data.FAVORITE_SHOP_ID = Integer.valueOf(attribute_Value);
			// Ids are appended in parse order, so this list follows the record list only when
			// every record carries a shops_id.
			FAVORITE_IDS.add(Integer.valueOf(attribute_Value));
		}else if(attribute_name.equals("shop_name")){
			active_data.FAVORITE_SHOP_NAME = attribute_Value;
		}
	}

	@Override
	protected void start_param_set(String element_name) {
		if(element_name.equals("root")){
			FAVORITE_DATAS.add(new FavoriteData());
			// active_data always points at the newest record, so attributes after this element
			// start go to it.
			active_data = FAVORITE_DATAS.get(FAVORITE_DATAS.size() - 1);
		}
	}

	public ArrayList<FavoriteData> getFavorite_Data(){
		return this.FAVORITE_DATAS;
	}

	public ArrayList<Integer> getFavorite_Ids(){
		return this.FAVORITE_IDS;
	}

	/*
	 * お気に入り店リスト操作用クラス
	 */
	public class FavoriteData{

		private int FAVORITE_ID;
		private int FAVORITE_SHOP_ID;
		private String FAVORITE_SHOP_NAME;

		public int getFavorite_ID(){
			return this.FAVORITE_ID;
		}

		public int getFavorite_Shops_ID(){
			return this.FAVORITE_SHOP_ID;
		}

		public String getFavorite_Shops_Name(){
			return this.FAVORITE_SHOP_NAME;
		}
	}

}
