/*
 * Turns a named API request into a LoaderManager loader and reports the response text back to one
 * listener. request_data maps the request name to a URL made of base_url plus a per-request path,
 * stores the name and the caller's info under a fresh loader id, and starts the loader.
 * onCreateLoader picks an image uploader or an XML loader from the bundle keys, and onLoadFinished
 * destroys the loader and calls setData with the stored name and info.
 * setOnNetworkCallbackListener must be called before any result arrives, and the LoaderManager
 * saved by request_data is the one later used to destroy loaders.
 */
package jp.gartador.clover.network.accessor;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.HashMap;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.xml.PalletXMLLoader;

public class NetworkClient implements LoaderManager.LoaderCallbacks<String> {

    /**
     * Receives the request name, the loaded text and the info string passed to request_data; on a
     * null result the name is this class's tag and both data and info are null.
     */
    public interface OnNetworkCallbackListener {
        void setData(String api_name, String data, String info);
    }

    // コンテキスト
    private Context ctx;
    private OnNetworkCallbackListener _listener;

    private String TAG = "NetworkClient";
    private LoaderManager manager;

    /**
     * Grows by one per request in this instance, so each call gets its own loader id, which is
     * then matched back to its name and info.
     */
    private int request_id = 10000;
    /**
     * Both maps are keyed by loader id and read in onLoadFinished.
     */
    private HashMap<Integer, String> request_map = new HashMap<Integer, String>();
    private HashMap<Integer, String> request_info = new HashMap<Integer, String>();

    /**
     * Only the context is kept; resources are fetched again on each request.
     */
    public NetworkClient(Context context) {
        this.ctx = context;
        Resources res = ctx.getResources();
    }

    public void setOnNetworkCallbackListener(OnNetworkCallbackListener listener) {
        this._listener = listener;
    }

    /**
     * req_name chooses the URL path; param is the request body, or a content URI string for
     * IMAGE_REGIST; info is returned unchanged with the result.
     */
    public void request_data(String req_name, FragmentActivity act, String param, String info) {
        RootActivityImpl root = (RootActivityImpl) act;

        // Saved so onLoadFinished can destroy the finished loader.
        manager = act.getSupportLoaderManager();

        Resources res = ctx.getResources();

        String app_key = res.getString(R.string.pallet_app_id);
        String url_str = res.getString(R.string.base_url);
        boolean upload = false;

        // Some paths get apps_id/ plus the app id appended, some send the app id in the body and
        // others omit it; a name that matches no branch leaves the URL as base_url alone.
        if (req_name.equals("USER_REGIST")) {
            url_str += res.getString(R.string.user_regist_url) + "apps_id/" + app_key;
        } else if (req_name.equals("FIRSTBOOT_REGIST")) {
            url_str += res.getString(R.string.firstboot_regist_url);
            // The caller's param is replaced by a fixed body here, as it also is for MENU_REQUEST.
            param = "apps_id=" + app_key + "&device_type=android";
        } else if (req_name.equals("PUSH_REQUEST")) {
            url_str += res.getString(R.string.push_notice_url);
        } else if (req_name.equals("BASE_REQUEST")) {
            url_str += res.getString(R.string.basis_request);
        } else if (req_name.equals("APPS_REQUEST")) {
            url_str += res.getString(R.string.apps_request) + "id/" + app_key;
        } else if (req_name.equals("USER_REQUEST")) {
            url_str += res.getString(R.string.user_request);
        } else if (req_name.equals("USER_CHECK_REQUEST")) {
            url_str += res.getString(R.string.user_check_request) + "apps_id/" + app_key;
        } else if (req_name.equals("USER_UPDATE_REQUEST")) {
            url_str += res.getString(R.string.user_update_request);
        } else if (req_name.equals("USER_INVITE_REQUEST")) {
            url_str += res.getString(R.string.user_invite_request);
        } else if (req_name.equals("IMAGE_REGIST")) {
            url_str += res.getString(R.string.image_regist);
            // Marks the request as an upload, which changes the bundle key used below.
            upload = true;
        } else if (req_name.equals("IMAGE_REQUEST")) {
            url_str += res.getString(R.string.image_request);
        } else if (req_name.equals("STAMP_REQUEST")) {
            url_str += res.getString(R.string.stamp_request);
        } else if (req_name.equals("STAMP_ADD_REQUEST")) {
            url_str += res.getString(R.string.stamp_add_request);
        } else if (req_name.equals("STAMP_USE_REQUEST")) {
            url_str += res.getString(R.string.stamp_use_request);
        } else if (req_name.equals("STAMP_COUPON_REQUEST")) {
            url_str += res.getString(R.string.stamp_coupon_request) + "apps_id/" + app_key;
        } else if (req_name.equals("RESERVE_REQUEST")) {
            url_str += res.getString(R.string.reserve_request);
        } else if (req_name.equals("RESERVE_ADD_REQUEST")) {
            url_str += res.getString(R.string.reserve_add_request) + "apps_id/" + app_key;
        } else if (req_name.equals("TIMELINE_REQUEST")) {
            url_str += res.getString(R.string.timeline_request);
        } else if (req_name.equals("TIMELINE_ADD_REQUEST")) {
            url_str += res.getString(R.string.timeline_add_request) + "apps_id/" + app_key;
        } else if (req_name.equals("NEWS_REQUEST")) {
            url_str += res.getString(R.string.news_request);
        } else if (req_name.equals("NEWS_FIRST_REQUEST")) {
            url_str += res.getString(R.string.news_first_request);
        } else if (req_name.equals("NEWS_READ_REQUEST")) {
            url_str += res.getString(R.string.news_read_request) + "apps_id/" + app_key;
        } else if (req_name.equals("MENU_REQUEST")) {
            url_str += res.getString(R.string.menu_request);
            param = "apps_id=" + app_key;
        } else if (req_name.equals("COUPON_REQUEST")) {
            url_str += res.getString(R.string.coupon_request);
        } else if (req_name.equals("COUPON_ADD_REQUEST")) {
            url_str += res.getString(R.string.coupon_add_request);
        } else if (req_name.equals("COUPON_USE_REQUEST")) {
            url_str += res.getString(R.string.coupon_use_request);
        } else if (req_name.equals("COUPON_SCRATCH_REQUEST")) {
            url_str += res.getString(R.string.coupon_scratch_request);
        } else if (req_name.equals("FAVORITE_REQUEST")) {
            url_str += res.getString(R.string.favorite_request);
        } else if (req_name.equals("FAVORITE_REGIST_REQUEST")) {
            url_str += res.getString(R.string.favorite_regist_request);
        } else if (req_name.equals("FAVORITE_DELETE_REQUEST")) {
            url_str += res.getString(R.string.favorite_delete_request);
        } else if (req_name.equals("BEACON_REQUEST")) {
            url_str += res.getString(R.string.beacon_request) + "apps_id/" + app_key;
        } else if (req_name.equals("BEACON_AD_REQUEST")) {
            url_str += res.getString(R.string.beacon_ad_request) + "apps_id/" + app_key;
        } else if (req_name.equals("BEACON_NOTICE_REQUEST")) {
            url_str += res.getString(R.string.beacon_notice_request) + "apps_id/" + app_key;
        }else if (req_name.equals("QRCODE_STAMP_REQUEST")) {
            url_str += res.getString(R.string.qrcode_check);
        }else if (req_name.equals("STAMP_QUANTITY")) {
            url_str += res.getString(R.string.stamp_quantity);
        }

        // Null becomes an empty string, so the bundle always gets a non-null value.
        if (param == null || param.isEmpty()) {
            param = "";
        }

        Bundle data = new Bundle();
        data.putString("url", url_str);

        // The key chosen here is what onCreateLoader reads to choose between the uploader and the
        // XML loader.
        if (upload == false) {
            data.putString("params", param);
        } else {
            data.putString("uri", param);
        }

        // initLoader reuses a loader already registered under the same id, so each request needs
        // an unused id, which the growing counter supplies.
        act.getSupportLoaderManager().initLoader(request_id, data, this);

        request_map.put(request_id, req_name);

        request_info.put(request_id, info);

        request_id++;
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle params) {
        if (params != null) {
            try {
                String url_str = params.getString("url");
                Resources res = ctx.getResources();

                String app_id = res.getString(R.string.user_id);
                String app_pass = res.getString(R.string.user_pass);

                // The uri key, set only for IMAGE_REGIST, selects the uploader, and its string is
                // parsed into a Uri.
                if (params.containsKey("uri")) {
                    Uri uri = Uri.parse(params.getString("uri", ""));
                    PalletImageUploader load = new PalletImageUploader(ctx, url_str, uri, app_id, app_pass);
                    return load;
                } else {
                    if (params.containsKey("params")) {
                        String param = params.getString("params");
                        PalletXMLLoader load = new PalletXMLLoader(ctx, url_str, param, app_id, app_pass);
                        return load;
                    } else {
                        PalletXMLLoader load = new PalletXMLLoader(ctx, url_str, null, app_id, app_pass);
                        return load;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // Destroyed before the listener is called, so this loader id will not deliver again.
        manager.destroyLoader(loader.getId());
        if (data != null) {
            String api_name = request_map.get(loader.getId());
            String info = request_info.get(loader.getId());
            _listener.setData(api_name, data, info);
        } else {
            // A null result carries no request name, so the listener gets the class tag instead.
            _listener.setData(TAG, data, null);
        }
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }
}
