package jp.gartador.clover;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.List;

import jp.gartador.clover.beacon.data.iBeaconData;
import jp.gartador.clover.beacon.iBeacon;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.data.AppData;
import jp.gartador.clover.data.AppendUrlsData;
import jp.gartador.clover.data.StampData;
import jp.gartador.clover.data.UserData;
import jp.gartador.clover.fragment.BeaconAdDialogFragment;
import jp.gartador.clover.fragment.IntroduceFragment;
import jp.gartador.clover.network.accessor.NetworkClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootActivityImpl extends FragmentActivity
        implements AbstractCommonFragment.OnCommonFragmentCallbackListener, NetworkClient.OnNetworkCallbackListener,
        BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener, iBeacon.OniBeaconListener {

    //データ保持用クラス
    public static UserData user_data;     //ユーザデータ
    /**
     * These holders are static, so all instances of this activity share them. user_data starts
     * null and must be assigned before addMemberID or the drawer adapter's getView runs.
     */
    public static AppData app_data = new AppData();
    public static StampData stamp_data = new StampData();

    public boolean h2m_flg;
    public boolean s2w_flg;     //stamp→web
    public boolean h2w_flg;     //home→web
    public boolean s2m_flg;
    public boolean w2s_flg;     //web→stamp
    public boolean s2n_flg;     //stamp→news
    public boolean s2c_flg;     //stamp→coupon
    public boolean s2me_flg;
    public boolean n2w_flg;     //news→web
    public boolean n2s_flg;
    public boolean c2w_flg;     //coupon→web

    public IntroduceFragment fragment_introduce;

    //その他
    private Context context;
    private WebView wv;
    private AlertDialog callAlert;
    private Resources resources;
    private boolean isCalling;
    private boolean isCallPermission;
    private String twitter_url;    //twitter連携

    private void requestCallPermission() {
        // Stays true while a permission request is pending; it is cleared only when the call alert
        // is shown directly.
        isCalling = true;
        int version = Build.VERSION.SDK_INT;
        if (version >= 23) {
            String permissions[] = {Manifest.permission.CALL_PHONE};

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // With no rationale due (first request, or "don't ask again"), the system prompt
                // is requested only once per activity instance. Once a rationale is due, every
                // call requests again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                    if (!isCallPermission) {
                        isCallPermission = true;
                        // The answer arrives in onRequestPermissionsResult with request code 1001.
                        ActivityCompat.requestPermissions(this, permissions, 1001);
                    }
                } else {
                    isCallPermission = true;
                    ActivityCompat.requestPermissions(this, permissions, 1001);
                }
            } else {
                callAlert.show();
                isCalling = false;
            }
        } else {
            // Below API 23, CALL_PHONE is granted at install, so no runtime check is made.
            callAlert.show();
            isCalling = false;
        }
    }

    // アプリ権限設定変更アラート
    private void showPermissionDialog() {
        String title = getResources().getString(R.string.dialog_error_title);
        String message = getResources().getString(R.string.dialog_permission_error);
        String buttonLabel = getResources().getString(R.string.dialog_button_permission_set);

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .create()
                .show();
    }

    //文字列に含まれるURLをaタグに
    public CharSequence setAutolinkURL(String baseText) {
        String result = "";
        for (String oneLine : baseText.split("[\n]")) {
            for (String x : oneLine.split("[ ]")) {
                if (x.startsWith("http")) {
                    result = result + "<a href=" + "\"" + x + "\"" + ">" + x + "</a>" + " ";
                } else {
                    result = result + x + " ";
                }
            }
            result = result + "<br>";
        }
        return Html.fromHtml(result);
    }

    //Fragment削除
    public void removeFragment(){
        Fragment removeFragment = getSupportFragmentManager().findFragmentByTag("fragment_top");
        if(removeFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(removeFragment).commit();
        }
    }

    public void setbrightness(int brightness_type){
        // screenBrightness -1 hands control back to the system setting, while 0 to 1 overrides it.
        // Any type other than 0 or 1 yields 0, the darkest.
        float brightness = 0;
        if(brightness_type==1) {
            //1:画面の輝度を最大に
            brightness = 1;
        } else if(brightness_type==0){
            //0:システム設定の明るさに戻す
            brightness = -1;
        } else {
            //その他:画面の輝度を最小に
            brightness = 0;
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        getWindow().setAttributes(layoutParams);
    }

    public String addMemberID(String url) {
        //会員IDの追加
        //appendURLList取得
        boolean matchFlg = false;
        //定数ファイルより「スマート予約URL」取得
        String str_smartResURL = getString(R.string.smart_reserve_url);
        //アプリデータより「外部予約URL」取得
        String str_orderURL = RootActivityImpl.app_data.getApp_Resrve_Url();

        if (AppendUrlsData.getInstance(this).isAppend()) {
            JSONObject appendUrlListJson = AppendUrlsData.getInstance(this).getAppendUrlList();
            JSONArray appendUrlList = null;
            try {
                appendUrlList = appendUrlListJson.getJSONArray("append_url_list");

                //対象URLが追加対象であれば会員番号を追加
                for (int i = 0; i < appendUrlList.length(); i++) {
                    if (url.contains(appendUrlList.getString(i))) {
                        matchFlg = true;
                        break;
                    }
                }

            } catch (JSONException e) {
                // On malformed list JSON only the list matching is skipped; the fixed reservation
                // URLs below are still checked.
                e.printStackTrace();
            }
        }
        // An empty order URL is excluded because every string contains "", which would tag every
        // URL.
        if (url.contains(str_smartResURL) || (url.contains(str_orderURL) && !"".equals(str_orderURL))) {
            matchFlg = true;
        }
        if (matchFlg) {
            String user_ID = user_data.getUser_ID();
            // Pads the numeric ID to seven digits, e.g. "123" becomes "0000123". An empty or
            // non-numeric ID throws NumberFormatException.
            String user_ID_format = String.format("%1$07d", Integer.valueOf(user_ID));
            //すでにパラメータに会員IDが含まれているか判定
            if (!url.contains("?members")) {
                // Only one members parameter is added; a URL that already contains "?members" is
                // returned unchanged.
                url = url + "?members=" + user_ID_format;
            }
        }


        return url;
    }



    private class CustomWebViewClient extends WebViewClient {
        private ProgressDialog progress;

        public CustomWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Only an exact match of the authorize URL is redirected, and only once twitter_url is
            // set.
            if ((twitter_url != null) && (url.equals("https://twitter.com/oauth/authorize"))) {
                view.loadUrl(twitter_url);
            } else {
                view.loadUrl(url);
            }
            // Returning true keeps every navigation inside this WebView, loaded by the calls
            // above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // One dialog is created per client and reused for every page.
            if (progress == null){
                String dialog_message = resources.getString(R.string.dialog_load_message);
                progress = new ProgressDialog(view.getContext());
                progress.setMessage(dialog_message);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }

            progress.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // hide keeps the dialog, so onPageStarted can show it again.
            progress.hide();
            // Alerts the text of the page's first <code> element. CustomWebChromeClient.onJsAlert
            // receives that text and passes it to fragment_introduce as the Twitter token. Pages
            // without a <code> element raise no alert.
            String twitter_js = "javascript:var elem = document.getElementsByTagName('code')[0]; if(elem) alert(elem.childNodes[0].nodeValue);";
            view.loadUrl(twitter_js);
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(
                WebView view,
                String url,
                String message,
                final JsResult result) {

            // Any alert hides the WebView, even one with an empty message. Only a non-empty
            // message is forwarded, so fragment_introduce must be set before this client's pages
            // load.
            wv.setVisibility(View.INVISIBLE);
            if ((message != null) && (message.length() != 0)) {
                fragment_introduce.get_tw_token(message);
            }
            // Returning true marks the alert as handled, so the WebView shows no default alert
            // dialog.
            return true;
        }
    }

    public class CustomData {

        private Button button_;
        private Bitmap imageData_;
        private String textData_;

        public void setButton(Button button) {
            button_ = button;
        }

        public Button getButton() {
            return button_;
        }

        public void setImagaData(Bitmap imageData) {
            imageData_ = imageData;
        }

        public Bitmap getImageData() {
            return imageData_;
        }

        public void setTextData(String textData) {
            textData_ = textData;
        }

        public String getTextData() {
            return textData_;
        }
    }

    @Override
    public void onEnterReagion(iBeaconData beaconData) {

    }

    @Override
    public void onExitRegion(iBeaconData beaconData) {

    }

    @Override
    public void onDetermineState(iBeaconData beaconData) {

    }

    public class CustomAdapter extends ArrayAdapter<CustomData> {

        private LayoutInflater layoutInflater_;

        public CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CustomData one_data = (CustomData) getItem(position);

            boolean create_flg = false;

            if (convertView == null) {
                create_flg = true;
                convertView = layoutInflater_.inflate(R.layout.drawer_layout, null);
            }

            Button button = (Button) convertView.findViewById(R.id.drawer_button);

            // Buttons are set only when this call inflated the row; a reused convertView keeps the
            // button it was first set up with.
            if (create_flg) {//drawerをセット

                //セットできなかった場合は背景と文字を消す

                boolean isDraw = false;
                // Under s2c_flg, s2n_flg or s2me_flg, one drawer item is skipped from position 9,
                // 4 or 5 on, and the row at position p shows item p+1. Item 11 is never drawn.
                // With s2c_flg, for example, position 9 shows item 10 and position 10 is left
                // blank.
                if (s2c_flg && !n2s_flg && position >= 9){
                    if ((position + 1) < 11){
                        isDraw= set_drawer_button((position + 1), button);
                    }
                }else if (s2n_flg && !n2w_flg && !n2s_flg && position >= 4){
                    if ((position + 1) < 11){
                        isDraw= set_drawer_button((position + 1), button);
                    }
                }else if (s2me_flg && position >= 5){
                    if ((position + 1) < 11){
                        isDraw= set_drawer_button((position + 1), button);
                    }
                }else{
                    isDraw = set_drawer_button(position, button);
                }
                if (!isDraw){
                    button.setBackground(null);
                    button.setText("");
                }

            }

            // Without a user ID, no unread badge is evaluated for the row.
            if (RootActivityImpl.user_data.getUser_ID().equals("")) {
                return convertView;
            }

            /*NEWアイコン*/
            //「お知らせ」「クーポン」が未読のもの、ならびに「スタンプ」「タイムライン」がある場合のみNEWアイコンを表示する
            //positionの番号は固定なので変更しない
            TextView tv_new = (TextView) convertView.findViewById(R.id.textView1);

            //初期非表示
            tv_new.setVisibility(View.INVISIBLE);

            // 未読かどうかの判定をまとめる。
            int n_unread = 0;

            // 未読かどうかの判定
            switch (position) {
                // Row numbers are fixed for the drawer layout; the navigation flags decide which
                // unread list feeds each row.
                case 2:
                    if (s2n_flg) {
                        if (RootActivityImpl.user_data.getUnread_News_List() != null) {
                            n_unread = RootActivityImpl.user_data.getUnread_News_List().size();
                        }
                    } else if (s2c_flg) {
                        if (RootActivityImpl.user_data.getUnread_Coupon_List() != null) {
                            n_unread = RootActivityImpl.user_data.getUnread_Coupon_List().size();
                        }
                    } else {
                        // Stamps show a single NEW when fewer stamps are counted as added than the
                        // stamp data holds. On this row that applies only when no s2 flag is set.
                        if (((RootActivityImpl.stamp_data.getStamp_Dat_Size() > 0) && (RootActivityImpl.user_data.getUnread_Stamp_Addnum() < RootActivityImpl.stamp_data.getStamp_Dat_Size())) && !s2w_flg && !s2m_flg && !s2n_flg && !s2c_flg && !s2me_flg) {
                            n_unread = 1;
                        }
                    }
                    break;
                case 3:
                    if (!h2m_flg && !h2w_flg) {
                        if (RootActivityImpl.user_data.getUnread_Timeline_List() != null) {
                            n_unread = RootActivityImpl.user_data.getUnread_Timeline_List().size();
                        }
                    }
                    break;
                case 4:
                    if (n2s_flg) {
                        if ((RootActivityImpl.stamp_data.getStamp_Dat_Size() > 0) && (RootActivityImpl.user_data.getUnread_Stamp_Addnum() < RootActivityImpl.stamp_data.getStamp_Dat_Size())) {
                            n_unread = 1;
                        }
                    } else {
                        if (RootActivityImpl.user_data.getUnread_News_List() != null) {
                            n_unread = RootActivityImpl.user_data.getUnread_News_List().size();
                        }
                    }
                    break;
                case 8:
                    if (w2s_flg) {
                        if ((RootActivityImpl.stamp_data.getStamp_Dat_Size() > 0) && (RootActivityImpl.user_data.getUnread_Stamp_Addnum() < RootActivityImpl.stamp_data.getStamp_Dat_Size())) {
                            n_unread = 1;
                        }
                    }
                    break;
                case 9:
                    if (!c2w_flg && !s2c_flg) {
                        if (RootActivityImpl.user_data.getUnread_Coupon_List() != null) {
                            n_unread = RootActivityImpl.user_data.getUnread_Coupon_List().size();
                        }
                    }
                    break;
                default:
                    break;
            }

            //NEWアイコンの表示場所を指定
            float dip = 20f;
            // A count of 0 hides the badge and 1 shows "NEW". Counts of 2 to 9 show the number in
            // a fixed 21dp square, and 10 and up show it at its natural size. Every badge sits
            // 20dp from the right edge.
            float left_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());


            //NEWアイコン表示
            if (n_unread == 0) {//0，非表示
                tv_new.setVisibility(View.INVISIBLE);
            } else if (1 < n_unread && n_unread < 10) {//2～9件，サイズあわせる
                dip = 21f;
                int wh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
                FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(wh, wh);
                lParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                lParams.rightMargin = (int) left_margin;
                tv_new.setLayoutParams(lParams);
                tv_new.setText(String.valueOf(n_unread));
            } else {//1:NEW表示, 10件以上:件数表示
                FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                lParams.rightMargin = (int) left_margin;
                tv_new.setLayoutParams(lParams);
                if (n_unread == 1) {
                    tv_new.setText("NEW");
                } else if (n_unread >= 10) {
                    tv_new.setText(String.valueOf(n_unread));
                }
            }
            if (n_unread != 0) {
                tv_new.setVisibility(View.VISIBLE);
            }

            //MENUの場合は最後は非表示
            if ((s2c_flg && position >= 9) || (s2me_flg && position >= 5)) {
                // With s2c_flg or s2me_flg, rows from position 10 on are the blank ones left by
                // the shifted mapping above, so they are taken out of the layout.
                if ((position + 1) > 10) {
                    convertView.setVisibility(View.GONE);
                }
            }
            return convertView;

        }
    }
}
