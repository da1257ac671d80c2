/*
 * Fetches bitmaps for an info key, answering from the memory cache or the activity's disk cache
 * when it can, and otherwise through a PalletImageLoader run by the activity's LoaderManager.
 * request_data records the info key and an output file path under a loader id; onLoadFinished
 * looks them up, reads and deletes that file if it exists, stores the result in both caches and
 * calls img_callback. request_map runs the same loader type on a given URL and hands the bitmap
 * straight back without caching. A listener must be set first, since request_data refuses to run
 * without one.
 */
package jp.gartador.clover.network.accessor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.cache.MemoryCache;

import org.apache.commons.lang.math.NumberUtils;

public class PalletImageData implements LoaderManager.LoaderCallbacks<Bitmap> {

    /**
     * Receives the bitmap, or null, together with the info key it was requested under; the key is
     * "maintenance" when the loader reported maintenance.
     */
    public interface OnPalletImageDataCallbackListener {
        void img_callback(Bitmap data, String id);
    }

    private OnPalletImageDataCallbackListener _listener;

    // コンテキスト
    private Context ctx;

    private String TAG = "PalletImageData";
    private LoaderManager manager;

    /**
     * Loader ids for images start at 20000, kept apart from NetworkClient's range that starts at
     * 10000. Every instance shares the activity's one LoaderManager, so they share this counter
     * too: initLoader with an id still in use would hand another instance's loader over.
     */
    private static int request_id = 20000;
    /**
     * Maps each loader id to the caller's info key.
     */
    private HashMap<Integer, String> request_map = new HashMap<Integer, String>();
    private HashMap<Integer, String> request_info = new HashMap<Integer, String>();
    /**
     * Maps each loader id to the file path that onLoadFinished checks for a bitmap.
     */
    private HashMap<Integer, String> request_out = new HashMap<Integer, String>();

    private RootActivityImpl root;

    /**
     * Holds the loader most recently created by onCreateLoader; onLoadFinished reads its
     * maintenance flag.
     */
    private PalletImageLoader loader;
    private String out_file;

    public PalletImageData(Context context) {
        this.ctx = context;
        Resources res = ctx.getResources();
    }

    public void setOnPalletImageDataCallbackListener(OnPalletImageDataCallbackListener listener) {
        this._listener = listener;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public boolean request_data(FragmentActivity act, String param,
                                String info) {
        return request_data(act, param, info, false);
    }

    /**
     * With forceReLoad false, a cached bitmap is delivered synchronously and true is returned;
     * false is returned for a null activity, a missing listener or an empty param.
     */
    public boolean request_data(FragmentActivity act, String param,
                                String info, boolean forceReLoad) {

        root = (RootActivityImpl) act;

        if (act == null) {
            return false;
        }
        if (_listener == null) {
            return false;
        }
        try {
            if (!forceReLoad) {
                // The memory cache is checked before the disk cache; an IOException or
                // NullPointerException from either lookup is printed and the method goes on to a
                // network load.
                if (MemoryCache.hasImage(info)) {
                    Bitmap data = MemoryCache.getImage(info);
                    _listener.img_callback(data, info);
                    return true;
                } else if (root.disk_cache.getCachedBitmap(info) != null) {
                    Bitmap data = root.disk_cache.getCachedBitmap(info);
                    _listener.img_callback(data, info);
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Resources res = ctx.getResources();

        if (param == null || param.isEmpty()) {
            return false;
        }
        String url_str = res.getString(R.string.base_url);

        url_str += res.getString(R.string.image_request);

        String pref_key = res.getString(R.string.pref_key);
        // The output path is filesDir/<pref_key>/<info>; onLoadFinished decodes and deletes this
        // file if it exists.
        String out_file = ctx.getApplicationContext().getFilesDir()
                + "/" + pref_key + "/" + info;

        Bundle data = new Bundle();
        data.putString("url", url_str);
        data.putString("params", param);


        // A numeric info advances the shared id by its value, for example from 20000 with info
        // "12" to 20012; "StampPlus" or any non-numeric info advances it by 1.
        if (info.equals("StampPlus") || !NumberUtils.isNumber(info)) {
            request_id += 1;
        } else {
            request_id += Integer.valueOf(info);
        }

        manager = act.getSupportLoaderManager();
        act.getSupportLoaderManager().initLoader(request_id, data, this);
        request_info.put(request_id, info);
        request_out.put(request_id, out_file);
        return true;
    }

    /**
     * The param is used as the whole URL, and the caller's id becomes both the loader id and the
     * shared counter's new value.
     */
    public void request_map(FragmentActivity act, String param, int id) {
        Resources res = act.getResources();
        res.getString(R.string.google_map);

        Bundle data = new Bundle();
        data.putString("url", param);

        request_id = id;
        manager = act.getSupportLoaderManager();
        act.getSupportLoaderManager().initLoader(request_id, data, this);
        // No output path is stored, and the "request_map" marker makes onLoadFinished return the
        // bitmap unchanged.
        request_info.put(request_id, "request_map");
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle params) {
        if (params != null) {
            Resources res = ctx.getResources();
            String app_id = res.getString(R.string.user_id);
            String app_pass = res.getString(R.string.user_pass);

            String url_str = params.getString("url");
            String param = "";

            if (params.containsKey("params")) {
                param = params.getString("params");
            }
            // param stays an empty string when the bundle has none, as for request_map.
            loader = new PalletImageLoader(ctx, url_str, param, app_id, app_pass);
            return loader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
        // Destroyed before the listener check, so the loader is released even when no listener is
        // set.
        manager.destroyLoader(loader.getId());
        if (_listener == null) {
            return;
        }
        String info = request_info.get(loader.getId());
        String out = request_out.get(loader.getId());

        if (info.equals("request_map")) {
            _listener.img_callback(data, info);
            return;
        }

        if (this.loader != null) {
            // When the latest loader reports maintenance, the listener gets null with the key
            // "maintenance" and nothing is cached.
            if (this.loader.maintenance == true) {
                _listener.img_callback(null, "maintenance");
                return;
            }
        }

        Bitmap sw_map = null;
        if (out != null) {
            File check_file = new File(out);
            if (check_file.exists()) {
                // The file is decoded with the screen's density as its density, then deleted, so
                // it is read only once.
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inDensity = ctx.getResources().getDisplayMetrics().densityDpi;
                options.inScaled = true;
                options.inSampleSize = 1;
                sw_map = BitmapFactory.decodeFile(out, options);
                check_file.delete();
            }
        }


        // A loaded bitmap is cached in preference to the file bitmap, but the callback below
        // prefers the file bitmap whenever it exists.
        if (data != null) {
            MemoryCache.setImage(info, data);
            try {
                root.disk_cache.saveCache(info, data);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if(sw_map != null) {
            MemoryCache.setImage(info, sw_map);
            try {
                root.disk_cache.saveCache(info, sw_map);
            } catch (FileNotFoundException e) {
            }
        }

        if(sw_map != null) {
            _listener.img_callback(sw_map, info);
        } else {
            // When neither bitmap exists, the listener receives null with the info key.
            _listener.img_callback(data, info);
        }
    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {

    }
}
