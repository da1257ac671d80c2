/*
 * Collects theme and button id-to-name pairs from XML handled by XMLParser, and looks names up by
 * id. The parser calls start_param_set when a themes or buttons section opens, which appends an
 * empty entry. It then calls set_param for each value, which fills the most recently appended
 * entry. init_param empties both lists, so entries accumulate across parses unless it runs in
 * between.
 */
package jp.gartador.clover.data;

import java.util.ArrayList;

import jp.gartador.clover.xml.XMLParser;

public class BaseData extends XMLParser {

	public String TAG = "BaseData";

	private ArrayList<ThemaBase> BASE_THEMA_LIST = new ArrayList<ThemaBase>();
	private ArrayList<ButtonBase> BASE_BUTTON_LIST = new ArrayList<ButtonBase>();

	public void init_param() {
		if (BASE_THEMA_LIST != null) {
			BASE_THEMA_LIST.clear();
			BASE_THEMA_LIST = null;
		}
		BASE_THEMA_LIST = new ArrayList<ThemaBase>();
		if (BASE_BUTTON_LIST != null) {
			BASE_BUTTON_LIST.clear();
			BASE_BUTTON_LIST = null;
		}
		BASE_BUTTON_LIST = new ArrayList<ButtonBase>();
	}

	/** セクション開始時に新しい情報を追加する */
	@Override
	protected void start_param_set(String section_status) {
		if (section_status.equals("themes")) {
			BASE_THEMA_LIST.add(new ThemaBase());
		} else if (section_status.equals("buttons")) {
			BASE_BUTTON_LIST.add(new ButtonBase());
		}
	}

	@Override
	protected void set_param(String section_status, String valueName, String value) {

		try {
			if (section_status.equals("themes")) {
				// A value that arrives before any section start has no entry to fill, so it is
				// dropped.
				if (BASE_THEMA_LIST.size() <= 0) {
					return;
				}
				ThemaBase base = BASE_THEMA_LIST.get(BASE_THEMA_LIST.size() - 1);
				if (valueName.equals("id")) {
					// A non-numeric id throws inside Integer.valueOf; the catch below logs it and
					// the entry keeps id 0.
					base.setThema_ID(Integer.valueOf(value));
				} else if (valueName.equals("name")) {
					base.setThema_Name(value);
				}
			} else if (section_status.equals("buttons")) {
				if (BASE_BUTTON_LIST.size() <= 0) {
					return;
				}
				ButtonBase base = BASE_BUTTON_LIST.get(BASE_BUTTON_LIST.size() - 1);
				if (valueName.equals("id")) {
					base.setButton_ID(Integer.valueOf(value));
				} else if (valueName.equals("name")) {
					base.setButton_Name(value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/** DLデータ:テーマID のテーマ名を取得する */
	public String getThema_Name(String thema_id) {
		// Null or empty ids give an empty name instead of reaching Integer.valueOf.
		if (thema_id == null || thema_id.equals("")) {
			return "";
		}

		int get_id = Integer.valueOf(thema_id);
		String thema_name = "";

		// The loop does not stop at a match, so with duplicate ids the last entry's name wins; no
		// match leaves the empty string.
		for (ThemaBase get_base : BASE_THEMA_LIST) {
			if (get_base.getThema_ID() == get_id) {
				thema_name = get_base.THEMA_NAME;
			}
		}

		return thema_name;
	}

	/** DLデータ:ボタンID のボタン名を取得する */
	public String getButton_Thema_Name(String button_id) {

		// Unlike getThema_Name there is no empty check here, so a null, empty or non-numeric id
		// throws NumberFormatException.
		int get_id = Integer.valueOf(button_id);
		String button_name = "";

		for (ButtonBase get_base : BASE_BUTTON_LIST) {
			if (get_base.BUTTON_ID == get_id) {
				button_name = get_base.BUTTON_NAME;
			}
		}

		return button_name;
	}

	/** DLデータ:テーマリストを取得する */
	public ArrayList<ThemaBase> getBase_Thema_List() {
		return BASE_THEMA_LIST;
	}


	/** DLデータ:ボタンリストを取得する */
	public ArrayList<ButtonBase> getBase_Button_List() {
		return BASE_BUTTON_LIST;
	}

	/**
	 * ボタン情報クラス
	 */
	private class ButtonBase {

		private int BUTTON_ID;                    // ボタンID
		private String BUTTON_NAME;               // ボタン名

		private void setButton_ID(int value) {
			BUTTON_ID = value;
		}

		public int getButton_ID() {
			return BUTTON_ID;
		}

		private void setButton_Name(String value) {
			BUTTON_NAME = value;
		}

		public String getButton_Name() {
			return BUTTON_NAME;
		}
	}

	/**
	 * テーマ情報クラス
	 */
	private class ThemaBase {

		private int THEMA_ID;                    // テーマID
		private String THEMA_NAME;               // テーマ名

		private void setThema_ID(int value) {
			THEMA_ID = value;
		}

		public int getThema_ID() {
			return THEMA_ID;
		}

		private void setThema_Name(String value) {
			THEMA_NAME = value;
		}

		public String getThema_Name() {
			return THEMA_NAME;
		}
	}
}
