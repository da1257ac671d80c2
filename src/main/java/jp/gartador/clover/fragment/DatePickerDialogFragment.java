/*
 * Shows a full-screen, title-less dialog with a DatePicker sized from the host activity's device
 * width, and turns the chosen date into a birthday string. onCreate builds and lays out the
 * Dialog, and onCreateDialog then hands that same Dialog to the fragment framework. The picker's
 * change listener keeps year_birth, month_birth and date_birth current. OK asks for confirmation
 * in an AlertDialog, whose Yes handler stores the date in user data, sends an event, then passes a
 * zero-padded form to the settings fragment if present, otherwise to the registration fragment's
 * birth box.
 */
package jp.gartador.clover.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;

public class DatePickerDialogFragment extends DialogFragment {
    private RootActivityImpl root;
    LinearLayout root_view;
    DatePicker datePicker;
    Resources resource;
    AlertDialog alertDialog;
    Calendar calendar;
    /**
     * The selected date, starting at today; month_birth is zero-based like Calendar.MONTH and the
     * DatePicker callback, so January is 0.
     */
    int year_birth, month_birth, date_birth;
    int widthPixels;
    public String day;
    public String month;
    public String year;
    public String Bitrhday;
    int img_height = 0;
    /**
     * Stays 1.0 for device widths that match none of the branches in onCreate, which leaves the
     * picker's scale unadjusted for density.
     */
    float Scale_Display = 1.0f;
    private FrameLayout frame;
    private Dialog root_dlg;
    SettingFragment settingFragment;
    public DatePickerDialogFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = (RootActivityImpl) getActivity();
        resource = getActivity().getResources();
        DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        int density = displayMetrics.densityDpi;
        // Scale_Display is the screen density over a reference dpi chosen by width, e.g. width
        // 1080 at 480 dpi gives 1.0, at 420 dpi gives 0.875.
        if (root.getDEVICE_WIDTH() >= 720 && root.getDEVICE_WIDTH() <= 800){
            Scale_Display = (float)density / 320;
        }else if (root.getDEVICE_WIDTH() == 1080){
            Scale_Display = (float)density /480;
        }else if (root.getDEVICE_WIDTH() == 1440){
            Scale_Display = (float)density /560;
        }
        // The Dialog is built here rather than in onCreateDialog, so init_layout can find its
        // views; requestFeature has to run before setContentView or Android throws.
        root_dlg = new Dialog(getActivity());
        root_dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        root_dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        root_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        root_dlg.setContentView(R.layout.dialog_datepicker);
        init_layout();
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the Dialog already built and laid out in onCreate, so the fragment and the
        // OK/cancel handlers dismiss the same instance.
        return root_dlg;
    }
    private void init_layout(){
        frame = (FrameLayout) root_dlg.findViewById(R.id.layout_dialog_frame);
        datePicker = (DatePicker) root_dlg.findViewById(R.id.date_picker);
        frame.setBackgroundColor(Color.BLACK);
        // Sizes are fractions of device width, e.g. width 1080 gives a 993 by 658 pixel frame
        // after the int casts truncate.
        FrameLayout.LayoutParams params_frame = new FrameLayout.LayoutParams(
                (int)(root.getDEVICE_WIDTH() * 0.92), (int)(root.getDEVICE_WIDTH() * 0.61));
        frame.setLayoutParams(params_frame);

        Calendar now = Calendar.getInstance();
        year_birth = now.get(Calendar.YEAR);
        month_birth = now.get(Calendar.MONTH);
        date_birth = now.get(Calendar.DATE);
        FrameLayout.LayoutParams params_date_picker = new FrameLayout.LayoutParams(
                (int) (root.getDEVICE_WIDTH() * 0.85), (int)(root.getDEVICE_WIDTH() * 0.42));
        params_date_picker.gravity = Gravity.CENTER_HORIZONTAL;
        params_date_picker.topMargin = (int) (root.getDEVICE_WIDTH() * 0.01);
        // The listener copies each change into the fields that the Yes handler and setDateBirthday
        // later read.
        datePicker.init(year_birth, month_birth, date_birth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth)
            {
                year_birth = year;
                month_birth = monthOfYear;
                date_birth = dayOfMonth;
            }
        });
        // Looks up the platform's "month" view id and takes its second child as the text field to
        // enlarge; the day and year blocks below do the same.
        ViewGroup group_month = (ViewGroup) datePicker.findViewById(
                Resources.getSystem().getIdentifier("month", "id", "android"));
        EditText edit_month = (EditText) group_month.getChildAt(1);
        edit_month.setTextSize(20);

        ViewGroup group_day = (ViewGroup) datePicker.findViewById(
                Resources.getSystem().getIdentifier("day", "id", "android"));
        EditText edit_day = (EditText) group_day.getChildAt(1);
        edit_day.setTextSize(20);

        ViewGroup group_year = (ViewGroup) datePicker.findViewById(
                Resources.getSystem().getIdentifier("year", "id", "android"));
        EditText edit_year = (EditText) group_year.getChildAt(1);
        edit_year.setTextSize(20);

        // The scale divides out density, e.g. width 720 at 320 dpi gives 1.2, width 1440 at 560
        // dpi gives 1.4; width 540 keeps Scale_Display 1.0 and so also gets 1.2.
        if (root.getDEVICE_WIDTH()>= 540 && root.getDEVICE_WIDTH() <= 1080){
            datePicker.setScaleX((float)1.2 / Scale_Display);
            datePicker.setScaleY((float)1.2 / Scale_Display);
        }else if (root.getDEVICE_WIDTH() == 1440) {
            datePicker.setScaleX((float)1.4 / Scale_Display);
            datePicker.setScaleY((float)1.4 / Scale_Display);
        }
        datePicker.setLayoutParams(params_date_picker);

        // Bottom bar holding both buttons, 17% of device width tall and pinned to the frame's
        // bottom.
        FrameLayout button = new FrameLayout(getActivity());
        button.setBackgroundColor(Color.GRAY);
        FrameLayout.LayoutParams params_button = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, (int) (root.getDEVICE_WIDTH() * 0.17));
        params_button.gravity = Gravity.BOTTOM;
        button.setLayoutParams(params_button);
        Button ok_button = new Button(getActivity());
        ok_button.setText(R.string.dialog_button_ok);
        FrameLayout.LayoutParams params_ok = new FrameLayout.LayoutParams(
                (int) (root.getDEVICE_WIDTH() * 0.43), (int) (root.getDEVICE_WIDTH() * 0.15));
        params_ok.gravity = Gravity.CENTER_VERTICAL;
        // OK spans 2% to 45% of width and cancel starts at 47%, leaving a 2% gap between them
        // inside the 92% frame.
        params_ok.leftMargin = (int) (root.getDEVICE_WIDTH() * 0.02);
        ok_button.setLayoutParams(params_ok);
        button.addView(ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing focus makes the picker commit any text typed into its fields, so the
                // listener updates the fields before they are read.
                datePicker.clearFocus();
                root_dlg.dismiss();
                String title = resource.getString(R.string.dialog_confirm_title);
                String message = resource.getString(R.string.setting_birthday_attention);
                String bt_yes = resource.getString(R.string.dialog_button_yes);
                String bt_no = resource.getString(R.string.dialog_button_no);
                alertDialog = new AlertDialog
                .Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                //performed when the Yes button is tapped
                .setPositiveButton(bt_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Unpadded form with month shifted to one-based, e.g. 5 March 1990
                                // gives "1990/3/5"; this is what is stored and sent with the
                                // event.
                                Bitrhday =  year_birth + "/" + (month_birth+1) + "/" + date_birth;
                                RootActivityImpl.user_data.setUser_Birth(Bitrhday);
                                Bundle user_birth = new Bundle();
                                user_birth.putString("Birthday", Bitrhday);
                                root.send_event("DatePickerDialog",
                                        "setting_regist_birth",
                                        user_birth);
                                // The same date reformatted with padding, e.g. "1990/03/05", and
                                // it overwrites Bitrhday before it is shown in the calling screen.
                                Bitrhday = setDateBirthday();
                                // If no settings fragment exists the registration fragment must,
                                // since its birthBox is used without a null check.
                                if (root.fragment_setting != null) {
                                    root.fragment_setting.setBirthday(Bitrhday);
                                } else {
                                    root.fragment_registration.birthBox.onSetDateDialog(Bitrhday);
                                }
                            }
                        })
                .setNegativeButton(bt_no, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                })
                .show();
                // Applied after show(), so the back button cannot close the confirmation; only Yes
                // or No ends it.
                alertDialog.setCancelable(false);
            }
        });
        Button cancel_button = new Button(getActivity());
        cancel_button.setText(R.string.dialog_button_no);
        FrameLayout.LayoutParams params_cancel = new FrameLayout.LayoutParams(
                (int) (root.getDEVICE_WIDTH() * 0.43), (int) (root.getDEVICE_WIDTH() * 0.15));
        params_cancel.gravity = Gravity.CENTER_VERTICAL;
        params_cancel.leftMargin = (int) (root.getDEVICE_WIDTH() * 0.47);
        cancel_button.setLayoutParams(params_cancel);
        button.addView(cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the picker; nothing is stored and the fields keep whatever
                // date was last chosen.
                root_dlg.dismiss();
            }
        });
        frame.addView(button);
    }
    public static DatePickerDialogFragment newInstance() {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        // The fragment itself is made non-cancelable, so back-press and outside taps do not close
        // the picker dialog.
        fragment.setCancelable(false);
        return fragment;
    }
    /**
     * Builds "yyyy/MM/dd" with zero padding and stores the parts in day, month and Bitrhday.
     */
    public String setDateBirthday() {
        if (date_birth < 10) {
            day = "0" + date_birth;
        } else {
            day = String.valueOf(date_birth);
        }
        // Compares against 9 because the month is still zero-based: 8 (September) becomes "09", 9
        // (October) becomes "10".
        if (month_birth < 9) {
            month = "0" + (month_birth + 1);
        } else {
            month = String.valueOf(month_birth + 1);
        }
        Bitrhday = year_birth + "/" + month + "/" + day;
        return Bitrhday;
    }
    /**
     * Formats with the default locale, e.g. in English "Monday, Mar 05, 1990"; it reads only the
     * given Calendar, not the picker fields.
     */
    public String setDayMonthYear(Calendar mCalendar) {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy");
        return mSimpleDateFormat.format(mCalendar.getTime());
    }
}
