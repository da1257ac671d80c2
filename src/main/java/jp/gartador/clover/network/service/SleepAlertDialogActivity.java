/*
 * Shows a non-cancelable alert above the lock screen, turning the screen on, with the intent's
 * "message" extra as its text. The positive button starts RootActivityImpl in a new task with the
 * same message and the type "notification"; both buttons finish this activity, so it leaves no
 * screen of its own behind.
 */
package jp.gartador.clover.network.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;

/**
 * アプリが起動していない時のお知らせダイアログ
 * extraの"message"をロック画面の上に表示し、「開く」でRootActivityImplへ同じお知らせを渡します。
 */
public class SleepAlertDialogActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ロック画面上にも表示する
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Final so the button listener below can pass the same text on.
        final String message = getIntent().getStringExtra("message");

        Resources resources = getResources();
        String title = resources.getString(R.string.dialog_notification_title);
        String button = resources.getString(R.string.dialog_button_close);

        // setCancelable(false) is applied to the dialog returned by show(), so back and outside
        // touches do not dismiss it and the user must choose a button.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.info_icon)
                .setPositiveButton("開く", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //アプリを開いてお知らせを渡す
                        Intent intent = new Intent(SleepAlertDialogActivity.this, RootActivityImpl.class);
                        // NEW_TASK allows the start from this standalone activity; CLEAR_TOP
                        // closes activities above an existing RootActivityImpl in that task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The type marks this start as coming from a notification; the text
                        // travels in the same "message" extra name it arrived in.
                        intent.setType("notification");
                        intent.putExtra("message", message);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show()
                .setCancelable(false);
    }
}
