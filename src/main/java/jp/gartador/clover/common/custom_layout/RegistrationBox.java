/*
 * Builds one labelled form row. A bold label fills the left third, and the right side holds either
 * a free-text EditText or a TextView, with an arrow added for dates. After create_box: onSetDialog
 * turns the TextView into a picker backed by a hidden CustomSpinner, onSetDateDialog fills and
 * disables the date field, and setTextFilter limits what the EditText accepts. Callers read the
 * input back through getEditBox, getTextBox and getSendDate.
 */
package jp.gartador.clover.common.custom_layout;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.method.CommonMethod;

public class RegistrationBox extends FrameLayout {
    private CustomSpinner spinner;
    private EditText editBox;
    private ImageView arrowImage;
    private TextView textBox;
    private AlertDialog dateDialog;

    private String dateYear, dateMonth, dateDay;
    private String sendDate;

    /**
     * Set when the user taps the text box and cleared on the next selection, so only a selection
     * that follows a tap changes the shown text.
     */
    private boolean isClick = false;
    private boolean isDate = false;

    DisplayMetrics metrics;

    public EditText getEditBox() { return editBox; }
    public TextView getTextBox() { return textBox; }


    String model;
    RootActivityImpl root;

    public RegistrationBox(Context context) {
        super(context);
        // The context must be a RootActivityImpl, or this cast fails. The row reads the device
        // width, the image scale and the user data from it.
        root = (RootActivityImpl) context;
        model = Build.MODEL;
    }

    /**
     * The stored birth date, set only by onSetDateDialog when one is registered, and null before
     * that.
     */
    public String getSendDate(){
        return sendDate;
    }

    public void create_box(final String text, final String sub_text) {
        create_box(text, sub_text, REGISTRATIONBOX_TYPE.REGISTRATIONBOX_EDITBOX);
    }
    /**
     * Call once per instance; it adds views to this frame and fixes the row height at 50dp.
     * EDITBOX creates only editBox. TEXTBOX and DATEBOX create only textBox, and DATEBOX also
     * creates arrowImage, so later methods need the matching type.
     */
    public void create_box(final String text, final String sub_text, final REGISTRATIONBOX_TYPE box_type) {
        setBackgroundResource(R.drawable.favorite_table_bg);
        metrics = getContext().getResources().getDisplayMetrics();
        float text_box_size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3.5f, metrics);

        TextView head_text = new TextView(getContext());
        head_text.setTextColor(Color.rgb(187, 187, 187));
        head_text.setTypeface(null, Typeface.BOLD);
        head_text.setTextSize(14 * root.getIMAGE_SCALE());

        head_text.setGravity(Gravity.CENTER_VERTICAL);
        head_text.setText(text);
        int ml = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        // The label takes 33% of the device width and the value field 66.7%, so together they span
        // the row.
        FrameLayout.LayoutParams head_text_param = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.33), FrameLayout.LayoutParams.MATCH_PARENT);
        head_text_param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        head_text_param.leftMargin = ml;
        head_text.setLayoutParams(head_text_param);
        this.addView(head_text);

        float sub_text_size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3.5f, metrics);
        // エディットボックスを追加する
        int mr = 0;
        if (box_type == REGISTRATIONBOX_TYPE.REGISTRATIONBOX_EDITBOX) {
            editBox = new EditText(getContext());
            Drawable edit_rec = null;
            // A null background removes the default EditText drawable, so only the row's own
            // background shows.
            editBox.setBackground(edit_rec);
            editBox.setTypeface(null, Typeface.BOLD);
            editBox.setInputType(InputType.TYPE_CLASS_TEXT);
            editBox.setTextSize(sub_text_size);
            editBox.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            editBox.setHint(sub_text);
            editBox.setEllipsize(TextUtils.TruncateAt.END);
            editBox.setSingleLine();
            editBox.setHintTextColor(Color.rgb(210, 210, 210));
            editBox.setTextColor(Color.rgb(48, 45, 34));
            editBox.setEnabled(true);
            editBox.setMaxLines(1);
            int mr2 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);

            editBox.setPadding(0,10,mr2,0);
            FrameLayout.LayoutParams user_text_param = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.667), FrameLayout.LayoutParams.WRAP_CONTENT);
            user_text_param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            editBox.setLayoutParams(user_text_param);
            this.addView(editBox);
        } else {
            textBox = new TextView(getContext());
            Drawable edit_rec = null;
            textBox.setBackground(edit_rec);
            textBox.setTextSize(14 * root.getIMAGE_SCALE());
            textBox.setTypeface(null, Typeface.BOLD);
            textBox.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            textBox.setHint(sub_text);
            textBox.setEllipsize(TextUtils.TruncateAt.END);
            textBox.setSingleLine();
            textBox.setHintTextColor(Color.rgb(210, 210, 210));
            textBox.setTextColor(Color.rgb(48, 45, 34));
            textBox.setEnabled(true);

            textBox.setMaxLines(1);
            mr = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
            FrameLayout.LayoutParams user_text_param = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.667), FrameLayout.LayoutParams.MATCH_PARENT);
            user_text_param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            user_text_param.rightMargin = mr;
            textBox.setLayoutParams(user_text_param);
            this.addView(textBox);

            if (box_type == REGISTRATIONBOX_TYPE.REGISTRATIONBOX_DATEBOX) {
                Bitmap arrow_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.setting_icon_arrow);
                if (root.getIMAGE_SCALE() != 1) {
                    Bitmap bg_temp = arrow_bmp;
                    arrow_bmp = CommonMethod.img_resize(bg_temp, bg_temp.getWidth() * root.getIMAGE_SCALE(), bg_temp.getHeight() * root.getIMAGE_SCALE());
                }
                arrowImage = new ImageView(getContext());
                arrowImage.setImageBitmap(arrow_bmp);
                FrameLayout.LayoutParams arrow_img_param = new FrameLayout.LayoutParams(arrow_bmp.getWidth(), arrow_bmp.getHeight());
                arrow_img_param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                // The arrow is right-aligned 40 scaled units in from the row edge, over the right
                // end of the text box.
                arrow_img_param.rightMargin = (int) (40 * root.getIMAGE_SCALE());
                arrowImage.setLayoutParams(arrow_img_param);
                this.addView(arrowImage);
            }
        }
        // A fixed height of 50dp, for example 150px on a screen with density 3.0.
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)height));
    }

    /**
     * Needs textBox, so the box must have been created as TEXTBOX or DATEBOX. Tapping the text
     * opens the spinner's dialog, and the chosen entry of attrArray is copied into the text box.
     */
    public void onSetDialog(final String title, final ArrayList<String> attrArray) {
        spinner = CommonMethod.create_spinner(getContext(), attrArray);
        spinner.set_title(title);

        final AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isClick) {
                    return;
                }
                isClick = false;
                String item_select = attrArray.get(position);
                textBox.setText(item_select);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        spinner.setOnItemSelectedListener(listener);
        // Registered both ways so that choosing the entry already selected, which the standard
        // listener does not report, still updates the text through CustomSpinner.setSelection.
        spinner.setOnItemSelectedEvenIfUnchangedListener(listener);

        textBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isClick = true;
                spinner.performClick();
            }
        });

        // The spinner is never shown. It is added only so it is part of this view hierarchy while
        // its dialog opens from the text box tap.
        spinner.setVisibility(View.INVISIBLE);
        this.addView(spinner);
    }

    /**
     * Needs a DATEBOX, because it hides arrowImage. When the user data holds a birth date,
     * show_date is displayed and the stored value becomes sendDate. The text box is disabled in
     * every case.
     */
    public void onSetDateDialog(String show_date) {
        // 登録済みの生年月日があれば表示する。入力欄は常に編集不可

        if(!root.user_data.getUser_Birth().equals("")){
            textBox.setText(show_date);
            arrowImage.setVisibility(View.INVISIBLE);
            sendDate = root.user_data.getUser_Birth();
        }
        textBox.setEnabled(false);
    }

    public enum REGISTRATIONBOX_TYPE {
        REGISTRATIONBOX_TEXTBOX,
        REGISTRATIONBOX_EDITBOX,
        REGISTRATIONBOX_DATEBOX,
    }

    public enum BOX_FILTER_TYPE {
        BOX_FILTER_TYPE_NONE,
        BOX_FILTER_TYPE_TRANSFER,
        BOX_FILTER_TYPE_NUMBER,
    }

    // テキストのフィルター設定変更
    public void setTextFilter(BOX_FILTER_TYPE filter_type) {
        // Only a row created with an EditText is affected; any other row returns at once.
        if (editBox == null) {
            return;
        }

        // Only TRANSFER replaces the filters; NONE and NUMBER leave the current ones in place.
        if (filter_type == BOX_FILTER_TYPE.BOX_FILTER_TYPE_TRANSFER) {
            // テキスト制御
            InputFilter filter = new InputFilter() {
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // 半角英数字だけ許可
                    if(source.toString().matches("^[0-9a-zA-Z]+$")){
                        return source;
                    }else{
                        return "";
                    }
                }
            };
            // InputFilter配列を定義
            InputFilter[] filters = new InputFilter[2];
            // The length filter runs first and limits the field to 6 characters.
            filters[0] = new InputFilter.LengthFilter(6);
            filters[1] = filter;
            editBox.setFilters(filters);
        }
    }
}
