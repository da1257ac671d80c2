/*
 * Shows the screen where a user enters an app number and a transfer code, then sends them on as a
 * member_transfer event. onCreateView inflates the layout once and starts a thread that only posts
 * do_layout back to the main looper, so the input boxes and the button are built on the UI thread
 * after the view exists; the spinner is hidden after that. The view, both boxes and the button are
 * kept in fields and survive later onCreateView calls. The button disables itself when tapped, and
 * errorRegist must be called to make it tappable again. onResume and onPause adjust the host
 * activity's navigation, footer and soft keyboard.
 */
package jp.gartador.clover.fragment.transfer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.custom_layout.RegistrationBox;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;

/**
 * Implements Runnable only so that onCreateView can hand run to a new thread.
 */
public class TransferFragment extends AbstractCommonFragment implements Runnable {

    /**
     * Inflated once and reused; onCreateView detaches it from any previous parent before returning
     * it again.
     */
    RelativeLayout root_view;

    Button registButton;

    /**
     * Both boxes stay null until do_layout has run, so getAppNumberBox and onPause can see null
     * before then.
     */
    RegistrationBox appNumberBox;
    RegistrationBox transferCodeBox;

    public RegistrationBox getAppNumberBox() {
        return appNumberBox;
    }

    DisplayMetrics metrics;

    /**
     * Host activity cast in onCreate; onResume, run and do_layout all call into it, so this
     * fragment only works inside a RootActivityImpl.
     */
    RootActivityImpl root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ログ用タグ
        TAG = "TransferFragment";
        root = (RootActivityImpl) getActivity();
        // Kept for the dp-to-pixel conversions in do_layout.
        metrics = getActivity().getResources().getDisplayMetrics();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View returnView = null;

        // Returning null here leaves the fragment without a UI.
        if (container == null)
            return returnView;

        // A view can have only one parent, so the cached view must be removed from its old
        // container before it is returned again, or the next addView would throw.
        if (root_view != null) {
            ViewGroup parent = (ViewGroup) root_view.getParent();
            if (parent != null) {
                parent.removeView(root_view);
            }
        } else {
            // When state is being restored and no cached view exists, nothing is inflated and null
            // is returned.
            if (savedInstanceState == null) {
                root_view = (RelativeLayout) getActivity()
                        .getLayoutInflater().inflate(R.layout.fragment_transfer, null); // Inflate the layout for this fragment
                root_view.setBackgroundColor(Color.rgb(242, 240, 235));

                // The thread does no work of its own beyond posting to the main looper, so
                // do_layout runs after this method has returned the view.
                Thread th = new Thread(this);
                th.start();
            }
        }

        returnView = root_view;

        return returnView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values 1 and 4 are passed unchanged to the navigation bar, for both the shown button and
        // its action on each side.
        if (root != null) {
            root.move_end();
            root.pre_fragment = 0;

            if (root.fragment_navigation != null) {
                root.fragment_navigation.set_left(1);
                root.fragment_navigation.set_left_action(1);
                root.fragment_navigation.set_right(4);
                root.fragment_navigation.set_right_action(4);
            }

            if (root.fragment_footer != null) {
                // The footer is hidden while this screen is shown.
                root.show_footer(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Before do_layout runs there is no box whose window token could be used, so the keyboard
        // step is skipped.
        if (transferCodeBox == null)
            return;
        // Focus moves to the transfer code box, and that box's window token is then used to close
        // any open soft keyboard.
        transferCodeBox.getEditBox().requestFocus();

        // ソフトキーボードを隠す
        InputMethodManager inputMethodManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(transferCodeBox.getEditBox().getApplicationWindowToken(), 0);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the activity's static boot flag when this screen is torn down.
        RootActivityImpl.boot_app = false;
    }

    @Override
    public void run() {
        try {
            // Runs on the worker thread; the posted Runnable does both the layout and the spinner
            // change on the UI thread, since views may only be touched there.
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        public void run() {
                            do_layout();
                            root.show_spinner(false);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run on the UI thread after root_view is inflated; each call appends another full set of
     * views to transferView.
     */
    public void do_layout() {

        ScrollView scrollView1 = (ScrollView) root_view.findViewById(R.id.scrollView1);

        LinearLayout transferView = (LinearLayout) root_view.findViewById(R.id.transferView);

        //タイトル----------------------------------------------------------------------------
        String transferTitleStr = getResources().getString(R.string.registration_trans_title);

        TextView titleText = new TextView(getActivity());
        titleText.setTypeface(null, Typeface.BOLD);
        titleText.setBackgroundColor(Color.rgb(48, 35, 34));

        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(18);
        titleText.setGravity(Gravity.CENTER);

        titleText.setText(transferTitleStr);

        // Converts 43 dp to pixels for the current density, for example 43 × 2.0 = 86 px on a
        // density-2 screen; the cast drops any fraction.
        int titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, metrics);

        LinearLayout.LayoutParams titleParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
        titleText.setLayoutParams(titleParams);
        transferView.addView(titleText);

        //説明文-------------------------------------------------------------------
        float letterSpacingFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float) 0.02, metrics);
        float lineSpacingFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (float) 1.1, metrics);

        String transferExplainStr = getResources().getString(R.string.registration_trans_explain);

        TextView explainText = new TextView(getContext());
        explainText.setTypeface(null, Typeface.BOLD);
        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            explainText.setLetterSpacing(letterSpacingFontSize);//文字間の調整
        }

        explainText.setLineSpacing(0, lineSpacingFontSize);//行間の調整
        explainText.setTextColor(Color.rgb(95, 95, 95));
        explainText.setTextSize(12);

        explainText.setText(transferExplainStr);

        // Margins of 15 dp above and below and 10 dp at each side, each converted to whole pixels.
        int topMarginLine = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
        int leftMarginLine = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        int rightMarginLine = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        int bottomMarginLine = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);

        LinearLayout.LayoutParams explainTextParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        explainTextParams.topMargin = topMarginLine;
        explainTextParams.leftMargin = leftMarginLine;
        explainTextParams.rightMargin = rightMarginLine;
        explainTextParams.bottomMargin = bottomMarginLine;
        explainText.setLayoutParams(explainTextParams);

        transferView.addView(explainText);

        //利用者アプリ番号-----------------------------------------------------------------------------------------------------
        InputFilter[] FilterArray = new InputFilter[1];
        // Caps the app number at 7 characters; with the number input type set below, only digits
        // are offered.
        FilterArray[0] = new InputFilter.LengthFilter(7);

        String appNumberStr = getResources().getString(R.string.registration_trans_app_holder);
        appNumberBox = new RegistrationBox(getActivity());
        appNumberBox.create_box(appNumberStr, "");

        appNumberBox.getEditBox().setFilters(FilterArray);
        appNumberBox.getEditBox().setInputType(InputType.TYPE_CLASS_NUMBER);

        // The size scales with the activity's image scale and is truncated, for example 32 × 1.5 =
        // 48.
        appNumberBox.getEditBox().setTextSize((int) (32 * root.getIMAGE_SCALE()));

        appNumberBox.getEditBox().setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf"));

        transferView.addView(appNumberBox);

        //引き継ぎコード_______________________________________________________________________________
        String transferTransStr = getResources().getString(R.string.registration_trans_trans_holder);
        transferCodeBox = new RegistrationBox(getActivity());
        transferCodeBox.create_box(transferTransStr, "");

        // The transfer code box uses the box's own transfer filter rather than a length filter.
        transferCodeBox.setTextFilter(RegistrationBox.BOX_FILTER_TYPE.BOX_FILTER_TYPE_TRANSFER);

        transferCodeBox.getEditBox().setTextSize((int) (29 * root.getIMAGE_SCALE()));

        transferCodeBox.getEditBox().setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Allerta-Regular.ttf"));
        transferView.addView(transferCodeBox);

        //登録ボタン--------------------------------------------------------------------------------------
        String registBtnStr = getResources().getString(R.string.registration_trans_button);
        // 30 dp above and below the button, converted to whole pixels.
        int topMarginButton = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        int bottomMarginButton = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);


        registButton = new Button(getActivity());

        registButton.setBackgroundResource(R.drawable.transfer_button);
        registButton.setTextColor(Color.rgb(48, 35, 34));
        registButton.setTypeface(null, Typeface.BOLD);
        registButton.setText(registBtnStr);

        LinearLayout.LayoutParams registBtnParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centres the button horizontally within the vertical list.
        registBtnParams.gravity = Gravity.CENTER|Gravity.BOTTOM;
        registBtnParams.topMargin = topMarginButton;
        registBtnParams.leftMargin = 0;
        registBtnParams.bottomMargin = bottomMarginButton;
        registButton.setLayoutParams(registBtnParams);

        transferView.addView(registButton);

        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                Button tmp_button = (Button) view;
                String transferCode = "";
                // Disabled at once, so repeat taps send nothing more until errorRegist re-enables
                // it.
                tmp_button.setClickable(false);

                // The text is cast to SpannableStringBuilder, the Editable type that an EditText
                // normally returns.
                SpannableStringBuilder sb = (SpannableStringBuilder) transferCodeBox.getEditBox().getText();
                String sbText = sb.toString();

                // An empty code is sent as a single space, so the TRANSFER value is never an empty
                // string.
                if ((sbText == null) || (sbText.equals(""))) {
                    transferCode = " ";
                } else {
                    transferCode = sbText;
                }
                params.putString("TRANSFER", transferCode);
                // TAG is "TransferFragment" here, as set in onCreate.
                send_event(TAG, "member_transfer", params);
            }
        });
    }

    /**
     * Re-enables the register button after a failed attempt; registButton is null until do_layout
     * has run.
     */
    public void errorRegist(){
        registButton.setClickable(true);
    }

}
