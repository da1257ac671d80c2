// Stand-in for Google Play services' GoogleAnalytics (play-services-analytics): makes Trackers that only log.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Google アナリティクス（スタンドイン）. ヒットは送信せず、ログに出すだけ.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /** true の間はヒットをログにも出さない */
    boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }
}
