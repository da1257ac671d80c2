// Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm, not served by any registry):
// no push service here; register gives a registration id kept in the app's SharedPreferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * GCM の登録IDを払い出すクラス（スタンドイン）.
 */
public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * 登録IDを返す. 最初の呼び出しで作り、以後はアプリを入れ直すまで同じ値を返す.
     */
    public String register(String... senderIds) throws IOException {
        SharedPreferences pref = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        String regId = pref.getString("registration_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            pref.edit().putString("registration_id", regId).commit();
        }
        return regId;
    }
}
