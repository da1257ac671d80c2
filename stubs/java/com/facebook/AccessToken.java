// Stand-in for the Facebook SDK's AccessToken: no one is signed in, so there is never a current token.
package com.facebook;

/**
 * Facebook のアクセストークン（スタンドイン）.
 */
public final class AccessToken {

    private AccessToken() {
    }

    /** ログインしているユーザーはいないので常に null */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
