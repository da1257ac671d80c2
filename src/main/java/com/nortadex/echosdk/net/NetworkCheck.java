/*
 * Reports whether Wi-Fi or mobile networking is usable by asking ConnectivityManager about each
 * type in turn. A type counts only when it is both available and connected, and any failure while
 * asking counts as not usable.
 */
package com.nortadex.echosdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワークの接続状態をチェックするクラス.
 */
public class NetworkCheck {

    /**
     * wifi もしくは Mobile のどちらかが有効な場合は true を返す.
     */
    public static boolean isAvailable(Context context) {
        // Short-circuits, so mobile is queried only when Wi-Fi is not usable.
        return isWifiAvailable(context) || isMobileAvailable(context);
    }
    /**
     * wifi のネットワークが有効な場合は true を返す.
     */
    private static boolean isWifiAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service, Wi-Fi is reported as unusable.
        if (manager == null) return false;
        try {
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Requires available and connected; if getNetworkInfo returns null, the call throws
            // and the catch turns it into false.
            return networkInfo.isAvailable() && networkInfo.isConnected();

        } catch (Exception e) { return false; }
    }
    /**
     * モバイルのネットワークが有効な場合は true を返す.
     */
    private static boolean isMobileAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        try {
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Same check as Wi-Fi; a null NetworkInfo becomes false through the catch.
            return networkInfo.isAvailable() && networkInfo.isConnected();
        } catch (Exception e) { return false; }
    }
}
