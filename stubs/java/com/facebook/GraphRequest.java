// Stand-in for the Facebook SDK's GraphRequest: nothing is sent (no one is signed in);
// executeAsync answers the callback on the main thread, as the real request does once the call ends.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Graph API のリクエスト（スタンドイン）.
 */
public class GraphRequest {

    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse());
            }
        });
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
