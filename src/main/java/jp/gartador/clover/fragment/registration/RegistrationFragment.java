/*
 * Builds a member registration screen in two steps, driven by flags that onCreate reads from
 * root.app_data. The user step holds a name box, a birthday box and a button. The optional
 * attribute step slides in over it and holds a card number (when root.meaca_flg is set), gender,
 * age, two configurable properties, an optional favorite-shop frame and its own button.
 * onCreateView inflates the layout once and starts a thread whose only job is to post do_layout to
 * the main looper. Both buttons share registListener, which validates when required, sets isRegist
 * and sends a "member_regist" event. The public getters read the collected values and the favorite
 * IDs in favorite_regist, and errorRegist re-enables the buttons.
 */
package jp.gartador.clover.fragment.registration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.custom_layout.FavoriteChangeFrame;
import jp.gartador.clover.common.custom_layout.RegistrationBox;
import jp.gartador.clover.common.event.CustomTextWatcher;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.fragment.DatePickerDialogFragment;

/**
 * Implements Runnable so that onCreateView can start it on a worker thread whose run only posts
 * the layout build back to the main thread.
 */
public class RegistrationFragment extends AbstractCommonFragment implements Runnable {

    /**
     * Set in onCreate by casting the host activity. Every build step reads app_data, user_data,
     * the image scale and the device width from it.
     */
    RootActivityImpl root = null;
    /**
     * The user step panel. The slide animation hides it once the attribute step becomes visible.
     */
    LinearLayout userView = null;
    /**
     * The attribute step panel. It is filled lazily by onCreateAttrView on the first tap of the
     * user step button.
     */
    LinearLayout attrView = null;
    /**
     * Inflated layout cached for the life of the fragment, so that later onCreateView calls return
     * the same tree instead of building it again.
     */
    RelativeLayout root_view = null;

    /**
     * Both WC and FP are -1, the value of LayoutParams.MATCH_PARENT. FP is passed as a
     * match-parent width.
     */
    private final int WC = -1;
    private final int FP = -1;

    /**
     * Becomes true once a member_regist event has been sent and blocks further sends until
     * errorRegist clears it.
     */
    boolean isRegist = false;

    DisplayMetrics metrics;

    /**
     * Each box stays null until its step is built. check_user, check_attrs and getAttribute skip a
     * null box instead of reading it.
     */
    RegistrationBox nameBox;
    RegistrationBox cardBox1;
    /**
     * Public, unlike the other boxes.
     */
    public RegistrationBox birthBox;
    RegistrationBox genderBox;
    /**
     * genderBox, ageBox, propertyBox1, propertyBox2 and cardBox1 are created only inside
     * onCreateAttrView.
     */
    RegistrationBox ageBox;
    RegistrationBox propertyBox1;
    RegistrationBox propertyBox2;

    TableLayout favoriteTable = null;

    /**
     * The three flags are copied from app_data once in onCreate and decide which checks
     * registListener runs.
     */
    boolean isRequired = false;
    boolean isAttr = false;
    boolean isFavorite = false;

    ImageButton userRegistButton = null;
    ImageButton attrRegistButton = null;

    int height_cell = 0;

    /**
     * Shop IDs that the favorite frame toggled on, in the order they were added. The listener
     * keeps it free of duplicates, and getRegist_Shop consumes it from the front.
     */
    ArrayList<Integer> favorite_regist = new ArrayList<Integer>();

    /**
     * Reads the configuration once. The cast fails with a ClassCastException unless the host
     * activity is a RootActivityImpl.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is passed as the source of every send_event call in this class.
        TAG = "RegistrationFragment";

        // rootActivityの取得
        root = (RootActivityImpl) getActivity();

        // layout情報を取得
        metrics = getActivity().getResources().getDisplayMetrics();

        // 必須設定配信されているか
        isRequired = root.app_data.getApp_Attr_Require();
        // 属性情報の利用設定配信されているか
        isAttr = root.app_data.getApp_Attr_Use();
        // お気に入り情報の利用設定配信されているか
        isFavorite = root.app_data.getApp_Favorite_Use();
    }

    /**
     * Returns null when there is no container. On later calls it returns the cached root_view
     * after detaching it from its old parent, because a view already attached to a parent cannot
     * be added to another one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        if (root_view != null) {
            // 既に作成してあった場合
            ViewGroup parent = (ViewGroup) root_view.getParent(); // 親の親のデータを削除
            if (parent != null) {
                parent.removeView(root_view);
            }
            return root_view;
        }
        // Layout is inflated only on a fresh start. When state is restored and no view is cached,
        // null is returned and nothing is built.
        if (savedInstanceState == null) {
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_registration, null);
            root_view.setBackgroundColor(Color.rgb(242, 240, 235));

            userView = (LinearLayout) root_view.findViewById(R.id.registrationUserView);
            attrView = (LinearLayout) root_view.findViewById(R.id.registrationAttrView);

            // The worker thread only posts do_layout. All views are created later on the main
            // thread.
            new Thread(this).start();
        }
        return root_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reapplies navigation and footer settings each time the fragment resumes. If onCreate never
     * set root, nothing is changed.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (root == null) {
            return;
        }

        // スクロールストップ
        root.isFirstGuide = false;
        root.move_end();

        // ヘッダ・フッタ設定
        root.pre_fragment = 11;
        if (root.fragment_navigation != null) {
            //ナビゲーション
            root.fragment_navigation.set_left(3);
            root.fragment_navigation.set_left_action(3);
            root.fragment_navigation.set_right(4);
            root.fragment_navigation.set_right_action(4);
        }
        // フッター
        if (root.fragment_footer != null) {
            root.show_footer(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * boot_app is a static field of RootActivityImpl, so clearing it affects the whole app, not
     * only this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 起動時の状態を解除する
        RootActivityImpl.boot_app = false;
    }

    /**
     * Runs on the worker thread. Views may only be touched on the main thread, so the build is
     * posted to the main looper. do_layout and hiding the spinner happen in the same posted task,
     * so the spinner stays until the user step exists. The try block covers only the posting.
     */
    @Override
    public void run() {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    RegistrationFragment.this.do_layout();
                    root.show_spinner(false);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds only the user step. The attribute step waits for the first tap of the user step
     * button.
     */
    private void do_layout() {
        onCreateUserView();
    }

    /**
     * 会員登録画面
     */
    private void onCreateUserView() {
        ScrollView scrollView = (ScrollView) root_view.findViewById(R.id.scrollView1);
        LinearLayout parentView = (LinearLayout) root_view.findViewById(R.id.registrationUserView);

        // resize
        int orgId = R.drawable.install_attribute_title;
        Bitmap img = BitmapFactory.decodeResource(getResources(), orgId);
        // Scales the title bitmap only when the scale differs from 1, multiplying both sides. For
        // example, a scale of 2 turns a 400×100 bitmap into 800×200.
        if (root.getIMAGE_SCALE() != 1) {
            img = CommonMethod.img_resize(img, img.getWidth() * root.getIMAGE_SCALE(), img.getHeight() * root.getIMAGE_SCALE());
        }

        ImageView imageView = new ImageView(getActivity());
        imageView.setImageBitmap(img);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(FP, LinearLayout.LayoutParams.WRAP_CONTENT));
        parentView.addView(imageView);

        // COMPLEX_UNIT_PX returns the value unchanged, so letterSpace stays 0.02 (in ems) and
        // lineSpace stays 1.1, a multiplier giving 110% line height.
        float letterSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 0.02f, metrics);
        float lineSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1.1f, metrics);

        String explain = getResources().getString(R.string.registration_register_explain);
        TextView textView = new TextView(getContext());
        //ゴシック体に
        textView.setTypeface(null, Typeface.BOLD);
        // setLetterSpacing exists only from API 21, so older devices keep default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setLetterSpacing(letterSpace);
        }
        textView.setLineSpacing(0, lineSpace);
        textView.setTextColor(Color.rgb(95, 95, 95));
        textView.setTextSize(12);
        textView.setText(explain);

        // marginTop10 holds 15dp. At a density of 3.0 that is 45 px after truncation to int.
        int marginTop10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
        int marginLeft10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        int marginRight10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(FP, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.topMargin = marginTop10;
        llp.leftMargin = marginLeft10;
        llp.rightMargin = marginRight10;
        textView.setLayoutParams(llp);

        parentView.addView(textView);

        int margin5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
        int margin20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);


        String name = getResources().getString(R.string.registration_name_tag);
        textView = new TextView(getContext());
        //ゴシック体に
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextColor(Color.rgb(63, 63, 63));
        textView.setTextSize(14);
        textView.setText(name);

        llp = new LinearLayout.LayoutParams(FP, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.topMargin = margin20;
        llp.leftMargin = marginLeft10;
        llp.bottomMargin = margin5;
        textView.setLayoutParams(llp);

        parentView.addView(textView);

        String hint = getResources().getString(R.string.registration_name_placeholder);
        String value = "";

        nameBox = new RegistrationBox(getActivity());
        nameBox.create_box(hint, value);
        // setTextSize with a float is in sp, so at scale 1 the name text is 30sp.
        nameBox.getEditBox().setTextSize(30 * root.getIMAGE_SCALE());

        parentView.addView(nameBox);

        String birth = getResources().getString(R.string.registration_birth_tag);

        textView = new TextView(getContext());
        //ゴシック体に
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextColor(Color.rgb(63, 63, 63));
        textView.setTextSize(14);
        textView.setText(birth);

        llp = new LinearLayout.LayoutParams(FP, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.topMargin = margin20;
        llp.leftMargin = marginLeft10;
        llp.bottomMargin = margin5;
        textView.setLayoutParams(llp);

        parentView.addView(textView);

        hint = getResources().getString(R.string.registration_birth_placeholder);
        value = "";

        birthBox = new RegistrationBox(getActivity());
        birthBox.create_box(hint, value, RegistrationBox.REGISTRATIONBOX_TYPE.REGISTRATIONBOX_DATEBOX);
        birthBox.getTextBox().setTextSize(30 * root.getIMAGE_SCALE());

        // Only an empty stored birthday attaches a click listener that opens the date picker. A
        // stored birthday is displayed with no listener, so the user cannot change it here.
        String birthday = root.user_data.getUser_Birth();
        if (birthday.equals("")) {
            birthBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance();
                    dialog.show(ft, "Tag");
                }
            });
        } else {
            //誕生日設定済みの場合
            birthBox.onSetDateDialog(birthday);
        }

        parentView.addView(birthBox);

        userRegistButton = new ImageButton(getActivity());
        userRegistButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Reads the attribute flag from app_data again, the same source as isAttr. It picks the
        // "next" image when an attribute step follows, otherwise the "start" image with the
        // UserRegist tag.
        if(root.app_data.getApp_Attr_Use()) {
            orgId = R.drawable.member_btn_next;
            img = BitmapFactory.decodeResource(getResources(), orgId);
        }
        else {
            orgId = R.drawable.member_btn_start;
            img = BitmapFactory.decodeResource(getResources(), orgId);

            // タグを付ける
            userRegistButton.setTag("UserRegist");
        }

        if (root.getIMAGE_SCALE() != 1) {
            img = CommonMethod.img_resize(img, img.getWidth() * root.getIMAGE_SCALE(), img.getHeight() * root.getIMAGE_SCALE());
        }

        userRegistButton.setImageBitmap(img);
        // Removes the default button background so only the bitmap is drawn.
        userRegistButton.setBackground(null);

        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);

        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.BOTTOM | Gravity.LEFT;

        llp.topMargin = topMargin;
        llp.leftMargin = 0;
        llp.bottomMargin = bottomMargin;
        userRegistButton.setLayoutParams(llp);

        parentView.addView(userRegistButton);

        // Without an attribute step this button submits directly. With one, it builds the
        // attribute step and slides it in.
        if (!isAttr) {
            // 会員情報のみの場合
            userRegistButton.setOnClickListener(registListener);
        } else {
            // 属性情報を使用する
            userRegistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // animation is assigned on the first tap and never reset. Later taps therefore
                    // return at once, and the slide runs only once per fragment.
                    if (animation != null) {
                        return;
                    }

                    // 画面アニメーション
                    attrView.setVisibility(View.INVISIBLE);

                    // 属性情報画面の作成
                    onCreateAttrView();

                    //切替時のアニメーションを設定
                    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_slide_left_enter);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            attrView.setVisibility(View.VISIBLE);
                            userView.setVisibility(View.INVISIBLE);
                        }
                    });

                    (attrView).startAnimation(animation);
                }
            });
        }
    }

    /**
     * Non-null once the slide to the attribute step has started. It serves as the guard in the
     * user button listener.
     */
    Animation animation = null;

    /**
     * 属性登録画面
     */
    private void onCreateAttrView() {
        if (attrRegistButton != null) {
            // 既に作成されている
            return;
        }

        // ability to scroll
        ScrollView scrollView = (ScrollView) root_view.findViewById(R.id.scrollView1);

        // The panel is looked up again from root_view and given the same background colour as the
        // root view.
        attrView = (LinearLayout) root_view.findViewById(R.id.registrationAttrView);
        attrView.setBackgroundColor(Color.rgb(242, 240, 235));

        int orgId = R.drawable.install_attribute_title;
        Bitmap img = BitmapFactory.decodeResource(getResources(), orgId);

        if (root.getIMAGE_SCALE() != 1) {
            img = CommonMethod.img_resize(img, img.getWidth() * root.getIMAGE_SCALE(), img.getHeight() * root.getIMAGE_SCALE());
        }

        ImageView imageView = new ImageView(getActivity());
        imageView.setImageBitmap(img);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(FP, LinearLayout.LayoutParams.WRAP_CONTENT));
        attrView.addView(imageView);

        /**
         * 番号カード
         */
        if (root.meaca_flg) {
            String card = getResources().getString(R.string.registration_card_tag);

            Context context = getContext();
            TextView textView = new TextView(context);
            // ゴシック体に
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(Color.rgb(63, 63, 63));
            textView.setTextSize(14);
            textView.setText(card);

            // margin10 holds 15dp, and marginLeft10 and marginRight10 hold 10dp each.
            int margin10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
            int marginLeft10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
            int marginRight10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(FP, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.topMargin = margin10;
            llp.leftMargin = marginLeft10;
            llp.rightMargin = marginRight10;
            textView.setLayoutParams(llp);
            attrView.addView(textView);

            float letterSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 0.02f, metrics);
            float lineSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1.1f, metrics);

            String explain = getResources().getString(R.string.registration_card_explain);
            context = getContext();
            textView = new TextView(context);
            //ゴシック体に
            textView.setTypeface(null, Typeface.BOLD);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textView.setLetterSpacing(letterSpace);
            }
            textView.setLineSpacing(0, lineSpace);
            textView.setTextColor(Color.rgb(95, 95, 95));
            textView.setTextSize(12);
            textView.setText(explain);
            int marginBottom10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);

            llp = new LinearLayout.LayoutParams(FP, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.topMargin = margin10;
            llp.leftMargin = marginLeft10;
            llp.rightMargin = marginRight10;
            llp.bottomMargin = marginBottom10;
            textView.setLayoutParams(llp);
            attrView.addView(textView);

            // The box is prefilled with the stored card number. onCreateCardBox treats null or
            // empty as no value.
            String hint = getContext().getResources().getString(R.string.member_cardnumber_hint);
            String value = root.user_data.getUser_Card_Number();

            cardBox1 = onCreateCardBox(card, hint, value);

            attrView.addView(cardBox1);
        }

        float letterSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 0.02f, metrics);
        float lineSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1.1f, metrics);

        String explain = getResources().getString(R.string.registration_register_explain);
        Context context = getContext();
        TextView textView = new TextView(context);
        //ゴシック体に
        textView.setTypeface(null, Typeface.BOLD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setLetterSpacing(letterSpace);
        }
        textView.setLineSpacing(0, lineSpace);

        textView.setTextColor(Color.rgb(95, 95, 95));
        textView.setTextSize(12);
        textView.setText(explain);

        int marginTop10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
        int marginLeft10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        int marginRight10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        int marginBottom15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(FP, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.topMargin = marginTop10;
        llp.leftMargin = marginLeft10;
        llp.rightMargin = marginRight10;
        llp.bottomMargin = marginBottom15;
        textView.setLayoutParams(llp);

        attrView.addView(textView);

        String attr = getResources().getString(R.string.dialog_attribute_title);

        // Copies gender_attr into a new list, so the dialog gets its own list object rather than
        // the app_data one.
        ArrayList<String> list = new ArrayList<String>(root.app_data.gender_attr);
        String gender = getResources().getString(R.string.registration_gender_tag);

        genderBox = new RegistrationBox(getActivity());
        genderBox.create_box(gender, "", RegistrationBox.REGISTRATIONBOX_TYPE.REGISTRATIONBOX_TEXTBOX);
        genderBox.onSetDialog(attr, list);
        attrView.addView(genderBox);

        list = new ArrayList<String>(root.app_data.age_attr);
        String age = getResources().getString(R.string.registration_age_tag);

        ageBox = new RegistrationBox(getActivity());
        ageBox.create_box(age, "", RegistrationBox.REGISTRATIONBOX_TYPE.REGISTRATIONBOX_TEXTBOX);
        ageBox.onSetDialog(attr, list);
        attrView.addView(ageBox);

        propertyBox1 = new RegistrationBox(getActivity());
        propertyBox1.create_box(root.app_data.getApp_Property_Title1(), "", RegistrationBox.REGISTRATIONBOX_TYPE.REGISTRATIONBOX_TEXTBOX);
        // A null choice list is replaced by an empty list, so onSetDialog always receives a list.
        if (root.app_data.getApp_Property_Choice1() != null) {
            propertyBox1.onSetDialog(attr, root.app_data.getApp_Property_Choice1());
        } else {
            propertyBox1.onSetDialog(attr, new ArrayList<String>());
        }
        attrView.addView(propertyBox1);

        propertyBox2 = new RegistrationBox(getActivity());
        propertyBox2.create_box(root.app_data.getApp_Property_Title2(), "", RegistrationBox.REGISTRATIONBOX_TYPE.REGISTRATIONBOX_TEXTBOX);
        if (root.app_data.getApp_Property_Choice2() != null) {
            propertyBox2.onSetDialog(attr, root.app_data.getApp_Property_Choice2());
        } else {
            propertyBox2.onSetDialog(attr, new ArrayList<String>());
        }
        attrView.addView(propertyBox2);

        // The favorite frame is added only when favorite use is configured. Its changes arrive
        // through favoriteListener.
        if (root.app_data.getApp_Favorite_Use()) {
            // お気に入り機能を使う場合のみ
            FavoriteChangeFrame favoriteFrame = new FavoriteChangeFrame(getActivity());
            favoriteFrame.init_layout(root, true);
            favoriteFrame.setOnFavoriteChangeFrameCallbackListener(favoriteListener);
            // Width is the device width. This first params object is always replaced below by one
            // whose height adds extra pixels based on the exact screen width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) root.getDEVICE_WIDTH(), favoriteFrame.frame_height);

            // Screens exactly 1440 px wide get +70, 1080 px get +50, and any other width gets
            // +100. For example, a 720 px screen gets frame_height + 100.
            if (metrics.widthPixels == 1440) {
                lp = new LinearLayout.LayoutParams((int) root.getDEVICE_WIDTH(), favoriteFrame.frame_height + 70);
            } else if (metrics.widthPixels == 1080) {
                lp = new LinearLayout.LayoutParams((int) root.getDEVICE_WIDTH(), favoriteFrame.frame_height + 50);
            } else {
                lp = new LinearLayout.LayoutParams((int) root.getDEVICE_WIDTH(), favoriteFrame.frame_height + 100);
            }

            // topMargin20 holds 30dp.
            int topMargin20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);

            lp.topMargin = topMargin20;
            favoriteFrame.setLayoutParams(lp);

            attrView.addView(favoriteFrame);
        }

        // Assigning this field marks the attribute step as built for the early return at the top
        // of this method.
        attrRegistButton = new ImageButton(getActivity());
        attrRegistButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // タグを付ける
        attrRegistButton.setTag("AttrRegist");

        orgId = R.drawable.member_btn_start;
        img = BitmapFactory.decodeResource(getResources(), orgId);

        if (root.getIMAGE_SCALE() != 1) {
            img = CommonMethod.img_resize(img, img.getWidth() * root.getIMAGE_SCALE(), img.getHeight() * root.getIMAGE_SCALE());
        }

        attrRegistButton.setImageBitmap(img);
        attrRegistButton.setBackground(null);

        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;

        lp.topMargin = topMargin;
        lp.leftMargin = 0;
        lp.bottomMargin = bottomMargin;
        attrRegistButton.setLayoutParams(lp);
        // Shares registListener with the user button. That listener disables whichever button was
        // tapped.
        attrRegistButton.setOnClickListener(registListener);

        attrView.addView(attrRegistButton);
    }

    /**
     * Disables the tapped button first. When isRequired is set, it checks the user fields, then
     * the attributes only if isAttr, then the favorites only if isFavorite. The first failure
     * sends ATTR_ALERT and returns with the button still unclickable; errorRegist is what turns it
     * back on.
     */
    View.OnClickListener registListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ImageButton) v).setClickable(false);

            if (isRequired) {
                // 必須設定されている場合
                if (!check_user()) {
                    // アラート発動
                    send_event(TAG, "ATTR_ALERT", null);
                    return;
                }

                if (isAttr) {
                    if (!check_attrs()) {
                        // アラート発動
                        send_event(TAG, "ATTR_ALERT", null);
                        return;
                    }
                }

                if (isFavorite) {
                    if (!check_favorite()) {
                        // アラート発動
                        send_event(TAG, "ATTR_ALERT", null);
                        return;

                    }
                }
            }

            // The in-progress guard comes after validation, so an alert can still be sent while a
            // registration is pending.
            if (isRegist) {
                // 登録処理中の場合
                return;
            }

            isRegist = true;

            Bundle bundle = new Bundle();
            // ATTR_REGIST is always false in the bundle sent from this listener.
            bundle.putBoolean("ATTR_REGIST", false);

            send_event(TAG, "member_regist", bundle);

        }

    };

    /**
     * Keeps favorite_regist in step with the frame's toggles. Registering adds an ID once, and
     * releasing removes it if present.
     */
    FavoriteChangeFrame.OnFavoriteChangeFrameCallbackListener favoriteListener = new FavoriteChangeFrame.OnFavoriteChangeFrameCallbackListener() {
        @Override
        public void change_favorite(Bundle bundle) {
            // 登録するかどうか
            boolean regist_flg = bundle.getBoolean("FAVORITE_REGIST");
            // 対象のID
            int Id = bundle.getInt("FAVORITE_ID");

            if (regist_flg) {
                // 登録の場合
                if (favorite_regist.size() > 0) {
                    // 既に登録されていないか
                    if (favorite_regist.contains(Id)) {
                        // 既に登録されている場合
                        return;
                    }
                }
                // Id is boxed to an Integer here, so contains and indexOf compare by value.
                favorite_regist.add(Id);
            } else {
                // 解除の場合
                if (favorite_regist.contains(Id)) {
                    // 追加済みのお気に入り店舗だったら
                    int index = favorite_regist.indexOf(Id);
                    // Removes by position, found through indexOf. A plain remove(Id) with an int
                    // would be taken as an index, not as the value.
                    favorite_regist.remove(index);
                }
            }

        }
    };

    /**
     * カード番号のボックスを作成
     *
     * @param title
     * @param hint
     * @param value
     */
    private RegistrationBox onCreateCardBox(String title, String hint, String value) {
        RegistrationBox registrationBox = new RegistrationBox(getContext());
        registrationBox.create_box(title, hint);
        registrationBox.getEditBox().setInputType(InputType.TYPE_CLASS_NUMBER);
        registrationBox.getEditBox().setHintTextColor(Color.rgb(150, 150, 150));
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(20);
        registrationBox.getEditBox().setFilters(filterArray);

        registrationBox.getEditBox().setTypeface(null, Typeface.BOLD);

        // Text size follows whether there is text: 32×scale when prefilled, otherwise 14×scale for
        // the hint, cut to int. At scale 2 that gives 64 or 28.
        if (value != null && value.length() > 0) {
            registrationBox.getEditBox().setText(value);
            registrationBox.getEditBox().setTextSize((int) (32.0f * root.getIMAGE_SCALE()));
        } else {
            registrationBox.getEditBox().setTextSize(((int) (14.0f * root.getIMAGE_SCALE())));
        }

        // 右寄せ・縦中央にカード番号を表示する
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.77), FrameLayout.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.RIGHT | Gravity.CENTER;

        registrationBox.getEditBox().setLayoutParams(lp1);

        // Registered after the prefill, so the initial setText does not trigger it. A prefilled
        // number stays bold in the default face until the user edits it.
        registrationBox.getEditBox().addTextChangedListener(new CustomTextWatcher(getActivity(), registrationBox.getEditBox()) {

            @Override
            public void afterTextChanged(View v, Editable s) {
                String text = ((SpannableStringBuilder) ((EditText) v).getText()).toString();

                // Emptied text returns to the small bold style used with the hint. Non-empty text
                // switches to the large size with the bundled asset font.
                if (text == null || text.equals("")) {
                    // すべて消去されていたら
                    ((EditText) v).setTextSize((int) (14.0f * root.getIMAGE_SCALE()));
                    ((EditText) v).setTypeface(null, Typeface.BOLD);
                } else {
                    // 文字列が利用される
                    ((EditText) v).setTextSize((int) (32.0f * root.getIMAGE_SCALE()));
                    ((EditText) v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf"));
                }
            }
        });

        return registrationBox;
    }

    /**
     * Clears the in-progress flag and re-enables whichever registration buttons have been created.
     * A button that was never built is skipped.
     */
    public void errorRegist() {
        isRegist = false;

        if (userRegistButton != null) {
            // 既に設定済みの場合
            userRegistButton.setClickable(true);
        }
        if (attrRegistButton != null) {
            // 既に設定済みの場合
            attrRegistButton.setClickable(true);
        }

    }

    /**
     * プロファイルのチェックを行う
     * <p/>
     * 必須チェックが走る
     *
     * @param editText
     */
    private boolean check_attr(TextView editText) {

        String value = editText.getText().toString();
        if (value == null || value.equals("")) {
            return false;
        }

        return true;
    }

    /**
     * 会員のチェック
     */
    private boolean check_user() {
        if (nameBox != null) {
            if (!check_attr(nameBox.getEditBox())) {
                return false;
            }
        }

        if (birthBox != null) {
            String senddate = birthBox.getSendDate();
            if (senddate != null) {
                if (senddate.length() <= 0) {
                    return false;
                }
            }

        }

        return true;
    }

    /**
     * 属性情報のチェック
     */
    private boolean check_attrs() {
        if (root.meaca_flg) {
            if (!check_attr(cardBox1.getEditBox())) {
                return false;
            }
        }

        if (genderBox != null) {
            if (!check_attr(genderBox.getTextBox())) {
                return false;
            }
        }

        if (ageBox != null) {
            if (!check_attr(ageBox.getTextBox())) {
                return false;
            }
        }

        if (propertyBox1 != null) {
            if (!check_attr(propertyBox1.getTextBox())) {
                return false;
            }
        }

        if (propertyBox2 != null) {
            if (!check_attr(propertyBox2.getTextBox())) {
                return false;
            }
        }

        return true;

    }

    /**
     * ユーザー属性値の取得
     */
    public String getAttribute() {
        String param = "";

        if (nameBox != null) {
            String text = CommonMethod.getTextString(nameBox.getEditBox());
            if (text != null && !text.equals("")) {
                param += "&USER_NAME=" + text;
            }
        }
        if (birthBox != null) {
            String text = birthBox.getSendDate();
            if (text != null && !text.equals("")) {
                param += "&USER_BIRTHDAY=" + text;
            }
        }

        if (root.meaca_flg) {
            if (cardBox1 != null) {
                String text = CommonMethod.getTextString(cardBox1.getEditBox());

                if (text != null && !text.equals("")) {
                    // The card key depends on the app ID resource. If it equals root.OLD_MEACA the
                    // key is card_number; otherwise it is membership_number.
                    if (getActivity().getResources().getString(R.string.pallet_app_id).equals(root.OLD_MEACA)) {
                        // カード番号の種別のチェック
                        param += "&card_number=" + text;
                    } else {
                        // 会員番号
                        param += "&membership_number=" + text;
                    }
                }
            }
        }

        if (genderBox != null) {
            String text = CommonMethod.getTextString(genderBox.getTextBox());
            if (text != null && !text.equals("")) {
                param += "&gender=" + text;
            }
        }
        if (ageBox != null) {
            String text = CommonMethod.getTextString(ageBox.getTextBox());
            if (text != null && !text.equals("")) {
                param += "&age=" + text;
            }
        }
        if (propertyBox1 != null) {
            String text = CommonMethod.getTextString(propertyBox1.getTextBox());
            if (text != null && !text.equals("")) {
                param += "&property_param1=" + text;
            }
        }
        if (propertyBox2 != null) {
            String text = CommonMethod.getTextString(propertyBox2.getTextBox());
            if (text != null && !text.equals("")) {
                param += "&property_param2=" + text;
            }
        }

        return param;
    }

    /**
     * お気に入りの処理を行なっているか
     */
    private boolean check_favorite() {
        if (favorite_regist == null || favorite_regist.size() == 0) {
            return false;
        }

        return true;
    }

    /**
     * 登録するお気に入り店舗のIDを1件取得
     */
    public String getRegist_Shop() {
        if (favorite_regist.size() != 0) {
            int id = favorite_regist.get(0);
            // 1つのみの取得を行う事にしたため削除しておく
            favorite_regist.remove(0);

            if (root.favorite_list.getFavorite_Ids() != null && root.favorite_list.getFavorite_Ids().size() != 0) {
                if (root.favorite_list.getFavorite_Ids().contains(id)) {
                    // 既に追加されている場合
                    return null;
                }
                return String.valueOf(id);
            } else {
                return String.valueOf(id);
            }
        }

        return null;
    }

    /**
     * お気に入り情報にまだ登録が必要なのか
     */
    public boolean existRegist_Shop() {
        if (favorite_regist.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * 削除すべき対象があるかどうか
     */
    public boolean existDelete_Shop() {
        return false;
    }

}
