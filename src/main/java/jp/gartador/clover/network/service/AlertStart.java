/*
 * Receives a broadcast carrying a "message" extra and opens RootActivityImpl with that message and
 * the type "notification".
 */
package jp.gartador.clover.network.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.gartador.clover.RootActivityImpl;

public class AlertStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // メッセージを取得
        String message = intent.getStringExtra("message");

        // アプリ起動
        final Intent intentStart = new Intent(context, RootActivityImpl.class);
        // NEW_TASK is needed because a receiver's context is not an activity.
        intentStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentStart.setType("notification");

        intentStart.putExtra("message", message);

        context.startActivity(intentStart);
    }
}
