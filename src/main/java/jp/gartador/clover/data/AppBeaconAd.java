/*
 * Holds one advertisement's fields, set from text and read back as typed values. The ID setters
 * parse their string with Integer.valueOf, so a non-numeric value throws NumberFormatException and
 * the previous number stays. The two flag setters turn exactly "1" into true and any other string
 * into false, and a null string throws. String fields start empty and flags start false, so an ad
 * with unset fields reads as empty text.
 */
package jp.gartador.clover.data;

public class AppBeaconAd {

	private int AD_ID;                          // 広告情報ID
	private String AD_NAME = "";                // 広告名
	private String AD_TITLE = "";               // 広告タイトル
	private String AD_CONTENT = "";             // 広告内容
	private String AD_LINK_TITLE = "";          // 広告ボタン名
	private String AD_LINK_URL = "";            // 広告ボタンのリンクURL
	private int AD_IMAGE_ID;                    // 画像ID
	private boolean AD_MESSAGE_FLG = false;     // メッセージ取得
	private String AD_MESSAGE = "";             // メッセージ
	private boolean AD_DISPLAY_FLG = false;     // 広告選択中

	public int getAd_ID() {
		return AD_ID;
	}

	public void setAd_ID(String ad_ID) {
		AD_ID = Integer.valueOf(ad_ID);
	}

	public String getAd_Name() {
		return AD_NAME;
	}

	public void setAd_Name(String ad_Name) {
		AD_NAME = ad_Name;
	}

	public String getAd_Title() {
		return AD_TITLE;
	}

	public void setAd_Title(String ad_Title) {
		AD_TITLE = ad_Title;
	}

	public String getAd_Content() {
		return AD_CONTENT;
	}

	public void setAd_Content(String ad_Content) {
		AD_CONTENT = ad_Content;
	}

	public String getAd_Link_Title() {
		return AD_LINK_TITLE;
	}

	public void setAd_Link_Title(String ad_Link_Title) {
		AD_LINK_TITLE = ad_Link_Title;
	}

	public String getAd_Link_Url() {
		return AD_LINK_URL;
	}

	public void setAd_Link_Url(String ad_Link_Url) {
		AD_LINK_URL = ad_Link_Url;
	}

	public int getAd_Image_ID() {
		return AD_IMAGE_ID;
	}

	public void setAd_Image_ID(String ad_Image_ID) {
		AD_IMAGE_ID = Integer.valueOf(ad_Image_ID);
	}

	public boolean getAd_Message_Flg() {
		return AD_MESSAGE_FLG;
	}

	public void setAd_Message_Flg(String ad_Message_Flg) {
		// Only the exact string "1" counts, so "true" or " 1" set the flag false.
		if (ad_Message_Flg.equals("1")) {
			AD_MESSAGE_FLG = true;
		} else {
			AD_MESSAGE_FLG = false;
		}
	}

	public String getAd_Message() {
		return AD_MESSAGE;
	}

	public void setAd_Message(String ad_Message) {
		AD_MESSAGE = ad_Message;
	}

	public boolean getAd_Display_Flg() {
		return AD_DISPLAY_FLG;
	}

	public void setAd_Display_Flg(String ad_Display_Flg) {
		if (ad_Display_Flg.equals("1")) {
			AD_DISPLAY_FLG = true;
		} else {
			AD_DISPLAY_FLG = false;
		}
	}
}
