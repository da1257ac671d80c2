// Stand-in for the touch-stamp SDK's EchossLog (vendor SDK, in no registry): forwards to android.util.Log.
package com.nortadex.echosdk;

import android.util.Log;

/**
 * SDK のログ出力.
 */
public class EchossLog {

    private static final String TAG = "EchossSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }
}
