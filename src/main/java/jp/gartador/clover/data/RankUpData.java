/*
 * Reads a rank-up result from parser attribute callbacks and exposes whether a rank-up happened
 * and the resulting rank. init_param sets the defaults, so it should run before parsing.
 */
package jp.gartador.clover.data;

import jp.gartador.clover.xml.XMLParser;

/*
 * ランクアップ情報
 */
public class RankUpData extends XMLParser{

	private String TAG = "RankUpData";
	private boolean RANKUP_SUCCESS;
	private String STAMP_RANK;
    private String STAMP_COUNT;

	public void init_param() {
		RANKUP_SUCCESS = false;
		STAMP_RANK = "";
		STAMP_COUNT = "0";
	}

	@Override
	protected void set_param(String element_name, String attribute_name,
			String attribute_Value) {
		//ランクアップ情報を取得
		if(attribute_name.equals("rankup")){
			// Only the exact text "1" counts as a rank-up; every other value clears the flag.
			if(attribute_Value.equals("1")){
				RANKUP_SUCCESS = true;
			}else{
				RANKUP_SUCCESS = false;
			}
		}else if(attribute_name.equals("stamp_rank")){
			// A missing or empty rank falls back to "regular", so getRank never returns an empty
			// string after this attribute is seen.
			if(attribute_Value == null || attribute_Value.length() == 0){
				STAMP_RANK = "regular";
			}else{
				STAMP_RANK = attribute_Value;
			}
		}else if(attribute_name.equals("rankup_count")){
			STAMP_COUNT = attribute_Value;
		}
	}

	@Override
	protected void start_param_set(String element_name) {

	}

	protected void end_param_set() {

	}

	//ランクアップ実行の有無を取得
	public boolean getRankup(){
		return this.RANKUP_SUCCESS;
	}

	//現在のランクを取得
	public String getRank(){
		return this.STAMP_RANK;
	}

}
