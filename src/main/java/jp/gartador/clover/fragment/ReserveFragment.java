/*
 * Screen for adding or editing one reserved event on a given date, with a title field, start and
 * end times set by time pickers, and an add button, plus a remove button for existing entries.
 * onCreate reads the RESERVE_DATE and RESERVE_ID arguments and looks up the matching entry in
 * root.reserve_list. onCreateView builds the views in do_layout, and set_reserve_start and
 * set_reserve_end fill in the first times. Picker callbacks store the chosen times in update_start
 * and update_end, and both buttons send a "reserve_add" event with a Bundle through listener.
 * onResume sets up navigation buttons and hides the footer.
 */
package jp.gartador.clover.fragment;

import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.data.ReserveDataList;

public class ReserveFragment extends AbstractCommonFragment {

    /**
     * -1 means a new entry, and it decides which initial times, margins and buttons are used.
     */
    int reserve_id;
    String reserve_date;
    /**
     * Guards the add button against sending the same event twice.
     */
    boolean isAdd = false;
    /**
     * Stays null for a new entry or when no listed entry has the requested ID.
     */
    ReserveDataList.ReserveData reserve = null;

    RelativeLayout root_view;
    RootActivityImpl root;
    Resources resource;

    ImageView calendar_bg;
    ImageView selected_on;
    ImageView today_on;

    TextView date_text;
    TextView reserve_start;
    TextView reserve_end;
    EditText title_txt;

    /**
     * Times picked or loaded for the entry; the add button refuses to send without update_start,
     * while update_end is optional.
     */
    Date update_start = null;
    Date update_end = null;

    Calendar cal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = "ReserveFragment";

        isAdd = false;

        Bundle bundle = this.getArguments();

        reserve_date = bundle.getString("RESERVE_DATE");
        // Bundle.getInt yields 0 when the key is absent, so a missing ID is treated as an existing
        // entry, not as -1.
        reserve_id = bundle.getInt("RESERVE_ID");

        // Takes the first entry whose ID matches; with no match, reserve stays null.
        if (reserve_id != -1) {
            for (ReserveDataList.ReserveData tmp : root.reserve_list.getReserve_Data()) {
                if (tmp.getResreve_ID() == reserve_id) {
                    reserve = tmp;
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are built only when there is no saved state; otherwise root_view is returned as it
        // stands.
        if (savedInstanceState == null) {

            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_reserve, null);
            root_view.setBackgroundResource(R.drawable.base_wood_bg);

            // root and resource must be set before do_layout, which reads both.
            root = (RootActivityImpl) getActivity();
            resource = getActivity().getResources();

            do_layout();

        }
        return root_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // root is null until onCreateView has built the views, so this whole setup is skipped
        // then.
        if (root!=null){

            root.move_end();

            if (root.fragment_navigation != null) {
                root.fragment_navigation.set_left(2);
                root.fragment_navigation.set_left_action(2);
                root.fragment_navigation.set_right(4);
                root.fragment_navigation.set_right_action(4);
            }

            if (root.fragment_footer != null){

                root.fragment_footer.reset_state();
                root.show_footer(false);
            }

            root.send_ga_screen(getActivity().getString(R.string.ga_reserve));
        }
    }

    @Override
    public void onDestroy() {

        // Detaches the child views and drops the reference.
        if (root_view != null) {

            root_view.removeAllViews();
            root_view = null;
        }

        super.onDestroy();
    }

    private void do_layout() {

        root.getWINDOW_SCALE();
        root.getIMAGE_SCALE();

        ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout frame = (FrameLayout) scroll.findViewById(R.id.reserve_frame);

        Bitmap base_img = BitmapFactory.decodeResource(resource, R.drawable.reserve_add_event_pic);

        if (root.getIMAGE_SCALE() != 1.0f) {

            base_img = CommonMethod.img_resize(base_img,
                    (base_img.getWidth() * (root.getIMAGE_SCALE())),
                    (base_img.getHeight() * (root.getIMAGE_SCALE())));
        }

        // Positions below are design pixel values multiplied by this factor, e.g. scales 0.75
        // turns a 400 margin into 300 pixels.
        float scales = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        ImageView base_imr = new ImageView(getActivity());
        base_imr.setImageBitmap(base_img);

        FrameLayout.LayoutParams bp = new FrameLayout.LayoutParams(
                base_img.getWidth(),
                base_img.getHeight());
        bp.gravity = Gravity.TOP;
        base_imr.setLayoutParams(bp);
        frame.addView(base_imr);

        //カレンダーの背景
        Bitmap calendar = BitmapFactory.decodeResource(resource, R.drawable.reserve_event_add);

        if (root.getIMAGE_SCALE() != 1.0f) {

            calendar = CommonMethod.img_resize(calendar,
                    (calendar.getWidth() * (root.getIMAGE_SCALE())),
                    (calendar.getHeight() * (root.getIMAGE_SCALE())));
        }

        ImageView calendar_bg = new ImageView(getActivity());
        calendar_bg.setImageBitmap(calendar);

        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
                calendar.getWidth(),
                calendar.getHeight());
        fllp.gravity = Gravity.TOP;

        fllp.topMargin = (int) (400 * scales);
        calendar_bg.setLayoutParams(fllp);

        frame.addView(calendar_bg);

        //予定タイトル//////////////////////////////////
        title_txt = new EditText(getActivity());
        // setBackground exists only from API 16 (Jelly Bean), so older versions use
        // setBackgroundDrawable to clear the default field background.
        int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        if(sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN){
            title_txt.setBackgroundDrawable(null);
        }else{
            title_txt.setBackground(null);
        }
        title_txt.setInputType(InputType.TYPE_CLASS_TEXT);
        title_txt.setTextColor(Color.BLACK);
        title_txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        String place = resource.getString(R.string.reserve_edit_title);
        title_txt.setHint(place);

        // A stored comment of "" or a single space counts as no title, leaving the hint visible.
        if (reserve != null && !reserve.getReserve_Comment().equals("") && !reserve.getReserve_Comment().equals(" ")) {
            title_txt.setText(reserve.getReserve_Comment());
        }

        int title_h = (int) (86 * scales);

        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                title_h);
        tp.gravity = Gravity.TOP;
        tp.topMargin = (int) (456.0 * scales);
        tp.leftMargin = (int) (0 * scales);

        title_txt.setLayoutParams(tp);

        frame.addView(title_txt);

        ////////開始///////////////////////////////////////////

        int height = (int) (86 * scales);

        //日付////////////////////////////////////////////
        reserve_start = new TextView(getActivity());
        reserve_start.setTextSize(16f * root.getIMAGE_SCALE());
        reserve_start.setTextColor(Color.BLACK);
        reserve_start.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        FrameLayout.LayoutParams sp = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        sp.gravity = Gravity.TOP;
        // The start text sits at 630 and its transparent button at 620 with the same height, so
        // the button lies over the text and takes the taps.
        int start_top = (int) (630.0 * scales);

        sp.topMargin = start_top;
        sp.rightMargin = (int) (20.0 * scales);
        reserve_start.setLayoutParams(sp);

        frame.addView(reserve_start);

        // Must follow creation of reserve_start, which it writes to.
        set_reserve_start();

        //イベント起動用のView////////////////////////////////////////
        Button btn_start = new Button(getActivity());
        sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        if(sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN){
            btn_start.setBackgroundDrawable(null);
        }else{
            btn_start.setBackground(null);
        }
        btn_start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The picker opens at 00:00 in 24-hour mode, not at the currently shown start
                // time.
                TimePickerDialog alertDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        String str_hour = String.format("%1$02d", hourOfDay);
                        String str_minute = String.format("%1$02d", minute);

                        String str;
                        // The picked time is joined to reserve_date, e.g. hour 9 and minute 5 add
                        // " 09:05:00", and parsed with the "yyyy/MM/dd HH:mm:ss" pattern, so
                        // reserve_date is expected as yyyy/MM/dd.
                        str = reserve_date + " " + str_hour + ":" + str_minute + ":00";

                        update_start = CommonMethod.create_date(str, "yyyy/MM/dd HH:mm:ss");
                        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        String s_str = sdf3.format(update_start);

                        reserve_start.setText(s_str);

                    }
                }, 0, 0, true);

                alertDialog.show(); }
        }) ;

        FrameLayout.LayoutParams spv = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height);
        spv.gravity = Gravity.TOP;
        spv.topMargin = (int) (620.0 * scales);
        btn_start.setLayoutParams(spv);

        frame.addView(btn_start);

        ////////終了///////////////////////////////////////////

        //日付////////////////////////////////////////////
        reserve_end = new TextView(getActivity());
        reserve_end.setTextSize(16f * root.getIMAGE_SCALE());
        reserve_end.setTextColor(Color.BLACK);
        reserve_end.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        FrameLayout.LayoutParams ep = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        ep.gravity = Gravity.TOP;
        // The end row mirrors the start row 85 design pixels lower, with its button 15 pixels
        // above its text.
        int end_top = (int) (715.0 * scales);

        ep.topMargin = end_top;
        ep.rightMargin = (int) (20.0 * scales);
        reserve_end.setLayoutParams(ep);

        frame.addView(reserve_end);

        set_reserve_end();

        //イベント起動用のView////////////////////////////////////////
        Button btn_end = new Button(getActivity());
        sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        if(sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN){
            btn_end.setBackgroundDrawable(null);
        }else{
            btn_end.setBackground(null);
        }
        btn_end.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                TimePickerDialog alertDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        String str_hour = String.format("%1$02d", hourOfDay);
                        String str_minute = String.format("%1$02d", minute);

                        String str;
                        // Same construction as the start time, stored in update_end instead.
                        str = reserve_date + " " + str_hour + ":" + str_minute + ":00";

                        update_end = CommonMethod.create_date(str, "yyyy/MM/dd HH:mm:ss");
                        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        String s_str = sdf3.format(update_end);

                        reserve_end.setText(s_str);

                    }
                }, 0, 0, true);

                alertDialog.show(); }
        }) ;

        FrameLayout.LayoutParams epv = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height);
        epv.gravity = Gravity.TOP;
        epv.topMargin = (int) (700.0 * scales);
        btn_end.setLayoutParams(epv);

        frame.addView(btn_end);

        ///////////////////追加ボタン///////////////////////////////////////

        //追加ボタン
        Bitmap add = BitmapFactory.decodeResource(resource, R.drawable.reserve_event_add_cell);

        if (root.getIMAGE_SCALE() != 1.0f) {

            add = CommonMethod.img_resize(add,
                    (add.getWidth() * (root.getIMAGE_SCALE())),
                    (add.getHeight() * (root.getIMAGE_SCALE())));
        }

        ImageButton img_add = new ImageButton(getActivity());
        img_add.setImageBitmap(add);

        sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        if(sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN){
            img_add.setBackgroundDrawable(null);
        }else{
            img_add.setBackground(null);
        }

        img_add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The flag is set before validation and cleared on each failed check so a later
                // tap can retry; after a send it stays true and further taps return at once.
                if (isAdd == false){

                    isAdd = true;

                } else {

                    return;
                }

                Bundle bundle = new Bundle();

                bundle.putInt("RESERVE_ID", reserve_id);

                String content = title_txt.getText().toString();

                // Both tests reject only an empty title; an empty title cancels the send.
                if (content.isEmpty() == false &&
                        content.length() != 0) {

                    bundle.putString("RESERVE_CONTENT", content);

                } else {

                    isAdd = false;
                    return;
                }

                //開始入っているか
                if (update_start != null) {

                    // Reached only when a start time exists; the date travels as RESERVE_DATE and
                    // the times only as HH:mm, with RESERVE_END added only when an end time was
                    // picked or loaded.
                    bundle.putString("RESERVE_DATE", reserve_date);

                    DateFormat df = new SimpleDateFormat("HH:mm");
                    String start_time = df.format(update_start);
                    String end_time;

                    bundle.putString("RESERVE_START", start_time);

                    if (update_end != null) {

                        end_time = df.format(update_end);
                        bundle.putString("RESERVE_END", end_time);
                    }

                } else {

                    isAdd = false;
                    return;
                }

                listener.send_event(TAG, "reserve_add", bundle);
            }
        });

        FrameLayout.LayoutParams iap;

        iap = new FrameLayout.LayoutParams(add.getWidth(), add.getHeight());
        iap.gravity = Gravity.TOP;
        int event_top = (int) (842.0 * scales);
        iap.topMargin = event_top;
        iap.rightMargin = (int) (20.0 * scales);

        // New entries and entries whose comment is a single space get no right margin and a bottom
        // margin of 50 × scales, since no remove button is placed below them.
        if (reserve_id == -1 ||
                (reserve != null && reserve.getReserve_Comment().equals(" "))) {

            iap.rightMargin = 0;
            iap.bottomMargin = (int) (50 * scales); //マージン
        }

        img_add.setLayoutParams(iap);

        frame.addView(img_add);

        // Exactly the opposite of the condition above, so the remove button is shown only when the
        // add button has no bottom margin.
        if (reserve_id != -1 &&
                (reserve == null || reserve.getReserve_Comment().equals(" ") == false)) {

            Bitmap remove = BitmapFactory.decodeResource(resource, R.drawable.reserve_event_remove);

            if (root.getIMAGE_SCALE() != 1.0f) {

                remove = CommonMethod.img_resize(remove,
                        (remove.getWidth() * (root.getIMAGE_SCALE())),
                        (remove.getHeight() * (root.getIMAGE_SCALE())));
            }

            ImageButton img_remove = new ImageButton(getActivity());
            img_remove.setImageBitmap(remove);

            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
            if(sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN){
                img_remove.setBackgroundDrawable(null);
            }else{
                img_remove.setBackground(null);
            }

            img_remove.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Bundle bundle = new Bundle();

                    bundle.putInt("RESERVE_ID", reserve_id);
                    // Removal reuses the "reserve_add" event, sending an empty content and an
                    // empty start and no end.
                    bundle.putString("RESERVE_CONTENT", "");
                    bundle.putString("RESERVE_DATE", reserve_date);
                    bundle.putString("RESERVE_START", "");

                    listener.send_event(TAG, "reserve_add", bundle);
                }
            });

            float dFWidth = 2f;
            float mar;
            DisplayMetrics DisMet = getActivity().getResources().getDisplayMetrics();
            mar = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dFWidth, DisMet);
            // This overwrites the dp value above: the overlap is 2 × IMAGE_SCALE pixels, e.g. 3
            // pixels at scale 1.5.
            mar = (2 * root.getIMAGE_SCALE());

            FrameLayout.LayoutParams params;
            params = new FrameLayout.LayoutParams(remove.getWidth(), remove.getHeight());
            params.gravity = Gravity.TOP;

            // Places the remove button one button-height below the add button's top, using its own
            // height, e.g. scales 1, height 100 and overlap 2 give a top margin of 940.
            event_top = (int) (842.0 * scales) + remove.getHeight();
            int bottom = (int) (50 * scales);
            params.topMargin = event_top - (int) mar;
            params.bottomMargin = bottom; //マージン

            img_remove.setLayoutParams(params);

            frame.addView(img_remove);
        }
    }

    /**
     * An existing entry shows its stored start; otherwise the start defaults to midnight of
     * reserve_date, so update_start is set for a new entry even before a pick.
     */
    private void set_reserve_start(){

        if (reserve_id != -1 && reserve != null) {

            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String s_str = sdf3.format(reserve.getReserve_Date_Start());
            reserve_start.setText(s_str);

            String str;
            // Parsing the formatted minute text again drops the seconds from the stored start.
            str = s_str + ":00";
            update_start = CommonMethod.create_date(str, "yyyy/MM/dd HH:mm:ss");

        } else {

            String str;
            str = reserve_date + " " + "00:00:00";
            update_start = CommonMethod.create_date(str, "yyyy/MM/dd HH:mm:ss");
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String s_str = sdf3.format(update_start);

            reserve_start.setText(s_str);
        }
    }

    /**
     * Without a stored end the field is blank and update_end stays as it is, null unless the end
     * picker was used.
     */
    private void set_reserve_end(){

        if (reserve_id != -1 &&
                reserve != null &&
                reserve.getReserve_Date_End() != null) {

            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String s_str = sdf3.format(reserve.getReserve_Date_End());
            reserve_end.setText(s_str);

            String str = s_str + ":00";
            update_end = CommonMethod.create_date(str, "yyyy/MM/dd HH:mm:ss");

        }else{

            reserve_end.setText("");

        }
    }
}
