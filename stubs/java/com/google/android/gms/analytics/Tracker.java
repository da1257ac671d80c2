// Stand-in for Google Play services' analytics Tracker: each hit goes to android.util.Log, nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * トラッカー（スタンドイン）. send したヒットを画面名と共にログに出す.
 */
public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        if (analytics.appOptOut) return;
        Log.d("GoogleAnalytics", trackingId + " screen=" + screenName + " " + params);
    }
}
