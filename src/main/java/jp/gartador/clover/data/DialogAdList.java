/*
 * Parses dialog advertisement XML, with one AppBeaconAd per root element. Each name/value pair is
 * stored as text into the last one added. check_dialog_stamp separately decides whether the dialog
 * is due, from a date kept in app-private SharedPreferences, and answers true at most once until
 * init_param clears its flag.
 */
package jp.gartador.clover.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import jp.gartador.clover.R;
import jp.gartador.clover.beacon.iBeaconUtil;
import jp.gartador.clover.xml.XMLParser;

/**
 * アプリダイアログ広告の情報取得クラス
 */
public class DialogAdList extends XMLParser {
    private String TAG = "DialogAdList";

    private ArrayList<AppBeaconAd> DIALOG_AD_DATA_LIST = new ArrayList<AppBeaconAd>();

    /**
     * Also resets isCheck, so the next check_dialog_stamp call runs its date check again.
     */
    public void init_param(){
        if(DIALOG_AD_DATA_LIST == null || DIALOG_AD_DATA_LIST.size() == 0){
        }
        else{
            DIALOG_AD_DATA_LIST.clear();
        }
        DIALOG_AD_DATA_LIST = new ArrayList<AppBeaconAd>();

        isCheck = false;
    }

    /**
     * Set by the first check_dialog_stamp call; later calls return false without reading
     * preferences.
     */
    boolean isCheck = false;
    FragmentActivity activity;
    /**
     * Returns true when no usable date is saved or iBeaconUtil.check_timestamp accepts the saved
     * one; this method never writes the preference.
     */
    public boolean check_dialog_stamp(final Context context){
        if(isCheck)
            return false;
        isCheck = true;
        //日付チェック
        Resources r1 = context.getResources();
        // The preference file name is two string resources joined with "_".
        SharedPreferences prefs = context.getSharedPreferences(r1.getString(R.string.pref_key)
                        + "_"
                        + r1.getString(R.string.pallet_app_id)
                , Context.MODE_PRIVATE);

        String key;
        String date_str = new String();
        key = "DIALOG_AD_DATE";
        if(prefs.contains(key)){
            date_str = prefs.getString(key,"-1");
        }
        boolean flg;
        //保存日時がない、または形式が不正な場合
        if( date_str == null || date_str.length() == 0 || date_str.equals("-1") || date_str.indexOf("/") == -1) {
            flg = true;
        }
        else if(iBeaconUtil.check_timestamp(date_str)) {
            flg = true;
        }
        else{
            flg = false;
        }

        return flg;
    }

    protected void start_param_set(String tag){
        if(tag.equals("root")){
            // Each root element starts a new ad that the following set_param calls fill in.
            DIALOG_AD_DATA_LIST.add(new AppBeaconAd());
        }
    }

    protected void end_param_set(String tag){

    }

    /**
     * Values are passed to the setters unconverted; unknown names are ignored.
     */
    protected void set_param(String tag, String name, String val){
        if(tag.equals("root")){
            if(DIALOG_AD_DATA_LIST.size() <= 0)
                return;

            AppBeaconAd data = DIALOG_AD_DATA_LIST.get(DIALOG_AD_DATA_LIST.size() -1);

            if(name.equals("id")){
                data.setAd_ID(val);
            }
            else if(name.equals("ad_name")){
                data.setAd_Name(val);
            }
            else if(name.equals("title")){
                data.setAd_Title(val);
            }
            else if(name.equals("content")){
                data.setAd_Content(val);
            }
            else if(name.equals("link_title")){
                data.setAd_Link_Title(val);
            }
            else if(name.equals("link_url")){
                data.setAd_Link_Url(val);
            }
            else if(name.equals("image_files_id")){
                data.setAd_Image_ID(val);
            }
            else if(name.equals("always_display_flag")){
                data.setAd_Display_Flg(val);
            }
            else if(name.equals("message_flag")){
                data.setAd_Message_Flg(val);
            }
            else if(name.equals("message")){
                data.setAd_Message(val);
            }
        }
    }

    /**
     * Returns the live list; init_param replaces it, so a reference taken before that call is not
     * updated.
     */
    public ArrayList<AppBeaconAd> getApp_Dialog_Datas(){
        return DIALOG_AD_DATA_LIST;
    }

}
