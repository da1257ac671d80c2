package jp.gartador.clover.network.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.gartador.clover.RootActivityImpl;

/** Push / visit reminder while the app sleeps (jobs 37, 38): the dialog shows the message and 開く hands it on to the app. */
@RunWith(RobolectricTestRunner.class)
public class SleepAlertDialogActivityTest {

    @Test
    public void showsTheMessageAndOpensTheAppWithIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SleepAlertDialogActivity.class);
        intent.setType("notification");
        intent.putExtra("message", "明日はご来店予定日です");
        SleepAlertDialogActivity activity = Robolectric.buildActivity(SleepAlertDialogActivity.class, intent).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("明日はご来店予定日です", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RootActivityImpl.class.getName(), next.getComponent().getClassName());
        assertEquals("notification", next.getType());
        assertEquals("明日はご来店予定日です", next.getStringExtra("message"));
    }
}
