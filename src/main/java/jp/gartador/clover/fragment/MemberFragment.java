/*
 * Builds the member screens in code from the MEMBER_ID argument, using one of four builders: an
 * entry page with transfer and invite code fields, an attribute page with pick lists and an
 * optional favorite store frame, the same attribute page with a card number field, and a member
 * card showing the zero padded user ID. onCreate reads flags from the host activity. onCreateView
 * inflates an empty scroll frame and starts a thread that waits 400 ms, then on the main thread
 * calls one builder and hides the loading spinner. Each builder scales bitmaps and places views at
 * fixed fractions of the device width or of image heights. Start buttons send member_regist
 * through send_event, guarded by isRegist except on the member_id 2 entry page. Public getters
 * expose the entered values and the two favorite queues that change_favorite fills from the
 * favorite frame.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.custom_layout.CustomSpinner;
import jp.gartador.clover.common.custom_layout.FavoriteChangeFrame;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;

/**
 * Implements TextWatcher with empty methods registered on invite_text, Runnable for the delayed
 * build started in onCreateView, and the favorite frame callback through change_favorite.
 */
public class MemberFragment extends AbstractCommonFragment implements TextWatcher, Runnable, FavoriteChangeFrame.OnFavoriteChangeFrameCallbackListener {
    /**
     * Set when a start button sends member_regist and cleared only by errorRegist, so repeated
     * taps send one event until errorRegist is called.
     */
    private boolean isRegist;
    private boolean isInvite;
    /**
     * Transfer code field taken from the inflated layout rather than built in code; only
     * set_layout assigns it, so it stays null on the other pages.
     */
    EditText move_text;
    RootActivityImpl root;
    /**
     * set_layout creates invite_text and set_attr_card creates card_number; each stays null
     * otherwise, which check_attr and getAttribute rely on to skip that field.
     */
    EditText invite_text, card_number;
    /**
     * Selects the page: 0 and 2 build set_layout, 3 builds one of the attribute pages, and any
     * other value builds the member card; onResume also tests it for 1.
     */
    int member_id;
    RelativeLayout root_view;
    Resources resource;
    /**
     * Visible rows for the four pick lists; their text is the only place a chosen value is kept,
     * and check_attr and getAttribute read it back from here.
     */
    TextView gender, age, attr1, attr2;
    /**
     * Read from app data in onCreate and used only to choose the root background.
     */
    boolean isUse = false;
    /**
     * When true, the start button on the attribute pages refuses to send until check_attr, and
     * check_favorite if favorites are used, pass.
     */
    boolean isRequire = false;
    /**
     * Each flag is set by tapping its row and cleared by the first selection callback after that
     * tap, so only a selection that follows a tap changes the row text.
     */
    boolean isGenderClick = false;
    boolean isAgeClick = false;
    boolean isAttr1Click = false;
    boolean isAttr2Click = false;
    /**
     * Store ids queued for registration and taken from the front by getRegist_Shop; an attribute
     * page that shows the favorite frame seeds it with the saved favorites.
     */
    ArrayList<Integer> favorite_regist = new ArrayList<>();
    /**
     * Saved favorite ids the user unchecked, taken from the front by getDelete_Shop.
     */
    ArrayList<Integer> favorite_delete = new ArrayList<>();
    /**
     * Hidden dialogs behind the rows; each is INVISIBLE and opened with performClick from its
     * row's click listener.
     */
    CustomSpinner gender_spinner;
    CustomSpinner age_spinner;
    CustomSpinner attr1_spinner;
    CustomSpinner attr2_spinner;

    /**
     * Read in onCreate; gates the favorite check on the attribute pages' start buttons.
     */
    boolean isFavorite = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "MemberFragment";
        // State is read only on a fresh start; when the fragment is restored these fields keep
        // their defaults, so member_id is 0 and root is null.
        if (savedInstanceState == null) {
            root = (RootActivityImpl) getActivity();
            resource = getActivity().getResources();
            // The posted build in run hides this spinner again, after building or when the view
            // has gone away.
            root.show_spinner(true);
            isUse = root.app_data.getApp_Attr_Use();
            isRequire = root.app_data.getApp_Attr_Require();
            isFavorite = root.app_data.getApp_Favorite_Use();
            // getArguments must hold MEMBER_ID; a missing key reads as 0, which selects the entry
            // page.
            member_id = getArguments().getInt("MEMBER_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            // Inflated with no parent, so the XML root's own layout params are not applied; this
            // view is what the fragment returns.
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_member, null);
            // isUse picks a white page; otherwise a fixed color fills the root.
            if (isUse) {
                root_view.setBackgroundColor(Color.WHITE);
            } else {
                root_view.setBackgroundColor(Color.rgb(198, 21, 11));
            }
            // Building is deferred to run on a worker thread, so this method returns the still
            // empty view at once.
            Thread thread = new Thread(this);
            thread.start();
        }
        return root_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // root is set only in onCreate on a fresh start, hence the null check.
        if (root != null) {
            root.move_end();
            root.pre_fragment = 1;
            if (root.fragment_navigation != null) {


                // Navigation slots are set in pairs, each set_* with its matching set_*_action:
                // member_id 1 uses left 1 or 0 by meaca_flg and right 2, and every other id uses
                // left 3 and right 4.
                if (member_id == 1) {
                    if (root.meaca_flg) {
                        root.fragment_navigation.set_left(1);
                        root.fragment_navigation.set_left_action(1);
                    } else {
                        root.fragment_navigation.set_left(0);
                        root.fragment_navigation.set_left_action(0);
                    }
                    root.fragment_navigation.set_right(2);
                    root.fragment_navigation.set_right_action(2);
                } else {
                    root.fragment_navigation.set_left(3);
                    root.fragment_navigation.set_left_action(3);
                    root.fragment_navigation.set_right(4);
                    root.fragment_navigation.set_right_action(4);
                }
            }
            // The footer is reset and hidden on every member page.
            if (root.fragment_footer != null) {
                root.fragment_footer.reset_state();
                root.show_footer(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clearing root_view lets the delayed runnable in run see that the view is gone and skip
        // building.
        if (root_view != null) {
            root_view.removeAllViews();
            root_view = null;
        }
        super.onDestroy();
    }

    @Override
    public void run() {
        try {
            // Runs on the worker thread started in onCreateView; the 400 ms pause happens off the
            // main thread, and all view work is posted to the main looper because views may only
            // be touched there.
            Thread.sleep(400);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached or destroyed during the pause; in that
                    // case only the spinner is hidden.
                    if (getActivity() == null || root_view == null) {
                        root.show_spinner(false);
                        return;
                    }
                    // Example: member_id 2 builds the entry page with its attribute variant
                    // images; 3 builds set_attr_card when meaca_flg is set and set_attr otherwise;
                    // 1 or any other value logs the screen and builds the member card.
                    if (member_id == 0 || member_id == 2) {
                        set_layout();
                    } else if (member_id == 3) {
                        if (root.meaca_flg) {
                            set_attr_card();
                        } else {
                            set_attr();
                        }
                    } else {
                        root.send_ga_screen(getActivity().getString(R.string.ga_member));
                        set_member();
                    }
                    // Reached after the builder returns. set_layout, set_attr and set_attr_card
                    // catch their own exceptions, but set_member does not.
                    root.show_spinner(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the entry page: a background image scaled to the device width, the transfer field
     * from the layout, an invite field made in code, and a start button at the bottom. member_id 2
     * swaps in its own background and button images and marks the event as an attribute step.
     */
    public void set_layout() {
        try {
            // root and resource are refreshed from the current activity, since this runs later in
            // a posted runnable.
            root = (RootActivityImpl) getActivity();
            resource = getActivity().getResources();
            // Every view goes into member_frame inside the inflated ScrollView; it is a
            // FrameLayout, so each child is placed only by its own gravity and margins.
            ScrollView scr = (ScrollView) root_view.findViewById(R.id.scrollView1);
            FrameLayout inner = (FrameLayout) scr.findViewById(R.id.member_frame);

            // member_id 2 replaces the default background with its attribute variant before
            // scaling.
            Bitmap image = BitmapFactory.decodeResource(resource, R.drawable.member_install);
            if (member_id == 2) {
                image = BitmapFactory.decodeResource(resource, R.drawable.member_install_attr_0);
            }
            // rebo maps the image width onto the device width. For example, a 720 px wide image on
            // a 1080 px screen gives 1.5, and every later size on this page is multiplied by it.
            float rebo = root.getDEVICE_WIDTH() / (float) image.getWidth();

            // Resizing is skipped only when the ratio is exactly 1.
            if (rebo != 1.0) {
                image = CommonMethod.img_resize(image, image.getWidth() * rebo, image.getHeight() * rebo);
            }
            // scale combines the app's scale factor with rebo and is the unit for the fixed
            // offsets below, such as 538 for the field width and 52 for the left margin.
            final float scale = CommonMethod.setScaleSize(getActivity()) * rebo;
            //宣言したViewにImageBitmapをセットする
            ImageView image_view = new ImageView(getActivity());
            image_view.setImageBitmap(image);
            //この画像を配置。
            inner.addView(image_view);
            // view_height is the scaled image height; the fields are placed at fractions of it, so
            // their positions scale with the image.
            int view_height = image.getHeight();
            String hint = resource.getString(R.string.member_transfer_placeholder);

            InputFilter[] FilterArray = new InputFilter[1];
            // The transfer field accepts at most 6 characters.
            FilterArray[0] = new InputFilter.LengthFilter(6);
            move_text = (EditText) inner.findViewById(R.id.member_move_text);
            move_text.setFilters(FilterArray);
            move_text.setVisibility(EditText.VISIBLE);

            // setBackground exists from API 16 on, and older versions use setBackgroundDrawable. A
            // null background removes the field's default underline, so only the image shows
            // behind it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                move_text.setBackgroundDrawable(null);
            } else {
                move_text.setBackground(null);
            }
            // The field was in the layout before the image view was added, so bringToFront lifts
            // it above that image.
            move_text.bringToFront();
            move_text.setInputType(EditorInfo.TYPE_CLASS_TEXT);//入力タイプ設定 android:inputType="text"と同じ
            // Text sizes are in sp and truncated to an int; IMAGE_SCALE 1.5 gives 19 here.
            move_text.setTextSize((int) (13 * root.getIMAGE_SCALE()));//テキストサイズを設定 (sp指定)
            move_text.setGravity(Gravity.CENTER);
            move_text.setHint(hint);

            move_text.setEllipsize(TextUtils.TruncateAt.END);//右端に省略記号(...)をつける
            move_text.setSingleLine();//1行表示
            move_text.setHintTextColor(Color.rgb(187, 187, 187));
            move_text.setEnabled(true);
            move_text.setMaxLines(1);
            // The font is loaded from assets on each build; a missing file throws, and the catch
            // at the end leaves the page partly built.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Allerta-Regular.ttf");
            move_text.setTypeface(tf);
            move_text.addTextChangedListener(new TextWatcher() {
                //                ユーザーがテキストを入力する変更前にテキストを表します。
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                //                テキストの変更時に呼び出されます。
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                //                何か変更を加えるときに、テキストの入力後に呼び出されます。
                public void afterTextChanged(Editable s) {
                    // The field has two layouts. When empty, it shows the hint at 13 × IMAGE_SCALE
                    // with a fixed height of 8.57% of view_height and its top at 50%. With text,
                    // it grows to 32 × IMAGE_SCALE, wraps its height and moves up to 48.5%. For a
                    // view_height of 1000 px that means height 85 at top 500, versus top 485.
                    String strEditText = (((SpannableStringBuilder) move_text.getText()).toString());
                    if (strEditText == null || strEditText.equals("")) {
                        move_text.setGravity(Gravity.CENTER);
                        move_text.setTextSize((int) (13 * root.getIMAGE_SCALE()));
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (538 * scale), (int) (view_height * 0.0857));
                        layoutParams.gravity = Gravity.TOP;
                        layoutParams.leftMargin = (int) (52.0 * scale);
                        layoutParams.topMargin = (int) (view_height * 0.50);
                        move_text.setLayoutParams(layoutParams);
                    } else {
                        move_text.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        move_text.setTextSize((int) (32 * root.getIMAGE_SCALE()));
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (538 * scale), ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.TOP;
                        layoutParams.leftMargin = (int) (52.0 * scale);
                        layoutParams.topMargin = (int) (view_height * 0.485);
                        move_text.setLayoutParams(layoutParams);
                    }
                }
            });
            // These initial params match the empty branch of the watcher, since no text event
            // fires before the user types.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (538 * scale), (int) (image.getHeight() * 0.0857));
            layoutParams.gravity = Gravity.TOP;
            layoutParams.leftMargin = (int) (52.0 * scale);
            layoutParams.topMargin = (int) (image.getHeight() * 0.50);
            move_text.setLayoutParams(layoutParams);

            hint = resource.getString(R.string.member_invite_placeholder);

            InputFilter[] FilterArray2 = new InputFilter[1];
            // The invite field accepts at most 7 characters.
            FilterArray2[0] = new InputFilter.LengthFilter(7);
            // Unlike move_text, invite_text is created here and added to inner after the image, so
            // it draws above the image without bringToFront.
            invite_text = new EditText(getActivity());
            invite_text.setFilters(FilterArray2);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                invite_text.setBackgroundDrawable(null);
            } else {
                invite_text.setBackground(null);
            }
            invite_text.setTextSize((int) (12 * root.getIMAGE_SCALE()));//テキストサイズを設定 (sp指定)

            invite_text.setInputType(EditorInfo.TYPE_CLASS_TEXT);//入力タイプ設定 android:inputType="text"と同じ
            invite_text.setGravity(Gravity.CENTER);
            invite_text.setHint(hint);

            invite_text.setEllipsize(TextUtils.TruncateAt.END);//右端に省略記号(...)をつける
            invite_text.setSingleLine();//1行表示
            invite_text.setHintTextColor(Color.rgb(187, 187, 187));
            // Registers the fragment's own TextWatcher, whose three methods are empty; the layout
            // switching comes from the second watcher below.
            invite_text.addTextChangedListener(this);
            invite_text.setMaxLines(1);
            tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf");
            invite_text.setTypeface(tf);
            invite_text.addTextChangedListener(new TextWatcher() {
                //                ユーザーがテキストを入力する変更前にテキストを表します。
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                //                テキストの変更時に呼び出されます。
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                //                何か変更を加えるときに、テキストの入力後に呼び出されます。
                public void afterTextChanged(Editable s) {
                    // Same two-state switch as the transfer field, but with its top at 73% of
                    // view_height when empty and 71.5% with text, and text sizes of 13 and 35 ×
                    // IMAGE_SCALE.
                    String strEditText = (((SpannableStringBuilder) invite_text.getText()).toString());
                    if (strEditText == null || strEditText.equals("")) {
                        invite_text.setGravity(Gravity.CENTER);
                        invite_text.setTextSize((int) (13 * root.getIMAGE_SCALE()));//テキストサイズを設定 (sp指定)
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (538 * scale), (int) (view_height * 0.0857));
                        layoutParams.gravity = Gravity.TOP;
                        layoutParams.leftMargin = (int) (52.0 * scale);
                        layoutParams.topMargin = (int) (view_height * 0.73);
                        invite_text.setLayoutParams(layoutParams);
                    } else {
                        invite_text.setTextSize((int) (35 * root.getIMAGE_SCALE()));//テキストサイズを設定 (sp指定)
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (538 * scale), ViewGroup.LayoutParams.WRAP_CONTENT);
                        invite_text.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        layoutParams.gravity = Gravity.TOP;
                        layoutParams.leftMargin = (int) (52.0 * scale);
                        layoutParams.topMargin = (int) (view_height * 0.715);
                        invite_text.setLayoutParams(layoutParams);
                    }
                }
            });
            // The initial height is 86 × scale; after the text is cleared, the watcher sets 8.57%
            // of view_height instead.
            FrameLayout.LayoutParams layoutParams01 = new FrameLayout.LayoutParams((int) (538 * scale), (int) (86 * scale));
            layoutParams01.gravity = Gravity.TOP;
            layoutParams01.leftMargin = (int) (52.0 * scale);
            layoutParams01.topMargin = (int) (view_height * 0.73);
            invite_text.setLayoutParams(layoutParams01);
            inner.addView(invite_text);


            ImageButton imgBtn = new ImageButton(getActivity());
            imgBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // member_id 2 shows the next button image instead of start, resized by the same rebo
            // as the background.
            Bitmap imgB1 = BitmapFactory.decodeResource(resource,
                    R.drawable.member_btn_start);
            if (member_id == 2) {
                imgB1 = BitmapFactory.decodeResource(resource,
                        R.drawable.member_btn_next);
            }


            if (rebo != 1.0) {
                imgB1 = CommonMethod.img_resize(imgB1, imgB1.getWidth() * rebo,
                        imgB1.getHeight() * rebo);

            }
            imgBtn.setImageBitmap(imgB1);
            //背景をなくす
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                imgBtn.setBackgroundDrawable(null);
            } else {
                imgBtn.setBackground(null);
            }


            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // The button is anchored to the bottom left of inner, 48 × scale above its edge, so
            // its place does not depend on view_height.
            layoutParams2.gravity = Gravity.BOTTOM | Gravity.LEFT;
            layoutParams2.leftMargin = 0;
            layoutParams2.bottomMargin = (int) (48 * scale);
            imgBtn.setLayoutParams(layoutParams2);

            inner.addView(imgBtn);

            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Empty fields are sent as placeholders, a single space for the transfer code
                    // and "-" for the invite code, so both keys are in every bundle.
                    String str = (((SpannableStringBuilder) move_text.getText()).toString());
                    if (str == null || str.equals("")) {
                        str = " ";
                    }
                    bundle.putString("TRANSFER", str);
                    str = (((SpannableStringBuilder) invite_text.getText()).toString());
                    if (str == null || str.equals("")) {
                        str = "-";
                    }
                    bundle.putString("INVITE", str);

                    // member_id 2 sends with ATTR_SET true on every tap and skips the isRegist
                    // guard; other ids send once, until errorRegist clears the flag.
                    if (member_id == 2) {
                        bundle.putBoolean("ATTR_SET", true);
                    } else {
                        if (isRegist) return;
                        isRegist = true;
                        bundle.putBoolean("ATTR_SET", false);
                    }
                    send_event(TAG, "member_regist", bundle);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the attribute page: a title image, a list template image below it, and four rows for
     * gender, age and two app-defined properties, each backed by a hidden CustomSpinner. It adds
     * an optional FavoriteChangeFrame and a start button. Row positions are fixed fractions of the
     * device width.
     */
    public void set_attr() {
        try {
            root = (RootActivityImpl) getActivity();
            resource = getActivity().getResources();
            ScrollView scr = (ScrollView) root_view.findViewById(R.id.scrollView1);
            FrameLayout inner = (FrameLayout) scr.findViewById(R.id.member_frame);
            inner.setBackgroundColor(Color.rgb(241, 240, 235));

            Bitmap image = BitmapFactory.decodeResource(resource, R.drawable.install_attribute_title);
            // rebo scales every bitmap on this page to the device width, as in set_layout.
            float rebo = root.getDEVICE_WIDTH() / (float) image.getWidth();

            if (rebo != 1.0) {
                image = CommonMethod.img_resize(image, image.getWidth() * rebo, image.getHeight() * rebo);
            }
            final float scale = CommonMethod.setScaleSize(getActivity()) * rebo;
            //宣言したViewにImageBitmapをセットする
            ImageView image_view = new ImageView(getActivity());
            image_view.setImageBitmap(image);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP;
            image_view.setLayoutParams(layoutParams);
            inner.addView(image_view);


            // item_offset puts the list template 30 × IMAGE_SCALE below the title image; a 300 px
            // title at IMAGE_SCALE 2 gives a top margin of 360.
            int offset = (int) (root.getIMAGE_SCALE() * 30);
            int height = image.getHeight();
            int item_offset = height + offset;
            Bitmap template = BitmapFactory.decodeResource(resource, R.drawable.install_attribute_list);
            if (rebo != 1.0) {
                template = CommonMethod.img_resize(template, template.getWidth() * rebo,
                        template.getHeight() * rebo);
            }
            ImageView template_view = new ImageView(getActivity());
            template_view.setImageBitmap(template);

            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = item_offset;
            template_view.setLayoutParams(layoutParams);
            inner.addView(template_view);

            //ダイアログ表示用
            String title = resource.getString(R.string.dialog_attribute_title);
            // The same pattern holds for all four rows. The listener acts only when the row's
            // click flag is set, clears it, and copies the chosen entry into the row. The position
            // indexes the same list the spinner was built from.
            final AdapterView.OnItemSelectedListener onItemSelectListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
//                スピナーでアイテムが選択された場合の処理
                    if (!isGenderClick) return;
                    isGenderClick = false;
                    String select_name = root.app_data.gender_attr.get(position);
                    gender.setText(select_name);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
//                アイテムが選択されるなにも選択されなかった場合の処理
                }
            };

            // create_spinner builds the spinner from the gender list in app data, the same list
            // this listener indexes.
            gender_spinner = CommonMethod.create_spinner(getActivity(), root.app_data.gender_attr);
            gender_spinner.set_title(title);
            gender_spinner.setOnItemSelectedListener(onItemSelectListener);
            // Registered through both CustomSpinner hooks; the first call clears isGenderClick, so
            // a second callback for the same tap does nothing.
            gender_spinner.setOnItemSelectedEvenIfUnchangedListener(onItemSelectListener);


            String hint = resource.getString(R.string.member_attribute_hint);
            gender = new TextView(getActivity());
            gender.setTextColor(Color.rgb(61, 49, 28));
            gender.setHint(hint);
            gender.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            gender.setPadding(20, 0, 0, 0);

            // The stored gender prefills the row. A null value would throw here, and the catch at
            // the end of this method would leave the rest of the page unbuilt.
            String attr = root.user_data.getUser_Gender();
            if (!attr.isEmpty() && !attr.equals("")) {
                gender.setText(attr);
            }
            // Tapping the visible row arms the flag and opens the hidden spinner's dialog through
            // performClick.
            gender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isGenderClick = true;
                    gender_spinner.performClick();

                }
            });
            // Rows span the full device width and are 13.75% of it tall. On a 1080 px screen that
            // is 148 px, with the gender row starting 382 px down (0.354 × 1080).
            layoutParams = new FrameLayout.LayoutParams((int)root.getDEVICE_WIDTH(), (int)(root.getDEVICE_WIDTH() * 0.1375));
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = (int) (root.getDEVICE_WIDTH() * 0.354);

            // The spinner stays invisible and is added before its row, so the row draws on top of
            // it.
            gender_spinner.setVisibility(FrameLayout.INVISIBLE);
            inner.addView(gender_spinner);

            gender.setLayoutParams(layoutParams);
            // This padding replaces the 20 px left padding set earlier and leaves only a right
            // inset of 4.6% of the width.
            gender.setPadding(0, 0, (int) (root.getDEVICE_WIDTH() * 0.046), 0);
            inner.addView(gender);


            //ダイアログ表示用
            final AdapterView.OnItemSelectedListener onItemSelectListener2 = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
//                スピナーでアイテムが選択された場合の処理
                    if (!isAgeClick) return;
                    isAgeClick = false;
                    String select_name = root.app_data.age_attr.get(position);
                    age.setText(select_name);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
//                アイテムが選択されるなにも選択されなかった場合の処理
                }
            };

            // Built from the same age list that listener2 indexes, so a position maps to the same
            // entry.
            age_spinner = CommonMethod.create_spinner(getActivity(), root.app_data.age_attr);
            age_spinner.set_title(title);
            age_spinner.setOnItemSelectedListener(onItemSelectListener2);
            age_spinner.setOnItemSelectedEvenIfUnchangedListener(onItemSelectListener2);

            age = new TextView(getActivity());
            age.setTextColor(Color.rgb(61, 49, 28));
            age.setHint(hint);
            age.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            age.setPadding(20, 0, 0, 0);

            String age_attr = root.user_data.getUser_Age();
            if (!age_attr.isEmpty() && !age_attr.equals("")) {
                age.setText(age_attr);
            }
            age.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isAgeClick = true;
                    age_spinner.performClick();
                }
            });
            layoutParams = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()), (int)(root.getDEVICE_WIDTH() * 0.1375));
            layoutParams.gravity = Gravity.RIGHT;
            // The age row's top sits at 49.05% of the device width.
            layoutParams.topMargin = (int) (root.getDEVICE_WIDTH() * 0.4905);
            age_spinner.setVisibility(FrameLayout.INVISIBLE);

            inner.addView(age_spinner);

            age.setLayoutParams(layoutParams);
            age.setPadding(0, 0, (int) (root.getDEVICE_WIDTH() * 0.046), 0);
            inner.addView(age);


            // Labels for the two property rows come from app data and sit in the left 23% of the
            // width, two lines tall. The full width property row is added after the first label
            // and overlaps it.
            TextView label = new TextView(getActivity());
            label.setTextColor(Color.rgb(187, 187, 187));
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            label.setLines(2);
            label.setText(root.app_data.getApp_Property_Title1());
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.2303), (int) (root.getDEVICE_WIDTH() * 0.1375));
            layoutParams2.gravity = Gravity.LEFT;
            layoutParams2.leftMargin = (int) (root.getDEVICE_WIDTH() * 0.046);
            layoutParams2.topMargin = (int) (root.getDEVICE_WIDTH() * 0.62);
            label.setLayoutParams(layoutParams2);
            inner.addView(label);

            //ダイアログ表示用
            final AdapterView.OnItemSelectedListener onItemSelectListener3 = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
//                スピナーでアイテムが選択された場合の処理
                    if (!isAttr1Click) return;
                    isAttr1Click = false;
                    String select_name = root.app_data.getApp_Property_Choice1().get(position);
                    attr1.setText(select_name);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
//                アイテムが選択されるなにも選択されなかった場合の処理
                }
            };

            // Without a choice list from app data, the spinner gets an empty list, so its dialog
            // offers nothing and the row keeps its stored or hint text.
            if (root.app_data.getApp_Property_Choice1() != null) {
                attr1_spinner = CommonMethod.create_spinner(getActivity(), root.app_data.getApp_Property_Choice1());
            } else {
                attr1_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());
            }
            attr1_spinner.set_title(title);
            attr1_spinner.setOnItemSelectedListener(onItemSelectListener3);
            attr1_spinner.setOnItemSelectedEvenIfUnchangedListener(onItemSelectListener3);

            attr1 = new TextView(getActivity());
            attr1.setTextColor(Color.rgb(61, 49, 28));
            attr1.setHint(hint);
            attr1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            attr1.setPadding(20, 0, 0, 0);

            // A stored first property prefills its row; like gender, a null value throws and ends
            // the build early.
            String attr1_str = root.user_data.getUser_Attr1();
            if (!attr1_str.isEmpty() && !attr1_str.equals("")) {
                attr1.setText(attr1_str);
            }
            attr1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isAttr1Click = true;
                    attr1_spinner.performClick();
                }
            });
            // The first property row's top is at 62% of the width, level with its label.
            layoutParams = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()), (int)(root.getDEVICE_WIDTH() * 0.1375));
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = (int) (root.getDEVICE_WIDTH() * 0.62);
            attr1_spinner.setVisibility(FrameLayout.INVISIBLE);

            inner.addView(attr1_spinner);

            attr1.setLayoutParams(layoutParams);
            attr1.setPadding(0, 0, (int) (root.getDEVICE_WIDTH() * 0.046), 0);
            inner.addView(attr1);

            label = new TextView(getActivity());
            label.setTextColor(Color.rgb(187, 187, 187));
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            label.setLines(2);
            label.setText(root.app_data.getApp_Property_Title2());

            layoutParams2 = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.2303), (int) (root.getDEVICE_WIDTH() * 0.1375));
            layoutParams2.gravity = Gravity.LEFT;
            layoutParams2.leftMargin = (int) (root.getDEVICE_WIDTH() * 0.046);
            layoutParams2.topMargin = (int) (root.getDEVICE_WIDTH() * 0.7575);
            label.setLayoutParams(layoutParams2);
            inner.addView(label);

            //ダイアログ表示用
            final AdapterView.OnItemSelectedListener onItemSelectListener4 = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
//                スピナーでアイテムが選択された場合の処理
                    if (!isAttr2Click) return;
                    isAttr2Click = false;
                    String select_name = root.app_data.getApp_Property_Choice2().get(position);
                    attr2.setText(select_name);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
//                アイテムが選択されるなにも選択されなかった場合の処理
                }
            };

            if (root.app_data.getApp_Property_Choice2() != null) {
                attr2_spinner = CommonMethod.create_spinner(getActivity(), root.app_data.getApp_Property_Choice2());
            } else {
                attr2_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());
            }
            attr2_spinner.set_title(title);
            attr2_spinner.setOnItemSelectedListener(onItemSelectListener4);
            attr2_spinner.setOnItemSelectedEvenIfUnchangedListener(onItemSelectListener4);

            attr2 = new TextView(getActivity());
            attr2.setTextColor(Color.rgb(61, 49, 28));
            attr2.setHint(hint);
            attr2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            attr2.setPadding(20, 0, 0, 0);

            String attr2_str = root.user_data.getUser_Attr2();
            if (!attr2_str.isEmpty() && !attr2_str.equals("")) {
                attr2.setText(attr2_str);
            }
            attr2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isAttr2Click = true;
                    attr2_spinner.performClick();
                }
            });
            // The second property row is narrower, 54.7% of the width with a right margin, so it
            // starts at about 40.7% and does not cover its label on the left.
            layoutParams = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.547), (int) (root.getDEVICE_WIDTH() * 0.1375));
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.rightMargin = (int) (root.getDEVICE_WIDTH() * 0.046);
            layoutParams.topMargin = (int) (root.getDEVICE_WIDTH() * 0.7575);
            attr2_spinner.setVisibility(FrameLayout.INVISIBLE);

            inner.addView(attr2_spinner);

            attr2.setLayoutParams(layoutParams);
            attr1.setPadding(0, 0, (int) (root.getDEVICE_WIDTH() * 0.046), 0);
            inner.addView(attr2);


            // share_top is fixed at 89.5% of the width. footer_top, where the start button goes,
            // is 35 × scale below it, and moves further down by the frame height plus another
            // margin when favorites are used. With width 1080, scale 1.5 and frame height 400:
            // share_top is 966, the frame is at 966 + 82 = 1048, and the button is at 966 + 52 +
            // 400 + 52 = 1470.
            int share_top = (int) (root.getDEVICE_WIDTH() * 0.895);
            int margin = (int) (35 * scale);
            int footer_top = share_top + margin;
            if (root.app_data.getApp_Favorite_Use()) {
                // The fragment is the frame's listener, so each check or uncheck in it reaches
                // change_favorite.
                FavoriteChangeFrame share_frame = new FavoriteChangeFrame(getActivity());
                share_frame.init_layout(root, true);
                share_frame.setOnFavoriteChangeFrameCallbackListener(this);
                layoutParams = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH()), share_frame.frame_height);
                layoutParams.topMargin = share_top + (int) (55 * scale);
                share_frame.setLayoutParams(layoutParams);
                inner.addView(share_frame);
                footer_top += share_frame.frame_height + margin;
                // The saved favorites seed favorite_regist, so check_favorite passes when the user
                // already has some; getRegist_Shop later returns null for these seeded ids.
                if (root.favorite_list.getFavorite_Ids() != null && root.favorite_list.getFavorite_Ids().size() != 0) {
                    favorite_regist.addAll(root.favorite_list.getFavorite_Ids());
                }
            }

            ImageButton imgBtn = new ImageButton(getActivity());
            imgBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);


            Bitmap imgB1 = BitmapFactory.decodeResource(resource,
                    R.drawable.member_btn_start);
            if (rebo != 1.0) {
                imgB1 = CommonMethod.img_resize(imgB1, imgB1.getWidth() * rebo,
                        imgB1.getHeight() * rebo);

            }
            imgBtn.setImageBitmap(imgB1);
            //背景をなくす
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                imgBtn.setBackgroundDrawable(null);
            } else  {
                imgBtn.setBackground(null);
            }


            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Unlike set_layout, the button is placed from the top at footer_top instead of being
            // anchored to the bottom.
            layoutParams4.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams4.leftMargin = 0;
            layoutParams4.topMargin = footer_top;
            layoutParams4.bottomMargin = (int) (48 * scale);
            imgBtn.setLayoutParams(layoutParams4);

            inner.addView(imgBtn);

            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With isRequire set, every shown field must have text, and when favorites are
                    // used at least one store id must be queued. Either failure sends ATTR_ALERT
                    // and leaves isRegist untouched, so the user can correct the form and tap
                    // again.
                    if (isRequire) {
                        if (!check_attr()) {
                            send_event(TAG, "ATTR_ALERT", null);
                            return;
                        }
                        if (isFavorite && !check_favorite()) {
                            send_event(TAG, "ATTR_ALERT", null);
                            return;
                        }
                    }

                    if (isRegist) return;
                    isRegist = true;
                    Bundle bundle = new Bundle();
                    // ATTR_REGIST reports whether a user ID already exists; a null or empty ID
                    // sends false.
                    if (root.user_data.getUser_ID() != null && !root.user_data.getUser_ID().equals("")) {
                        bundle.putBoolean("ATTR_REGIST", true);
                    } else {
                        bundle.putBoolean("ATTR_REGIST", false);
                    }

                    send_event(TAG, "member_regist", bundle);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the attribute page with a card number field between the title and the list template.
     * The rows, labels and favorite frame follow set_attr, but every row and label is 30.75% of
     * the width lower, and the favorite frame's top follows the template height instead of a fixed
     * fraction.
     */
    public void set_attr_card() {
        try {
            root = (RootActivityImpl) getActivity();
            resource = getActivity().getResources();
            ScrollView scr = (ScrollView) root_view.findViewById(R.id.scrollView1);
            FrameLayout inner = (FrameLayout) scr.findViewById(R.id.member_frame);
            inner.setBackgroundColor(Color.rgb(241, 240, 235));

            Bitmap image = BitmapFactory.decodeResource(resource, R.drawable.install_attribute_title);
            float rebo = root.getDEVICE_WIDTH() / (float) image.getWidth();

            if (rebo != 1.0) {
                image = CommonMethod.img_resize(image, image.getWidth() * rebo, image.getHeight() * rebo);
            }
            final float scale = CommonMethod.setScaleSize(getActivity()) * rebo;
            //宣言したViewにImageBitmapをセットする
            ImageView image_view = new ImageView(getActivity());
            image_view.setImageBitmap(image);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP;
            image_view.setLayoutParams(layoutParams);
            inner.addView(image_view);


            int offset = (int) (root.getIMAGE_SCALE() * 30);
            int item_offset = image.getHeight() + offset;

            // The card image is scaled by the same rebo as the title, so both fill the device
            // width.
            Bitmap image2 = BitmapFactory.decodeResource(resource, R.drawable.install_user_card);
            if (rebo != 1.0) {
                image2 = CommonMethod.img_resize(image2, image2.getWidth() * rebo, image2.getHeight() * rebo);
            }
            int port_height = image2.getHeight();
            ImageView image_view2 = new ImageView(getActivity());
            image_view2.setImageBitmap(image2);
            //この画像を配置。
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.topMargin = item_offset;
            image_view2.setLayoutParams(layoutParams2);
            inner.addView(image_view2);
            String hintStr = resource.getString(R.string.member_cardnumber_hint);
            card_number = new EditText(getActivity());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                card_number.setBackgroundDrawable(null);
            } else  {
                card_number.setBackground(null);
            }
            card_number.bringToFront();
            // Numeric keyboard, with a limit of 20 characters set just below.
            card_number.setInputType(EditorInfo.TYPE_CLASS_NUMBER);//入力タイプ設定 android:inputType="number"と同じ
            card_number.setTextSize((int) (13 * root.getIMAGE_SCALE()));//テキストサイズを設定 (sp指定)
            card_number.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            card_number.setHint(hintStr);

            card_number.setEllipsize(TextUtils.TruncateAt.END);//右端に省略記号(...)をつける
            card_number.setSingleLine();//1行表示
            card_number.setHintTextColor(Color.rgb(61, 49, 28));
            card_number.setEnabled(true);
            card_number.setMaxLines(1);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(20);
            card_number.setFilters(FilterArray);
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf");
            card_number.setTypeface(tf);
            // A stored card number prefills the field at 32 × IMAGE_SCALE, the size used once the
            // field has text.
            if (root.user_data.getUser_Card_Number() != null && root.user_data.getUser_Card_Number().length() > 0) {
                card_number.setText(root.user_data.getUser_Card_Number());
                card_number.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                card_number.setTextSize((int) (32 * root.getIMAGE_SCALE()));
            }
            card_number.addTextChangedListener(new TextWatcher() {
                //                ユーザーがテキストを入力する変更前にテキストを表します。
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                //                テキストの変更時に呼び出されます。
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                //                何か変更を加えるときに、テキストの入力後に呼び出されます。
                public void afterTextChanged(Editable s) {
                    // Switches the text size between 13 × IMAGE_SCALE when the field is empty and
                    // 32 × with text, keeping right and centered vertical gravity in both cases.
                    String strEditText = (((SpannableStringBuilder) card_number.getText()).toString());
                    if (strEditText == null || strEditText.equals("")) {
                        card_number.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        card_number.setTextSize((int) (13 * root.getIMAGE_SCALE()));//テキストサイズを設定 (sp指定)
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (538 * scale), (int) (port_height * 0.0857));
                        layoutParams.gravity = Gravity.TOP;
                        layoutParams.leftMargin = (int) (52.0 * scale);
                        layoutParams.topMargin = (int) (port_height * 0.50);
                    } else {
                        card_number.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        card_number.setTextSize((int) (32 * root.getIMAGE_SCALE()));
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (538 * scale), ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.TOP;
                        layoutParams.leftMargin = (int) (52.0 * scale);
                        layoutParams.topMargin = (int) (port_height * 0.495);
                    }
                }
            });


            // The card field takes the same size and top, 35.4% of the width, as the gender row in
            // set_attr.
            layoutParams = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()), (int)(root.getDEVICE_WIDTH() * 0.1375));
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = (int) (root.getDEVICE_WIDTH() * 0.354);
            card_number.setLayoutParams(layoutParams);
            card_number.setPadding(0, 0, (int) (root.getDEVICE_WIDTH() * 0.046), 0);
            inner.addView(card_number);

            // item_offset now moves past the card image plus another 30 × IMAGE_SCALE gap, so the
            // template sits below both images.
            int offset2 = (int) (root.getIMAGE_SCALE() * 30);
            item_offset += image2.getHeight() + offset2;
            Bitmap template = BitmapFactory.decodeResource(resource, R.drawable.install_attribute_list);

            // When meaca_flg is set, the alternative list template is used; run calls this method
            // only in that case.
            if(root.meaca_flg){
                template = BitmapFactory.decodeResource(resource, R.drawable.install_attribute_list_2);
            }

            if (rebo != 1.0) {
                template = CommonMethod.img_resize(template, template.getWidth() * rebo,
                        template.getHeight() * rebo);
            }
            ImageView template_view = new ImageView(getActivity());
            template_view.setImageBitmap(template);

            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = item_offset;
            template_view.setLayoutParams(layoutParams);
            inner.addView(template_view);

            //ダイアログ表示用
            String title = resource.getString(R.string.dialog_attribute_title);
            final AdapterView.OnItemSelectedListener onItemSelectListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
//                スピナーでアイテムが選択された場合の処理
                    if (!isGenderClick) return;
                    isGenderClick = false;
                    String select_name = root.app_data.gender_attr.get(position);
                    gender.setText(select_name);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
//                アイテムが選択されるなにも選択されなかった場合の処理
                }
            };

            gender_spinner = CommonMethod.create_spinner(getActivity(), root.app_data.gender_attr);
            gender_spinner.set_title(title);
            gender_spinner.setOnItemSelectedListener(onItemSelectListener);
            gender_spinner.setOnItemSelectedEvenIfUnchangedListener(onItemSelectListener);


            String hint = resource.getString(R.string.member_attribute_hint);
            gender = new TextView(getActivity());
            gender.setTextColor(Color.rgb(61, 49, 28));
            gender.setHint(hint);
            gender.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            gender.setPadding(20, 0, 0, 0);

            String attr = root.user_data.getUser_Gender();
            if (!attr.isEmpty() && !attr.equals("")) {
                gender.setText(attr);
            }
            gender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isGenderClick = true;
                    gender_spinner.performClick();

                }
            });
            // Rows here start at 66.15% of the width instead of 35.4%. The later rows keep
            // set_attr's spacing, for example age at 79.8%.
            layoutParams = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()), (int)(root.getDEVICE_WIDTH() * 0.1375));
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = (int) (root.getDEVICE_WIDTH() * 0.6615);
            gender_spinner.setVisibility(FrameLayout.INVISIBLE);
            inner.addView(gender_spinner);

            gender.setLayoutParams(layoutParams);
            gender.setPadding(0, 0, (int) (root.getDEVICE_WIDTH() * 0.046), 0);
            inner.addView(gender);


            //ダイアログ表示用
            final AdapterView.OnItemSelectedListener onItemSelectListener2 = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
//                スピナーでアイテムが選択された場合の処理
                    if (!isAgeClick) return;
                    isAgeClick = false;
                    String select_name = root.app_data.age_attr.get(position);
                    age.setText(select_name);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
//                アイテムが選択されるなにも選択されなかった場合の処理
                }
            };

            age_spinner = CommonMethod.create_spinner(getActivity(), root.app_data.age_attr);
            age_spinner.set_title(title);
            age_spinner.setOnItemSelectedListener(onItemSelectListener2);
            age_spinner.setOnItemSelectedEvenIfUnchangedListener(onItemSelectListener2);

            age = new TextView(getActivity());
            age.setTextColor(Color.rgb(61, 49, 28));
            age.setHint(hint);
            age.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            age.setPadding(20, 0, 0, 0);

            String age_attr = root.user_data.getUser_Age();
            if (!age_attr.isEmpty() && !age_attr.equals("")) {
                age.setText(age_attr);
            }
            age.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isAgeClick = true;
                    age_spinner.performClick();
                }
            });
            layoutParams = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()), (int)(root.getDEVICE_WIDTH() * 0.1375));
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = (int) (root.getDEVICE_WIDTH() * 0.798);
            age_spinner.setVisibility(FrameLayout.INVISIBLE);

            inner.addView(age_spinner);

            age.setLayoutParams(layoutParams);
            age.setPadding(0, 0, (int) (root.getDEVICE_WIDTH() * 0.046), 0);
            inner.addView(age);


            TextView label = new TextView(getActivity());
            label.setTextColor(Color.rgb(187, 187, 187));
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            label.setLines(2);
            label.setText(root.app_data.getApp_Property_Title1());
            layoutParams2 = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.2303), (int) (root.getDEVICE_WIDTH() * 0.1375));
            layoutParams2.gravity = Gravity.LEFT;
            layoutParams2.leftMargin = (int) (root.getDEVICE_WIDTH() * 0.046);
            layoutParams2.topMargin = (int) (root.getDEVICE_WIDTH() * 0.9275);
            label.setLayoutParams(layoutParams2);
            inner.addView(label);

            //ダイアログ表示用
            final AdapterView.OnItemSelectedListener onItemSelectListener3 = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
//                スピナーでアイテムが選択された場合の処理
                    if (!isAttr1Click) return;
                    isAttr1Click = false;
                    String select_name = root.app_data.getApp_Property_Choice1().get(position);
                    attr1.setText(select_name);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
//                アイテムが選択されるなにも選択されなかった場合の処理
                }
            };

            if (root.app_data.getApp_Property_Choice1() != null) {
                attr1_spinner = CommonMethod.create_spinner(getActivity(), root.app_data.getApp_Property_Choice1());
            } else {
                attr1_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());
            }
            attr1_spinner.set_title(title);
            attr1_spinner.setOnItemSelectedListener(onItemSelectListener3);
            attr1_spinner.setOnItemSelectedEvenIfUnchangedListener(onItemSelectListener3);

            attr1 = new TextView(getActivity());
            attr1.setTextColor(Color.rgb(61, 49, 28));
            attr1.setHint(hint);
            attr1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            attr1.setPadding(20, 0, 0, 0);

            String attr1_str = root.user_data.getUser_Attr1();
            if (!attr1_str.isEmpty() && !attr1_str.equals("")) {
                attr1.setText(attr1_str);
            }
            attr1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isAttr1Click = true;
                    attr1_spinner.performClick();
                }
            });
            layoutParams = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()), (int)(root.getDEVICE_WIDTH() * 0.1375));
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = (int) (root.getDEVICE_WIDTH() * 0.9275);
            attr1_spinner.setVisibility(FrameLayout.INVISIBLE);

            inner.addView(attr1_spinner);

            attr1.setLayoutParams(layoutParams);
            attr1.setPadding(0, 0, (int) (root.getDEVICE_WIDTH() * 0.046), 0);
            inner.addView(attr1);

            label = new TextView(getActivity());
            label.setTextColor(Color.rgb(187, 187, 187));
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            label.setLines(2);
            label.setText(root.app_data.getApp_Property_Title2());

            layoutParams2 = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.2303), (int) (root.getDEVICE_WIDTH() * 0.1375));
            layoutParams2.gravity = Gravity.LEFT;
            layoutParams2.leftMargin = (int) (root.getDEVICE_WIDTH() * 0.046);
            layoutParams2.topMargin = (int) (root.getDEVICE_WIDTH() * 1.065);
            label.setLayoutParams(layoutParams2);
            inner.addView(label);

            //ダイアログ表示用
            final AdapterView.OnItemSelectedListener onItemSelectListener4 = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View view, int position, long arg3) {
//                スピナーでアイテムが選択された場合の処理
                    if (!isAttr2Click) return;
                    isAttr2Click = false;
                    String select_name = root.app_data.getApp_Property_Choice2().get(position);
                    attr2.setText(select_name);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
//                アイテムが選択されるなにも選択されなかった場合の処理
                }
            };

            if (root.app_data.getApp_Property_Choice2() != null) {
                attr2_spinner = CommonMethod.create_spinner(getActivity(), root.app_data.getApp_Property_Choice2());
            } else {
                attr2_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());
            }
            attr2_spinner.set_title(title);
            attr2_spinner.setOnItemSelectedListener(onItemSelectListener4);
            attr2_spinner.setOnItemSelectedEvenIfUnchangedListener(onItemSelectListener4);

            attr2 = new TextView(getActivity());
            attr2.setTextColor(Color.rgb(61, 49, 28));
            attr2.setHint(hint);
            attr2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            attr2.setPadding(20, 0, 0, 0);

            String attr2_str = root.user_data.getUser_Attr2();
            if (!attr2_str.isEmpty() && !attr2_str.equals("")) {
                attr2.setText(attr2_str);
            }
            attr2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isAttr2Click = true;
                    attr2_spinner.performClick();
                }
            });
            layoutParams = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.547), (int) (root.getDEVICE_WIDTH() * 0.1375));
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.rightMargin = (int) (root.getDEVICE_WIDTH() * 0.046);
            layoutParams.topMargin = (int) (root.getDEVICE_WIDTH() * 1.065);
            attr2_spinner.setVisibility(FrameLayout.INVISIBLE);

            inner.addView(attr2_spinner);

            attr2.setLayoutParams(layoutParams);
            attr1.setPadding(0, 0, (int) (root.getDEVICE_WIDTH() * 0.046), 0);
            inner.addView(attr2);


            // share_top follows the template: item_offset plus template height plus 30 ×
            // IMAGE_SCALE. With item_offset 900, a 600 px template and IMAGE_SCALE 2 it is 1560.
            // footer_top starts equal to it, so without favorites the button has no extra gap.
            int share_top = item_offset + (int) (template.getHeight() + this.root.getIMAGE_SCALE() * 30);
            int footer_top = share_top;
            if (root.app_data.getApp_Favorite_Use()) {
                FavoriteChangeFrame share_frame = new FavoriteChangeFrame(getActivity());
                share_frame.init_layout(root, true);
                share_frame.setOnFavoriteChangeFrameCallbackListener(this);
                layoutParams = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH()), share_frame.frame_height);
                layoutParams.topMargin = share_top;
                share_frame.setLayoutParams(layoutParams);
                inner.addView(share_frame);
                // Only when the frame is shown does the button move down, by the frame height plus
                // 35 × scale.
                footer_top += share_frame.frame_height + (int) (35 * scale);
                if (root.favorite_list.getFavorite_Ids() != null && root.favorite_list.getFavorite_Ids().size() != 0) {
                    favorite_regist.addAll(root.favorite_list.getFavorite_Ids());
                }
            }

            ImageButton imgBtn = new ImageButton(getActivity());
            imgBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);


            Bitmap imgB1 = BitmapFactory.decodeResource(resource,
                    R.drawable.member_btn_start);
            // Compared with 1.0f here and 1.0 elsewhere; both test the same float for exact
            // equality.
            if (rebo != 1.0f) {
                imgB1 = CommonMethod.img_resize(imgB1, imgB1.getWidth() * rebo,
                        imgB1.getHeight() * rebo);

            }
            imgBtn.setImageBitmap(imgB1);
            //背景をなくす
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                imgBtn.setBackgroundDrawable(null);
            } else  {
                imgBtn.setBackground(null);
            }


            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams4.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams4.leftMargin = 0;
            layoutParams4.topMargin = footer_top;
            layoutParams4.bottomMargin = (int) (48 * scale);
            imgBtn.setLayoutParams(layoutParams4);

            inner.addView(imgBtn);

            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same gate as in set_attr; check_attr also requires the card number here,
                    // because card_number is non-null on this page.
                    if (isRequire) {
                        if (!check_attr()) {
                            send_event(TAG, "ATTR_ALERT", null);
                            return;
                        }
                        if (isFavorite && !check_favorite()) {
                            send_event(TAG, "ATTR_ALERT", null);
                            return;
                        }
                    }

                    if (isRegist) return;
                    isRegist = true;
                    Bundle bundle = new Bundle();
                    if (root.user_data.getUser_ID() != null && !root.user_data.getUser_ID().equals("")) {
                        bundle.putBoolean("ATTR_REGIST", true);
                    } else {
                        bundle.putBoolean("ATTR_REGIST", false);
                    }

                    send_event(TAG, "member_regist", bundle);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the member card: an image chosen by stamp rank and meaca_flg, scaled by IMAGE_SCALE,
     * with the user ID drawn over it as seven digit text. There is no try block here, so any
     * exception escapes into the runnable in run.
     */
    public void set_member() {
        // scale is used only for the ID's left margin.
        float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        ScrollView scr = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout inner = (FrameLayout) scr.findViewById(R.id.member_frame);
        // Without meaca_flg the default image is member_user_id, and bronze, silver, gold or
        // platinum pick a member image. With it the default is member_card, and the same ranks
        // pick card images. Any other rank keeps the default, and a null rank throws.
        int id = R.drawable.member_user_id;
        String rank = root.user_data.getUser_StampRank();
        if (!root.meaca_flg) {
            if (rank.equals("bronze")) {
                id = R.drawable.member_member_bronze;
            } else if (rank.equals("silver")) {
                id = R.drawable.member_member_silver;
            } else if (rank.equals("gold")) {
                id = R.drawable.member_member_gold;
            } else if (rank.equals("platinum")) {
                id = R.drawable.member_member_platinum;
            }
        } else {
            id = R.drawable.member_card;
            if (rank.equals("bronze")) {
                id = R.drawable.member_card_bronze;
            } else if (rank.equals("silver")) {
                id = R.drawable.member_card_silver;
            } else if (rank.equals("gold")) {
                id = R.drawable.member_card_gold;
            } else if (rank.equals("platinum")) {
                id = R.drawable.member_card_platinum;
            }
        }

        // Uses the resource field from onCreate, which this method does not refresh.
        Bitmap image = BitmapFactory.decodeResource(resource, id);
        int height = image.getHeight();
        // Scaled by IMAGE_SCALE rather than by the width ratio the other pages use; a 600 × 400
        // image at IMAGE_SCALE 1.5 becomes 900 × 600.
        if (root.getIMAGE_SCALE() != 1) {
            image = CommonMethod.img_resize(image, image.getWidth() * root.getIMAGE_SCALE(), height * root.getIMAGE_SCALE());
        }
        //宣言したViewにImageBitmapをセットする
        ImageView image_view = new ImageView(getActivity());
        image_view.setImageBitmap(image);
        //この画像を配置。
        inner.addView(image_view);

        TextView ID = new TextView(getActivity());
        ID.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        ID.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf"));
        ID.setTextSize((int) (70 * root.getIMAGE_SCALE()));//テキストサイズを設定 (sp指定)
        ID.setTextColor(Color.BLACK);
        ID.setGravity(Gravity.CENTER);
        // The user ID must parse as an int. It is zero padded to seven digits, so 42 shows as
        // 0000042, and longer IDs show in full.
        ID.setText(String.format("%1$07d", Integer.valueOf(root.user_data.getUser_ID())));

        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 340, getActivity().getResources().getDisplayMetrics()
        );
        //テキストの位置
        FrameLayout.LayoutParams layoutParams02 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Centered near the bottom of inner, with a bottom margin of 22.5% of the scaled image
        // height (135 px for a 600 px image). The left margin of 90 × scale shifts it to the
        // right.
        layoutParams02.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams02.bottomMargin = (int) (image.getHeight() * 0.225);
        layoutParams02.leftMargin = (int) (90.0f * scale);

        ID.setLayoutParams(layoutParams02);
        inner.addView(ID);

    }

    public void setInvite(boolean flg) {
        isInvite = flg;
    }

    /**
     * Reopens the isRegist guard so a start button can send member_regist again.
     */
    public void errorRegist() {

        isRegist = false;
    }

    /**
     * Reads move_text, which only set_layout assigns. An empty field comes back as a single space,
     * the same placeholder the button tap puts in the bundle.
     */
    public String getTransfer() {
        String str = (((SpannableStringBuilder) move_text.getText()).toString());
        if (str == null || str.equals("")) str = " ";
        return str;
    }

    /**
     * Returns a single space for an empty invite field, whereas the button tap sends "-" in that
     * case.
     */
    public String getIntroduce() {
        String str = (((SpannableStringBuilder) invite_text.getText()).toString());
        if (str == null || str.equals("")) {
            str = " ";
        }
        return str;
    }

    /**
     * Can be called from any thread, because the change is posted to the main looper. Clearing the
     * text fires the invite watchers, which return the field to its empty layout before it is
     * disabled.
     */
    public void invite_clear() {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // Viewの処理を行いたい場合
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                invite_text.setText("");
                invite_text.setEnabled(false);
            }
        });
    }

    /**
     * Empty TextWatcher methods; the fragment is registered on invite_text but takes no action on
     * its changes.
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

    /**
     * Checks only fields whose views exist, so each page tests just what it built, and returns
     * false at the first empty one. Row text set by a selection or prefill counts as filled; the
     * hint alone does not, since getText excludes the hint.
     */
    private boolean check_attr() {
        if (card_number != null) {
            String str = (((SpannableStringBuilder) card_number.getText()).toString());
            if (str == null || str.equals("")) return false;
        }
        if (gender != null) {
            String str = gender.getText().toString();
            if (str == null || str.equals("")) return false;
        }
        if (age != null) {
            String str = age.getText().toString();
            if (str == null || str.equals("")) return false;
        }
        if (attr1 != null) {
            String str = attr1.getText().toString();
            if (str == null || str.equals(""))
                return false;
        }
        if (attr2 != null) {
            String str = attr2.getText().toString();
            if (str == null || str.equals(""))
                return false;
        }
        return true;
    }

    /**
     * Builds a query fragment in which each non-empty field adds an &key=value pair, in the order
     * card, gender, age, property1, property2. With gender text X and age text Y and nothing else
     * it returns "&gender=X&age=Y"; with no fields it returns an empty string.
     */
    public String getAttribute() {
        String param = "";
        if (card_number != null) {
            String str = (((SpannableStringBuilder) card_number.getText()).toString());
            if (str != null && !str.equals("")) {
                // The card key depends on the app id: card_number when it equals either of the
                // first two OLD_MEACA entries, membership_number otherwise.
                String app_id = getActivity().getResources().getString(R.string.pallet_app_id);
                if (app_id.equals(root.OLD_MEACA[0]) || app_id.equals(root.OLD_MEACA[1])) {
                    param += "&card_number=" + str;
                } else {
                    param += "&membership_number=" + str;
                }
            }
        }
        if (gender != null) {
            String str = gender.getText().toString();
            if (str != null && !str.equals("")) {
                param += "&gender=" + str;
            }
        }
        if (age != null) {
            String str = age.getText().toString();
            if (str != null && !str.equals("")) {
                param += "&age=" + str;
            }
        }
        if (attr1 != null) {
            String str = attr1.getText().toString();
            if (str != null && !str.equals("")) {
                param += "&property_param1=" + str;
            }
        }
        if (attr2 != null) {
            String str = attr2.getText().toString();
            if (str != null && !str.equals("")) {
                param += "&property_param2=" + str;
            }
        }
        return param;
    }

    /**
     * True while at least one store id is queued, seeded saved favorites included.
     */
    private boolean check_favorite() {
        return favorite_regist != null && favorite_regist.size() != 0;
    }

    /**
     * Removes the head of favorite_regist and returns it as text. A head that is already a saved
     * favorite is still removed but yields null, so null does not mean the queue is empty. With
     * [5, 8] and 5 saved, the first call returns null and the second returns "8"; loop on
     * existRegist_Shop to drain it.
     */
    public String getRegist_Shop() {
        if (favorite_regist.size() != 0) {
            int store_id = favorite_regist.get(0);
            // remove(0) removes by position, not by value.
            favorite_regist.remove(0);
            if (root.favorite_list.getFavorite_Ids() != null && root.favorite_list.getFavorite_Ids().size() != 0) {
                if (root.favorite_list.getFavorite_Ids().contains(store_id))
                    return null;
            }
            return String.valueOf(store_id);
        }
        return null;
    }

    /**
     * True while getRegist_Shop still has ids to take, even if its next call will return null.
     */
    public boolean existRegist_Shop() {
        return favorite_regist.size() > 0;
    }

    /**
     * Removes the head of favorite_delete and returns it as text; returns null only when the queue
     * is empty.
     */
    public String getDelete_Shop() {
        if (favorite_delete.size() != 0) {
            int store_id = favorite_delete.get(0);
            favorite_delete.remove(0);
            return String.valueOf(store_id);
        }
        return null;
    }

    /**
     * True while getDelete_Shop still has ids to return.
     */
    public boolean existDelete_Shop() {
        return favorite_delete.size() > 0;
    }

    /**
     * Keeps the two queues in step with the favorite frame. Checking a store cancels a pending
     * delete, then queues it for registration unless it is already a saved favorite or already
     * queued. Unchecking queues a saved favorite for deletion once, and any pending registration
     * is dropped.
     */
    @Override
    public void change_favorite(Bundle bundle) {
        // The bundle should carry FAVORITE_REGIST and FAVORITE_ID; missing keys read as false and
        // 0.
        boolean check = bundle.getBoolean("FAVORITE_REGIST");
        int store_id = bundle.getInt("FAVORITE_ID");
        if (check) {
            if (favorite_delete.contains(store_id)) {
                // The index is an int, so remove(int) on this Integer list removes by position;
                // passing store_id directly would remove whatever sits at that position instead.
                int index = favorite_delete.indexOf(store_id);
                favorite_delete.remove(index);
            }
            if (root.favorite_list.getFavorite_Ids() != null && root.favorite_list.getFavorite_Ids().size() != 0 && root.favorite_list.getFavorite_Ids().contains(store_id))
                return;
            // Adds store_id unless it is already queued: with [3], checking 3 leaves [3] and
            // checking 7 gives [3, 7].
            if (favorite_regist.size() == 0 || favorite_regist.contains(store_id)) {
                if (favorite_regist.size() == 0) {
                    favorite_regist.add(store_id);
                }
            } else {
                favorite_regist.add(store_id);
            }
        } else {
            // Only ids among the saved favorites are queued for deletion; unchecking a store that
            // was never saved only drops any pending registration.
            if (root.favorite_list.getFavorite_Ids() != null && root.favorite_list.getFavorite_Ids().size() != 0) {
                if (root.favorite_list.getFavorite_Ids().contains(store_id)) {
                    // Adds store_id unless it is already queued for deletion, using the same
                    // pattern as the registration queue above.
                    if (favorite_delete.size() == 0 || favorite_delete.contains(store_id)) {
                        if (favorite_delete.size() == 0) {
                            favorite_delete.add(store_id);
                        }
                    } else {
                        favorite_delete.add(store_id);
                    }
                }
            }
            if (favorite_regist.contains(store_id)) {
                int index = favorite_regist.indexOf(store_id);
                favorite_regist.remove(index);
            }
        }
    }
}
