/*
 * Reads a maintenance flag and message from the root element's attributes and exposes both through
 * getters. init_param resets them, so a reused instance does not keep the previous state.
 */
package jp.gartador.clover.data;

import jp.gartador.clover.xml.XMLParser;

/*
 * メンテナンス情報
 */
public class MaintenanceData extends XMLParser{

	private String TAG = "MaintenanceData";

	//メンテナンス用
	private boolean MAINTENANCE_FLG = false;
	private String  MAINTENANCE_TEXT = "";

	public void init_param() {
		MAINTENANCE_FLG = false;
		MAINTENANCE_TEXT = "";
	}

	@Override
	protected void set_param(String element_name, String attribute_name, String attribute_Value) {

		// Any exception here is printed and swallowed, so parsing continues and the fields keep
		// their earlier values.
		try{
			//root要素以外は処理しない
			if(!element_name.equals("root")){return;}

			if(attribute_name.equals("maintenance_flg")){
				// Only the exact text "1" turns the flag on; any other value, such as "true",
				// turns it off.
				if(attribute_Value.equals("1")){
					MAINTENANCE_FLG = true;
				}else{
					MAINTENANCE_FLG = false;
				}
			}else if(attribute_name.equals("maintenance_text")){
				MAINTENANCE_TEXT = attribute_Value;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void start_param_set(String element_name) {
	}

	//メンテナンスフラグ取得
	public boolean getMaintenance_flg(){
		return this.MAINTENANCE_FLG;
	}

	//メンテナンス表示文取得
	public String getMaintenance_text(){
		return this.MAINTENANCE_TEXT;
	}
}
