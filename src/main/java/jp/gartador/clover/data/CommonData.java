/*
 * Parses login and search replies from XMLParser into id-keyed maps. set_param gathers each root
 * value into the tmp_ fields. end_param_set then commits them as one record and clears the id,
 * users, name and value fields for the next record. When Parse is called with isUsers true,
 * records that have a name and value are filtered by their created and modified times, so
 * value_map keeps only the latest set. The getters return the collections themselves, plus the
 * last id and result seen.
 */
package jp.gartador.clover.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.xml.XMLParser;

import org.xmlpull.v1.XmlPullParserException;

/**
 * ログイン・検索画面　解析クラス
 *
 */
public class CommonData extends XMLParser {
	private String result_id;
	private String tmp_result = "";
	private HashMap<String, String> value_users = new HashMap<String, String>(); // キー:id 値:users_id
	private HashMap<String, HashMap<String, String>> value_map = new HashMap<String, HashMap<String, String>>(); // キー:id 値:name,value
	private ArrayList<String> search_users = new ArrayList<String>();

	private String tmp_id = "";
	private String tmp_users = "";
	private String tmp_name = "";
	private String tmp_value = "";
	private Date tmp_create = null;
	private Date tmp_modifi = null;
	private Date tmp_create_an = null;
	private Date tmp_modifi_an = null;

	private boolean isUsers = false;


	/**
	 * 解析処理
	 */
	public void Parse(String file, boolean isUsers)
			throws IOException, XmlPullParserException {
		this.isUsers = isUsers;
		super.Parse(file);
	}


	@Override
	protected void end_param_set(String section_status) {

		// 解析終了時の処理
		// 値をリストに保存

		if (tmp_id.isEmpty() == false && tmp_id.equals("") == false
				&& tmp_name.isEmpty() == false && tmp_name.equals("") == false
				&& tmp_value.isEmpty() == false && tmp_value.equals("") == false) {

			// id,name,valueの情報をマッピング
			HashMap<String, String> nv = new HashMap<String, String>();
			nv.put(tmp_name, tmp_value);

			// 検索情報だった場合、date時間で判定を行う:最新情報のみを取得
			boolean calc = true;

			// The first record's dates become the reference. A later record that clears the map
			// becomes the new reference, so each record is compared with the latest one kept.
			if (isUsers == true) {

				if (tmp_create_an == null) { // 過去の日付を設定
					tmp_create_an = tmp_create;
					tmp_modifi_an = tmp_modifi;

				} else if (tmp_create_an != null && tmp_create != null) {

					// 作成日時を取得
					int create_date = tmp_create.compareTo(tmp_create_an);

					// 差が30秒以内の場合、有効とする
					boolean time_check = false;
					long time_create = tmp_create.getTime() / 1000;
					long time_create_an = tmp_create_an.getTime() / 1000;
					long wait_time = 30;
					// Two creation times count as the same batch when they are equal or at most 30
					// whole seconds apart. A record farther apart is kept, and neither the
					// reference nor the map changes.
					if (create_date == 0 || Math.abs(time_create - time_create_an) <= wait_time) {

						time_check = true;

					}
					//判定：差が30秒以内の場合
					if (time_check == true) {
						// Take a reference created 10:00:00 and modified 10:05:00. A record
						// created 09:59:50 and modified 10:06:00 clears the map and becomes the
						// new reference. A record created 09:59:50 but modified 10:04:00 is
						// skipped. A record created 10:00:20 clears the map whatever its modified
						// time.
						if (create_date <= 0) {

							//更新日時を取得：過去または同じ更新日時の場合、処理を行わない。
							int name_date = tmp_modifi.compareTo(tmp_modifi_an);

							// A record with an equal modified time is skipped. An older modified
							// time is still kept when the creation times are equal, and then the
							// map is not cleared.
							if (name_date != 0) {
								if (name_date > 0) { // 最新の場合、クリア
									value_map.clear();
									tmp_create_an = tmp_create;
									tmp_modifi_an = tmp_modifi;
								} else if (create_date < 0) {
									calc = false;
								}
							} else {
								calc = false;
							}
						} else {
							// 新しい作成日時の為、クリアして登録する
							value_map.clear();
							tmp_create_an = tmp_create;
							tmp_modifi_an = tmp_modifi;
						}
					}
				}
			}

			if (calc == true) {
				value_map.put(tmp_id, nv);
			}
		}
		// 登録リストの追加		ユーザIDリストの追加
		if (tmp_id.isEmpty() == false && tmp_id.equals("") == false
				&& tmp_users.isEmpty() == false && tmp_users.equals("") == false) {
			value_users.put(tmp_id, tmp_users);
		}

		// Every non-empty users_id is appended, so search_users can hold duplicates, unlike
		// value_users, which keeps one per id.
		if (tmp_users.isEmpty() == false && tmp_users.equals("") == false) {
			search_users.add(tmp_users);
		}
		if (tmp_id.isEmpty() == false && tmp_id.equals("") == false) {
			result_id = tmp_id;
		}

		// created and modified are not reset here, so a record that lacks them carries the
		// previous record's dates into the comparison.
		tmp_id = "";
		tmp_users = "";
		tmp_name = "";
		tmp_value = "";
	}


	/**
	 * 各項目を設定
	 */
	@Override
	protected void set_param(String section_status, String valueName,
			String value) {
		try {
			String data_temp = null;

			if (section_status.equals("root")) {
				if (valueName.equals("id")) {
					tmp_id = value;

				} else if (valueName.equals("users_id")) {
					data_temp = value;
					// Zero-pads to seven digits, so 42 becomes 0000042. A non-numeric users_id
					// throws and is caught below, leaving tmp_users unchanged.
					tmp_users = String.format("%1$07d", Integer.valueOf(data_temp));

				} else if (valueName.equals("name")) {
					tmp_name = value;

				} else if (valueName.equals("value")) {
					tmp_value = value;

				} else if (valueName.equals("result")) {
					// The presence of a result element marks success whatever its text. An error
					// element stores its own text instead, and whichever of the two comes later in
					// the document wins.
					tmp_result = "ok";

				} else if (valueName.equals("created")) {
					tmp_create = CommonMethod.create_date(value, "yyyy-MM-dd HH:mm:ss");
				} else if (valueName.equals("modified")) {
					tmp_modifi = CommonMethod.create_date(value, "yyyy-MM-dd HH:mm:ss");
				} else if (valueName.equals("error")) {
					tmp_result = value;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// 取得処理

	/**
	 * <b>取得処理：ValueMap値</b><br>
	 * ValueMapのValue	キー:id 値:name,value
	 */
	public HashMap<String, HashMap<String, String>> getValue_Map() {
		return value_map;
	}

	/**
	 * <b>取得処理：ValueUsers値</b><br>
	 * ValueUsersのValue	キー:id 値:users_id
	 */
	public HashMap<String, String> getValue_Users() {
		return value_users;
	}

	/**
	 * <b>取得処理：ValueID値</b><br>
	 * ValueIDのValue	値:id
	 */
	public String getID() {
		return result_id;
	}

	/**
	 * <b>取得処理：ValueResult値</b><br>
	 * ValueResultのValue	値:ok or error
	 */
	public String getResult() {
		return tmp_result;
	}

	/**
	 * <b>取得処理：Search_Users値</b><br>
	 * Search_UsersのValue	値:users_id
	 */
	public ArrayList<String> getSearch_users() {
		return search_users;
	}

}
