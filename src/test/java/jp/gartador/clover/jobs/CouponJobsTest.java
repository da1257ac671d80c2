/*
 * Drives a registered user's coupon screens through AppRunner, whose stub server keeps its state
 * in a per-test temporary file. Each test checks both the screen (texts, pictures, dialogs,
 * started activities) and the server's records read back through app.api. Helpers click through
 * the footer and wait for screens built off the main thread, find a coupon's id in
 * RootActivityImpl.coupon_list, and cut one coupon out of the server's XML answer. Each test makes
 * its own AppRunner; @After stops it and clears the reserve-url property that the last test sets
 * before it relaunches.
 */
package jp.gartador.clover.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.gartador.clover.AppRunner;
import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.data.CouponDataList;
import jp.gartador.clover.fragment.CouponDetailFragment;

/**
 * Jobs 12–16: the coupon list, a coupon's detail (marked read), using a coupon, scratching the promotion coupon, and
 * reserving from a coupon, reached from the footer. At registration the shop gives a normal, a promotion and an install
 * coupon, and two normal ones out of their term: one ended (never listed), one not yet started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CouponJobsTest {

    /**
     * The titles of the registration coupons, matched against the screen texts and coupon_list;
     * LATER is the one not yet started.
     */
    private static final String NORMAL = "ドリンク1杯サービス";
    private static final String SCRATCH = "スクラッチで当たる！割引クーポン";
    private static final String INSTALL = "アプリ登録ありがとうクーポン";
    private static final String LATER = "周年記念クーポン";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private AppRunner app;

    @After
    public void stop() {
        // Cleared first, so a relaunch in a later test never sees the reserve page that the last
        // test sets.
        System.clearProperty("stubserver.app.reserve_url");
        // Null when a test failed before it created a runner.
        if (app != null) {
            app.stop();
        }
    }

    private Path state() {
        return dir.getRoot().toPath().resolve("state.xml");
    }

    /** The app builds its coupon screens on a thread of their own 400 ms after they start: waits until built. */
    private void idleUntil(BooleanSupplier built) {
        // At most ten idle rounds; if built is still false after them, the caller's next step or
        // assertion fails instead of the loop hanging.
        for (int i = 0; i < 10 && !built.getAsBoolean(); i++) {
            app.idle();
        }
    }

    /** From the top screen: the footer's coupon button, then the coupon with this title. */
    private void openCoupon(String title) {
        app.click("クーポン");
        idleUntil(() -> app.texts().contains(title));
        app.click(title);
        // The detail is ready either when the spatial-requirement label shows or, for the scratch
        // coupon, when its seal view is present.
        idleUntil(() -> app.texts().contains(text(R.string.coupon_require_spatial))
                || !app.views(CouponDetailFragment.ScratchView.class).isEmpty());
    }

    private int couponId(String title) {
        // Ids are read from what the app loaded, so they hold whatever the server assigned at
        // registration.
        for (CouponDataList.CouponData c : RootActivityImpl.coupon_list.getCoupon_Data_List()) {
            if (c.getCoupon_Base().getCoupon_Title().equals(title)) {
                return c.getCoupon_Id();
            }
        }
        // Thrown when the title is not among the loaded coupons.
        throw new AssertionError("no coupon " + title);
    }

    /** The server's record of the user's coupon that holds key, e.g. "<id>3</id>". */
    private String coupon(String key) throws Exception {
        String all = app.api("coupon_request/", "users_id=" + RootActivityImpl.user_data.getUser_ID());
        // (?s) lets dots cross line breaks; the tempered part (?:(?!</resource>).)* keeps the
        // match inside one resource, so the first resource holding key, followed by a tag, is
        // returned alone. If none holds it, replaceAll leaves the whole answer unchanged.
        return all.replaceAll("(?s).*?(<resource>(?:(?!</resource>).)*" + key + "<.*?</resource>).*", "$1");
    }

    /** The drawable resources of the shown pictures, in screen order. */
    private List<String> pictures() {
        List<String> names = new ArrayList<>();
        for (ImageView v : app.views(ImageView.class)) {
            // Only bitmap drawables count; a shadow bitmap's description names its source, and the
            // regex keeps the word after "drawable/", such as coupon_icon_normal.
            if (v.getDrawable() instanceof BitmapDrawable) {
                names.add(shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getDescription()
                        .replaceAll("(?s).*drawable/(\\w+).*", "$1"));
            }
        }
        return names;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a button of the newest dialog, then lets the app run what the click posted.
     */
    private void answer(int button) {
        latestAlert().getButton(button).performClick();
        app.idle();
    }

    @Test
    public void listShowsTheCouponsNewestFirstWithTheirTypesIconAndDaysLeftButNoExpiredOne() throws Exception {
        app = AppRunner.registeredUser(state());
        app.click("クーポン");
        idleUntil(() -> app.texts().contains(NORMAL));

        List<String> texts = app.texts();
        // Filtering keeps only the four titles, in screen order, which must be newest first.
        assertEquals(Arrays.asList(LATER, INSTALL, SCRATCH, NORMAL), texts.stream()
                .filter(t -> Arrays.asList(LATER, INSTALL, SCRATCH, NORMAL).contains(t)).toList());
        assertFalse(texts.contains("冬のキャンペーン（終了）"));
        // The range label must count four of the five coupons given; the one whose term has ended
        // is left out.
        assertTrue(texts.contains("1～4（全4件）"));
        assertEquals(Arrays.asList("coupon_icon_normal", "coupon_icon_install", "coupon_icon_scratch", "coupon_icon_normal"),
                pictures().stream().filter(p -> p.startsWith("coupon_icon_")).toList());
        // The install coupon runs one month from its issue, counted against the server's time.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusMonths(1)) - 1;
        // For a 30-day month from today the label shows 29, and it must stand just before the
        // install coupon's title.
        assertEquals(text(R.string.term_unit_before) + days + text(R.string.term_unit_after), texts.get(texts.indexOf(INSTALL) - 1));
        // The coupon that has not started shows the before-term label in place of a day count.
        assertEquals(text(R.string.coupon_limit_before), texts.get(texts.indexOf(LATER) - 1));
    }

    @Test
    public void openingACouponShowsItsDetailAndMarksItRead() throws Exception {
        app = AppRunner.registeredUser(state());
        openCoupon(NORMAL);

        assertTrue(app.screen(), app.texts().containsAll(Arrays.asList(NORMAL, "ご来店時にこのクーポンをご提示ください。",
                "お一人様1回限り", "他のクーポンとの併用はできません。", "～ 2099年12月31日", text(R.string.coupon_limit_between))));
        // Cuts the UNREAD_COUPON_LIST value out of the server's user record, as a comma-separated
        // id list.
        String unread = app.api("user_request/", "id=" + RootActivityImpl.user_data.getUser_ID())
                .replaceAll("(?s).*<UNREAD_COUPON_LIST>(.*)</UNREAD_COUPON_LIST>.*", "$1");
        List<String> ids = Arrays.asList(unread.split(","));
        // Three ids must remain once the normal coupon has been opened, and its id must be gone.
        assertEquals(3, ids.size());
        assertFalse(unread, ids.contains(String.valueOf(couponId(NORMAL))));
    }

    @Test
    public void usingACouponStampsItUsedThenReturnsToTheListWithoutIt() throws Exception {
        app = AppRunner.registeredUser(state());
        openCoupon(NORMAL);
        int id = couponId(NORMAL);

        // The first image button is the use button; it asks for confirmation before anything is
        // sent.
        app.tap(app.views(ImageButton.class).get(0));
        assertEquals(text(R.string.dialog_coupon_use), shadowOf(latestAlert()).getMessage());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One main-looper task at a time, to see the "used" mark before the list comes back 5 s after it.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean marked = false;
        // Waits up to 60 s of wall time. When the looper is idle, the clock moves 1 ms and the
        // thread sleeps 5 ms so that work posted from other threads can arrive; otherwise exactly
        // one task runs. The mark is checked after each step, which app.idle() could skip past by
        // running into the list's return.
        for (long end = System.currentTimeMillis() + 60_000; !marked && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) {
                looper.idleFor(Duration.ofMillis(1));
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            marked = pictures().contains("coupon_detail_used_mark");
        }
        assertTrue("no used mark\n" + app.screen(), marked);
        // Now runs through the delayed return to the coupon list.
        app.idle();

        assertTrue(app.screen(), app.screen().contains("CouponFragment"));
        assertTrue(app.texts().contains(SCRATCH));
        assertFalse(app.texts().contains(NORMAL));
        // The server must hold the used flag on the record with this coupon's id.
        assertTrue(coupon("<id>" + id + "</id>").contains("<used_flag>1</used_flag>"));
    }

    @Test
    public void aCouponBeforeItsStartIsNotUsedAndOneTheServerRefusesIsTriedSixTimesThenReported() throws Exception {
        app = AppRunner.registeredUser(state());
        openCoupon(LATER);
        // A request-count snapshot: refusing the not-yet-started coupon must happen in the app
        // without any request.
        long before = app.server.requestCount();
        app.tap(app.views(ImageButton.class).get(0));
        assertEquals(text(R.string.dialog_coupon_invalid), shadowOf(latestAlert()).getMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(before, app.server.requestCount());

        // Used meanwhile on another device: the server refuses every try.
        app.activity().onBackPressed();
        // Back to the list before the normal coupon is opened.
        app.idle();
        app.click(NORMAL);
        idleUntil(() -> app.texts().contains(text(R.string.coupon_require_spatial)));
        // Marks the coupon used directly on the server, so every use request the app then sends is
        // refused.
        app.api("coupon_use_request/", "id=" + couponId(NORMAL));
        before = app.server.requestCount();
        app.tap(app.views(ImageButton.class).get(0));
        answer(DialogInterface.BUTTON_POSITIVE);

        // Six requests in all after the confirmation, and the error dialog must still be showing
        // over the detail.
        assertEquals(6, app.server.requestCount() - before);
        assertEquals(text(R.string.dialog_coupon_use_error), shadowOf(latestAlert()).getMessage());
        assertTrue(latestAlert().isShowing());
        assertTrue(app.screen(), app.texts().contains(NORMAL));
    }

    /** Real pixels, so that only a touch where the seal is scratched off counts. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scratchingThePromotionCouponRevealsIt() throws Exception {
        app = AppRunner.registeredUser(state());
        openCoupon(SCRATCH);
        // The seal covers the coupon, so the title must not be readable yet.
        CouponDetailFragment.ScratchView seal = app.views(CouponDetailFragment.ScratchView.class).get(0);
        assertFalse(app.texts().contains(SCRATCH));

        // A stroke across the seal, then a touch where it is scratched off.
        float x = seal.getWidth() / 2f, y = seal.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A press at 100 px left of the centre, a move to 100 px right, and a release scratch a
        // horizontal line through the centre.
        seal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 100, y, 0));
        seal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 100, y, 0));
        seal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + 100, y, 0));
        // The new press lands on that line, on a scratched-off pixel, which is the touch that
        // counts.
        seal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        app.idle();
        idleUntil(() -> app.texts().contains(SCRATCH));

        assertTrue(app.screen(), app.texts().containsAll(Arrays.asList(SCRATCH, "削って当たりが出たら10%OFF。")));
        // Once revealed, the seal view is removed and the server records the scratch.
        assertTrue(app.views(CouponDetailFragment.ScratchView.class).isEmpty());
        assertTrue(coupon("<coupons_id>3</coupons_id>").contains("<scratched_flag>1</scratched_flag>"));
    }

    @Test
    public void reserveFromACouponCallsTheShopAfterThePermissionOrOpensTheShopsReservePage() throws Exception {
        app = AppRunner.registeredUser(state());
        openCoupon(NORMAL);
        // The second image button is the reserve button; with no reserve page set, it first asks
        // for CALL_PHONE.
        app.tap(app.views(ImageButton.class).get(1));
        assertEquals("android.permission.CALL_PHONE", shadowOf(app.activity()).getLastRequestedPermission().requestedPermissions[0]);
        app.grantPermissions();
        assertEquals(text(R.string.dialog_call_confirm) + "0312345678", shadowOf(latestAlert()).getMessage());
        // Clears earlier starts, so the next started activity is the call made by this answer.
        shadowOf(app.activity()).clearNextStartedActivities();
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(app.activity()).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number comes from the shop data; the dialog text and the tel: URI must carry the
        // same one.
        assertEquals(Uri.parse("tel:0312345678"), call.getData());

        // The shop sets a reserve page: the same button opens it in the app.
        app.stop();
        // Set before the new runner launches, so the stub server's app data includes a reserve
        // page this time.
        System.setProperty("stubserver.app.reserve_url", "http://localhost:18080/ext/reserve_url");
        app = new AppRunner(state());
        app.launch();
        openCoupon(NORMAL);
        app.tap(app.views(ImageButton.class).get(1));
        assertTrue(app.screen(), app.screen().contains("WebFragment"));
        // The page is opened in a WebView with query parameters added after "?".
        assertTrue(shadowOf(app.views(WebView.class).get(0)).getLastLoadedUrl().startsWith("http://localhost:18080/ext/reserve_url?"));
    }
}
