// Stand-in for Firebase's FirebaseInstanceId (firebase-iid; the real one needs an initialised FirebaseApp):
// the token is a UUID made once and kept in the app's SharedPreferences, so it is stable for the install.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * FCM トークンを払い出すクラス（スタンドイン）.
 * getInstance() は Context を受け取らないので、プロセスの Application を使う.
 */
public class FirebaseInstanceId {

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(ActivityThread.currentApplication());
    }

    /**
     * FCM トークンを返す. 最初の呼び出しで作り、以後はアプリを入れ直すまで同じ値を返す.
     */
    public String getToken() {
        SharedPreferences pref = context.getSharedPreferences("firebase_iid_stand_in", Context.MODE_PRIVATE);
        String token = pref.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            pref.edit().putString("token", token).commit();
        }
        return token;
    }
}
