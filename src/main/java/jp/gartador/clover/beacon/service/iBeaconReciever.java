/*
 * Turns a received broadcast into the dialog activity. It copies the message extra and moves the
 * UUID extra to the lowercase uuid key that iBeaconAlertDialogActivity reads.
 */
package jp.gartador.clover.beacon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class iBeaconReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        String message = intent.getStringExtra("message");
        String uuid = intent.getStringExtra("UUID");

        Intent dialogIntent = new Intent(context,
                iBeaconAlertDialogActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is required to start an activity from a receiver's non-activity context. The
        // notification type makes onNewIntent show the dialog.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.setType("notification");
        dialogIntent.putExtra("message",message);
        dialogIntent.putExtra("uuid",uuid);
        context.startActivity(dialogIntent);

    }
}
