// Stand-in for the Facebook SDK's CallbackManager: no SDK activity runs, so no result is ever its own.
package com.facebook;

import android.content.Intent;

/**
 * Facebook SDK の画面から戻った結果を受け取るマネージャー（スタンドイン）.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
