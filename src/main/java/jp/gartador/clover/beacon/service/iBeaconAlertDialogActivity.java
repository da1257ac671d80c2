/*
 * Shows a non-cancelable notice dialog with the message extra, even over the lock screen. Its open
 * button launches RootActivityImpl in a new task with the uuid extra stored as UUID, and its close
 * button finishes the activity. onCreate disables the keyguard through the k1 field and builds the
 * dialog from the launching intent. onNewIntent builds another dialog when an intent of type
 * notification reaches the running activity. onDestroy re-enables the keyguard held in k1.
 */
package jp.gartador.clover.beacon.service;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;

public class iBeaconAlertDialogActivity extends FragmentActivity {

    String TAG = iBeaconAlertDialogActivity.class.getSimpleName();

    boolean isOpen = false;

    /**
     * Set in onCreate and released in onDestroy. It stays null if onCreate never reached the
     * assignment.
     */
    KeyguardLock k1;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String type = intent.getType();

        //ロックの解除
        if (Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.HONEYCOMB_MR2) {
            KeyguardManager manager = (KeyguardManager)this.getSystemService(KEYGUARD_SERVICE);
            // This local lock is separate from the k1 field, so onDestroy re-enables only the lock
            // made in onCreate.
            KeyguardLock k1 = manager.newKeyguardLock("PalletBiz");
            k1.disableKeyguard();
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // Only intents typed notification, as iBeaconReciever sends them, get a dialog. The UUID
        // is read from the lowercase uuid extra.
        if(type != null && type.equals("notification")){
            final String message = intent.getStringExtra("message");
            final String uuid = intent.getStringExtra("uuid");

            new AlertDialog.Builder(this)
                    .setTitle("お知らせ")
                    .setMessage(message)
                    .setIcon(R.drawable.info_icon)
                    .setPositiveButton("開く", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Unlike the close button, opening does not finish this activity.
                            Intent pintent = new Intent(iBeaconAlertDialogActivity.this,RootActivityImpl.class);
                            pintent.putExtra("UUID",uuid);
                            pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(pintent);
                        }
                    })
                    .setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show()
                    .setCancelable(false);
        }

    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    protected void onDestroy() {
        if (k1 != null) {
            k1.reenableKeyguard();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the window appear above the lock screen and dismiss a keyguard that
        // needs no credentials.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        KeyguardManager manager = (KeyguardManager)this.getApplicationContext().getSystemService(KEYGUARD_SERVICE);
        k1 = manager.newKeyguardLock("PalletBiz");
        k1.disableKeyguard();


        Intent intent = getIntent();
        final String message = intent.getStringExtra("message");
        final String uuid = intent.getStringExtra("uuid");
        String title = "お知らせ" + uuid ;

        // The title stays the fixed notice text. The close button finishes the activity, which
        // leads to onDestroy and the keyguard re-enable.
        new AlertDialog.Builder(this)
                .setTitle("お知らせ")
                .setMessage(message)
                .setIcon(R.drawable.info_icon)
                .setPositiveButton("開く", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isOpen = true;
                        Intent pintent = new Intent(iBeaconAlertDialogActivity.this,RootActivityImpl.class);
                        pintent.putExtra("UUID",uuid);
                        pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(pintent);
                    }
                })
                .setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isOpen = true;
                        finish();
                    }
                })
                .show()
                .setCancelable(false);


    }


}
