/*
 * Drives the launched app through its news list and detail, menu, shop info, phone calls and
 * in-app web pages, and checks the screen, the stub server and the saved state file after each
 * step. Each test builds an AppRunner over a state file in a temporary folder. It does so either
 * through userWithUnreadNews, which restarts a registered user so news 2 and 3 count as unread, or
 * through AppRunner.registeredUser. The helpers read what is on screen (rows, badges, dialogs, web
 * view URLs) and act as a finger would, then run app.idle so posted work finishes before the next
 * assertion. stop resets the system properties and the static browser flag that the tests change,
 * then stops the runner.
 */
package jp.gartador.clover.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jp.gartador.clover.AppRunner;
import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;

/** Jobs 17–19 (news), 25 (menu), 26 (calling the shop), 27 (shop info and map), 29 (web pages), through the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measurement, so a tap on a link lands on it
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShopInfoJobsTest {

    /**
     * Holds state.xml, which both runners in userWithUnreadNews share, so the second runner reads
     * the registration made by the first.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Set by each test; stop skips it when a test failed before creating it.
     */
    private AppRunner app;

    @After
    public void stop() {
        // These are the stub server settings that the web pages test sets; clearing them after
        // each test lets later tests see the defaults again.
        for (String name : List.of("reserve_tel", "reserve_url", "payment_on", "payment_url", "payment_client_id", "payment_client_secret")) {
            System.clearProperty("stubserver.app." + name);
        }
        // A static field outlives the test that set it, so it is put back to the in-app web view.
        RootActivityImpl.isBrowser = false;
        if (app != null) app.stop();
    }

    /**
     * The same path every time within a test, so a restarted runner and the file assertions read
     * what the app saved.
     */
    private Path state() {
        return dir.getRoot().toPath().resolve("state.xml");
    }

    /** A registered user who last saw the news up to news 1, on a later start. */
    private String userWithUnreadNews() throws Exception {
        // Registers on a first start, then asks the server to set UNREAD_NEWS_ADDNUM to 1, so only
        // news with a higher id count as unread; the tests that use it then see news 2 and 3
        // unread and a badge of "2".
        app = new AppRunner(state());
        app.launch();
        app.register();
        String uid = RootActivityImpl.user_data.getUser_ID();
        app.api("user_update_request/", "id=" + uid + "&UNREAD_NEWS_ADDNUM=1");
        // Stopping and launching a second runner over the same file gives the later start on which
        // the app fetches the unread list.
        app.stop();
        app = new AppRunner(state());
        app.launch();
        return uid;
    }

    private String unreadOnServer(String uid) throws Exception {
        // The (?s) flag lets .* cross the line breaks of the XML answer, and the lazy group takes
        // only the list between the tags. If the tag is absent the pattern does not match, so the
        // whole answer comes back trimmed and then fails the equality checks.
        String user = app.api("user_request/", "id=" + uid);
        return user.replaceAll("(?s).*<UNREAD_NEWS_LIST>(.*?)</UNREAD_NEWS_LIST>.*", "$1").trim();
    }

    /** Whether the text is shown (the app's autolinked texts end in a space and a line break). */
    private boolean shown(String text) {
        // Trimming each shown text lets an exact comparison succeed despite that trailing space
        // and line break.
        return app.texts().stream().anyMatch(t -> t.trim().equals(text));
    }

    /** The list row (TableRow) around the shown text. */
    private TableRow row(String text) {
        // Matches the exact untrimmed text and climbs from that text view through its parents to
        // the nearest TableRow, whose background carries the read state.
        for (TextView t : app.views(TextView.class)) {
            if (t.getText().toString().equals(text)) {
                View v = t;
                while (!(v instanceof TableRow)) v = (View) v.getParent();
                return (TableRow) v;
            }
        }
        // The screen dump in the message shows what was on screen instead.
        throw new AssertionError("no \"" + text + "\" on screen\n" + app.screen());
    }

    private boolean pink(TableRow row) {
        // Compares constant states rather than drawables, since each getDrawable call returns a
        // new drawable object while a background from the same resource shares its state; true
        // means the row is styled as unread.
        return row.getBackground().getConstantState()
                == app.activity().getResources().getDrawable(R.drawable.news_list_bg_pink).getConstantState();
    }

    /** The unread badge on the drawer's news row, as the drawer shows it when opened (empty when hidden). */
    private String newsBadge() {
        // Child 4 of the drawer list is expected to be the news row; the label assertion makes a
        // change in drawer order fail here rather than read another row's badge.
        View row = ((ListView) app.activity().findViewById(R.id.left_drawer)).getChildAt(4);
        assertEquals("お知らせ", ((TextView) row.findViewById(R.id.drawer_button)).getText().toString());
        TextView badge = row.findViewById(R.id.textView1);
        // A hidden badge returns "", so "no unread news" reads the same whether the badge is gone
        // or just empty.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** Taps the link in the shown text view that holds url, where a finger would touch it. */
    private void tapLink(String url) {
        // Takes the first text view whose text contains url, and treats its first URLSpan as the
        // link.
        TextView text = app.views(TextView.class).stream().filter(t -> t.getText().toString().contains(url)).findFirst().get();
        Spanned spanned = (Spanned) text.getText();
        // Two characters past the span start puts the touch inside the link text rather than on
        // its edge.
        int at = spanned.getSpanStart(spanned.getSpans(0, spanned.length(), URLSpan.class)[0]) + 2;
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(at);
        // Layout coordinates exclude the view's padding, so the total padding is added to get view
        // coordinates; y is the middle of the line that holds that offset.
        float x = layout.getPrimaryHorizontal(at) + text.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
        // A down event at 0 ms and an up event at 10 ms at the same point make a short tap, which
        // the text view turns into a click on the span.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click's posted work and any fragment change run before the caller checks the
        // result.
        app.idle();
    }

    private WebView webView() {
        // The first web view on screen; tests call this after a page has been opened, and get(0)
        // fails if none is shown.
        return app.views(WebView.class).get(0);
    }

    /** The call confirmation asks about the number; "yes" calls it. */
    private void assertCalls(String number) {
        // Only the newest alert dialog is checked; its message must end with the number, so any
        // wording before it is allowed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(number));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        // Clicking yes must start an ACTION_CALL intent whose data is tel: followed by the same
        // number, e.g. "tel:0312345678".
        Intent call = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    @Test
    public void newsListMarksUnreadRowsHidesUnpublishedNewsAndHasTheFavouriteShopTab() throws Exception {
        // News 2 is unread and pink, and news 1 is read and plain; the shop's own news and the
        // unpublished item are absent from the all-news tab.
        userWithUnreadNews();
        app.click("お知らせ");
        assertTrue(pink(row("年末年始の営業について")));
        assertFalse(pink(row("アプリをリリースしました")));
        assertFalse(app.texts().toString(), app.texts().contains("新宿店からのお知らせ"));
        assertFalse(app.texts().contains("夏の新メニュー（予告）"));

        List<ImageButton> tabs = app.views(ImageButton.class);
        // The second image button is the favourite shop tab, which lists that shop's news and
        // leaves out the general news.
        app.tap(tabs.get(1));
        assertTrue(pink(row("新宿店からのお知らせ")));
        assertFalse(app.texts().contains("年末年始の営業について"));
        assertFalse(app.texts().contains("夏の新メニュー（予告）"));
    }

    @Test
    public void readingNewsShowsItsDetailMarksItReadAndItsLinkOpensTheWebPage() throws Exception {
        String uid = userWithUnreadNews();
        // Two unread items, news 2 and 3, give the drawer badge "2".
        assertEquals("2", newsBadge());
        app.click("お知らせ");
        app.click("年末年始の営業について");
        assertTrue(shown("12月31日から1月3日までお休みをいただきます。"));
        // Opening news 2 removes it from the server's unread list and from the in-memory list, and
        // records one read of news 2 in the state file, so "3" is all that remains.
        assertEquals("3", unreadOnServer(uid));
        assertEquals(List.of("3"), RootActivityImpl.user_data.getUnread_News_List());
        assertTrue(Files.readString(state()).contains("<read news_id=\"2\" count=\"1\"/>"));

        app.click("＜ 戻る");
        // Back on the list, the row just read is no longer pink.
        assertFalse(pink(row("年末年始の営業について")));
        app.click("アプリをリリースしました");
        assertTrue(shown("クローバーの公式アプリができました。スタンプやクーポンをお楽しみください。"));
        ViewPager pager = app.views(ViewPager.class).get(0);
        // Counts the image views three levels under the pager that hold a loaded bitmap, so the
        // check passes only once both pictures of news 1 have arrived.
        assertEquals("both pictures loaded in the pager", 2, app.views(ImageView.class).stream()
                .filter(v -> v.getParent().getParent().getParent() == pager && v.getDrawable() instanceof BitmapDrawable).count());
        tapLink("http://localhost:18080/ext/append_campaign");
        // The link opens in the app's web view with the member number appended as seven digits; a
        // user id of 42 would give members=0000042.
        assertEquals(String.format("http://localhost:18080/ext/append_campaign?members=%07d", Integer.valueOf(uid)),
                shadowOf(webView()).getLastLoadedUrl());
        // News 1 was read before this start, so opening it writes no read entry for it.
        assertFalse("an item already read is not counted again", Files.readString(state()).contains("news_id=\"1\""));
    }

    @Test
    public void markingAllNewsReadAsksFirstThenClearsTheBadges() throws Exception {
        String uid = userWithUnreadNews();
        app.click("お知らせ");
        // The read-all button is the last image button on the news screen.
        ImageButton readAll = app.views(ImageButton.class).get(app.views(ImageButton.class).size() - 1);
        app.tap(readAll);
        // Answering no in the confirmation must leave the lists, the pink row and the badge as
        // they were.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_no).performClick();
        app.idle();
        assertEquals(List.of("2", "3"), RootActivityImpl.user_data.getUnread_News_List());
        assertTrue(pink(row("年末年始の営業について")));
        assertEquals("2", newsBadge());

        app.tap(readAll);
        // Answering yes empties the server's unread list and moves UNREAD_NEWS_ADDNUM up to 3, so
        // the row turns plain and the badge disappears.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yes).performClick();
        app.idle();
        assertEquals("", unreadOnServer(uid));
        assertTrue(app.api("user_request/", "id=" + uid).contains("<UNREAD_NEWS_ADDNUM>3</UNREAD_NEWS_ADDNUM>"));
        assertFalse(pink(row("年末年始の営業について")));
        assertEquals("", newsBadge());
    }

    @Test
    public void menuGoesFromCategoriesToItemsToTheDetailWithImageLinkAndPhoneNumbers() throws Exception {
        app = AppRunner.registeredUser(state());
        app.click("メニュー");
        // Categories must appear in their sort order, and a deleted item must not be listed at
        // all.
        assertTrue(app.texts().containsAll(List.of("カット", "カラー")));
        assertTrue("categories in sort order", app.texts().indexOf("カット") < app.texts().indexOf("カラー"));
        app.click("カラー");
        // The category's item list shows a price and a phone number; the leading space is part of
        // the shown number text, so it is matched as it stands.
        assertTrue(app.texts().containsAll(List.of("ワンカラー", "6,600円", " 0451234567", "ハイライト")));
        assertTrue("in sort order", app.texts().indexOf("ワンカラー") < app.texts().indexOf("ハイライト"));
        assertFalse("a deleted item is not listed", app.texts().contains("ブリーチ（終了）"));
        app.click("＜ 戻る");
        app.click("カット");
        // The detail shows the category, each shop's name and number, a picture wider than 500
        // pixels, and a link that opens in the web view unchanged, with no member number added.
        app.click("シャンプー・ブロー込み 4,400円");
        assertTrue(app.screen(), app.screen().contains("MenuDetailFragment"));
        assertTrue(app.texts().containsAll(List.of("カット", "0312345678", "本店", "0334567890", "新宿店")));
        assertTrue(app.views(ImageView.class).stream().anyMatch(v -> v.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() > 500));
        tapLink("http://localhost:18080/ext/menu_target");
        assertEquals("http://localhost:18080/ext/menu_target", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void callingTheShopFromShopInfoMenuMenuDetailAndTheReserveButton() throws Exception {
        app = AppRunner.registeredUser(state());
        // The first image button on the shop info screen is the call button; the phone permission
        // must be granted before the confirmation appears.
        app.click("店舗情報");
        app.tap(app.views(ImageButton.class).get(0));
        app.grantPermissions();
        assertCalls("0312345678");

        app.click("メニュー");
        app.click("カラー");
        // The same call flow is checked from the category list, the item detail and the home
        // screen's reserve button, and each one asks before it calls.
        app.click(" 0451234567");
        assertCalls("0451234567");
        app.click("ワンカラー");
        app.click("0451234567");
        assertCalls("0451234567");

        app.click("ホーム");
        app.click("ご予約");
        assertCalls("0312345678");

        app.click("店舗情報");
        // This branch has no phone number, so its call button shows the error dialog instead of a
        // confirmation.
        app.click("クローバー 池袋店");
        app.tap(app.views(ImageButton.class).get(0));
        AlertDialog noNumber = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.activity().getString(R.string.dialog_call_error), shadowOf(noNumber).getMessage().toString());
        noNumber.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        Intent next;
        // Drains the started activities until a call intent or the end of the queue; ending at
        // null shows that no ACTION_CALL was started after the error.
        while ((next = shadowOf(app.activity()).getNextStartedActivity()) != null && !Intent.ACTION_CALL.equals(next.getAction())) {
        }
        assertNull("a shop without a number is not called", next);
    }

    @Test
    public void refusingThePhonePermissionMakesNoCallAndPointsToTheSettings() throws Exception {
        app = AppRunner.registeredUser(state());
        // The reserve button first asks for CALL_PHONE, and only that permission.
        app.click("ご予約");
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity()).getLastRequestedPermission();
        assertEquals(List.of(android.Manifest.permission.CALL_PHONE), List.of(request.requestedPermissions));
        // Pausing and resuming around the result mirrors the activity being covered by the
        // system's permission prompt while the user answers.
        app.controller.pause();
        app.activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        app.controller.resume();
        app.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.activity().getString(R.string.dialog_permission_error), shadowOf(dialog).getMessage().toString());
        // The permission prompt itself is the next started activity, so no call intent was started
        // after the refusal.
        assertEquals("the prompt is the last thing started: no call", PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(app.activity()).getNextStartedActivity().getAction());
        // The dialog's positive button opens the app's page in the system settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app.activity()).getNextStartedActivity().getAction());
    }

    @Test
    public void shopInfoShowsTheShopWithItsMapMailAndLinksAndOpensItsBranches() throws Exception {
        app = AppRunner.registeredUser(state());
        app.click("店舗情報");
        // Shows the main shop's address, number, hours, closing day and link labels, together with
        // the names of its branches.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("クローバー 本店", "150-0001 東京都渋谷区神宮前1-2-3", "0312345678",
                "10:00〜19:00", "月曜日", "ホームページ", "メール", "LINE", "Twitter", "Facebook", "Blog",
                "クローバー 横浜店", "クローバー 新宿店")));
        // The map is the only plain image view with a click listener, which sets it apart from the
        // image buttons.
        ImageView map = app.views(ImageView.class).stream().filter(v -> !(v instanceof ImageButton) && v.hasOnClickListeners()).findFirst().get();
        assertEquals("the map picture from the map server", 995, ((BitmapDrawable) map.getDrawable()).getBitmap().getWidth());
        app.tap(map);
        Intent geo = shadowOf(app.activity()).getNextStartedActivity();
        // Tapping the map opens a geo URI at the shop's coordinates with the encoded label and
        // zoom 16.
        assertEquals("geo:35.6702,139.7027?q=" + Uri.encode("35.6702,139.7027(クローバー 本店)") + "&z=16", geo.getDataString());

        app.click("メール");
        // The mail link starts ACTION_SEND addressed to the shop's mail address.
        Intent mail = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@clover.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        app.click("LINE");
        assertEquals("http://localhost:18080/ext/shop_line_id", shadowOf(webView()).getLastLoadedUrl());
        // A picture from another host sets its own cookie; the page keeps only the page host's.
        CookieManager.getInstance().setCookie("http://ads.example/", "ad=1");
        // Loading a resource from another host and then finishing the page must leave that host's
        // cookie out of the page host's cookies; String.valueOf turns a missing cookie into
        // "null", which also passes.
        shadowOf(webView()).getWebViewClient().onLoadResource(webView(), "http://ads.example/banner.png");
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), "http://localhost:18080/ext/shop_line_id");
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie("http://localhost:18080/ext/shop_line_id")).contains("ad=1"));
        app.click("＜ 戻る");

        // Opening a branch shows that branch's details and no longer lists the other branches.
        app.click("クローバー 横浜店");
        assertTrue(app.texts().containsAll(List.of("クローバー 横浜店", "220-0011 神奈川県横浜市西区高島2-1-1", "0451234567", "火曜日")));
        assertFalse(app.texts().contains("クローバー 新宿店"));
    }

    @Test
    public void webPagesLoadTheReserveUrlWithTheMemberNumberThePaymentUrlWithItsClientHeadersOrWakeTheBrowser() throws Exception {
        // With an empty reserve number and a reserve URL set, the reserve button opens the URL in
        // the web view instead of calling.
        System.setProperty("stubserver.app.reserve_tel", "");
        System.setProperty("stubserver.app.reserve_url", "http://localhost:18080/ext/reserve_url");
        app = AppRunner.registeredUser(state());
        // "?members=" plus the user id padded to seven digits; for example, id 42 gives
        // "?members=0000042".
        String members = String.format("?members=%07d", Integer.valueOf(RootActivityImpl.user_data.getUser_ID()));
        // A top picture opens its page; a file picked there and then cancelled leaves the page as it was.
        ViewPager pager = app.views(ViewPager.class).get(0);
        // Moves the pager to its fourth page, the fair's.
        pager.setCurrentItem(3);
        app.idle();
        // Climbs from the fair's title to the pager's direct child, so that only that page's
        // clickable image is tapped.
        View fair = app.views(TextView.class).stream().filter(t -> t.getText().toString().equals("秋のフェア")).findFirst().get();
        while (fair.getParent() != pager) fair = (View) fair.getParent();
        app.tap(AppRunner.views(fair, ImageView.class).stream().filter(View::hasOnClickListeners).findFirst().get());
        assertEquals("http://localhost:18080/ext/top_fair", shadowOf(webView()).getLastLoadedUrl());
        // The chooser accepts the request; cancelling its result must keep the web page on screen.
        assertTrue(shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), files -> { }, null));
        app.controller.pause();
        // receiveResult needs the intent that was started for a result; the pause and resume
        // around it mirror the picker covering the activity.
        shadowOf(app.activity()).receiveResult(shadowOf(app.activity()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        app.controller.resume();
        app.idle();
        assertTrue(app.screen(), app.screen().contains("WebFragment"));
        app.click("ホーム");
        // Back within the page's first 400 ms, before it is built: the home screen stays.
        Handler main = new Handler(Looper.getMainLooper());
        // The runnable re-posts itself every 10 ms until the web fragment is added and the home
        // fragment's view has left the container, then presses back once. It runs while the next
        // click idles the main looper.
        main.post(new Runnable() {
            public void run() {
                // Once the page has slid in and the home screen's view has left the container.
                if (app.activity().getSupportFragmentManager().findFragmentByTag("fragment_web") == null || ((View) ReflectionHelpers.getField(
                        app.activity().getSupportFragmentManager().findFragmentByTag("fragment_top"), "root_view")).getParent() != null) {
                    main.postDelayed(this, 10);
                    return;
                }
                app.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                app.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        app.click("ご予約");
        // Back pressed in that window leaves the home screen showing, so a second tap on the
        // reserve button is needed to load the URL.
        assertTrue(app.screen(), app.screen().contains("TopFragment"));
        app.click("ご予約");
        assertEquals("http://localhost:18080/ext/reserve_url" + members, shadowOf(webView()).getLastLoadedUrl());
        // A file input opens the picker, and the picked file goes to the page.
        List<Uri[]> picked = new ArrayList<>();
        // The callback records what the page receives; the chooser is started for a result with
        // the activity's web file chooser request code.
        assertTrue(shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), picked::add, null));
        ShadowActivity.IntentForResult chooser = shadowOf(app.activity()).getNextStartedActivityForResult();
        assertEquals(RootActivityImpl.REQUEST_WEB_FILECHOOSER, chooser.requestCode);
        Uri file = Uri.parse("file:///sdcard/Pictures/a.png");
        app.controller.pause();
        shadowOf(app.activity()).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        app.controller.resume();
        // An OK result carrying one file hands the page a one-element array holding that URI.
        assertArrayEquals(new Uri[]{file}, picked.get(0));

        app.click("ホーム");
        // With the flag set, the reserve button starts ACTION_VIEW with the same URL instead of
        // loading it in the web view.
        RootActivityImpl.isBrowser = true; // what R.string.wake_browser "1" sets at start
        app.click("ご予約");
        Intent browser = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:18080/ext/reserve_url" + members, browser.getDataString());
        // A reserve URL with its own query gets the member number after "&", in the browser and in the app.
        System.setProperty("stubserver.app.reserve_url", "http://localhost:18080/ext/reserve_url?shop=1");
        // The pause and resume let the app pick up the changed reserve URL before the next tap.
        app.controller.pause().resume();
        app.idle();
        app.click("ご予約");
        // members.substring(1) drops the "?", so id 42 gives the query shop=1&members=0000042.
        String withQuery = "http://localhost:18080/ext/reserve_url?shop=1&" + members.substring(1);
        assertEquals(withQuery, shadowOf(app.activity()).getNextStartedActivity().getDataString());
        RootActivityImpl.isBrowser = false;
        // Clearing the flag and resuming returns the reserve button to the in-app web view, which
        // must load the same joined URL.
        app.controller.pause().resume(); // back from the browser
        app.idle();
        app.click("ご予約");
        assertEquals(withQuery, shadowOf(webView()).getLastLoadedUrl());
        app.click("ホーム");

        // With payment on, the reserve button loads the payment URL without the member number and
        // sends the client id and secret as extra HTTP headers.
        System.setProperty("stubserver.app.payment_on", "1");
        System.setProperty("stubserver.app.payment_url", "http://localhost:18080/ext/payment_url");
        System.setProperty("stubserver.app.payment_client_id", "clover-client");
        System.setProperty("stubserver.app.payment_client_secret", "clover-secret");
        app.controller.pause().resume();
        app.idle();
        app.click("ご予約");
        assertEquals("http://localhost:18080/ext/payment_url", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("clover-client", shadowOf(webView()).getLastAdditionalHttpHeaders().get("X-Pallet-Client-Id"));
        assertEquals("clover-secret", shadowOf(webView()).getLastAdditionalHttpHeaders().get("X-Pallet-Client-Secret"));
    }
}
