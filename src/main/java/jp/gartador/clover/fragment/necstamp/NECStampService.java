/*
 * Registers this device with a remote stamp server and then sends stamp requests, passing each
 * result back through a listener. Each request method builds a form-encoded parameter string, puts
 * it with the server URL in a Bundle and starts a loader whose id names the request;
 * NECStampLoader POSTs it on a background thread, and onLoadFinished parses the JSON reply. The
 * flow keeps its state in the equipNo, custmerId and custmerNo fields, which are loaded from and
 * saved to SharedPreferences. onStartService must run first: it creates the device UUID, then
 * registers the user (EC1010). Once the user reply arrives, it runs again to register the member
 * (EC1020). After that, onCheckPushStamp (EC2040) can send stamps using the stored custmerNo.
 */
package jp.gartador.clover.fragment.necstamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class NECStampService implements LoaderManager.LoaderCallbacks<String> {

    private String TAG = "NECStampService";

    private String serverURL;

    /**
     * Only a default: the constructor replaces it with the code from the app data.
     */
    private String serviceCode = "S0032"; // サービスコード
    private String sysGbn = "R"; // どこのシステムか ⇒ Ｒ固定
    private String equipType = "A"; // 機器種別 ⇒ Ａ固定
    /**
     * The values below use "" to mean "not registered yet". They are filled by onLoadParameter and
     * by the parse methods.
     */
    private String equipNo = "";  // UUID
    private String custmerId = "";
    private String custmerNo = "";
    private String custmerPwd = "1111";
    private String gen = "1"; // 1固定
    private String areaCode = "13"; // 東京都固定
    /**
     * Set by each request builder just before its loader starts; onLoadFinished reads the function
     * name from the reply instead.
     */
    private String function;
    /**
     * Loader ids. onLoadFinished uses CHECK_PUSH_STAMP_ID to tell a failed stamp from a failed
     * registration.
     */
    private final int USER_REGISTER_ID = 20000;
    private final int USER_MEMBER_REGISTER_ID = 20001;
    private final int CHECK_PUSH_STAMP_ID = 20002;
    private int request_id = 20000;

    private LoaderManager manager;
    private HashMap<Integer, String> request_map = new HashMap<>();
    private HashMap<Integer, String> request_info = new HashMap<>();

    FragmentActivity activity;
    private Context ctx;
    private OnNECStampServiceCallbackListener listener;

    public void setOnNECStampServiceCallbackListener(OnNECStampServiceCallbackListener listener) {
        this.listener = listener;
    }

    public NECStampService(FragmentActivity activity, OnNECStampServiceCallbackListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The preferences must be loaded before anything else, so that a device registered earlier
        // skips the requests it has already done.
        this.serverURL = activity.getString(R.string.nec_server_url);

        // 初期化
        onLoadParameter();

        // The cast throws ClassCastException unless the activity is a RootActivityImpl.
        RootActivityImpl rootActivity = (RootActivityImpl) activity;
        this.serviceCode = RootActivityImpl.app_data.getApp_NECStamp_Code();
    }

    /**
     * サービス起動
     * ここでUserの登録とMemberの登録を行う
     */
    public boolean onStartService() {
        // UserID作成
        onCheckUUID();

        // User取得
        if (!onCheckUser()) return false;

        // Member取得
        if (!onCheckMember()) return false;

        return true;
    }

    /**
     * スタンプ打刻
     */
    public void onCheckPushStamp(String deList) {

        // パラメータ設定
        function = "EC2040";
        // Values are joined as they stand, with no URL encoding, so none of them may contain '&'
        // or '='.
        String params =
                "svcCd=" + serviceCode +
                        "&sysGbn=" + sysGbn +
                        "&equipTyp=" + equipType +
                        "&equipNo=" + equipNo +
                        "&custNo=" + custmerNo +
                        "&" + deList +
                        "&function=" + function;

        Bundle bundle = new Bundle();
        bundle.putString("url", serverURL);
        bundle.putString("params", params);

        FragmentActivity fa = activity;
        LoaderManager lm = fa.getSupportLoaderManager();
        // initLoader reuses a loader that is still running under the same id and ignores the new
        // bundle. A second stamp sent before the first reply arrives therefore does not send its
        // own parameters.
        Loader<String> loader = lm.initLoader(CHECK_PUSH_STAMP_ID, bundle, this);
    }


    /**
     * UUIDの作成
     * すでにあるようだったら実行しない
     * 無ければ新規に作成
     */
    public void onCheckUUID() {
        // A stored or already generated id is kept, so the device id stays the same across
        // restarts.
        if (!equipNo.isEmpty() && !equipNo.equals("")) return;
        equipNo = UUID.randomUUID().toString();

        // 保存
        String key = activity.getResources().getString(R.string.pref_key);
        String app = activity.getResources().getString(R.string.pallet_app_id);
        key = key + "_" + app;

        // The preferences file is named by the pref_key string, "_", and the app id.
        // onSaveParameter and onLoadParameter build the same name.
        SharedPreferences sharedPref = activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("EQUIP_NO", equipNo);
        editor.apply();
    }

    /**
     * Returns true at once if a custmerId is stored. Otherwise it starts the EC1010 request and
     * returns false, which stops onStartService until the reply arrives.
     */
    private boolean onCheckUser() {
        if (!custmerId.isEmpty() && !custmerId.equals("")) return true;

        // パラメータ設定
        function = "EC1010";
        String params =
                "svcCd=" + serviceCode +
                        "&sysGbn=" + sysGbn +
                        "&equipTyp=" + equipType +
                        "&equipNo=" + equipNo +
                        "&function=" + function;

        Bundle bundle = new Bundle();
        bundle.putString("url", serverURL);
        bundle.putString("params", params);

        FragmentActivity fa = activity;
        LoaderManager lm = fa.getSupportLoaderManager();
        Loader<String> loader = lm.initLoader(USER_REGISTER_ID, bundle, this);
        return false;
    }

    /**
     * Needs custmerId from the user step. It returns true if custmerNo is stored, and otherwise
     * starts EC1020 and returns false.
     */
    private boolean onCheckMember() {
        if (!custmerNo.isEmpty() && !custmerNo.equals("")) return true;

        // パラメータ設定
        function = "EC1020";
        String params =
                "svcCd=" + serviceCode +
                        "&sysGbn=" + sysGbn +
                        "&equipTyp=" + equipType +
                        "&equipNo=" + equipNo +
                        "&custId=" + custmerId +
                        "&gen=" + gen +
                        "&areaCd=" + areaCode +
                        "&custPwd=" + custmerPwd +
                        "&function=" + function;

        Bundle bundle = new Bundle();
        bundle.putString("url", serverURL);
        bundle.putString("params", params);

        FragmentActivity fa = activity;
        LoaderManager lm = fa.getSupportLoaderManager();
        Loader<String> loader = lm.initLoader(USER_MEMBER_REGISTER_ID, bundle, this);
        return false;
    }


    /**
     * Loader関連
     */

    @Override
    public Loader<String> onCreateLoader(int id, Bundle bundle) {
        try {
            if (bundle != null) {
                String url = bundle.getString("url");

                if (bundle.containsKey("params")) {
                    String params = bundle.getString("params");
                    return new NECStampLoader(activity.getApplicationContext(), url, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // The loader is destroyed first so that its id can start a fresh request later. Without
        // this, initLoader would hand back the finished loader and its old result.
        activity.getSupportLoaderManager().destroyLoader(loader.getId());

        boolean status = false;
        String result = "";
        String function = "";

        try {
            // The loader's "" on failure makes this throw JSONException, which ends in
            // listener.onStampResult for a stamp and listener.onNECServiceResult(false) otherwise.
            JSONObject jsonObject = new JSONObject(data);
            result = jsonObject.getString("resCd");
            function = jsonObject.getString("function");
            // Stamp replies are handled before the resCd check, so onStampResult also receives
            // error codes. The caller must judge them from result, because status comes from
            // onStampResultParse.
            if (function.equals("EC2040")) {
                status = onStampResultParse(jsonObject);
                listener.onStampResult(result, status);
                return;
            }

            // ステータスの確認
            if (!result.isEmpty() && result.equals("0000")) {
                // パース
                if (!function.isEmpty()) {
                    if (function.equals("EC1010")) {
                        status = onCustmerIdParse(jsonObject);
                    } else if (function.equals("EC1020")) {
                        status = onCustmerNoParse(jsonObject);
                    }
                }

                // パラメータ保存
                if (status) onSaveParameter(function);

                // 続けて登録する場合
                if (function.equals("EC1010")) {
                    // Running the start sequence again finds custmerId set and moves on to the
                    // member step (EC1020).
                    onStartService();
                    return;
                } else if (function.equals("EC1020")) {
                    listener.onNECServiceResult(status);
                    return;
                }
            }

        } catch (JSONException jse) {

        }

        // エラー時
        if (data == null) {
            // トースト表示
            Toast.makeText(activity, "データ取得に失敗しました。", Toast.LENGTH_LONG).show();
        } else if (loader.getId() == CHECK_PUSH_STAMP_ID) {
            // 打刻の失敗は打刻結果として返す
            listener.onStampResult(result, false);
        } else {
            // 登録
            listener.onNECServiceResult(status);
        }
    }

    /**
     * Takes result.custId from the reply into custmerId. It returns false when result is missing,
     * null or has no non-empty custId, and leaves the field unchanged in that case.
     */
    private boolean onCustmerIdParse(JSONObject jsonObject) throws JSONException {
        // Custmer ID
        if (jsonObject.isNull("result")) return false;
        if (!jsonObject.has("result")) return false;
        JSONObject dataObject = jsonObject.getJSONObject("result");
        if (dataObject == null) return false;
        if (!dataObject.has("custId")) return false;

        String _id = dataObject.getString("custId");
        if (_id.isEmpty()) return false;

        // 変数にセット
        custmerId = _id;

        return true;
    }

    /**
     * Does the same as onCustmerIdParse, but for result.custNo, which goes into custmerNo.
     */
    private boolean onCustmerNoParse(JSONObject jsonObject) throws JSONException {
        // Custmer No
        if (jsonObject.isNull("result")) return false;
        if (!jsonObject.has("result")) return false;
        JSONObject dataObject = jsonObject.getJSONObject("result");
        if (dataObject == null) return false;
        if (!dataObject.has("custNo")) return false;

        String _no = dataObject.getString("custNo");
        if (_no.isEmpty()) return false;

        // 保存内部変数に保存
        custmerNo = _no;

        return true;
    }

    /**
     * Saves only the value that the given function produced. Other function names write nothing,
     * yet the call still returns true.
     */
    private boolean onSaveParameter(String function) {
        String key = activity.getResources().getString(R.string.pref_key);
        String app = activity.getResources().getString(R.string.pallet_app_id);
        key = key + "_" + app;

        SharedPreferences sharedPref = activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (function.equals("EC1010")) {
            editor.putString("CUSTMER_ID", custmerId);
        } else if (function.equals("EC1020")) {
            editor.putString("CUSTMER_NO", custmerNo);
        }
        editor.apply();

        return true;
    }

    /**
     * Keys that are missing load as "", which the check methods treat as not yet registered.
     */
    private boolean onLoadParameter() {
        String key = activity.getResources().getString(R.string.pref_key);
        String app = activity.getResources().getString(R.string.pallet_app_id);
        key = key + "_" + app;

        SharedPreferences sharedPref = activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        equipNo = sharedPref.getString("EQUIP_NO", "");
        custmerId = sharedPref.getString("CUSTMER_ID", "");
        custmerNo = sharedPref.getString("CUSTMER_NO", "");

        return true;
    }

    /**
     * Always returns true, so every EC2040 reply that parses reports status true.
     */
    private boolean onStampResultParse(JSONObject jsonObject) {
        return true;
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

    /**
     * Sends one POST per instance and delivers the response body as a string. A failure is
     * delivered as "".
     */
    private static class NECStampLoader extends AsyncTaskLoader<String> {

        private final String TAG = "NECStampLoader";
        private final String _url;
        private String _params = "";
        /**
         * Guards against a second send when the loader is started again.
         */
        private boolean sent = false;

        public NECStampLoader(Context context, String url, String params) {
            super(context);
            _url = url;
            _params = params;
        }

        /**
         * Forces the load on the first start only: a start after a stop gets the answer of the
         * request already sent.
         */
        @Override
        public void onStartLoading() {
            // 強制的にLoadInBackgroundを呼び出す
            if (!sent) {
                sent = true;
                forceLoad();
            }
        }

        /***
         *
         * ※スレッド
         *
         */
        @Override
        public String loadInBackground() {
            HttpURLConnection con = null;
            StringBuilder sb = null;

            try {
                con = (HttpURLConnection) new URL(_url)
                        .openConnection();

                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                con.setDoOutput(true);
                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);
                // Timeouts are in milliseconds, so the connect and read steps each wait up to 10
                // seconds.
                con.setUseCaches(true);

                // パラメータがあれば送信
                if (!_params.isEmpty() && !_params.equals("")) {
                    OutputStream os = con.getOutputStream();
                    // getBytes uses the platform default charset, which on Android is UTF-8, the
                    // charset the header declares.
                    os.write(_params.getBytes());
                    os.flush();
                    os.close();
                }

                con.connect();

                final InputStream in = con.getInputStream();
                final int length = con.getContentLength();

                final InputStreamReader inputStreamReader = new InputStreamReader(
                        in);
                sb = new StringBuilder();
                // getContentLength returns -1 when the length is unknown; ensureCapacity ignores
                // values that are not positive, and the builder then grows as it reads.
                sb.ensureCapacity(length);

                int read;
                char[] buffer = new char[1024];

                while (true) {
                    // Reads up to 1024 chars at a time until the reader returns -1 at end of
                    // stream.
                    read = inputStreamReader.read(buffer);
                    if (read < 0)
                        break;

                    sb.append(buffer, 0, read);
                }

                in.close();

            } catch (SocketTimeoutException e) {
                try {
                    con.getResponseCode();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
                // タイムアウト時は途中までの受信データを破棄
                sb = null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                try {
                    con.getResponseCode();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
                // 途中までの受信データを破棄
                sb = null;
            } catch (OutOfMemoryError e) {
                try {
                    con.getResponseCode();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
                // An OutOfMemoryError ends the whole process, not just this request.
                System.exit(-1);
            } finally {
                if (sb != null)
                    sb.trimToSize();

                if (con != null)
                    con.disconnect();
            }

            // This method never returns null. A timeout, an I/O error, a bad URL or an empty body
            // all come back as "".
            return (sb == null || sb.length() == 0) ? "" : sb.toString();
        }

        @Override
        public void deliverResult(String data) {
            // An exception thrown while delivering is printed and not passed on, so it does not
            // reach the caller of the loader.
            try {
                super.deliverResult(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The request already sent runs on, so that it is not sent again.
         */
        @Override
        public void onStopLoading() {
        }

        @Override
        public void onReset() {
            super.onReset();
        }
    }

    /**
     * Receives the outcome of registration and of each stamp. For a stamp, result holds the
     * server's resCd, or "" when it could not be read.
     */
    public interface OnNECStampServiceCallbackListener {
        public void onNECServiceResult(boolean status);

        public void onStampResult(String result, boolean status);
    }

}
