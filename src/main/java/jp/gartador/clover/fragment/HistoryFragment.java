/*
 * Shows a six-row month calendar, marks the days that have reservations or timeline entries, lets
 * the user select a day, and shows one reservation dated today or later in a panel below.
 * onCreateView inflates the layout once and starts a worker thread; run() waits and then posts
 * work to the UI thread, which builds every view in code (do_layout), fills the 42 cells
 * (set_calendar) and places the marks (set_mark). The field cal holds the displayed month, and
 * day_txt holds the cells in row-major order at index column + 7 * row. The selection and the
 * matching reservation and timeline ids are kept in fields. The reserve button and
 * call_timeline_edit turn that state into a "year/month/day" string and pass it to
 * listener.move_page.
 */
package jp.gartador.clover.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.data.ReserveDataList;
import jp.gartador.clover.data.TimeLineDataList;

/**
 * Implements Runnable so that onCreateView can hand this instance to a worker thread, whose run()
 * only schedules the view building on the main looper.
 */
public class HistoryFragment extends AbstractCommonFragment implements Runnable {

    //Viewバインド
    Resources resource;
    /**
     * Host activity, cast in onCreate. It supplies the scale factors, the device width, the
     * spinner, the navigation and footer objects, and the static reserve_list and timeline_list
     * read below.
     */
    RootActivityImpl root;
    /**
     * Kept across onCreateView calls so a second call reattaches and refreshes the same tree
     * instead of rebuilding it. It is null before the first inflate and after onDestroy.
     */
    RelativeLayout root_view;

    //カレンダーバインド
    ImageView calendar_bg;
    /**
     * Month title above the grid, rewritten by set_calendar on every month change.
     */
    TextView date_text;

    //カレンダー処理用
    Calendar cal = Calendar.getInstance();
    /**
     * The 42 day cells created by do_layout, which set_calendar fills. The touch handler,
     * set_selected_date and the date builders all index it as column + 7 * row. It is set to null
     * in onDestroy and recreated by the posted build if needed.
     */
    ArrayList<TextView> day_txt = new ArrayList<>();

    /**
     * Window scale times image scale, computed once in onCreate. set_mark and add_mark use it for
     * the vertical offset of the marks, while do_layout recomputes the same product locally.
     */
    float pos_scale;

    /**
     * Highlight drawn under the selected cell; it is hidden whenever the selection is cleared.
     */
    ImageView selected_on;
    /**
     * Highlight drawn under today's cell. set_calendar shows it only when the displayed month is
     * the current month.
     */
    ImageView today_on;
    /**
     * Selected cell. A value of -1 in both coordinates means no selection. The touch handler also
     * reads these to restore the colour of the previously selected cell before it moves the
     * highlight.
     */
    int pre_selected_column = -1;
    int pre_selected_row = -1;
    int selected_column = -1;
    int selected_row = -1;

    /**
     * Cell of today in the displayed grid, written by set_calendar. It is -1 when the displayed
     * month is not the current month.
     */
    int today_row = -1;
    int today_column = -1;

    //予約・タイムライン処理用
    ImageView reserve_label;
    TextView reserve_time;
    TextView reserve_date;
    TextView reserve_comment;
    String selected_date = "";
    /**
     * Id of the first non-deleted reservation on the selected day, or -1. It is sent as RESERVE_ID
     * by the reserve button.
     */
    int selected_reserve = -1;
    /**
     * Id of the first matching timeline entry on the selected day, or -1. It is sent as
     * TIMELINE_ID by call_timeline_edit.
     */
    int selected_timeline = -1;

    /**
     * Caches the host activity, its resources and the mark scale before any view exists. It shows
     * the spinner, which the posted build in run() hides once the calendar is drawn. The cast
     * requires the activity to be a RootActivityImpl; any other activity type raises
     * ClassCastException here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "HistoryFragment";

        root = (RootActivityImpl)getActivity();
        resource = getActivity().getResources();
        pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        root.show_spinner(true);
    }

    /**
     * Has two paths. A retained instance that already built its view detaches and refreshes that
     * view. A first call inflates the layout and starts the delayed background build, so the
     * returned view is empty until run() posts its work.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if(root_view != null){
            // A View can have only one parent, and adding one that still has a parent throws
            // IllegalStateException, so the cached tree is removed from its old container before
            // it is returned again.
            ViewGroup parent = (ViewGroup)root_view.getParent();
            if(parent != null) parent.removeView(root_view);

            //選択表示を消す（選択も解除する: 残すと同じ日のタップが選択の解除になる）
            if(selected_on != null) selected_on.setVisibility(View.INVISIBLE);
            pre_selected_column = -1;
            pre_selected_row = -1;

            // With the selection cleared, set_calendar selects today again when today is in the
            // displayed month. set_mark then redraws the marks and set_reserve_txt picks the
            // upcoming reservation again, because the shared lists may have changed while this
            // screen was away.
            set_calendar();
            set_mark();
            set_reserve_txt();

            return root_view;
        }

        // root_view is still null at this point, so a call with saved state and no cached tree
        // returns null and starts no build.
        if (savedInstanceState != null) {
            return root_view;
        }

        // Inflated with no parent, so the layout's root parameters are not applied from a
        // container; the white background is set in code.
        root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(
                R.layout.fragment_history, null);
        root_view.setBackgroundColor(Color.WHITE);

        // The thread only sleeps and then posts to the UI thread. All view work still happens on
        // the main thread, after onCreateView has returned the empty layout.
        Thread thread = new Thread(this);
        thread.start();

        return root_view;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * On every resume, the fragment reports 3 through root.pre_fragment and sets the left
     * navigation slot to 0 and the right slot to 1, for both image and action. It also resets the
     * footer and shows it. Each object is null-checked, so a missing navigation bar or footer is
     * simply skipped.
     */
    @Override
    public void onResume(){
        super.onResume();

        if(root != null) {
            root.move_end();

            root.pre_fragment = 3;

            if(root.fragment_navigation != null) {
                root.fragment_navigation.set_left(0);
                root.fragment_navigation.set_left_action(0);
                root.fragment_navigation.set_right(1);
                root.fragment_navigation.set_right_action(1);
            }

            if(root.fragment_footer !=null) {
                root.fragment_footer.reset_state();
                root.show_footer(true);
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Releases the cell list and the view tree. Because of this, the posted build in run() checks
     * root_view before touching views and recreates day_txt when it finds it null.
     */
    @Override
    public void onDestroy() {
        //ArrayList解放

        if (day_txt != null){
            day_txt.clear();
            day_txt = null;
        }

        //View解放
        if (root_view != null) {
            root_view.removeAllViews();
            root_view = null;
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread started in onCreateView. After a 400 ms pause it posts the build
     * to the main looper, because Android views may only be changed on the UI thread. An interrupt
     * during the sleep lands in the catch block, which prints it and posts nothing.
     */
    @Override
    public void run() {
        try {
            Thread.sleep(400);
            //UIスレッドのキューを取得
            Handler hnd = new Handler(Looper.getMainLooper());
            hnd.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment can be destroyed or detached during the pause; in that case
                    // root_view or getActivity() is null and the build is skipped.
                    if (root_view == null || getActivity() == null) return;
                    if (day_txt == null) day_txt = new ArrayList<>();
                    //カレンダー作成(42マス)
                    do_layout();
                    set_calendar();

                    //マーク表示
                    set_mark();

                    // Hides the spinner that onCreate showed, once the grid and marks are in
                    // place.
                    root.show_spinner(false);

                    //GA設定
                    root.send_ga_screen(getActivity().getString(R.string.ga_history));
                }
            });
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Creates every calendar view in code and adds it to history_frame inside scrollView1.
     * FrameLayout draws its children in the order they are added, so the today and selection
     * highlights, added before the 42 cells, appear beneath the day numbers. The reservation panel
     * views created at the end are the ones set_reserve_txt and set_reserve fill.
     */
    private void do_layout(){
        FrameLayout main_frame = (FrameLayout) ((ScrollView)root_view.findViewById(R.id.scrollView1)).findViewById(R.id.history_frame);

        //カレンダーBG計算
        Bitmap bg_image = BitmapFactory.decodeResource(resource, R.drawable.history_calendar_bg);

        // Bitmaps are rescaled only when the image scale differs from 1. The background view takes
        // the bitmap's own pixel size, so the grid image follows the scaled image.
        if (root.getIMAGE_SCALE() != 1.0f) {
            bg_image = CommonMethod.img_resize(bg_image, (bg_image.getWidth() * root.getIMAGE_SCALE()), (bg_image.getHeight() * root.getIMAGE_SCALE()));
        }

        // Multiplies every fixed offset below. For example, a window scale of 0.5 and an image
        // scale of 1.5 give 0.75, so the title's 18 becomes a 13 px top margin (13.5 truncated).
        float root_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        calendar_bg = new ImageView(getActivity());
        calendar_bg.setImageBitmap(bg_image);

        FrameLayout.LayoutParams bg_params = new FrameLayout.LayoutParams(bg_image.getWidth(), bg_image.getHeight());
        calendar_bg.setLayoutParams(bg_params);
        main_frame.addView(calendar_bg);


        //カレンダー上文字設置
        date_text = new TextView(getActivity());
        date_text.setTextSize(20*root.getIMAGE_SCALE());
        date_text.setGravity(Gravity.CENTER_HORIZONTAL);
        date_text.setTextColor(Color.rgb(114, 105, 58));

        FrameLayout.LayoutParams date_text_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        date_text_params.gravity = Gravity.TOP;
        date_text_params.topMargin = (int)(18.0f * root_scale);
        date_text.setLayoutParams(date_text_params);
        main_frame.addView(date_text);

        // Shared as the top margin of both arrows and as the left margin of the reserve button.
        int side_margin = (int)( 10.0f * root_scale);

        //カレンダー左アローボタン
        Bitmap pre_btn_image = BitmapFactory.decodeResource(resource, R.drawable.history_calendar_arrow_left);

        if (root.getIMAGE_SCALE() != 1.0f) {
            pre_btn_image = CommonMethod.img_resize(pre_btn_image, (pre_btn_image.getWidth() * root.getIMAGE_SCALE()), (pre_btn_image.getHeight() * root.getIMAGE_SCALE()));
        }

        ImageButton pre_btn = new ImageButton(getActivity());
        pre_btn.setImageBitmap(pre_btn_image);

        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable. Passing null removes the default button frame so that only the
        // bitmap shows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) pre_btn.setBackgroundDrawable(null);
        else pre_btn.setBackground(null);

        FrameLayout.LayoutParams pre_btn_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pre_btn_params.gravity = Gravity.TOP;
        pre_btn_params.topMargin = side_margin;
        pre_btn.setLayoutParams(pre_btn_params);
        // The left arrow has no left margin and sits at the frame's left edge; tapping it moves
        // the calendar back one month.
        pre_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pre_month();
            }
        });
        main_frame.addView(pre_btn);

        //カレンダー右アローボタン
        Bitmap next_btn_image = BitmapFactory.decodeResource(resource, R.drawable.history_calendar_arrow_right);

        if (root.getIMAGE_SCALE() != 1.0f) {
            next_btn_image = CommonMethod.img_resize(next_btn_image, (next_btn_image.getWidth() * root.getIMAGE_SCALE()), (next_btn_image.getHeight() * root.getIMAGE_SCALE()));
        }

        ImageButton next_btn = new ImageButton(getActivity());
        next_btn.setImageBitmap(next_btn_image);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) next_btn.setBackgroundDrawable(null);
        else next_btn.setBackground(null);

        FrameLayout.LayoutParams next_btn_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        next_btn_params.gravity = Gravity.TOP;
        next_btn_params.topMargin = side_margin;
        // The right arrow is placed at a fixed offset of 565 scaled units; tapping it advances one
        // month.
        next_btn_params.leftMargin = (int)( 565.0f * root_scale);
        next_btn.setLayoutParams(next_btn_params);
        next_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                next_month();
            }
        });
        main_frame.addView(next_btn);

        //本日表示用設置
        Bitmap today_image = BitmapFactory.decodeResource(resource, R.drawable.history_calendar_today);

        if (root.getIMAGE_SCALE() != 1.0f) {
            today_image = CommonMethod.img_resize(today_image, (today_image.getWidth() * root.getIMAGE_SCALE()), (today_image.getHeight() * root.getIMAGE_SCALE()));
        }

        // No layout parameters are set here. set_calendar gives today_on its size and position
        // each time today falls in the displayed month.
        today_on = new ImageView(getActivity());
        today_on.setImageBitmap(today_image);

        main_frame.addView(today_on);

        //選択表示用設置
        Bitmap selected_image = BitmapFactory.decodeResource(resource, R.drawable.history_calendar_selected);

        if (root.getIMAGE_SCALE() != 1.0f) {
            selected_image = CommonMethod.img_resize(selected_image, (selected_image.getWidth() * root.getIMAGE_SCALE()), (selected_image.getHeight() * root.getIMAGE_SCALE()));
        }

        selected_on = new ImageView(getActivity());
        selected_on.setImageBitmap(selected_image);

        // A square one seventh of the device width wide. For example, a width of 1080 gives 154 px
        // (154.28 truncated).
        FrameLayout.LayoutParams selected_on_params = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() / 7.0f), (int) (root.getDEVICE_WIDTH() / 7.0f));
        selected_on_params.gravity = Gravity.TOP;
        selected_on_params.topMargin = (int)(126.0f * root_scale);
        selected_on.setLayoutParams(selected_on_params);
        selected_on.setVisibility(View.INVISIBLE);
        main_frame.addView(selected_on);

        //タッチイベント設置
        calendar_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float root_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

                int click_column = (int) (event.getX() / (root.getDEVICE_WIDTH() / 7.0f));
                int click_row = (int) ((event.getY() - (125.0f * root_scale)) / (root.getDEVICE_WIDTH() / 7.0f));

                //カレンダー範囲外
                if (click_row > 5) {
                    return false;
                }
                else if (click_row < 0) {
                    return false;
                }
                else if ((event.getY() - (125.0f * root_scale)) < 0) {
                    return false;
                }

                //選択ボタンレイアウト
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() / 7.0f), (int) (root.getDEVICE_WIDTH() / 7.0f));
                params.gravity = Gravity.TOP;
                params.topMargin = (int)(126.0f * root_scale + click_row * 92 * root_scale);
                params.leftMargin = (int)(click_column * 92 * root_scale);
                selected_on.setLayoutParams(params);

                //前に選択していた物をもとに戻す
                if ((pre_selected_column + (pre_selected_row * 7) < 42) && (pre_selected_column + (pre_selected_row * 7) >= 0)) {
                    TextView pre_select = day_txt.get(pre_selected_column + (pre_selected_row * 7));
                    String day = pre_select.getText().toString();
                    if ((today_column == pre_selected_column) && (today_row == pre_selected_row)) pre_select.setTextColor(Color.WHITE);
                    else if((pre_selected_row >= 4)&&(Integer.valueOf(day) <= 14)) pre_select.setTextColor(Color.LTGRAY);
                    else if((pre_selected_row < 2 )&&(Integer.valueOf(day) > 14)) pre_select.setTextColor(Color.LTGRAY);
                    else  pre_select.setTextColor(Color.rgb(114, 105, 58));
                }

                // Touching the selected cell again deselects it. Its colour was already restored
                // above, and both ids are cleared, so the reserve button falls back to today's
                // date.
                if (click_column == pre_selected_column && click_row == pre_selected_row) {
                    selected_on.setVisibility(View.INVISIBLE);
                    pre_selected_column = -1;
                    pre_selected_row = -1;
                    selected_reserve = -1;
                    selected_timeline = -1;
                    return false;
                }

                // Rejects any index outside the cell list before it is used to fetch a TextView.
                int selected_position = (click_row * 7) + click_column;

                if (selected_position >= day_txt.size()) {
                    selected_on.setVisibility(View.INVISIBLE);
                    return false;
                }
                else if (selected_position < 0) {
                    selected_on.setVisibility(View.INVISIBLE);
                    return false;
                }

                //選択した物のテキストを白にする
                TextView get_txt = day_txt.get(click_column + (click_row * 7));
                get_txt.setTextColor(Color.WHITE);

                selected_on.setVisibility(View.VISIBLE);

                // Stores the new cell as the selection, so the next touch restores its colour, and
                // looks up the reservation and timeline ids for that day.
                set_selected_date(click_column, click_row);

                return false;
            }
        });

        //カレンダー描画
        if (day_txt.size() != 0) {
            day_txt.clear();
            day_txt = new ArrayList<TextView>();
        }

        // Cell h sits at row h / 7 and column h % 7. The top margin is 140 scaled units plus the
        // row times the integer cell size. The left margin is the column times the cell size plus
        // one pixel per column. For example, with width 1080 and scale 1, cell 9 (row 1, column 2)
        // gets top 140 + 154 = 294 and left 308 + 2 = 310.
        for(int h = 0; h < 42; h++) {
            TextView pre_txt = new TextView(getActivity());
            pre_txt.setTextSize(20*root.getIMAGE_SCALE());
            pre_txt.setGravity(Gravity.CENTER_HORIZONTAL);
            pre_txt.setTextColor(Color.rgb(114, 104, 58));

            FrameLayout.LayoutParams pre_txt_params = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() / 7.0f), (int) (root.getDEVICE_WIDTH() / 7.0f));
            pre_txt_params.gravity = Gravity.TOP;
            pre_txt_params.topMargin = (int)((14.0f * 10) * root_scale + ((h / 7) * (int)(root.getDEVICE_WIDTH() / 7.0f)));
            pre_txt_params.leftMargin = (h % 7) * (int)(root.getDEVICE_WIDTH() / 7.0f) + (h % 7);
            pre_txt.setLayoutParams(pre_txt_params);
            main_frame.addView(pre_txt);

            day_txt.add(pre_txt);
        }

        //予約ボタン設置処理
        Bitmap reserve_btn_image = BitmapFactory.decodeResource(resource, R.drawable.history_reserve_button);

        if (root.getIMAGE_SCALE() != 1.0f) {
            reserve_btn_image = CommonMethod.img_resize(reserve_btn_image, (reserve_btn_image.getWidth() * root.getIMAGE_SCALE()), (reserve_btn_image.getHeight() * root.getIMAGE_SCALE()));
        }

        ImageButton reserve_btn = new ImageButton(getActivity());
        reserve_btn.setImageBitmap(reserve_btn_image);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) reserve_btn.setBackgroundDrawable(null);
        else reserve_btn.setBackground(null);

        FrameLayout.LayoutParams reserve_btn_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        reserve_btn_params.gravity = Gravity.TOP;
        reserve_btn_params.topMargin = (int)( 694.0f * root_scale);
        reserve_btn_params.leftMargin = side_margin;
        reserve_btn.setLayoutParams(reserve_btn_params);
        // Builds the selected day as a 1-based date. A grey cell in row 0 with a day above 20
        // belongs to the previous month; a grey cell in rows 4 and 5 with a day below 15 belongs
        // to the next month.
        reserve_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = 0;
                int month = 0;
                int day = 0;

                if (pre_selected_column != -1 && pre_selected_row != -1) {
                    year = cal.get(Calendar.YEAR);
                    month = 1 + cal.get(Calendar.MONTH);
                    day = Integer.valueOf((String) (day_txt.get(pre_selected_column + (pre_selected_row * 7))).getText());

                    // cal's 0-based MONTH is the previous month in 1-based form. For example, with
                    // March displayed (MONTH 2), tapping 28 in row 0 gives month 2. With January
                    // displayed it gives 0, which becomes 12 of the previous year.
                    if (day > 20 && pre_selected_row == 0) {
                        month = cal.get(Calendar.MONTH);
                        if (month == 0) {
                            month = cal.get(Calendar.MONTH) + 12;
                            year = cal.get(Calendar.YEAR) - 1;
                        }
                    }
                    else if (day < 15 && pre_selected_row > 3) {
                        month = cal.get(Calendar.MONTH) + 2;
                        if (month == 13) {
                            month = cal.get(Calendar.MONTH) - 10;
                            year = cal.get(Calendar.YEAR) + 1;
                        }
                    }
                }
                else {
                    // With nothing selected, today's date is sent instead. This local Calendar
                    // hides the field so the displayed month is left untouched.
                    Calendar cal = Calendar.getInstance();
                    year = cal.get(Calendar.YEAR);
                    month = 1 + cal.get(Calendar.MONTH);
                    day = cal.get(Calendar.DATE);
                }

                // Fields are not zero-padded; for example, month 3 and day 5 end in "/3/5". The
                // string goes to listener.move_page with the selected reservation id, which is -1
                // when there is none.
                String selected_date = String.valueOf(year) + "/" + String.valueOf(month) + "/" + String.valueOf(day);

                Bundle data = new Bundle();
                data.putString("RESERVE_DATE", selected_date);
                data.putInt("RESERVE_ID", selected_reserve);
                listener.move_page(TAG, "move_reserve", data);
            }
        });
        main_frame.addView(reserve_btn);

        //台帳設置ボタン処理
        Bitmap depot_btn_image = BitmapFactory.decodeResource(resource, R.drawable.history_timeline_button);

        if (root.getIMAGE_SCALE() != 1.0f) {
            depot_btn_image = CommonMethod.img_resize(depot_btn_image, (depot_btn_image.getWidth() * root.getIMAGE_SCALE()), (depot_btn_image.getHeight() * root.getIMAGE_SCALE()));
        }

        ImageButton depot_btn = new ImageButton(getActivity());
        depot_btn.setImageBitmap(depot_btn_image);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) depot_btn.setBackgroundDrawable(null);
        else depot_btn.setBackground(null);

        // Opens the timeline detail page with no bundle, so the selection is not passed on.
        depot_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.move_page(TAG, "move_timeline_detail", null);
            }
        });

        FrameLayout.LayoutParams depot_btn_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        depot_btn_params.gravity = Gravity.TOP;
        // Shares the reserve button's top margin, so both buttons sit on one row.
        depot_btn_params.topMargin = reserve_btn_params.topMargin;
        depot_btn_params.leftMargin = (int)( 305.0f * root_scale);
        depot_btn.setLayoutParams(depot_btn_params);
        main_frame.addView(depot_btn);

        //予約枠表示処理
        Bitmap reserve_indicate_image = BitmapFactory.decodeResource(resource, R.drawable.history_reserve_frame);

        if (root.getIMAGE_SCALE() != 1.0f) {
            reserve_indicate_image = CommonMethod.img_resize(reserve_indicate_image, (reserve_indicate_image.getWidth() * root.getIMAGE_SCALE()), (reserve_indicate_image.getHeight() * root.getIMAGE_SCALE()));
        }

        ImageView reserve_indicate = new ImageView(getActivity());
        reserve_indicate.setImageBitmap(reserve_indicate_image);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) reserve_indicate.setBackgroundDrawable(null);
        else reserve_indicate.setBackground(null);

        // The framed panel below the buttons. The date, time, comment and label views that follow
        // are stacked on it using fixed scaled offsets.
        FrameLayout.LayoutParams reserve_indicate_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        reserve_indicate_params.gravity = Gravity.TOP;
        reserve_indicate_params.topMargin = (int)( 786.0f * root_scale);
        reserve_indicate_params.leftMargin = (int)( 30.0f * root_scale);
        reserve_indicate_params.bottomMargin = (int)( 150.0f * root_scale);
        reserve_indicate.setLayoutParams(reserve_indicate_params);
        main_frame.addView(reserve_indicate);

        reserve_date = new TextView(getActivity());
        reserve_date.setTextSize(17*root.getIMAGE_SCALE());
        reserve_date.setGravity(Gravity.RIGHT);
        reserve_date.setTextColor(Color.rgb(74, 65, 48));
        reserve_date.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        // Width is 59% of the device width minus the 58-unit left margin, and the text is
        // right-aligned so the date ends at a fixed point. For example, width 1080 at scale 1
        // gives 637.2 - 58 = 579 px.
        FrameLayout.LayoutParams reserve_date_params = new FrameLayout.LayoutParams((int) ((root.getDEVICE_WIDTH() * 0.59) - (58.0f * root_scale)), FrameLayout.LayoutParams.WRAP_CONTENT);
        reserve_date_params.gravity = Gravity.TOP;
        reserve_date_params.topMargin = (int)( 845.0f * root_scale);
        reserve_date_params.leftMargin = (int)( 58.0f * root_scale);
        reserve_date.setLayoutParams(reserve_date_params);
        main_frame.addView(reserve_date);

        reserve_time = new TextView(getActivity());
        reserve_time.setTextSize(15*root.getIMAGE_SCALE());
        reserve_time.setGravity(Gravity.LEFT);
        reserve_time.setTextColor(Color.BLACK);
        // This placeholder and the comment's placeholder are replaced by set_reserve whenever a
        // reservation is shown, and hidden otherwise.
        reserve_time.setText("8:00 ～ 12:00");
        FrameLayout.LayoutParams reserve_time_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        reserve_time_params.gravity = Gravity.TOP;
        reserve_time_params.topMargin = (int)( 850.0f * root_scale);
        reserve_time_params.leftMargin = (int)( 390.0f * root_scale);
        reserve_time.setLayoutParams(reserve_time_params);
        main_frame.addView(reserve_time);

        reserve_comment = new TextView(getActivity());
        reserve_comment.setTextSize(12*root.getIMAGE_SCALE());
        reserve_comment.setGravity(Gravity.CENTER_HORIZONTAL);
        reserve_comment.setTextColor(Color.LTGRAY);
        reserve_comment.setText("～");
        // The height here is scaled by the image scale alone, while the top margin uses the
        // combined scale.
        FrameLayout.LayoutParams reserve_comment_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (50.0f * root.getIMAGE_SCALE()));
        reserve_comment_params.gravity = Gravity.TOP;
        reserve_comment_params.topMargin = (int)( 890.0f * root_scale);
        reserve_comment.setLayoutParams(reserve_comment_params);
        main_frame.addView(reserve_comment);

        Bitmap label_image = BitmapFactory.decodeResource(resource, R.drawable.history_reserve_label);

        if (root.getIMAGE_SCALE() != 1.0f) {
            label_image = CommonMethod.img_resize(label_image, (label_image.getWidth() * root.getIMAGE_SCALE()), (label_image.getHeight() * root.getIMAGE_SCALE()));
        }

        // Shown by set_reserve in place of the three text views when no reservation is found.
        reserve_label = new ImageView(getActivity());
        reserve_label.setImageBitmap(label_image);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) reserve_label.setBackgroundDrawable(null);
        else reserve_label.setBackground(null);

        FrameLayout.LayoutParams reserve_label_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        reserve_label_params.gravity = Gravity.TOP;
        reserve_label_params.topMargin = (int)( 860.0f * root_scale);
        reserve_label_params.leftMargin = (int)( 275.0f * root_scale);
        reserve_label.setLayoutParams(reserve_label_params);
        main_frame.addView(reserve_label);

        // Called last because set_reserve_txt switches the visibility of the panel views created
        // just above.
        set_reserve_txt();
    }

    /**
     * Fills the 42 cells for the month in cal, grey for the leading and trailing
     * neighbouring-month days. It rewrites the title, moves or hides today_on, and records today's
     * cell. When the displayed month is the current month, it also makes today the selection.
     */
    private void set_calendar() {

        // Resetting first means a month without today leaves both coordinates at -1 and the marker
        // hidden.
        today_row = -1; today_column = -1;
        today_on.setVisibility(View.INVISIBLE);

        //1日にセット
        cal.set(Calendar.DAY_OF_MONTH, 1);

        //前月取得
        Calendar lastMonthCal = (Calendar) cal.clone();
        // A lenient Calendar, the default, turns MONTH -1 from January into December of the
        // previous year.
        lastMonthCal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);

        //前月最大日数
        int lastMax = lastMonthCal.getActualMaximum(Calendar.DATE);

        //本日日数
        Calendar today = Calendar.getInstance();
        //表示月が本日の月か判定
        int todaySet = -1;
        // todaySet stays -1 for any other month, so no cell can match it.
        if ((cal.get(Calendar.YEAR) == today.get(Calendar.YEAR))
                && (cal.get(Calendar.MONTH) == today.get(Calendar.MONTH))) {
            todaySet = today.get(Calendar.DATE);
        }

        //タイトル変更
        String dateTxt = String.format("%d年 %d月", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
        date_text.setText(dateTxt);

        //月の最大日数
        int maxDateOfMonth = cal.getActualMaximum(Calendar.DATE);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the grid starts on Sunday. day is incremented
        // before each cell, so the first cell shows 2 - dayOfWeek. For example, a month starting
        // on Wednesday (4) gives -2, -1 and 0 before day 1. With a 31-day previous month, those
        // cells read 29, 30 and 31.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int day = -dayOfWeek + 1;

        String msg = String.format("lastmax %d day %d", lastMax, day);

        //カレンダー表示
        for (TextView txt : day_txt) {
            day++;

            // A non-positive day counts back from the previous month's last day; day 0 shows
            // lastMax.
            if (day < 1)
            {
                //先月
                txt.setText(String.valueOf(lastMax + day));
                txt.setTextColor(Color.LTGRAY);
            }
            else if (day > maxDateOfMonth)
            {
                //来月
                txt.setText(String.valueOf(day - maxDateOfMonth));
                txt.setTextColor(Color.LTGRAY);
            }
            else if (day == todaySet) {
                today_on.setVisibility(View.VISIBLE);

                // Index of today's cell. For example, with a Wednesday start (4), day 10 gives 9 +
                // 3 = 12, which is column 5, row 1.
                int position = (day - 1) + dayOfWeek - 1;
                int set_column = position % 7;
                int set_row = position / 7;

                today_column = set_column;
                today_row = set_row;

                //本日表示場所変更
                float root_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

                //選択ボタンレイアウト
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() / 7.0f), (int) (root.getDEVICE_WIDTH() / 7.0f));
                params.gravity = Gravity.TOP;
                params.topMargin = (int)(126.0f * root_scale + set_row * 92 * root_scale);
                params.leftMargin = (int)(set_column * 92 * root_scale);
                today_on.setLayoutParams(params);

                //テキストの色を変更
                txt.setText(String.valueOf(day));
                txt.setTextColor(Color.WHITE);

                // Selects today inside the loop only when nothing was selected yet.
                if (pre_selected_column == -1 && pre_selected_row == -1) {
                    set_selected_date(set_column, set_row);
                }
            }
            else
            {
                //当月
                txt.setText(String.valueOf(day));
                txt.setTextColor(Color.rgb(114, 105, 58));
            }
        }

        // Runs whenever today is in the displayed month, so the selection becomes today's cell
        // after every redraw of that month. selected_on stays hidden here, but the reserve button
        // and call_timeline_edit still use today's cell and its looked-up ids.
        if (today_column != -1 && today_row != -1) {
            set_selected_date(today_column, today_row);
        }
    }

    /**
     * Moves the display back one month. It clears the selection and both ids before redrawing, so
     * set_calendar can select today if the new month contains it. Because cal sits on day 1,
     * stepping back from January rolls leniently to December of the previous year.
     */
    private void pre_month(){
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) -1);
        selected_on.setVisibility(View.INVISIBLE);
        pre_selected_column = -1;
        pre_selected_row = -1;
        selected_reserve = -1;
        selected_timeline = -1;
        set_calendar();
        set_mark();
    }

    /**
     * Moves the display forward one month with the same reset as pre_month. Stepping forward from
     * December rolls leniently to January of the next year.
     */
    private void next_month(){
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
        selected_on.setVisibility(View.INVISIBLE);
        pre_selected_column = -1;
        pre_selected_row = -1;
        selected_reserve = -1;
        selected_timeline = -1;
        set_calendar();
        set_mark();
    }

    /**
     * Marks are ImageViews tagged "reserve_N" or "timeline_N", where N is the cell index. Each
     * pass hides them all, shows or creates one for every matching entry in the displayed month,
     * and then positions the marks of each cell. Existing marks are reused through findViewWithTag
     * instead of being added again.
     */
    private void set_mark() {
        FrameLayout main_frame = (FrameLayout) ((ScrollView)root_view.findViewById(R.id.scrollView1)).findViewById(R.id.history_frame);

        //マークを消す
        for (int i = 0; i < 42; ++i) {
            ImageView get_set = (ImageView) main_frame.findViewWithTag("reserve_" + String.valueOf(i));
            if (get_set != null) get_set.setVisibility(View.INVISIBLE);

            get_set = (ImageView) main_frame.findViewWithTag("timeline_" + String.valueOf(i));
            if (get_set != null) get_set.setVisibility(View.INVISIBLE);
        }

        // The entries come from static lists on RootActivityImpl. Deleted reservations are
        // skipped.
        if (RootActivityImpl.reserve_list.getReserve_Data() != null) {
            if (RootActivityImpl.reserve_list.getReserve_Data().size() != 0) {
                for (ReserveDataList.ReserveData reserve_data : RootActivityImpl.reserve_list.getReserve_Data()) {
                    if (reserve_data.getReserve_Delete()) continue;

                    //Date型이 空 또는 안내데이터 때는 무시
                    if(reserve_data.getReserve_Date_Start() == null) continue;
                    if(reserve_data.getReserve_Comment().equals(" ")) continue;

                    // Matches on year and month by string. string_num pads the year and the
                    // 1-based month to at least two digits, so month 3 becomes "03", the same form
                    // as "MM" produces from the entry's start date.
                    String date_pre = new SimpleDateFormat("yyyy/MM").format(reserve_data.getReserve_Date_Start());

                    String string_num = String.format("%1$02d", cal.get(Calendar.YEAR)) + "/" + String.format("%1$02d", (cal.get(Calendar.MONTH) + 1));

                    String date_txt_temp = new SimpleDateFormat("yyyy/MM/dd").format(reserve_data.getReserve_Date_Start());
                    String[] date_ary = date_txt_temp.split("/");

                    if (string_num.equals(date_pre)) {
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        // With cal on day 1, DAY_OF_WEEK - 1 is the number of leading grey cells,
                        // so day d lands in cell lastMonth + d - 1. For example, a Wednesday start
                        // gives 3, and day 10 goes to cell 12, as in set_calendar.
                        int lastMonth = cal.get(Calendar.DAY_OF_WEEK) - 1;
                        ImageView get_set = (ImageView) main_frame.findViewWithTag("reserve_" + String.valueOf(lastMonth + Integer.valueOf(date_ary[2]) - 1));
                        if (get_set != null) get_set.setVisibility(View.VISIBLE);
                        else {
                            int start_position = lastMonth + Integer.valueOf(date_ary[2]) - 1;
                            add_mark(start_position, true);
                        }
                    }
                }
            }
        }

        // Timeline entries with no date are skipped, and so are entries with a first image id of
        // -1 and entries whose comment equals the install_mes resource.
        if (RootActivityImpl.timeline_list.getTimeline_Data() != null) {
            if (RootActivityImpl.timeline_list.getTimeline_Data().size() != 0) {
                String install_mes = resource.getString(R.string.install_mes);
                for (TimeLineDataList.TimeLineData timeline_data : RootActivityImpl.timeline_list.getTimeline_Data()) {
                    if (timeline_data.getTimeLine_Date() == null) continue;

                    //ID=-1 또는 안내 데이터일 때는 무시
                    if(timeline_data.getTimeLine_Image00_ID() == -1) continue;
                    if(timeline_data.getTimeLine_Comment().equals(install_mes)) continue;

                    String date_pre = new SimpleDateFormat("yyyy/MM").format(timeline_data.getTimeLine_Date());

                    String string_num = String.format("%1$02d", cal.get(Calendar.YEAR)) + "/" + String.format("%1$02d", (cal.get(Calendar.MONTH) + 1));

                    String date_txt_temp = new SimpleDateFormat("yyyy/MM/dd").format(timeline_data.getTimeLine_Date());
                    String[] date_ary = date_txt_temp.split("/");

                    if (string_num.equals(date_pre)) {
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        int lastMonth = cal.get(Calendar.DAY_OF_WEEK) - 1;
                        // Shows the existing circle for that cell or creates one; several entries
                        // on one day share a single mark.
                        ImageView get_set = (ImageView) main_frame.findViewWithTag("timeline_" + String.valueOf(lastMonth + Integer.valueOf(date_ary[2]) - 1));
                        if (get_set != null) get_set.setVisibility(View.VISIBLE);
                        else add_mark(lastMonth + Integer.valueOf(date_ary[2]) - 1, false);
                    }
                }
            }
        }

        //両方あった場合横に並べて表示
        for (int i = 0; i < 42; ++i) {
            // Where both marks of a cell are visible, they are placed side by side at 0.2 and 0.6
            // of the cell width. Otherwise both take the centred 0.4 position at width / 32 in
            // size, which also resizes a timeline mark that add_mark created at width / 45. For
            // example, width 1080 with pos_scale 1 and cell 12 gives top 383 and left 805 and 867
            // for the pair, or 836 alone.
            ImageView reserve_check = (ImageView) main_frame.findViewWithTag("reserve_" + String.valueOf(i));
            ImageView timeline_check = (ImageView) main_frame.findViewWithTag("timeline_" + String.valueOf(i));
            // A cell with only one kind of mark is skipped here and keeps the position add_mark
            // gave it.
            if (reserve_check == null || timeline_check == null) continue;

            if (reserve_check.getVisibility() == View.VISIBLE && timeline_check.getVisibility() == View.VISIBLE) {
                FrameLayout.LayoutParams reserve_mark_params = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() / 32.0f), (int)(root.getDEVICE_WIDTH() / 32.0f));
                reserve_mark_params.gravity = Gravity.TOP;
                reserve_mark_params.topMargin = (int)(140.0f * pos_scale + (i / 7) * (int) (root.getDEVICE_WIDTH() / 7.0f) + (int) (root.getDEVICE_WIDTH() / 7.0f) * 0.58);
                reserve_mark_params.leftMargin = (int)(((i % 7) * (int) (root.getDEVICE_WIDTH() / 7.0f)) + (i % 7) + (int) (root.getDEVICE_WIDTH() / 7.0f) * 0.2);
                reserve_check.setLayoutParams(reserve_mark_params);

                FrameLayout.LayoutParams timeline_mark_params = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() / 32.0f), (int) (root.getDEVICE_WIDTH() / 32.0f));
                timeline_mark_params.gravity = Gravity.TOP;
                timeline_mark_params.topMargin = (int)(140.0f * pos_scale + (i / 7) * (int) (root.getDEVICE_WIDTH() / 7.0f) + (int) (root.getDEVICE_WIDTH() / 7.0f) * 0.58);
                timeline_mark_params.leftMargin = (int)(((i % 7) * (int) (root.getDEVICE_WIDTH() / 7.0f)) + (i % 7) + (int) (root.getDEVICE_WIDTH() / 7.0f) * 0.6);
                timeline_check.setLayoutParams(timeline_mark_params);
            } else {
                FrameLayout.LayoutParams mark_params = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() / 32.0f), (int) (root.getDEVICE_WIDTH() / 32.0f));
                mark_params.gravity = Gravity.TOP;
                mark_params.topMargin = (int)(140.0f * pos_scale + (i / 7) * (int)(root.getDEVICE_WIDTH() / 7.0f) + (int)(root.getDEVICE_WIDTH() / 7.0f) * 0.58);
                mark_params.leftMargin = (int)(((i % 7) * (int)(root.getDEVICE_WIDTH() / 7.0f)) + (i % 7) + (int)(root.getDEVICE_WIDTH() / 7.0f) * 0.4);
                reserve_check.setLayoutParams(mark_params);
                timeline_check.setLayoutParams(mark_params);
            }
        }
    }

    /**
     * Creates a mark for the given cell: a star for a reservation or a circle for a timeline
     * entry, tagged so that set_mark can find and reuse it. The bitmap is resized to a width / 32
     * square only when the image scale is not 1. The view is width / 32 for stars and width / 45
     * for circles; a width of 1080 gives 33 and 24 px.
     */
    private void add_mark(int position, boolean isReserve) {
        FrameLayout main_frame = (FrameLayout) ((ScrollView)root_view.findViewById(R.id.scrollView1)).findViewById(R.id.history_frame);

        Bitmap mark_icon;
        if (isReserve) mark_icon = BitmapFactory.decodeResource(resource, R.drawable.calendar_icon_star);
        else mark_icon = BitmapFactory.decodeResource(resource, R.drawable.calendar_icon_circle);

        if (root.getIMAGE_SCALE() != 1.0f) {
            mark_icon = CommonMethod.img_resize(mark_icon, (int)(root.getDEVICE_WIDTH() / 32.0f), (int)(root.getDEVICE_WIDTH() / 32.0f));
        }

        ImageView set_mark = new ImageView(getActivity());
        set_mark.setImageBitmap(mark_icon);

        FrameLayout.LayoutParams mark_params;

        if (isReserve) {
            set_mark.setTag("reserve_" + String.valueOf(position));
            mark_params = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() / 32.0f), (int) (root.getDEVICE_WIDTH() / 32.0f));
        } else {
            set_mark.setTag("timeline_" + String.valueOf(position));
            mark_params = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() / 45.0f), (int) (root.getDEVICE_WIDTH() / 45.0f));
        }

        mark_params.gravity = Gravity.TOP;
        // Same cell-based position as the single-mark case in set_mark: 58% of a cell down and 40%
        // of a cell across within the cell.
        mark_params.topMargin = (int)(140.0f * pos_scale + (position / 7) * (int) (root.getDEVICE_WIDTH() / 7.0f) + (int) (root.getDEVICE_WIDTH() / 7.0f) * 0.58);
        mark_params.leftMargin = (int)(((position % 7) * (int) (root.getDEVICE_WIDTH() / 7.0f)) + (position % 7) + (int) (root.getDEVICE_WIDTH() / 7.0f) * 0.4);
        set_mark.setLayoutParams(mark_params);
        set_mark.setVisibility(View.VISIBLE);

        main_frame.addView(set_mark);
    }

    /**
     * Records the cell as the selection and looks up the first reservation and timeline entry on
     * that day. Ids are reset to -1 first, so a day without a match leaves -1. The year and month
     * are those of the neighbouring month for the grey neighbouring-month cells.
     */
    private void set_selected_date(int column, int row) {
        selected_reserve = -1;
        selected_timeline = -1;

        // The selection is recorded even if the lookup below returns early.
        pre_selected_column = column;
        pre_selected_row = row;

        TextView text = null;
        String day;

        // With no cells, the method returns after recording the selection, and both ids stay -1.
        if (day_txt != null) {
            if (day_txt.size() != 0) {
                text = day_txt.get(column + 7 * row);
                day = (String) text.getText();
            } else return;
        }
        else return;

        int pick_year = cal.get(Calendar.YEAR);
        int pick_month = cal.get(Calendar.MONTH) + 1;

        // Applies the same neighbouring-month rule as the reserve button. For example, a 3 in row
        // 5 while December is displayed gives month 13, which becomes January of the next year.
        if (Integer.valueOf(day) > 20 && row == 0) {
            pick_month -= 1;
            if (pick_month == 0) {
                pick_month = 12;
                pick_year -= 1;
            }
        }
        else if (Integer.valueOf(day) < 15 && row > 3) {
            pick_month += 1;
            if (pick_month == 13) {
                pick_month = 1;
                pick_year += 1;
            }
        }

        //選択日に該当する予約データを検索

        if (RootActivityImpl.reserve_list.getReserve_Data() != null) {
            if (!RootActivityImpl.reserve_list.getReserve_Data().isEmpty()) {
                if (RootActivityImpl.reserve_list.getReserve_Data().size() != 0) {
                    for (ReserveDataList.ReserveData reserve_data : RootActivityImpl.reserve_list.getReserve_Data()) {
                        if(reserve_data.getReserve_Delete()) continue;

                        // The day is matched against getResreve_Date, while set_mark places star
                        // marks by getReserve_Date_Start. Each formatted date is split into year,
                        // month and day before comparing.
                        String date_temp = new SimpleDateFormat("yyyy/MM/dd").format(reserve_data.getResreve_Date());
                        String[] date_ary = date_temp.split("/");

                        if ((Integer.valueOf(date_ary[0]) == pick_year) && (Integer.valueOf(date_ary[1]) == pick_month)) {
                            if (Integer.valueOf(date_ary[2]) == Integer.valueOf(day)) {
                                selected_reserve  = reserve_data.getResreve_ID();
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Timeline entries whose comment equals this resource string, or whose first image id is
        // -1, never match a day.
        String timeline_install_str = resource.getString(R.string.timeline_install_txt);

        if (RootActivityImpl.timeline_list.getTimeline_Data() != null) {
            if (!RootActivityImpl.timeline_list.getTimeline_Data().isEmpty()) {
                if (RootActivityImpl.timeline_list.getTimeline_Data().size() != 0) {
                    for (TimeLineDataList.TimeLineData timeline_data : RootActivityImpl.timeline_list.getTimeline_Data()) {
                        if(timeline_data.getTimeLine_Image00_ID() == -1) continue;
                        if(timeline_data.getTimeLine_Comment().equals(timeline_install_str)) continue;

                        String date_temp = new SimpleDateFormat("yyyy/MM/dd").format(timeline_data.getTimeLine_Date());
                        String[] date_ary = date_temp.split("/");

                        if ((Integer.valueOf(date_ary[0]) == pick_year) && (Integer.valueOf(date_ary[1]) == pick_month)) {
                            if (Integer.valueOf(day) == Integer.valueOf(date_ary[2])) {
                                // The list order decides which entry wins; the loop stops at the
                                // first entry on the selected day.
                                selected_timeline = timeline_data.getTimeLine_ID();

                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the panel, then shows the first reservation in list order that is neither deleted nor
     * a guide entry and whose date is today or later. Dates are compared field by field, year
     * first, then month, then day.
     */
    private void set_reserve_txt() {
        reserve_date.setVisibility(View.INVISIBLE);
        reserve_time.setVisibility(View.INVISIBLE);
        reserve_comment.setVisibility(View.INVISIBLE);
        reserve_label.setVisibility(View.INVISIBLE);

        //본날짜 받기
        Calendar cal = Calendar.getInstance();
        int cal_year = cal.get(Calendar.YEAR);
        int cal_month = 1 + cal.get(Calendar.MONTH);
        int cal_day = cal.get(Calendar.DATE);

        boolean is_reserve_exist = false;

        //저장된 정보에서 직전의 날짜 메모를 검색
        if (RootActivityImpl.reserve_list.getReserve_Data() != null) {
            if (!RootActivityImpl.reserve_list.getReserve_Data().isEmpty()) {
                if (RootActivityImpl.reserve_list.getReserve_Data().size() != 0) {
                    for (ReserveDataList.ReserveData reserve_data : RootActivityImpl.reserve_list.getReserve_Data()) {
                        if(reserve_data.getReserve_Delete()) continue;

                        //안내 데이터 때는 무시
                        if(reserve_data.getReserve_Comment().equals(" ")) continue;

                        String date_temp = new SimpleDateFormat("yyyy/MM/dd").format(reserve_data.getResreve_Date());
                        String[] date_ary = date_temp.split("/");

                        // A later year or a later month in the current year is accepted at once.
                        // An equal month needs a day no earlier than today; for example, with
                        // today the 10th, an entry on the 10th is shown and one on the 9th is
                        // skipped.
                        if (cal_year < Integer.valueOf(date_ary[0]))
                        {
                            //본날짜 + 파트 메모
                            set_reserve(reserve_data.getReserve_Comment(), reserve_data.getReserve_Date_Start(), reserve_data.getReserve_Date_End());

                            is_reserve_exist = true;
                            break;
                        }
                        else if (cal_year > Integer.valueOf(date_ary[0])) continue;
                        else if (cal_month < Integer.valueOf(date_ary[1]))
                        {
                            //본날짜 + 파트 메모
                            set_reserve(reserve_data.getReserve_Comment(), reserve_data.getReserve_Date_Start(), reserve_data.getReserve_Date_End());

                            is_reserve_exist = true;
                            break;
                        }
                        else if (cal_month > Integer.valueOf(date_ary[1])) continue;
                        else if (cal_day <= Integer.valueOf(date_ary[2]))
                        {
                            //본날짜 + 파트 메모
                            set_reserve(reserve_data.getReserve_Comment(), reserve_data.getReserve_Date_Start(), reserve_data.getReserve_Date_End());

                            is_reserve_exist = true;
                            break;
                        }
                    }
                }
            }
        }

        // With no qualifying reservation, set_reserve receives nulls and shows the label instead
        // of the texts.
        if (!is_reserve_exist) set_reserve(null, null, null);
    }

    /**
     * Shows either the label alone or the date, time and comment views filled from the start and
     * end dates and the memo.
     */
    private void set_reserve(String memo, Date start_date, Date end_date) {
        reserve_date.setVisibility(View.INVISIBLE);
        reserve_time.setVisibility(View.INVISIBLE);
        reserve_comment.setVisibility(View.INVISIBLE);
        reserve_label.setVisibility(View.INVISIBLE);

        // start_date is tested first, so the all-null call from set_reserve_txt never reaches
        // memo.equals.
        if(start_date == null || memo.equals(" ")) reserve_label.setVisibility(View.VISIBLE);
        else {
            reserve_date.setVisibility(View.VISIBLE);
            reserve_time.setVisibility(View.VISIBLE);
            reserve_comment.setVisibility(View.VISIBLE);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(start_date.getTime());
            // Cell weekday is passed as Calendar's 1 to 7 DAY_OF_WEEK number, and its name is
            // shown in brackets after the date.
            String week_day = CommonMethod.getWeekDay(cal.get(Calendar.DAY_OF_WEEK));

            SimpleDateFormat time_form = new SimpleDateFormat("HH:mm");
            String start_time = time_form.format(start_date);
            String end_time = "";
            // Without an end date the time reads only the start, for example "09:00 ～ ".
            if (end_date != null) end_time = time_form.format(end_date);

            String string_year = resource.getString(R.string.date_year);
            String string_month = resource.getString(R.string.date_month);
            String string_day =  resource.getString(R.string.date_day);
            // Builds the pattern by placing the localized year, month and day resource strings
            // after yyyy, MM and dd. Unquoted ASCII letters in a SimpleDateFormat pattern are read
            // as fields, so those strings must contain none.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + string_year + "MM" + string_month + "dd" + string_day);
            String comp_date_time = sdf.format(start_date);

            reserve_date.setText(comp_date_time + "(" + week_day + ")");
            reserve_time.setText(start_time + " ～ " + end_time);

            // An empty memo clears the comment view.
            if (!memo.isEmpty() && !memo.equals("")) {
                reserve_comment.setText(memo);
            }
            else reserve_comment.setText("");
        }
    }

    /**
     * Opens the timeline page for the selected day, or for today when nothing is selected. It
     * passes the date as TIMELINE_DATE and the looked-up id as TIMELINE_ID, which is -1 when there
     * is no entry. Any exception, such as day_txt being null after onDestroy, is printed and no
     * navigation happens.
     */
    public void call_timeline_edit() {
        try {
            int year = 0;
            int month = 0;
            int day = 0;

            if (pre_selected_column != -1 && pre_selected_row != -1) {
                year = cal.get(Calendar.YEAR);
                month = 1 + cal.get(Calendar.MONTH);
                day = Integer.valueOf((String) (day_txt.get(pre_selected_column + (pre_selected_row * 7))).getText());

                // Row 0 with a day above 20 is the previous month. For example, with January
                // displayed, 0 becomes 12 of the previous year.
                if (day > 20 && pre_selected_row == 0) {
                    month = cal.get(Calendar.MONTH);
                    if (month == 0) {
                        month = cal.get(Calendar.MONTH) + 12;
                        year = cal.get(Calendar.YEAR) - 1;
                    }
                }
                else if (day < 15 && pre_selected_row > 3) {
                    // Rows 4 and 5 with a day below 15 are the next month. With December
                    // displayed, 13 becomes 1 of the following year.
                    month = cal.get(Calendar.MONTH) + 2;
                    if (month == 13) {
                        month = cal.get(Calendar.MONTH) - 10;
                        year = cal.get(Calendar.YEAR) + 1;
                    }
                }
            }
            else {
                // With nothing selected, today's date is used; this local Calendar leaves the
                // displayed month unchanged.
                Calendar cal = Calendar.getInstance();
                year = cal.get(Calendar.YEAR);
                month = 1 + cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DATE);
            }

            String select_date = String.valueOf(year) + "/" + String.valueOf(month) + "/" + String.valueOf(day);

            Bundle data = new Bundle();
            data.putString("TIMELINE_DATE", select_date);
            data.putInt("TIMELINE_ID", selected_timeline);

            listener.move_page(TAG, "move_timeline", data);

        } catch (Exception error) {
            error.printStackTrace();
        }
    }

}
