// Stand-in for the Facebook SDK's FacebookSdk (facebook-core; a sign-in service): nothing to initialise.
package com.facebook;

import android.content.Context;

/**
 * Facebook SDK の初期化（スタンドイン）.
 */
public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
