/*
 * Builds the member card screen and keeps its card number in sync with the shared user data on the
 * hosting activity. onCreate shows the activity's loading spinner and reads MEMBER_ID, and
 * onCreateView inflates the layout and starts this fragment as a background thread. That thread
 * waits 400 ms, then posts set_layout to the main thread and hides the spinner. set_layout appends
 * a background image, a number image with a transparent text field laid over it, and a
 * registration button to the scroll view's frame. Pressing Enter in the field either stores and
 * reports the new number or restores the stored one.
 */
package jp.gartador.clover.fragment;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.custom_layout.CustomSpinner;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;

/**
 * Implements Runnable so onCreateView can pass the fragment itself to a Thread; its own
 * TextWatcher callbacks do nothing, since the card field registers a separate anonymous watcher.
 */
public class MemberCardFragment extends AbstractCommonFragment implements Runnable, TextWatcher {
    private boolean isInvite;
    boolean isUse = false;
    boolean isRequire = false;
    CustomSpinner gender_spinner;
    boolean isGenderClick = false;
    CustomSpinner age_spinner;
    boolean isAgeClick = false;
    CustomSpinner attr1_spinner;
    boolean isAttr1Click = false;
    CustomSpinner attr2_spinner;
    boolean isAttr2Click = false;
    ArrayList<Integer> favorite_regist = new ArrayList<Integer>();
    ArrayList<Integer> favorite_delete = new ArrayList<Integer>();
    boolean isFavorite = false;
    TextView gender, age, attr1, attr2;
    RelativeLayout root_view;
    Resources resource;
    RootActivityImpl root;
    private boolean isRegist = false;
    /**
     * card_number is created in set_layout and read back by its own key and text listeners, so it
     * is null until the delayed layout pass has run.
     */
    EditText move_text, invite_text, card_number;
    /**
     * Read from the MEMBER_ID argument; onResume picks the navigation codes by whether it equals
     * 1.
     */
    int member_id;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = "MemberCardFragment";
        // root, resource and member_id are filled only on a fresh creation, so the null check on
        // root in onResume matters after a state restore.
        if (savedInstanceState == null) {
            root = (RootActivityImpl) getActivity();
            resource = getActivity().getResources();
            // Spinner stays visible until the posted task in run finishes building the layout.
            root.show_spinner(true);

            member_id = getArguments().getInt("MEMBER_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            root_view =
                    (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_member_card, null);

            root_view.setBackgroundColor(Color.rgb(243, 240, 235));

            // Layout is built later on the main thread, not here; see run.
            new Thread(this).start();
        }

        return root_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (root != null) {
            root.move_end();

            root.pre_fragment = 1;
            if (root.fragment_navigation != null) {

                // Id 1 sets left and right codes 0 and 2; any other id sets 3 and 4, each code
                // applied to both the button and its action.
                if (member_id == 1) {
                    root.fragment_navigation.set_left(0);
                    root.fragment_navigation.set_left_action(0);

                    root.fragment_navigation.set_right(2);
                    root.fragment_navigation.set_right_action(2);
                } else {
                    root.fragment_navigation.set_left(3);
                    root.fragment_navigation.set_left_action(3);

                    root.fragment_navigation.set_right(4);
                    root.fragment_navigation.set_right_action(4);
                }
            }

            if (root.fragment_footer != null) {
                // フッターをリセット
                root.fragment_footer.reset_state();
                    /* フッターを非表示にする */
                root.show_footer(false);
            }
        }
    }

    @Override
    public void onDestroy() {

        // Drops the child views and the reference so the posted task in run sees null and skips
        // set_layout.
        if (root_view != null) {
            root_view.removeAllViews();
            root_view = null;
        }

        super.onDestroy();
    }

    @Override
    public void run() {
        try {
            // Sleeps off the main thread, then posts back through the main looper because views
            // may only be changed on the UI thread.
            Thread.sleep(400);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be destroyed or detached during the 400 ms sleep; this
                    // check prevents building views into a released layout.
                    if (root_view != null && getActivity() != null) {
                        set_layout();
                    }
                    root.show_spinner(false);
                }
            });
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void set_layout() {

        // Combined factor for margins, e.g. window scale 1.5 and image scale 2 give 3, so the 50
        // margin below becomes 150 px.
        float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        LinearLayout frame = (LinearLayout) scroll.findViewById(R.id.member_card_frame);

        /* 背景 */
        Bitmap img = BitmapFactory.decodeResource(resource, R.drawable.member_card_mv);
        // Bitmaps are resized only when the image scale differs from 1, e.g. a 300x200 image at
        // scale 1.5 becomes 450x300.
        if (root.getIMAGE_SCALE() != 1) {
            img = CommonMethod.img_resize(img, img.getWidth() * root.getIMAGE_SCALE(), img.getHeight() * root.getIMAGE_SCALE());
        }
        ImageView iv = new ImageView(getActivity());
        iv.setImageBitmap(img);

        LinearLayout.LayoutParams iv_lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // position
        iv_lp.leftMargin = 0 ;
        iv_lp.topMargin = 0;

        iv.setLayoutParams(iv_lp);
        frame.addView(iv);

        /* カード番号 */
        FrameLayout number_frame = new FrameLayout(getActivity());
        Bitmap number_img = BitmapFactory.decodeResource(resource, R.drawable.member_card_number);
        if (root.getIMAGE_SCALE() != 1) {
            number_img = CommonMethod.img_resize(number_img, number_img.getWidth() * root.getIMAGE_SCALE(), number_img.getHeight() * root.getIMAGE_SCALE());
        }

        ImageView number_iv = new ImageView(getActivity());
        number_iv.setImageBitmap(number_img);

        LinearLayout.LayoutParams number_iv_lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // position
        number_iv_lp.leftMargin = 0;
        // Same value above and below the number block, separating it from the background image and
        // the button.
        number_iv_lp.topMargin = number_iv_lp.bottomMargin = (int) (50 * scale);

        number_frame.setLayoutParams(number_iv_lp);

        number_frame.addView(number_iv);


        number_img.getHeight();

        String hint = resource.getString(R.string.member_cardnumber_hint);
        card_number = new EditText(getActivity());
        //viewを透明化する
        if ((Integer.valueOf(android.os.Build.VERSION.SDK_INT)) < 16) {
            card_number.setBackgroundDrawable(null);
        } else {
            card_number.setBackground(null);
        }
        card_number.bringToFront();
        card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Hint size is 13 times the image scale, truncated by the cast, e.g. 13 x 1.5 = 19.5 gives
        // 19; entered text switches to 32.
        card_number.setTextSize((int) (13 * root.getIMAGE_SCALE()));
        //表示位置を右に寄せる
        card_number.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        card_number.setHint(hint);
        card_number.setEllipsize(TextUtils.TruncateAt.END);
        card_number.setSingleLine();
        card_number.setHintTextColor(Color.rgb(61, 49, 28));
        card_number.setEnabled(true);
        card_number.setMaxLines(1);

        // Entry is limited to 20 characters.
        int ti = 20;
        InputFilter[] inputFilter = {new InputFilter.LengthFilter(ti)};
        card_number.setFilters(inputFilter);

        AssetManager mag = getActivity().getAssets();
        Typeface tf = Typeface.createFromAsset(mag, "fonts/OSP-DIN.ttf");
        card_number.setTypeface(tf);

        String number = root.user_data.getUser_Card_Number();
        // Only a non-empty stored number fills the field and switches it to the large size;
        // otherwise the hint shows at the small size.
        if (number != null) {
            if (number.length() > 0) {
                card_number.setText(root.user_data.getUser_Card_Number());
                card_number.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                card_number.setTextSize((int) (32 * root.getIMAGE_SCALE()));
            }
        }

        card_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps text size tied to content: empty shows the hint at 13, anything else at
                // 32, times the image scale.
                SpannableStringBuilder editCardNum = (SpannableStringBuilder) card_number.getText();
                String card_length = editCardNum.toString();
                if (card_length == null || card_length.equals("")) {
                    card_number.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    card_number.setTextSize((int) (13 * root.getIMAGE_SCALE()));
                } else {
                    card_number.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    card_number.setTextSize((int) (32 * root.getIMAGE_SCALE()));
                }
            }
        });

        card_number.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                //Enterキーが押されたかを判定
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    //キーボードをしまう
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    SpannableStringBuilder editCardNum = (SpannableStringBuilder) card_number.getText();
                    String card_length = editCardNum.toString();
                    // An empty submit does not clear the stored number; it puts the stored value
                    // back and sizes the text by whether that value is empty.
                    if (card_length == null || card_length.equals("")) {
                        card_number.setText(root.user_data.getUser_Card_Number());
                        card_number.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        card_number.setTextSize((int) ((card_number.length() > 0 ? 32 : 13) * root.getIMAGE_SCALE()));
                    } else {
                        // A non-empty entry is saved into the shared user data before the update
                        // event is sent.
                        root.user_data.setUser_Card_Number(card_length);
                        send_event(TAG, "update_card_number", null);
                    }

                    // Returning true consumes Enter so the single-line field does not process it
                    // further.
                    return true;
                }
                return false;
            }
        });

        // Sized from device width: for 1080 the height is 167 and top margin 167, placing the
        // field over the printed box of the number image.
        FrameLayout.LayoutParams number_edit_tv_lp = new FrameLayout.LayoutParams(
                (int)root.getDEVICE_WIDTH(), (int) (root.getDEVICE_WIDTH() * 0.1555));
        // position
        number_edit_tv_lp.gravity = Gravity.RIGHT;
        number_edit_tv_lp.topMargin = (int) (root.getDEVICE_WIDTH() * 0.155);

        card_number.setLayoutParams(number_edit_tv_lp);
        // Right padding of 0.046 x width, 49 px for 1080, keeps right-aligned digits inside the
        // box.
        card_number.setPadding(0, 0, (int)(root.getDEVICE_WIDTH() * 0.046), 0);

        // Added after the image, so the FrameLayout draws the field above it.
        number_frame.addView(card_number);
        frame.addView(number_frame);

        /* ボタン */
        ImageButton btn = new ImageButton(getActivity());
        btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap btn_img = BitmapFactory.decodeResource(resource, R.drawable.btn_card_number);
        if (root.getIMAGE_SCALE() != 1) {
            btn_img = CommonMethod.img_resize(btn_img, btn_img.getWidth() * root.getIMAGE_SCALE(), btn_img.getHeight() * root.getIMAGE_SCALE());
        }
        btn.setImageBitmap(btn_img);
        if ((Integer.valueOf(android.os.Build.VERSION.SDK_INT)) < 16) {
            btn.setBackgroundDrawable(null);
        } else {
            btn.setBackground(null);
        }

        LinearLayout.LayoutParams btn_lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // position
        btn_lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        btn_lp.leftMargin = 0;
        // Bottom margin of 48 x scale leaves space below the button at the end of the scroll
        // content.
        btn_lp.bottomMargin = (int) (48 * scale);

        btn.setLayoutParams(btn_lp);
        frame.addView(btn);

        // 新規会員登録処理
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands navigation to the activity through the move_member_card_new key.
                move_page("move_member_card_new");
            }
        });

    }

    /**
     * Interface callbacks for the fragment's own TextWatcher; all three are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
