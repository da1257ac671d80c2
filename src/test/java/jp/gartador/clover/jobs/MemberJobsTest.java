/*
 * Drives the app under Robolectric for each member-facing job and checks three things: what the
 * screen shows, what the stub server stores (read back through app.api), and what lands in the
 * state file. Each test builds its AppRunner on a state.xml inside a per-test temporary folder.
 * Most tests close the start-of-day ad dialog before touching the home screen, and the @After hook
 * stops the runner. The private helpers find views by type, text or clickability, and feed
 * synthetic touches and key events. They also decode barcode bitmaps with ZXing, so assertions
 * compare the encoded text rather than pixels.
 */
package jp.gartador.clover.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import jp.gartador.clover.AppRunner;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.zxing.CustomDecoratedBarcodeView;

/** Jobs 30–36 and 28: member card and barcodes, settings, favourites, help pages, guide, ads, introduce to friends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MemberJobsTest {

    /**
     * A new folder for every test, which JUnit deletes afterwards, so no test sees another test's
     * state.xml.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private AppRunner app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /**
     * Fetches the current user's record from the stub server as XML text, keyed by the id the app
     * holds in RootActivityImpl.user_data. Tests call it after app.idle(), so that the app's
     * update request has reached the server before they search the reply for exact tags.
     */
    private String user() throws Exception {
        return app.api("user_request/", "id=" + RootActivityImpl.user_data.getUser_ID());
    }

    @Test
    public void memberCardShowsThePointBarcodeAndSavesTheName() throws Exception {
        // The day's ad dialog opens over the home screen at start, so it is closed before the home
        // screen rows are clicked.
        app = AppRunner.registeredUser(dir.getRoot().toPath().resolve("state.xml"));
        closeAd();
        app.click("会員証");
        // The card number is the user id zero-padded to seven digits, and the point barcode puts
        // 9001 in front of it. For example, id 42 gives 0000042 and the barcode text 90010000042.
        String number = String.format("%07d", Integer.valueOf(RootActivityImpl.user_data.getUser_ID()));
        assertTrue(app.screen(), app.texts().contains(number));
        // barcodes() decodes every bitmap in the window and drops repeats, so this asserts that
        // exactly one distinct code is on screen.
        assertEquals(List.of("9001" + number), barcodes(app.activity().getWindow().getDecorView()));

        // Tapping the barcode's clickable container opens it enlarged and sets the window
        // brightness override to full (1f).
        ImageView barcode = barcodeImages(app.activity().getWindow().getDecorView()).get(0);
        app.tap((View) barcode.getParent());
        assertEquals(1f, app.activity().getWindow().getAttributes().screenBrightness, 0f);
        // The back key closes the barcode and gives the brightness back to the system, as its close button does.
        ShadowDialog.getLatestDialog().onBackPressed();
        // -1f is the window's "no override" brightness value, meaning the system setting applies
        // again.
        app.idle();
        assertTrue(dialogs().isEmpty());
        assertEquals(-1f, app.activity().getWindow().getAttributes().screenBrightness, 0f);
        // Reopened, the dialog shows the number both as text and as a barcode that decodes to the
        // same value.
        app.tap((View) barcode.getParent());
        assertTrue(texts(dialog()).contains("9001" + number));
        assertEquals(List.of("9001" + number), barcodes(dialog()));

        // The first clickable image in the enlarged barcode dialog closes it.
        app.tap(clickableImages(dialog()).get(0));
        assertTrue(dialogs().isEmpty());
        // Enter on the name field saves the name; after idle, the server record must carry exactly
        // the typed name.
        EditText name = app.views(EditText.class).get(0);
        name.setText("山田 花子");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.idle();
        assertTrue(user(), user().contains("<USER_NAME>山田 花子</USER_NAME>"));
    }

    @Test
    public void cardNumberTypedOrScannedIsShownAsABarcodeAndCanBeRemoved() throws Exception {
        app = AppRunner.registeredUser(dir.getRoot().toPath().resolve("state.xml"));
        closeAd();
        app.click("会員証");
        // The first clickable image on the card screen opens the membership number input.
        app.tap(clickableImages(app.activity().getWindow().getDecorView()).get(0));
        // Only the text is set, with no Enter, yet after idle the number must already be on the
        // server.
        app.views(EditText.class).get(0).setText("5555");
        app.idle();
        assertTrue(user(), user().contains("<membership_number>5555</membership_number>"));
        // The same first clickable image is tapped again before the barcodes are read. The
        // expected order puts the point code first and the typed number second.
        app.tap(clickableImages(app.activity().getWindow().getDecorView()).get(0));
        String point = "9001" + String.format("%07d", Integer.valueOf(RootActivityImpl.user_data.getUser_ID()));
        assertEquals(List.of(point, "5555"), barcodes(app.activity().getWindow().getDecorView()));

        // Index 1 is the second barcode image, the one for the membership number.
        app.tap((View) barcodeImages(app.activity().getWindow().getDecorView()).get(1).getParent());
        assertTrue(texts(dialog()).contains("5555"));
        // The last clickable image in the dialog asks to remove the number. The confirmation's
        // positive button then leaves an empty membership_number tag on the server and only the
        // point barcode on the card.
        List<ImageView> buttons = clickableImages(dialog());
        app.tap(buttons.get(buttons.size() - 1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        assertTrue(user(), user().contains("<membership_number></membership_number>"));
        assertEquals(List.of(point), barcodes(app.activity().getWindow().getDecorView()));

        // Permissions are granted before the scanner view is looked up. decodeFrame is handed a
        // CODE_128 bitmap drawn by printed() in place of a camera frame, and must return true.
        app.tap(clickableImages(app.activity().getWindow().getDecorView()).get(0));
        app.click("カメラで読み取る");
        app.grantPermissions();
        assertTrue(app.views(CustomDecoratedBarcodeView.class).get(0).decodeFrame(printed("CL-0042")));
        app.idle();
        assertTrue(user(), user().contains("<membership_number>CL-0042</membership_number>"));
        assertEquals(List.of(point, "CL-0042"), barcodes(app.activity().getWindow().getDecorView()));
    }

    @Test
    public void settingsSaveThePhotoAndEachProfileValue() throws Exception {
        Path state = dir.getRoot().toPath().resolve("state.xml");
        app = AppRunner.registeredUser(state);
        closeAd();
        app.click("設定");
        // Tapping the photo's clickable parent starts a picker for a result. The test takes that
        // pending intent and checks that it is a GET_CONTENT request.
        ImageView photo = profilePhoto();
        app.tap((View) photo.getParent());
        ShadowActivity.IntentForResult pick = shadowOf(app.activity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The chosen Uri is backed by a real PNG from the app's resources through the shadow
        // content resolver. It is then delivered as an OK result, so the app reads those bytes as
        // the picked image.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/access_01.png"));
        shadowOf(app.activity().getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        shadowOf(app.activity()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        app.idle();
        // The upload gives the user a server image id. The test expects it to be above 1000 and to
        // appear in the server record.
        int imageId = RootActivityImpl.user_data.getUser_Image_ID();
        assertTrue(user(), imageId > 1000 && user().contains("<USER_IMAGE_ID>" + imageId + "</USER_IMAGE_ID>"));
        assertTrue(photo.getDrawable() != null);

        EditText name = app.views(EditText.class).get(0);
        name.setText("山田 花子");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.idle();
        // The first unset field is the birthday. DatePicker months are zero-based, so
        // updateDate(1990, 4, 15) means 15 May 1990. OK on the picker is followed by a
        // confirmation alert whose positive button saves the date.
        app.tap(unset().get(0));
        AppRunner.views(dialog(), DatePicker.class).get(0).updateDate(1990, 4, 15);
        clickIn(dialog(), "OK");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        // Every field still unset after the birthday shows the same hint text.
        for (TextView field : unset()) assertEquals("選択してください", field.getHint().toString());
        // unset() is rebuilt on each pass, and a filled field drops out of it, so index 0 is
        // always the next empty field. The four choices therefore fill the fields top to bottom.
        for (String choice : new String[] {"女性", "30代", "ご紹介", "カラー"}) {
            app.tap(unset().get(0));
            pick(choice);
        }
        // The last switch on the page is the one that ends up as push_message_on_flag. Sliding it
        // to the zero end stores 0 on the server.
        List<SeekBar> switches = app.views(SeekBar.class);
        slide(switches.get(switches.size() - 1), false);
        // The screen pads the birthday month (1990/05/15), while the server stores it unpadded
        // (1990/5/15).
        for (String shown : new String[] {"山田 花子", "女性", "30代", "ご紹介", "カラー", "1990/05/15"}) {
            assertTrue(app.screen(), app.texts().contains(shown));
        }
        for (String saved : new String[] {"<USER_NAME>山田 花子<", "<gender>女性<", "<age>30代<", "<property_param1>ご紹介<",
                "<property_param2>カラー<", "<USER_BIRTHDAY>1990/5/15<", "<push_message_on_flag>0<"}) {
            assertTrue(user(), user().contains(saved));
        }

        // A new runner on the same state file starts the app again. The profile, the photo and the
        // off notice flag must all come back, with the birthday now shown unpadded.
        app.stop();
        app = new AppRunner(state);
        app.launch();
        app.click("設定");
        assertTrue(app.screen(), app.texts().containsAll(List.of("山田 花子", "女性", "30代", "ご紹介", "カラー", "1990/5/15")));
        assertTrue(profilePhoto().getDrawable() != null);
        assertFalse(RootActivityImpl.user_data.getUser_Notice());
    }

    @Test
    public void favouriteShopToggleAddsAndDeletesItOnTheServerWithOneListRequest() throws Exception {
        app = AppRunner.registeredUser(dir.getRoot().toPath().resolve("state.xml"));
        closeAd();
        app.click("設定");
        SeekBar shinjuku = shinjuku();
        String uid = RootActivityImpl.user_data.getUser_ID();
        // Counting requests around the slide shows that turning a shop on costs exactly two
        // requests, the add and a single refetch of the favourite list.
        long before = app.server.requestCount();
        slide(shinjuku, true);
        assertEquals(2, app.server.requestCount() - before);
        // Shop id 2 must now be in both the server's favourites and the app's cached
        // RootActivityImpl.favorite_list.
        assertTrue(app.api("favorite_request/", "users_id=" + uid).contains("<shops_id>2</shops_id>"));
        assertTrue(RootActivityImpl.favorite_list.getFavorite_Ids().contains(2));
        // Leaving and reopening settings rebuilds the row. The freshly found switch must therefore
        // sit at the old switch's max, meaning on.
        back();
        app.click("設定");
        assertEquals(shinjuku.getMax(), shinjuku().getProgress());

        // Sliding the rebuilt switch to the zero end removes shop 2 from both the server and the
        // cached list.
        slide(shinjuku(), false);
        assertFalse(app.api("favorite_request/", "users_id=" + uid).contains("<shops_id>2</shops_id>"));
        assertFalse(RootActivityImpl.favorite_list.getFavorite_Ids().contains(2));
    }

    @Test
    public void helpPagesOpenFromSettings() throws Exception {
        app = AppRunner.registeredUser(dir.getRoot().toPath().resolve("state.xml"));
        closeAd();
        app.click("設定");
        // Each pair is a row label and the fragment class name that app.screen() must contain once
        // that row is open. Back returns to settings before the next row.
        String[][] pages = {{"よくあるご質問", "SettingTableFragment"}, {"アプリの使い方", "SettingTableFragment"},
                {"アプリガイド", "GuideFragment"}, {"License", "LicenseFragment"}};
        for (String[] page : pages) {
            app.click(page[0]);
            assertTrue(app.screen(), app.screen().contains(page[1]));
            back();
        }
        // The terms and privacy rows open a WebView. The URL it loads must equal the address in
        // the app's string resources.
        android.content.res.Resources res = app.activity().getResources();
        String[][] webs = {{"利用規約", res.getString(jp.gartador.clover.R.string.setting_rule_address)},
                {"プライバシーポリシー", res.getString(jp.gartador.clover.R.string.setting_privacy_address)}};
        for (String[] page : webs) {
            app.click(page[0]);
            assertEquals(page[1], shadowOf(app.views(WebView.class).get(0)).getLastLoadedUrl());
            back();
        }
    }

    /**
     * +h320dp shortens the screen, so the drawer rows no longer all fit and the list must be
     * scrolled to reach the last one.
     */
    @Test
    @Config(qualifiers = "+h320dp")
    public void onAShortScreenTheScrolledDrawerOpensTheRowShownAndTheFooterGoesFromThereBackToHome() throws Exception {
        app = AppRunner.registeredUser(dir.getRoot().toPath().resolve("state.xml"));
        closeAd();
        ListView drawer = app.activity().findViewById(jp.gartador.clover.R.id.left_drawer);
        // Scrolls in 100-pixel steps until the adapter's last position is visible.
        while (drawer.getLastVisiblePosition() < drawer.getCount() - 1) {
            drawer.scrollListBy(100);
        }
        app.idle();
        // getChildAt indexes visible children only, so after scrolling, the last child is the
        // bottom row, which must be 設定.
        TextView last = drawer.getChildAt(drawer.getChildCount() - 1).findViewById(jp.gartador.clover.R.id.drawer_button);
        assertEquals("設定", last.getText().toString());
        app.tap(last);
        assertTrue(app.screen(), app.screen().contains("SettingFragment"));

        // clickIn is limited to the footer fragment's view, so only the footer's 店舗情報 label is
        // matched.
        clickIn(((RootActivityImpl) app.activity()).fragment_footer.getView(), "店舗情報");
        assertTrue(app.screen(), app.screen().contains("AccessFragment"));
        // Back from the store screen goes to the top screen, not to settings.
        back();
        assertTrue(app.screen(), app.screen().contains("TopFragment"));
    }

    @Test
    public void firstRunGuideEndsOnTheTopScreenWithTheFirstAd() throws Exception {
        // No registeredUser here: a fresh runner and register() go through the first-start flow
        // into the guide.
        app = new AppRunner(dir.getRoot().toPath().resolve("state.xml"));
        app.launch();
        app.register();
        ViewPager pages = app.views(ViewPager.class).get(0);
        // The guide has four pages. Jumping straight to the last one (index 3) makes the image
        // button that ends the guide the first one found.
        assertEquals(4, pages.getAdapter().getCount());
        pages.setCurrentItem(3);
        app.idle();
        app.tap(app.views(ImageButton.class).get(0));
        assertTrue(app.screen(), app.screen().contains("TopFragment"));
        // Leaving the guide lands on the top screen with the day's ad already open.
        assertTrue(texts(dialog()).toString(), texts(dialog()).contains("ようこそクローバーへ"));
    }

    @Test
    public void adOpensOnceADayAtStartAndForAnAdBeaconAndItsLinkOpensTheWebPage() throws Exception {
        Path state = dir.getRoot().toPath().resolve("state.xml");
        // Called before the runner exists, so the app starts with the BLE setup that the beacon
        // step below depends on.
        AppRunner.bluetoothLe();
        app = AppRunner.registeredUser(state);
        assertTrue(texts(dialog()).contains("ようこそクローバーへ"));
        // The ad picture is recognised by its CENTER_INSIDE scale type and a loaded bitmap
        // drawable.
        assertTrue("the ad's picture", AppRunner.views(dialog(), ImageView.class).stream()
                .anyMatch(v -> v.getScaleType() == ImageView.ScaleType.CENTER_INSIDE && v.getDrawable() instanceof BitmapDrawable));
        // The link is tapped at its text position rather than clicked, so the touch goes through
        // the TextView's own link handling. The tap both closes the ad and loads the page.
        tapLink(AppRunner.views(dialog(), TextView.class), "http://localhost:18080/ext/ad_link");
        assertTrue(dialogs().isEmpty());
        assertEquals("http://localhost:18080/ext/ad_link", shadowOf(app.views(WebView.class).get(0)).getLastLoadedUrl());

        // A permission prompt soon after pauses and resumes the app: nothing opens. After the user
        // leaves the app and comes back, an ad beacon opens its ad.
        app.controller.pause().resume();
        app.idle();
        assertTrue(dialogs().isEmpty());
        // A full stop and restart of the activity counts as leaving the app and coming back.
        app.controller.pause().stop().restart().start().resume();
        app.idle();
        AppRunner.beacon("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", 1, 3, -59, -65);
        app.idle();
        assertTrue(texts(dialog()).contains("新作のご案内"));
        String uid = RootActivityImpl.user_data.getUser_ID();
        // The shown beacon ad is recorded in the state file as a notice row for this user.
        assertTrue(Files.readString(state).contains("<notice users_id=\"" + uid + "\" ibeacons_id=\"3\""));

        // Relaunching on the same state file opens no ad at start, since the day's ad has already
        // been shown.
        app.stop();
        app = new AppRunner(state);
        app.launch();
        assertTrue(dialogs().isEmpty());
    }

    @Test
    public void turningThePhoneWhileTheAdShowsKeepsTheAdOverTheHomeScreen() throws Exception {
        app = AppRunner.registeredUser(dir.getRoot().toPath().resolve("state.xml"));
        // recreate() turns the activity as a rotation would. The ad dialog must be showing again,
        // with the home screen's 会員証 row beneath it.
        app.controller.recreate();
        app.idle();
        assertTrue(texts(dialog()).contains("ようこそクローバーへ"));
        assertTrue(app.screen(), app.texts().contains("会員証"));
    }

    @Test
    public void introduceTextGoesToLineTwitterAndFacebook() throws Exception {
        Path state = dir.getRoot().toPath().resolve("state.xml");
        app = AppRunner.registeredUser(state);
        closeAd();
        String uid = RootActivityImpl.user_data.getUser_ID();
        app.click("お友達に紹介");
        // The expected share text starts with two blanks and carries the introduction URL and the
        // user's id as the invite number, all on one line.
        assertTrue(app.texts().toString(), app.texts().contains(
                "  クローバーのアプリで会員登録しよう！ http://localhost:18080/ext/introduction_url 紹介番号：" + uid + " 登録時に紹介番号を入力すると特典がもらえます。"));
        // Each installApp registers a launcher activity for that package. Without these, the
        // buttons only show the not-installed notice, as the next test checks.
        installApp("jp.naver.line.android", "LINE");
        installApp("com.twitter.android", "Twitter");
        installApp("com.facebook.katana", "Facebook");
        List<ImageButton> buttons = AppRunner.views(app.activity().getSupportFragmentManager().findFragmentByTag("fragment_introduce").getView(), ImageButton.class);

        // The first button starts an intent aimed at the installed package, with a fixed timeline
        // data Uri.
        app.tap(buttons.get(0));
        Intent line = started();
        assertEquals("jp.naver.line.android", line.getComponent().getPackageName());
        assertEquals("line://nv/timeline", line.getDataString());

        app.tap(buttons.get(1));
        assertTrue(texts(dialog()).contains("Twitterで紹介"));
        // The prefilled post puts the URL and the invite number on lines of their own, unlike the
        // single-line text on the screen.
        String status = AppRunner.views(dialog(), EditText.class).get(0).getText().toString();
        assertTrue(status, status.contains("http://localhost:18080/ext/introduction_url\n紹介番号：" + uid + "\n"));
        List<ImageButton> share = AppRunner.views(dialog(), ImageButton.class);
        // The last image button in the dialog posts. With no token yet, the app first shows its
        // WebView and loads the authorize page, whose URL carries an oauth_token.
        app.tap(share.get(share.size() - 1));
        WebView web = app.activity().findViewById(jp.gartador.clover.R.id.link_web);
        String authorize = shadowOf(web).getLastLoadedUrl();
        assertTrue(authorize, web.isShown() && authorize.startsWith("http://localhost:18080/ext/twitter_authorize_url?oauth_token="));
        // The web engine loads the authorize page; the app's page-finished script alerts the PIN in its <code>.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // The page is fetched again over HTTP. The PIN is cut out between <code> and </code>,
        // where +6 skips the six characters of the opening tag, and is passed to onJsAlert as the
        // alert message with a null JsResult.
        String page = new String(new URL(authorize).openStream().readAllBytes(), "UTF-8");
        String pin = page.substring(page.indexOf("<code>") + 6, page.indexOf("</code>"));
        shadowOf(web).getWebChromeClient().onJsAlert(web, authorize, pin, null);
        app.idle();
        // After the post, a toast confirms it and the state file holds the status attribute, with
        // each newline written as the XML entity &#10;.
        assertEquals("投稿しました。", ShadowToast.getTextOfLatestToast());
        assertTrue(Files.readString(state).contains("status=\"" + status.replace("\n", "&#10;") + "\""));

        // A 141-character post is refused before sending. The alert's message ends with that
        // count, and the test dismisses the alert.
        app.tap(buttons.get(1));
        AppRunner.views(dialog(), EditText.class).get(0).setText("あ".repeat(141));
        share = AppRunner.views(dialog(), ImageButton.class);
        app.tap(share.get(share.size() - 1));
        AlertDialog tooLong = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(tooLong).getMessage().toString().endsWith("文字数:141"));
        tooLong.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();

        // The third button starts an activity whose data is a bare profile Uri.
        app.tap(buttons.get(2));
        assertEquals("fb://profile/", started().getDataString());
    }

    @Test
    public void withoutTheSnsAppEachButtonOnlyTellsToInstallIt() throws Exception {
        app = AppRunner.registeredUser(dir.getRoot().toPath().resolve("state.xml"));
        closeAd();
        app.click("お友達に紹介");
        List<ImageButton> buttons = AppRunner.views(app.activity().getSupportFragmentManager().findFragmentByTag("fragment_introduce").getView(), ImageButton.class);
        // No package is installed in this test, so each of the three buttons only shows its own
        // notice. After OK, started() finds nothing but permission prompts and returns null.
        String[] notices = {"LINEアプリがインストールされていません。", "Twitterアプリがインストールされていません。", "Facebookアプリがインストールされていません。"};
        for (int i = 0; i < notices.length; i++) {
            app.tap(buttons.get(i));
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(notices[i], shadowOf(notice).getMessage().toString());
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.idle();
            assertNull(started());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The next activity the app started (the permission prompts passed over). */
    private Intent started() {
        // The empty loop body consumes queued intents while they belong to the permission
        // controller. It returns the first other intent, or null when the queue runs out.
        Intent next;
        while ((next = shadowOf(app.activity()).getNextStartedActivity()) != null && "org.robolectric.permissioncontroller".equals(next.getPackage())) {
        }
        return next;
    }

    /** The settings screen's profile photo. */
    private ImageView profilePhoto() {
        // Found by the CENTER_CROP scale type inside a clickable parent. get() throws when no such
        // image is on screen.
        return app.views(ImageView.class).stream().filter(iv -> iv.getScaleType() == ImageView.ScaleType.CENTER_CROP
                && ((View) iv.getParent()).isClickable()).findFirst().get();
    }

    /** The device has the app of that package (a launcher activity shown as label). */
    private void installApp(String pkg, String label) {
        // Adds the activity plus a MAIN/LAUNCHER intent filter to the shadow package manager, so a
        // launcher query for pkg finds it. The label is set on the info that
        // addActivityIfNotPresent returns.
        ShadowPackageManager pm = shadowOf(app.activity().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** A finger taps the middle of the link text url in one of the views. */
    private void tapLink(List<TextView> views, String url) {
        // at is the index of the url's middle character. When a view lacks the url, indexOf gives
        // -1 and at drops below url.length()/2, so the view is skipped. For example, a
        // 30-character url at index 10 gives at = 25, while a missing one gives 14, which is less
        // than 15.
        for (TextView tv : views) {
            int at = tv.getText().toString().indexOf(url) + url.length() / 2;
            if (at < url.length() / 2) continue;
            // widths covers each character from the line start through at. Summing them and
            // subtracting half the last one gives the x of that character's centre. y is the
            // middle of its line, and both are shifted by the view's padding.
            Layout layout = tv.getLayout();
            int line = layout.getLineForOffset(at);
            float[] widths = new float[at - layout.getLineStart(line) + 1];
            tv.getPaint().getTextWidths(tv.getText(), layout.getLineStart(line), at + 1, widths);
            float x = tv.getTotalPaddingLeft() - widths[widths.length - 1] / 2;
            for (float w : widths) x += w;
            touch(tv, x, (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + tv.getTotalPaddingTop());
            return;
        }
        // Reached only when no view's text contains the url.
        throw new AssertionError("no link " + url);
    }

    /** The favourite switch in the settings row of the branch クローバー 新宿店. */
    private SeekBar shinjuku() {
        // Takes the first TextView whose text is exactly the branch name, then searches its parent
        // row for the switch.
        return AppRunner.views((View) app.views(TextView.class).stream()
                .filter(t -> t.getText().toString().equals("クローバー 新宿店")).findFirst().get().getParent(), SeekBar.class).get(0);
    }

    /**
     * An activity handles back on the key-up that follows a tracked key-down, so both events are
     * sent. Idle then lets the resulting fragment change run.
     */
    private void back() {
        app.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.idle();
    }

    /** The profile fields still showing their "not set" hint, top to bottom. */
    private List<TextView> unset() {
        // A field counts as unset when it has no text, has a hint and is clickable. This drops
        // plain labels and any field already filled.
        List<TextView> fields = app.views(TextView.class);
        fields.removeIf(t -> t.getText().length() > 0 || t.getHint() == null || !t.isClickable());
        return fields;
    }

    /** Picks the entry text in the list dialog on screen. */
    private void pick(String text) {
        // Items are matched by toString and clicked by adapter position. getChildAt(i) indexes
        // visible rows, so it lines up with position i only while the list is not scrolled.
        ListView list = AppRunner.views(dialog(), ListView.class).get(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                app.idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the list");
    }

    /** A finger slides the switch to one end and lets go. */
    private void slide(SeekBar bar, boolean on) {
        // Touches the right edge for on or x = 0 for off, at half height. Down and up happen at
        // the same point, so it is a tap at that end.
        touch(bar, on ? bar.getWidth() : 0, bar.getHeight() / 2f);
    }

    /** A finger touches v at (x, y) and lets go. */
    private void touch(View v, float x, float y) {
        // Both events share down time t. The up is stamped 50 ms later, so it reads as a short
        // tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.idle();
    }

    /**
     * After an exact text match, climbs to the nearest clickable ancestor, because the label
     * itself may not take clicks. If nothing on the way is clickable, it taps the topmost View
     * reached.
     */
    private void clickIn(View root, String text) {
        for (TextView t : AppRunner.views(root, TextView.class)) {
            if (t.getText().toString().equals(text)) {
                View v = t;
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                app.tap(v);
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts(root));
    }

    /**
     * Keeps view order, so tests address buttons by their index among the clickable images.
     */
    private static List<ImageView> clickableImages(View root) {
        List<ImageView> images = AppRunner.views(root, ImageView.class);
        images.removeIf(iv -> !iv.isClickable());
        return images;
    }

    /** The windows of the dialogs on screen, oldest first. */
    private static List<View> dialogs() {
        List<View> windows = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) windows.add(d.getWindow().getDecorView());
        }
        return windows;
    }

    /**
     * Returns the newest showing dialog's window, and fails the test when none is open.
     */
    private static View dialog() {
        List<View> windows = dialogs();
        assertTrue("no dialog on screen", !windows.isEmpty());
        return windows.get(windows.size() - 1);
    }

    /** Closes the day's ad that opens at the start. */
    private void closeAd() {
        // The first image button in the ad dialog closes it, so this fails unless the ad is
        // showing.
        app.tap(AppRunner.views(dialog(), ImageButton.class).get(0));
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView t : AppRunner.views(root, TextView.class)) texts.add(t.getText().toString());
        return texts;
    }

    /** The pictures in root that a scanner reads as a barcode. */
    private static List<ImageView> barcodeImages(View root) {
        // An image counts as a barcode only if ZXing decodes its bitmap, so other pictures drop
        // out.
        List<ImageView> images = AppRunner.views(root, ImageView.class);
        images.removeIf(iv -> decode(iv) == null);
        return images;
    }

    /** The texts of the barcodes shown in root, read as a scanner would. */
    private static List<String> barcodes(View root) {
        // distinct() drops repeats in first-seen order, so a code drawn by two images is listed
        // once.
        return barcodeImages(root).stream().map(MemberJobsTest::decode).distinct().toList();
    }

    /**
     * A non-bitmap drawable gives null. Otherwise the ARGB pixels are read row by row into a
     * luminance source, and any decode failure, such as an image with no code, also maps to null.
     */
    private static String decode(ImageView iv) {
        if (!(iv.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        try {
            bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** A printed card's barcode, as the camera sees it. */
    private static Bitmap printed(String code) throws Exception {
        // Encodes the text as CODE_128 at a requested 400x120. The bitmap takes the matrix's own
        // size, since the writer can make it wider, and paints set modules opaque black and the
        // rest opaque white.
        BitMatrix m = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 400, 120);
        Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) bmp.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
        }
        return bmp;
    }
}
