/*
 * Exercises the history screen under Robolectric, from its calendar to reservations, the timeline
 * and the evening reminder. Tests either start a registered user directly or go through
 * laterStart, which registers, seeds the backend through app.api and starts the app again so that
 * it loads the seeded entries. The helpers read the history fragment's frame directly. calendar()
 * takes its TextViews as a month title plus 42 day cells, marks() finds mark views tagged
 * kind_index, and tapDay touches a cell. Checks compare the screen with the backend's XML replies
 * and with the AlarmManager shadow. After each test the default time zone is put back, since the
 * reminder test changes it.
 */
package jp.gartador.clover.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.gartador.clover.AppRunner;
import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.network.service.SleepAlertDialogActivity;

/**
 * Jobs 20–24 and 38: the history calendar, reserving the next visit, the timeline (list, post with an image,
 * delete) and the visit reminder, reached from the top screen's 来店履歴 button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HistoryJobsTest {

    /**
     * The shop's timeline entry that a registered user sees; the delete test checks it stays after
     * the user's own entry goes.
     */
    private static final String SHOP_ENTRY = "ご来店ありがとうございました。次回はトリートメントがおすすめです。";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private AppRunner app;
    /**
     * JUnit makes a new instance for each test, so this holds the zone in force before that test
     * changes anything.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void stop() {
        TimeZone.setDefault(zone);
        // app is still null if building the first runner threw, and skipping stop then keeps that
        // first failure as the one reported.
        if (app != null) app.stop();
    }

    @Test
    public void calendarMarksReservationsAndTimelineEntriesAndMovesBetweenMonths() throws Exception {
        Calendar next = Calendar.getInstance();
        // One month ahead of today, seeded with a reservation on the 10th while this month gets a
        // timeline entry on the 1st.
        next.add(Calendar.MONTH, 1);
        laterStart(uid -> {
            app.api("timeline_add_request/apps_id/1001", "users_id=" + uid + "&year=" + year(null) + "&month=" + month(null) + "&date=1&content=カットしました");
            app.api("reserve_add_request/apps_id/1001", "users_id=" + uid + "&year=" + year(next) + "&month=" + month(next) + "&date=10&start=10:00&content=カラー");
        });
        app.click("来店履歴");
        // The month title is the year, 年, a space, the month without padding and 月; the month
        // comes from month(), which counts from 1.
        assertEquals(year(null) + "年 " + month(null) + "月", calendar().get(0).getText().toString());
        assertEquals(List.of("1"), marks("timeline"));
        assertEquals(List.of(), marks("reserve"));

        // Button 1 moves to the next month, and button 0 below moves back.
        app.tap(historyButtons().get(1));
        assertEquals(year(next) + "年 " + month(next) + "月", calendar().get(0).getText().toString());
        assertEquals(List.of("10"), marks("reserve"));
        assertEquals(List.of(), marks("timeline"));

        app.tap(historyButtons().get(0));
        assertEquals(year(null) + "年 " + month(null) + "月", calendar().get(0).getText().toString());
        assertEquals(List.of("1"), marks("timeline"));
    }

    @Test
    public void reserveAddEditAndDeleteTheNextVisitWithTheReminderTheEveningBefore() throws Exception {
        app = AppRunner.registeredUser(state());
        String uid = RootActivityImpl.user_data.getUser_ID();
        app.click("来店履歴");
        app.tap(historyButtons().get(1));
        tapDay(11);   // day 10 may sit where today's selected cell was, and tapping the selected cell clears it
        tapDay(10);
        // Button 2 opens the reserve form, the fragment tagged fragment_reserve.
        app.tap(historyButtons().get(2));
        View form = page("fragment_reserve");
        all(form, EditText.class).get(0).setText("カットの予約");
        // The form's first button opens the time picker; 10:30 is expected back as
        // reserve_time_start 10:30:00.
        app.tap(all(form, Button.class).get(0));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(10, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // The form's first ImageButton saves, and its second deletes.
        app.tap(all(form, ImageButton.class).get(0));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DATE, 10);
        // %tF formats the day as year-month-day: with today in March, this is the 10th of April.
        // Setting the 10th after adding a month never rolls over, since every month has a 10th.
        String date = String.format("%tF", day);
        String reserved = app.api("reserve_request/", "users_id=" + uid);
        assertTrue(reserved, reserved.contains("<content>カットの予約</content><author>user</author><reserve_date>" + date
                + "</reserve_date><reserve_time_start>10:30:00</reserve_time_start>"));
        assertEquals(List.of("10"), marks("reserve"));
        assertTrue(app.texts().contains("10:30 ～ "));
        day.add(Calendar.DATE, -1);
        day.set(Calendar.HOUR_OF_DAY, 20);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        // The reminder is due at 20:00:00 the evening before, on the 9th for a booking on the
        // 10th; seconds are compared because the milliseconds were not cleared.
        assertEquals(day.getTimeInMillis() / 1000, alarms().peekNextScheduledAlarm().triggerAtTime / 1000);

        // The picked day stays in its month: in the month after, the reserve button starts a new reservation.
        tapDay(10);
        // Button 1 now moves to the month after the reservation's month.
        app.tap(historyButtons().get(1));
        app.tap(historyButtons().get(2));
        // An empty title shows the form started a new reservation there.
        assertEquals("", all(page("fragment_reserve"), EditText.class).get(0).getText().toString());
        // Back leaves the form, and button 0 returns to the reservation's month.
        app.activity().onBackPressed();
        app.idle();
        app.tap(historyButtons().get(0));

        tapDay(10);
        // With day 10 picked, the reserve button opens the stored reservation for editing.
        app.tap(historyButtons().get(2));
        form = page("fragment_reserve");
        assertEquals("カットの予約", all(form, EditText.class).get(0).getText().toString());
        all(form, EditText.class).get(0).setText("カットとカラー");
        app.tap(all(form, ImageButton.class).get(0));
        reserved = app.api("reserve_request/", "users_id=" + uid);
        // The id stays 1, so saving changed the reservation in place and added none.
        assertTrue(reserved, reserved.contains("<id>1</id><users_id>" + uid + "</users_id><content>カットとカラー</content>"));
        assertTrue(app.texts().contains("カットとカラー"));

        tapDay(10);
        app.tap(historyButtons().get(2));
        app.tap(all(page("fragment_reserve"), ImageButton.class).get(1));
        // The test reads a reply with no <resource> element as one with no reservations.
        assertFalse(app.api("reserve_request/", "users_id=" + uid).contains("<resource>"));
        assertEquals(List.of(), marks("reserve"));
        // Deleting the reservation also removed its reminder alarm.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void timelineListShowsTheShopsAndTheUsersEntriesOpensAnImageLargeAndMarksTheTimelineRead() throws Exception {
        app = AppRunner.registeredUser(state());
        String uid = RootActivityImpl.user_data.getUser_ID();
        // A newly registered user starts with timeline entries 1 and 2 unread.
        assertEquals(List.of("1", "2"), RootActivityImpl.user_data.getUnread_Timeline_List());
        app.click("来店履歴");
        // Button 3 opens the timeline list.
        app.tap(historyButtons().get(3));
        assertTrue(app.screen(), app.texts().contains(SHOP_ENTRY));
        assertTrue(app.texts().contains(app.activity().getString(R.string.timeline_install_txt)));

        ImageView image = null;
        // Keeps the last ImageView that is not a button, has a click listener and shows a
        // drawable, which is an entry's loaded image.
        for (ImageView v : app.views(ImageView.class)) {
            if (!(v instanceof ImageButton) && v.hasOnClickListeners() && v.getDrawable() != null) image = v;
        }
        app.tap(image);
        Dialog large = ShadowDialog.getLatestDialog();
        assertTrue(large.isShowing());
        Object shown = image.getDrawable();
        // The large view must show the same Drawable object as the list image, not a copy.
        assertTrue(all(large.getWindow().getDecorView(), ImageView.class).stream().anyMatch(v -> v.getDrawable() == shown));

        // Opening the list cleared the unread list locally, and the backend's user record is
        // checked as well.
        assertEquals(List.of(), RootActivityImpl.user_data.getUnread_Timeline_List());
        String user = app.api("user_request/", "id=" + uid);
        assertTrue(user, user.contains("<UNREAD_TIMELINE_ADDNUM>2</UNREAD_TIMELINE_ADDNUM>"));
    }

    @Test
    public void postTimelineEntryWithAPickedImageUploadsItAndMarksTheDay() throws Exception {
        app = AppRunner.registeredUser(state());
        String uid = RootActivityImpl.user_data.getUser_ID();
        app.click("来店履歴");
        // 編集 opens the timeline form, the fragment tagged fragment_timeline.
        app.click("編集");
        View form = page("fragment_timeline");
        // The form's first ImageView is the image slot; tapping it starts an ACTION_GET_CONTENT
        // picker for a result.
        ImageView slot = all(form, ImageView.class).get(0);
        app.tap(slot);
        Intent pick = shadowOf(app.activity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        byte[] png = picture();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The supplier makes a new stream over the PNG bytes each time the URI is opened.
        shadowOf(app.activity().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
        // the gallery covers the app, then hands its result back before the app resumes
        app.controller.pause().stop().restart();
        shadowOf(app.activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        app.controller.resume();
        app.idle();
        assertNotNull(slot.getDrawable());
        all(form, EditText.class).get(0).setText("はじめてのカラー");
        app.click("保存");

        String timeline = app.api("timeline_request/", "users_id=" + uid);
        // The entry is dated today, and image1_id 1001 refers to the uploaded image, which
        // image_request returns under that id.
        assertTrue(timeline, timeline.contains("<content>はじめてのカラー</content><reserve_date>" + String.format("%tF", Calendar.getInstance())
                + "</reserve_date><image1_id>1001</image1_id>"));
        // The reply is a String, so the PNG bytes are decoded as UTF-8 the same way before
        // comparing.
        assertEquals(new String(png, StandardCharsets.UTF_8), app.api("image_request/", "id=1001"));
        // Saving returns to the history screen, where today's cell now carries a timeline mark.
        assertTrue(app.screen(), app.screen().contains("HistoryFragment"));
        assertEquals(List.of(String.valueOf(Calendar.getInstance().get(Calendar.DATE))), marks("timeline"));
    }

    @Test
    public void deleteTimelineEntryFromTheList() throws Exception {
        laterStart(uid -> app.api("timeline_add_request/apps_id/1001", "users_id=" + uid + "&year=2026&month=4&date=2&content=カラーしました"));
        app.click("来店履歴");
        app.tap(historyButtons().get(3));
        assertTrue(app.texts().contains("カラーしました"));
        List<ImageButton> edit = app.views(ImageButton.class);
        // The last ImageButton on the list opens the entry in the timeline form, which still shows
        // its text.
        app.tap(edit.get(edit.size() - 1));
        assertTrue(app.texts().contains("カラーしました"));
        // The form's first ImageButton deletes the entry.
        app.tap(all(page("fragment_timeline"), ImageButton.class).get(0));

        // The screen returns to the timeline list, now without the user's entry but still with the
        // shop's.
        assertTrue(app.screen(), app.screen().contains("TimelineDetailFragment"));
        assertFalse(app.texts().contains("カラーしました"));
        assertTrue(app.texts().contains(SHOP_ENTRY));
        assertFalse(app.api("timeline_request/", "users_id=" + RootActivityImpl.user_data.getUser_ID()).contains("カラーしました"));
    }

    @Test
    public void visitReminderAtEightTheEveningBeforeShowsTheNoticeAndTheAlertWithTheMessage() throws Exception {
        // the device's clock reads 20:05, the hour the reminder comes in
        long minutes = Math.floorMod(20 * 60 + 5 - System.currentTimeMillis() / 60_000L, 24 * 60L);
        // Folds the offset into -720..719, so 1300 becomes -140 and the zone is GMT-02:20.
        minutes = minutes >= 12 * 60 ? minutes - 24 * 60 : minutes;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
        Calendar visit = Calendar.getInstance();
        visit.add(Calendar.DATE, 2);
        Calendar later = (Calendar) visit.clone();
        // A second visit three days after the first; only the nearer one's reminder is checked.
        later.add(Calendar.DATE, 3);
        laterStart(uid -> {
            for (Calendar day : List.of(visit, later)) {
                app.api("reserve_add_request/apps_id/1001", "users_id=" + uid + "&year=" + year(day)
                        + "&month=" + month(day) + "&date=" + day.get(Calendar.DATE) + "&start=11:00&content=カット");
            }
        });
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar evening = (Calendar) visit.clone();
        evening.add(Calendar.DATE, -1);
        evening.set(Calendar.HOUR_OF_DAY, 20);
        evening.set(Calendar.MINUTE, 0);
        // Expected at 20:00 the evening before the visit, compared in whole minutes since the
        // seconds were not cleared.
        assertEquals("the nearest visit's reminder", evening.getTimeInMillis() / 60_000, alarm.triggerAtTime / 60_000);
        // The app goes to the background before the alarm fires, as it is when a reminder comes.
        app.controller.pause().stop();
        // Sends the alarm's PendingIntent directly, instead of advancing the clock to its trigger
        // time.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        String message = app.activity().getString(R.string.notice_mes);
        NotificationManager notices = (NotificationManager) app.activity().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertEquals(message, notice.extras.getString(Notification.EXTRA_TEXT));
        // The reminder also starts the sleep alert dialog activity, which is then set up to show
        // its dialog.
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SleepAlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        Robolectric.buildActivity(SleepAlertDialogActivity.class, alert).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void emptyCommentShowsTheErrorAndAnEmptyTitleSavesNoReservation() throws Exception {
        app = AppRunner.registeredUser(state());
        String uid = RootActivityImpl.user_data.getUser_ID();
        app.click("来店履歴");
        app.click("編集");
        // Saving with an empty comment shows the timeline error and adds no entry.
        app.click("保存");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(app.activity().getString(R.string.dialog_timeline_error), shadowOf(error).getMessage().toString());
        // Splitting on the author tag gives one more part than tags before the last part:
        // "a<author>user</author>b" gives 2 parts, so 1 entry.
        assertEquals(1, app.api("timeline_request/", "users_id=" + uid).split("<author>user</author>").length - 1);

        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.click("キャンセル");
        app.tap(historyButtons().get(2));
        // Saving the reserve form with an empty title stays on ReserveFragment and stores nothing.
        app.tap(all(page("fragment_reserve"), ImageButton.class).get(0));
        assertTrue(app.screen(), app.screen().contains("ReserveFragment"));
        assertFalse(app.api("reserve_request/", "users_id=" + uid).contains("<resource>"));
    }

    // ------------------------------------------------------------------ helpers

    private interface Seed {
        /**
         * A seeding step that may throw, which a plain Consumer cannot.
         */
        void add(String uid) throws Exception;
    }

    /** A registered user's later start, after the backend got what seed adds for the user. */
    private void laterStart(Seed seed) throws Exception {
        app = new AppRunner(state());
        app.launch();
        // The first run registers the user, the seed goes straight to the backend, and the runner
        // stops.
        app.register();
        seed.add(RootActivityImpl.user_data.getUser_ID());
        app.stop();
        // The second runner reads the same state file, so it starts as the returning registered
        // user and loads the seeded data.
        app = new AppRunner(state());
        app.launch();
    }

    private Path state() {
        return dir.getRoot().toPath().resolve("state.xml");
    }

    private static int year(Calendar c) {
        // null means the current date.
        return (c == null ? Calendar.getInstance() : c).get(Calendar.YEAR);
    }

    private static int month(Calendar c) {
        // Calendar.MONTH counts from 0, so 1 is added.
        return (c == null ? Calendar.getInstance() : c).get(Calendar.MONTH) + 1;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.activity().getSystemService(Context.ALARM_SERVICE));
    }

    private View page(String tag) {
        // Tags such as fragment_history, fragment_reserve and fragment_timeline name the screens'
        // fragments.
        return app.activity().getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Depth-first in layout order, with a matching group listed before its children, so list
     * indices follow the screen's order.
     */
    private static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    private ViewGroup historyFrame() {
        return page("fragment_history").findViewById(R.id.history_frame);
    }

    /** The calendar's month title, then its 42 day cells. */
    private List<TextView> calendar() {
        List<TextView> texts = new ArrayList<>();
        for (int i = 0; i < historyFrame().getChildCount(); i++) {
            if (historyFrame().getChildAt(i) instanceof TextView) texts.add((TextView) historyFrame().getChildAt(i));
        }
        // Direct TextView children only; the first 43 are the title and 6 weeks of 7 days, and any
        // later ones are dropped.
        return texts.subList(0, 43);
    }

    /** The calendar's previous and next month, reserve and timeline buttons. */
    private List<ImageButton> historyButtons() {
        return all(historyFrame(), ImageButton.class);
    }

    /** The days of the shown month that carry a mark of that kind ("reserve" or "timeline"). */
    private List<String> marks(String kind) {
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            // Mark i belongs to cell i, which is calendar() index i + 1 because index 0 is the
            // title.
            View mark = historyFrame().findViewWithTag(kind + "_" + i);
            if (mark != null && mark.getVisibility() == View.VISIBLE) days.add(calendar().get(i + 1).getText().toString());
        }
        return days;
    }

    /** Taps the calendar on that day of the shown month. */
    private void tapDay(int day) {
        for (TextView cell : calendar().subList(1, 43)) {
            // Light-gray cells are days shown from neighbouring months, so skipping them makes
            // "10" the shown month's 10th.
            if (cell.getText().toString().equals(String.valueOf(day)) && cell.getCurrentTextColor() != Color.LTGRAY) {
                long now = SystemClock.uptimeMillis();
                // Sends only an ACTION_DOWN at the cell's centre to the frame's first child; idle
                // then runs what the touch posted.
                historyFrame().getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                        cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
                app.idle();
                return;
            }
        }
        // No cell of the shown month has that day.
        throw new AssertionError("no day " + day);
    }

    private static byte[] picture() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 all-red bitmap as PNG; PNG is lossless, so the quality value of 100 has no
        // effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}
