/*
 * Drives a registered user's stamp card: opening the card, stamps from scanned QR codes, iBeacon
 * rangings and three-point touch stamps, a request cut off by an app restart, and a full card that
 * turns into a coupon. launch creates the runner and closes the day's first ad before each test.
 * Each test then acts through helpers that tap, scan a generated QR picture or dispatch a
 * multi-touch press, and closeDialog checks the resulting message. Results are checked on screen
 * through the STAMP_n view tags, and on the stub server by counting author entries in the API
 * answers.
 */
package jp.gartador.clover.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.gartador.clover.AppRunner;
import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.beacon.data.iBeaconData;
import jp.gartador.clover.common.data.accessor.DataFileAccessor;
import jp.gartador.clover.xml.PalletXMLLoader;
import stubserver.StubServer;

/** Jobs 7–11: the stamp card, stamps by QR code, iBeacon and touch stamp, and a full card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StampJobsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private AppRunner app;
    /**
     * Read once after registration and used for the API calls and the member number check.
     */
    private String uid;

    @Before
    public void launch() throws Exception {
        app = AppRunner.registeredUser(dir.getRoot().toPath().resolve("state.xml"));
        uid = RootActivityImpl.user_data.getUser_ID();
        // The day's first ad pops up over the top screen; the user closes it with its button.
        DialogFragment ad = (DialogFragment) app.activity().getSupportFragmentManager().findFragmentByTag("open_ad");
        // The ad dialog's close button is the first image button found in its window by a
        // depth-first search.
        app.tap(imageButton(ad.getDialog().getWindow().getDecorView()));
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void stampCardShowsTheSheetTheInstallStampTheUserNumberAndTheTotalAndMarksTheStampsSeen() throws Exception {
        openStampCard();
        assertTrue(app.screen(), app.screen().contains("StampFragment"));
        List<String> texts = app.texts();
        // The user number shows padded to seven digits, the total is 1 from the install stamp, and
        // slot 0 holds that stamp.
        assertTrue(texts.toString(), texts.contains(String.format("%07d", Integer.valueOf(uid))));
        assertTrue(texts.contains("獲得スタンプ数") && texts.contains("1"));
        assertTrue(texts.contains("ご来店ごとにスタンプを1つ押します。6つ集めるとクーポンをプレゼント。"));
        assertNotNull(stamp(0));
        // Seeing the card records one stamp as seen on the server.
        assertTrue(app.api("user_request/", "id=" + uid).contains("<UNREAD_STAMP_ADDNUM>1</UNREAD_STAMP_ADDNUM>"));
    }

    @Test
    public void qrCodeAddsItsStampsShowsTheStampGotDialogAndTheNewStamp() throws Exception {
        openStampCard();
        // Matches apps_id 1001 and qr_codes_id 1 in the direct check below; a valid code adds one
        // stamp authored qr,1, fills slot 1 and raises the total to 2.
        scan("1001.1");
        closeDialog("来店スタンプを押しました。");
        assertTrue(app.api("stamp_request/", "users_id=" + uid).contains("<author>qr,1</author>"));
        assertNotNull(stamp(1));
        assertTrue(app.texts().contains("2"));
    }

    @Test
    public void usedUnknownExpiredAndOtherAppsQrCodesShowTheirErrorAndAddNoStamp() throws Exception {
        // Checking code 1 through the API first uses it up, so the app's scan of it is refused as
        // already used.
        app.api("qrcode_check/", "apps_id=1001&users_id=" + uid + "&qr_codes_id=1");
        openStampCard();
        scan("1001.1");
        closeDialog("このQRコードはすでに使われています。");
        scan("1001.9");
        closeDialog("このQRコードは使えません。");
        scan("1001.2");
        closeDialog("このQRコードは有効期限が切れています。");
        scan("2002.1");
        closeDialog("このQRコードは使えません。");
        // None of the four refused scans adds a stamp, so the author count stays at the two
        // present after the direct check.
        assertEquals(2, count(app.api("stamp_request/", "users_id=" + uid), "<author>"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to tell the stamp's picture apart
    public void stampBeaconAddsAStampWhileTheStampScreenShowsOnly() throws Exception {
        iBeaconData entrance = new iBeaconData("B9407F30-F5F8-466E-AFF9-25556B57FE6D", "0001", "0001", -50);
        RootActivityImpl root = (RootActivityImpl) app.activity();
        // Two rangings while the stamp screen is closed add nothing, so the count stays at the
        // install stamp.
        root.onRangeBeacons(entrance, 1);
        root.onRangeBeacons(entrance, 1);
        app.idle();
        assertEquals(1, count(app.api("stamp_request/", "users_id=" + uid), "<author>"));

        openStampCard();
        // The same two rangings with the stamp screen open add a stamp authored beacon.1 and show
        // the stamp dialog.
        root.onRangeBeacons(entrance, 1);
        root.onRangeBeacons(entrance, 1);
        app.idle();
        closeDialog("来店スタンプを押しました。");
        assertTrue(app.api("stamp_request/", "users_id=" + uid).contains("<author>beacon.1</author>"));
        // Its picture is the beacon's own (image 4), drawn and kept for later starts, not top image 1
        // that the home screen's pager loaded before.
        int own = centre(BitmapFactory.decodeResource(app.activity().getResources(), R.drawable.stamp_normal));
        assertEquals(own, centre(((BitmapDrawable) ((ImageView) stamp(1)).getDrawable()).getBitmap()));
        assertEquals(own, centre(DataFileAccessor.onImageLoad(app.activity(), "beacon.1")));
    }

    @Test
    public void touchStampWithTheRegisteredPatternAddsAStampAndAnotherPatternIsRefused() throws Exception {
        // an earlier QR stamp, whose picture (image 4, the touch stamp's too) the card fetches first
        app.api("stamp_add_request/", "users_id=" + uid + "&author=qr,1");
        // The card then holds two stamps, the install stamp and this QR one.
        openStampCard();
        // A pattern other than the registered one is refused and adds nothing.
        press(12, 15, 20);
        closeDialog("スタンプを確認できませんでした。");
        assertEquals(2, count(app.api("stamp_request/", "users_id=" + uid), "<author>"));

        // Out of reach of the touch-stamp server, a press fails; back in reach, the next press counts.
        app.server.stop();
        // With the stub server stopped, the press cannot be checked and shows the same refusal.
        press(20, 25, 30);
        closeDialog("スタンプを確認できませんでした。");
        // A new server on the same port and state file brings the service back; the finally block
        // stops it whether or not the assertions pass.
        StubServer back = StubServer.start(AppRunner.PORT, dir.getRoot().toPath().resolve("state.xml"));
        try {
            press(20, 25, 30);
            closeDialog("来店スタンプを押しました。");
            assertTrue(app.api("stamp_request/", "users_id=" + uid).contains("<author>StampPlus</author>"));
            // Slot index 2 shows its picture and date once the stamp authored StampPlus is added.
            assertTrue(drawn(2));
        } finally {
            back.stop();
        }
    }

    @Test
    public void aStampRequestInFlightWhenTheAppStopsAddsOneStampAndItsAnswerStillArrives() throws Exception {
        Resources res = app.activity().getResources();
        // A loader built by hand sends the same stamp_add_request as the app, using the app's base
        // URL and credentials from resources.
        PalletXMLLoader loader = new PalletXMLLoader(app.activity(), res.getString(R.string.base_url) + res.getString(R.string.stamp_add_request),
                "users_id=" + uid + "&author=qr,1", res.getString(R.string.user_id), res.getString(R.string.user_pass));
        List<String> answers = new ArrayList<>();
        loader.registerListener(0, (done, answer) -> answers.add(answer));
        // The request count taken before starting lets the loop wait until the request has reached
        // the server, so the stop lands mid-flight.
        long sent = app.server.requestCount();
        loader.startLoading();
        while (app.server.requestCount() == sent) Thread.sleep(10);
        // What the app's loader manager does as the app stops and starts again.
        loader.stopLoading();
        // Stopping and starting again must neither add a second stamp nor drop the answer: after
        // half a second and a run of the main looper, the card holds two stamps and the listener
        // has exactly one answer.
        loader.startLoading();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count(app.api("stamp_request/", "users_id=" + uid), "<author>"));
        assertEquals(1, answers.size());
    }

    @Test
    public void fullCardIssuesTheStampCouponClearsTheCardAndRaisesTheRank() throws Exception {
        // Three beacon stamps added straight on the server bring the card close to full before the
        // scan.
        app.api("stamp_add_request/", "users_id=" + uid + "&author=beacon.1&quantity=3");
        openStampCard();
        scan("1001.3");
        closeDialog("来店スタンプを押しました。");
        // The scan completes the card: the server issues coupon 4 and removes every stamp, and the
        // rank becomes bronze, so slot 5 has no view.
        assertTrue(app.api("coupon_request/", "users_id=" + uid).contains("<coupons_id>4</coupons_id>"));
        assertEquals(0, count(app.api("stamp_request/", "users_id=" + uid), "<author>"));
        assertEquals("bronze", RootActivityImpl.user_data.getUser_StampRank());
        assertEquals(null, stamp(5));
        // The "complete" picture lies over the cleared card; a tap on it shows the new rank's sheet.
        ViewGroup layout = app.activity().findViewById(R.id.root_layout);
        // The last child of the root layout is taken as the complete picture.
        app.tap(layout.getChildAt(layout.getChildCount() - 1));
        assertTrue(app.texts().contains("ブロンズ会員: 9つでクーポン"));
        assertEquals(null, stamp(0));
    }

    /** Taps the top screen's stamp button and answers the stamp screen's permission prompt. */
    private void openStampCard() {
        app.click("スタンプ");
        app.grantPermissions();
    }

    /** The stamp view of the card's slot n, or null. */
    private View stamp(int n) {
        // Searches the whole activity window for the tag STAMP_n, and returns null when no view
        // carries it.
        return app.activity().getWindow().getDecorView().findViewWithTag("STAMP_" + n);
    }

    private static int centre(Bitmap picture) {
        // Integer division picks the middle pixel; a 240 by 240 bitmap would give pixel (120,
        // 120).
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    /** Whether the card's slot n shows its stamp picture and its date. */
    private boolean drawn(int n) {
        View date = app.activity().getWindow().getDecorView().findViewWithTag("STAMP_TEXT_" + n);
        // A slot counts as drawn only when both its picture and the date view tagged STAMP_TEXT_n
        // are set.
        return ((ImageView) stamp(n)).getDrawable() != null && date.getVisibility() == View.VISIBLE;
    }

    /** Taps the stamp screen's QR button and holds a QR code picture of text to the scanner. */
    private void scan(String text) throws Exception {
        // The QR button is the first image button inside the stamp frame.
        for (ImageButton b : app.views(ImageButton.class)) {
            if (isIn(b, R.id.stamp_frame)) {
                app.tap(b);
                break;
            }
        }
        app.grantPermissions();
        // Encodes text as a 240 by 240 QR matrix and paints set modules opaque black and the rest
        // opaque white, giving a frame that the scanner view decodes directly; decodeFrame must
        // return true.
        BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) frame.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
        }
        assertTrue(app.views(DecoratedBarcodeView.class).get(0).decodeFrame(frame));
        app.idle();
    }

    /** Presses a 3-point stamp whose points lie a, b and c mm apart (a + b > c) on the screen over the card. */
    private void press(double a, double b, double c) {
        View window = app.activity().getWindow().getDecorView();
        DisplayMetrics dm = window.getResources().getDisplayMetrics();
        // Corners in millimetres are (10,30), (10+c,30) and (10+cx,30+cy), where cx solves a² −
        // cx² = b² − (c − cx)², so the third point lies a from the first and b from the second.
        // For 12, 15, 20 this gives cx = 319/40 ≈ 7.98 and cy ≈ 8.97. When the sides make no
        // triangle, the square root gets a negative number and yields NaN.
        double cx = (a * a - b * b + c * c) / (2 * c), cy = Math.sqrt(a * a - cx * cx);
        double[][] mm = {{10, 30}, {10 + c, 30}, {10 + cx, 30 + cy}};
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[3];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[3];
        for (int i = 0; i < 3; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Millimetres become pixels by dividing by 25.4 mm per inch and multiplying by the
            // screen's dots per inch.
            coords[i].x = (float) (mm[i][0] / 25.4 * dm.xdpi);
            coords[i].y = (float) (mm[i][1] / 25.4 * dm.ydpi);
        }
        long now = SystemClock.uptimeMillis();
        // The pointer index sits in the action's bits from 8 up, so the second and third fingers
        // go down and lift by their index.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), MotionEvent.ACTION_POINTER_DOWN | (2 << 8),
                MotionEvent.ACTION_POINTER_UP | (2 << 8), MotionEvent.ACTION_POINTER_UP | (1 << 8), MotionEvent.ACTION_UP};
        // Each event carries the first n pointers of the arrays: one, two, then three fingers
        // going down, then three, two, one as they lift, with event times 1 ms apart.
        int[] pointers = {1, 2, 3, 3, 2, 1};
        for (int i = 0; i < actions.length; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + i, actions[i], pointers[i], props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        app.idle();
    }

    /** Closes the shown message dialog (the newest AlertDialog on screen, not the spinner) after checking its message. */
    private void closeDialog(String message) {
        AlertDialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is a subclass of AlertDialog, so it is excluded; the loop keeps the
            // last showing match in the shown list.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) dialog = (AlertDialog) d;
        }
        assertNotNull(app.screen(), dialog);
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
    }

    private static View imageButton(View v) {
        // Returns the first image button in a depth-first search, or null when the tree holds
        // none.
        if (v instanceof ImageButton) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = imageButton(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static boolean isIn(View v, int id) {
        // Walks up the parents while they are views, so reaching the view root without a match
        // returns false.
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).getId() == id) return true;
        }
        return false;
    }

    private static int count(String text, String part) {
        // The limit -1 keeps trailing empty strings, so the number of pieces minus one equals the
        // number of occurrences: "<a>x<a>" split on "<a>" gives three pieces, hence 2. part is
        // read as a regular expression.
        return text.split(part, -1).length - 1;
    }
}
