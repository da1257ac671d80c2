/*
 * Runs the app's first-start and account flows under Robolectric against the stub server. These
 * cover registration with profile, attributes and a favourite shop, invite numbers, moving an
 * account by transfer code, changing that code, a push notice, and the maintenance and offline
 * starts. Each test builds its AppRunner on state.xml in a per-test temporary folder, either as a
 * fresh install or as an already registered user. Some tests steer the stub server through system
 * properties, which the @After hook clears along with stopping the runner, so they do not carry
 * into the next test. Helpers register other users straight through the server API and press alert
 * buttons by their DialogInterface constants.
 */
package jp.gartador.clover.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.gartador.clover.AppRunner;
import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;

/**
 * Jobs 3–6, 37 and 39: profile and attributes at registration, a friend's invite number, moving an account with its
 * transfer code, seeing and changing the code in Settings, a push notice's dialog, and the maintenance screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RegistrationJobsTest {

    /**
     * A new folder for every test, which JUnit deletes afterwards, so each test's state file
     * starts on its own.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private AppRunner app;

    @After
    public void stop() {
        // Both properties are cleared after every test, even one that never set them. Clearing an
        // absent key does nothing.
        System.clearProperty("stubserver.app.users_property_require");
        System.clearProperty("stubserver.maintenance");
        if (app != null) app.stop();
    }

    private Path state() {
        return dir.getRoot().toPath().resolve("state.xml");
    }

    /**
     * Launches on a state file with no user yet, so the app shows its first-start screen.
     */
    private AppRunner freshInstall() throws Exception {
        app = new AppRunner(state());
        app.launch();
        return app;
    }

    @Test
    public void registrationSendsTheProfileAttributesAndFavouriteShop() throws Exception {
        freshInstall().click("はじめて使う");
        app.views(EditText.class).get(0).setText("花子");
        app.click("誕生日を選択");
        // DatePicker months are zero-based, so 4 is May. OK on the picker is followed by a
        // confirmation alert, and the server later stores the date as 1990/5/15.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(1990, 4, 15);
        app.tap(find(picker.getWindow().getDecorView(), "OK"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The first image button leads on to the attribute boxes filled below.
        app.tap(app.views(ImageButton.class).get(0));
        for (String box : new String[] {"性別", "年代", "ご来店のきっかけ", "お好みのメニュー"}) {
            // Each box's label and its value view share a parent, and child 1 is the view that
            // opens the choice list. Position 1 is picked in every list, which the server later
            // shows as 女性, 20代, ご紹介 and カラー.
            app.tap(((ViewGroup) find(app.activity().getWindow().getDecorView(), box).getParent()).getChildAt(1));
            ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1);
            list.performItemClick(null, 1, 0);
            app.idle();
        }
        // The second switch is the branch row. setProgress alone does not report a release, so
        // onStopTrackingTouch is called by hand, as a finger lifting would.
        SeekBar shinjuku = app.views(SeekBar.class).get(1);
        shinjuku.setProgress(shinjuku.getMax());
        shadowOf(shinjuku).getOnSeekBarChangeListener().onStopTrackingTouch(shinjuku);
        start();

        // After registration, the server holds every profile value and the favourite shop, and the
        // app has moved on to the guide.
        String user = app.api("user_request/", "id=" + RootActivityImpl.user_data.getUser_ID());
        for (String prop : new String[] {"<USER_NAME>花子<", "<USER_BIRTHDAY>1990/5/15<", "<gender>女性<", "<age>20代<",
                "<property_param1>ご紹介<", "<property_param2>カラー<"}) {
            assertTrue(user, user.contains(prop));
        }
        String favourites = app.api("favorite_request/", "users_id=" + RootActivityImpl.user_data.getUser_ID());
        assertTrue(favourites, favourites.contains("<shop_name>クローバー 新宿店</shop_name>"));
        assertTrue(app.screen(), app.screen().contains("GuideFragment"));
    }

    @Test
    public void turningThePhoneWhileAChoiceListIsOpenClosesTheList() throws Exception {
        freshInstall().click("はじめて使う");
        app.tap(app.views(ImageButton.class).get(0));
        // After recreate, the list fragment tagged spinner is gone rather than restored.
        app.tap(((ViewGroup) find(app.activity().getWindow().getDecorView(), "性別").getParent()).getChildAt(1));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        app.controller.recreate();
        app.idle();
        assertEquals(null, app.activity().getSupportFragmentManager().findFragmentByTag("spinner"));
    }

    @Test
    public void aRequiredFieldLeftEmptyShowsTheAlertAndRegistersNobodyUntilTheButtonIsPressedAgain() throws Exception {
        // With this property set, leaving every attribute box empty makes the start button refuse.
        System.setProperty("stubserver.app.users_property_require", "1");
        freshInstall().click("はじめて使う");
        app.views(EditText.class).get(0).setText("花子");
        app.tap(app.views(ImageButton.class).get(0));
        start();
        assertEquals("未入力の項目があります。", message());
        // The app stored no id, and the server knows no user with id 1000001.
        assertEquals("", RootActivityImpl.user_data.getUser_ID());
        assertTrue(app.api("user_request/", "id=1000001").contains("unknown user"));
        answer(DialogInterface.BUTTON_POSITIVE);
        List<ImageButton> buttons = app.views(ImageButton.class);
        assertTrue("a finger can press the start button again", buttons.get(buttons.size() - 1).isClickable());
    }

    @Test
    public void aFriendsInviteNumberGivesBothTheIntroduceStamp() throws Exception {
        freshInstall();
        // friend() registers a second user holding code abc123. Its id typed as the invite number
        // returns to the registration form, and after registering, both users have a stamp whose
        // author is introduce.
        String friend = friend("abc123");
        inviteOnce(friend);
        assertTrue(app.screen(), app.screen().contains("RegistrationFragment"));
        app.tap(app.views(ImageButton.class).get(0));
        start();
        String mine = app.api("stamp_request/", "users_id=" + RootActivityImpl.user_data.getUser_ID());
        assertTrue(mine, mine.contains("<author>introduce</author>"));
        assertTrue(app.api("stamp_request/", "users_id=" + friend).contains("<author>introduce</author>"));
    }

    @Test
    public void aWrongInviteNumberIsNotFoundAndTheFifthFailureBlocksFurtherTries() throws Exception {
        freshInstall();
        // Five wrong numbers each get the not-found alert, and each alert is dismissed before the
        // next try.
        for (int n = 0; n < 5; n++) {
            inviteOnce("7654321");
            assertEquals("入力した紹介番号は見つかりません。", message());
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        // The sixth try is refused even with a real id, and it costs exactly two requests.
        long requests = app.server.requestCount();
        inviteOnce(friend("abc123"));
        assertEquals("紹介番号の入力回数が上限に達しました。", message());
        assertEquals(requests + 2, app.server.requestCount());
    }

    @Test
    public void aTransferCodeReloadsTheNewDeviceAsThatUserAfterAWrongCodeIsRefused() throws Exception {
        freshInstall();
        String friend = friend("abc123");
        // The first box takes the account id and the second the code. A code one character off is
        // refused, while the right code makes the app load that id and open the top screen.
        app.click("機種変更した");
        List<EditText> boxes = app.views(EditText.class);
        boxes.get(0).setText(friend);
        boxes.get(1).setText("abc124");
        app.click("引継ぐ");
        assertEquals("引継ぎに失敗しました。番号とコードをお確かめください。", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        boxes.get(1).setText("abc123");
        app.click("引継ぐ");
        assertEquals(friend, RootActivityImpl.user_data.getUser_ID());
        assertTrue(app.screen(), app.screen().contains("TopFragment"));
    }

    @Test
    public void aTransferCodeThatSeveralAccountsTookMovesItsNewestHolder() throws Exception {
        // This runner is only used to reach the server API. It is stopped so that the state file
        // can be rewritten before the app is launched.
        app = new AppRunner(state());
        String[] holders = {friend("zz7777"), friend("zz7777"), friend("zz7777")};
        app.stop();
        // The later two took the code 20 and 45 seconds after the first.
        String[] at = {"2026-01-01 10:00:00", "2026-01-01 10:00:20", "2026-01-01 10:00:45"};
        // The i-th row holding the code gets at[i] in both created and modified, in file order. $1
        // and $2 keep the captured text around the replaced values, and appendTail adds the rest
        // of the file.
        Matcher row = Pattern.compile("(value=\"zz7777\" created=\")[^\"]*(\" modified=\")[^\"]*").matcher(Files.readString(state()));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; row.find(); i++) {
            row.appendReplacement(rows, "$1" + at[i] + "$2" + at[i]);
        }
        Files.writeString(state(), row.appendTail(rows));
        freshInstall();
        app.click("機種変更した");
        List<EditText> boxes = app.views(EditText.class);
        // The newest holder's id is entered, and the transfer must land on that account.
        boxes.get(0).setText(holders[2]);
        boxes.get(1).setText("zz7777");
        app.click("引継ぐ");
        assertEquals(holders[2], RootActivityImpl.user_data.getUser_ID());
    }

    @Test
    public void aTransferFromSettingsFreesTheOldAccountsPushIdAndReloadsAsThatUser() throws Exception {
        // An already registered user moves to the friend's account from settings. The server then
        // leaves the old account's FCM push id empty.
        app = AppRunner.registeredUser(state());
        String old = RootActivityImpl.user_data.getUser_ID();
        String friend = friend("abc123");
        app.click("設定");
        app.click("前の端末から引継ぐ");
        List<EditText> boxes = app.views(EditText.class);
        boxes.get(0).setText(friend);
        boxes.get(1).setText("abc123");
        app.click("引継ぐ");
        assertEquals(friend, RootActivityImpl.user_data.getUser_ID());
        assertTrue(app.screen(), app.screen().contains("TopFragment"));
        assertTrue(app.api("user_request/", "id=" + old).contains("<push_device_id_fcm></push_device_id_fcm>"));
    }

    @Test
    public void settingsShowsTheAppNumberAndCodeAndChangesTheCodeOnlyToSixCharacters() throws Exception {
        app = AppRunner.registeredUser(state());
        String id = RootActivityImpl.user_data.getUser_ID();
        app.click("設定");
        app.click("引継ぎコードの確認・変更");
        // The app number is the id zero-padded to seven digits.
        assertTrue(app.texts().contains(String.format("%07d", Integer.valueOf(id))));
        assertTrue(app.texts().contains(RootActivityImpl.user_data.getTransfer_Code()));
        app.click("引継ぎコードを変更");
        // zz99 has four characters, so the app refuses it and sends nothing.
        app.views(EditText.class).get(0).setText("zz99");
        app.click("変更する");
        assertEquals("引継ぎコードは6桁で入力してください。", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        Button change = (Button) find(app.activity().getWindow().getDecorView(), "変更する");
        assertTrue("the code can be sent again", change.isClickable());
        app.views(EditText.class).get(0).setText("zz9988");
        // isClickable is checked before idle, so the button must turn unclickable at the tap
        // itself, before the request finishes.
        change.performClick();
        assertFalse("a second tap sends nothing", change.isClickable());
        app.idle();
        assertTrue(app.screen(), app.screen().contains("SettingTransferFragment") && app.texts().contains("zz9988"));
        assertTrue(app.api("user_request/", "id=" + id).contains("<TRANSFER_CODE>zz9988</TRANSFER_CODE>"));
    }

    @Test
    public void aPushNoticeShowsItsDialogAndOkReloadsTheData() throws Exception {
        app = AppRunner.registeredUser(state());
        // GcmIntentService's broadcast; AlertStart starts the activity, which Android hands to the singleTop top one.
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        host.clearNextStartedActivities();
        app.activity().sendBroadcast(new Intent("jp.gartador.clover.alertstart.recieve").putExtra("message", "本日はポイント2倍です"));
        app.idle();
        app.controller.newIntent(host.getNextStartedActivity());
        app.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("お知らせ", shadowOf(dialog).getTitle().toString());
        assertEquals("本日はポイント2倍です", message());
        long requests = app.server.requestCount();
        // OK reloads the data, which shows up as more than ten further requests, and ends on the
        // top screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.server.requestCount() > requests + 10);
        assertTrue(app.screen(), app.screen().contains("TopFragment"));
    }

    @Test
    public void maintenanceShowsItsTextAndStopsTheChain() throws Exception {
        // With maintenance on, the caution frame and its text appear after exactly one request,
        // and the first-start screen never opens.
        System.setProperty("stubserver.maintenance", "1");
        freshInstall();
        assertEquals(View.VISIBLE, app.activity().findViewById(R.id.cution_frame).getVisibility());
        assertEquals("ただいまメンテナンス中です。しばらくしてから再度お試しください。",
                ((TextView) app.activity().findViewById(R.id.cution_text)).getText().toString());
        assertEquals(1, app.server.requestCount());
        assertFalse(app.screen(), app.screen().contains("RegistrationTopFragment"));
    }

    @Test
    public void withoutANetworkTheStartOnlyOffersToClose() throws Exception {
        // With no active network, the app sends no request and offers only to close. OK finishes
        // the activity.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        freshInstall();
        assertEquals("通信が行えません。電波状態をご確認下さい。", message());
        assertEquals(0, app.server.requestCount());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.activity().isFinishing());
    }

    /** A user of another device, registered with the server as the app does it, with a transfer code. */
    private String friend(String code) throws Exception {
        // Registers the way the app does. (?s) lets the regex span the whole XML reply and keep
        // only the numeric id. The update then sets the transfer code and a USER_NUMBER equal to
        // that id.
        String id = app.api("user_regist_url/apps_id/1001", "").replaceAll("(?s).*<id>(\\d+)</id>.*", "$1");
        app.api("user_update_request/", "id=" + id + "&TRANSFER_CODE=" + code + "&USER_NUMBER=" + id);
        return id;
    }

    /** On the first start's screen: "紹介された", the number typed into the dialog, "送信". */
    private void inviteOnce(String number) {
        // find with a null text returns the dialog's first EditText, which receives the number
        // before the positive button sends it.
        app.click("紹介された");
        ((EditText) find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), null)).setText(number);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** The registration form's start button (the last image button on its page). */
    private void start() {
        // The start button is the last image button on the page.
        List<ImageButton> buttons = app.views(ImageButton.class);
        app.tap(buttons.get(buttons.size() - 1));
    }

    /**
     * Presses the given button of the latest alert, then lets the app settle.
     */
    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        app.idle();
    }

    private String message() {
        // Fails if the latest alert has already been dismissed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /** The first view under v with that text (a null text: the first EditText). */
    private static View find(View v, String text) {
        if (text == null ? v instanceof EditText : v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
