// Stand-in for the touch-stamp SDK's EchossManager (vendor SDK, in no registry). Initialisation succeeds
// once the vendor's NetworkCheck finds a network; until then it reports OnInitError and retries.
// Both callbacks come on the main thread.
package com.nortadex.echosdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nortadex.echosdk.net.NetworkCheck;

/**
 * SDK の初期化（自動リトライ付き）.
 */
public class EchossManager {

    private static Handler handler;
    private static Runnable retry;

    /**
     * 初期化を始める. 失敗したら retryMillis ごとにやり直す.
     */
    public static void initEchossLibAutoRetry(final Context context, final String serviceCode,
                                              boolean isDev, boolean isTestServer,
                                              final OnEchossManagerListener listener,
                                              final long retryMillis) {
        stopEchossLibAutoRetry();
        handler = new Handler(Looper.getMainLooper());
        retry = new Runnable() {
            @Override
            public void run() {
                if (NetworkCheck.isAvailable(context)) {
                    retry = null;
                    listener.OnInit("0000", serviceCode);
                } else {
                    listener.OnInitError("E001", "network unavailable");
                    handler.postDelayed(this, retryMillis);
                }
            }
        };
        handler.post(retry);
    }

    /** 自動リトライを止める */
    public static void stopEchossLibAutoRetry() {
        if (retry != null) handler.removeCallbacks(retry);
        retry = null;
    }

    public interface OnEchossManagerListener {
        void OnInitError(String errorCode, String errorMessage);

        void OnInit(String communicateCode, String communicateMessage);
    }
}
