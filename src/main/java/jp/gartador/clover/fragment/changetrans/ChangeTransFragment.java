/*
 * Builds a screen where the user sees their current transfer code and asks to change it.
 * onCreateView inflates fragment_transfer once and keeps it in root_view for reuse. A worker
 * thread only posts do_layout back to the main looper, so all views are created on the UI thread
 * after the view has been returned. do_layout fills transferView with a title, a RegistrationBox
 * prefilled with the stored transfer code, an explanation and a button; the button disables itself
 * and sends a "change_transcode" event, and errorRegist enables it again. onResume sets up the
 * root activity's navigation and footer, and onPause hides the soft keyboard.
 */
package jp.gartador.clover.fragment.changetrans;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.custom_layout.RegistrationBox;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;

public class ChangeTransFragment  extends AbstractCommonFragment implements Runnable {


    /**
     * Host activity cast in onCreate, so this fragment needs a RootActivityImpl host; its scale,
     * width, navigation and footer are read later.
     */
    RootActivityImpl root;
    /**
     * Inflated once and kept across onCreateView calls, so the views added in do_layout survive
     * when the fragment's view is recreated.
     */
    RelativeLayout root_view;
    /**
     * Stays null until do_layout has run on the main thread, so onPause and getTransferCodeBox can
     * see null before then.
     */
    RegistrationBox transferCodeBox;

    public RegistrationBox getTransferCodeBox() {
        return transferCodeBox;
    }

    //ボタン
    Button registButton;

    /**
     * Display metrics used by every dp-to-pixel conversion in do_layout.
     */
    DisplayMetrics metrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This tag is passed as the source of the event sent through listener.send_event.
        TAG = "SettingTransferFragment";

        root = (RootActivityImpl) getActivity();

        metrics = getActivity().getResources().getDisplayMetrics();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is built.
        if(container == null) return null;
        // A kept view is detached from its old parent first, because a view can have only one
        // parent and adding it again while still attached would fail.
        if(root_view != null) {
            ViewGroup parent = (ViewGroup) root_view.getParent();
            if(parent != null) {
                parent.removeView(root_view);
            }
            return root_view;
        }

        //更新時は通らない
        if (savedInstanceState == null) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            // Inflated without a parent; the container attaches it after onCreateView returns.
            root_view = (RelativeLayout)layoutInflater.inflate(R.layout.fragment_transfer, null);
            root_view.setBackgroundColor(Color.rgb(242, 240, 235));

            //レイアウト作成
            new Thread(this).start();

        }
        // When savedInstanceState is non-null and no view was kept, root_view is still null here
        // and null is returned.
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
    @Override
    public void onResume() {
        super.onResume();
        if(root == null) return;

        // Each resume resets shared state on the root activity: the navigation's left and right
        // are set to 1 and 2 and the footer is hidden.
        root.move_end();
        root.pre_fragment = 0;

        if(root.fragment_navigation != null){
            root.fragment_navigation.set_left(1);
            root.fragment_navigation.set_left_action(1);
            root.fragment_navigation.set_right(2);
            root.fragment_navigation.set_right_action(2);
        }

        if(root.fragment_footer!=null){
            root.show_footer(false);
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        // レイアウト構築前は入力欄が無い
        if (transferCodeBox == null) return;

        //ソフトキーボードを隠す
        transferCodeBox.getEditBox().requestFocus();
        // Focus is requested before the keyboard is hidden through the edit box's window token,
        // undoing the forced show at the end of do_layout.
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(transferCodeBox.getEditBox().getApplicationWindowToken(), 0);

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



        // Clears the static boot flag held on RootActivityImpl when this fragment is destroyed.
        RootActivityImpl.boot_app=false;
    }

    /**
     * Runs on the thread started in onCreateView and only hands do_layout to the main thread,
     * because views may only be changed there; an exception while posting is ignored.
     */
    public void run() {

        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    do_layout();
                }
            });
        } catch (Exception e) {
            //異常時
        }
    }

    //表示レイアウト設定
    public void do_layout() {
        //ScrollViewを制御できるように
        ScrollView sView = (ScrollView) root_view.findViewById(R.id.scrollView1);

        //全体レイアウト
        LinearLayout transferView = (LinearLayout) root_view.findViewById(R.id.transferView);

        //ヘッダー
        String header_message = getResources().getString(R.string.change_code_title);
        TextView titleText = new TextView(getActivity());
        //太字
        titleText.setTypeface(null, Typeface.BOLD);
        titleText.setBackgroundColor(Color.rgb(48,35,34));
        //文字色
        titleText.setTextColor(Color.WHITE);
        //文字サイズ
        titleText.setTextSize(18);
        //文字配置
        titleText.setGravity(Gravity.CENTER);
        //文言
        titleText.setText(header_message);
        //サイズ
        int title_height= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
        // The title spans the full width and is 40dp high, e.g. 80px at density 2.0.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, title_height);
        titleText.setLayoutParams(titleParams);
        //全体レイアウトに設定
        transferView.addView(titleText);

        //コード入力ボックス
        transferCodeBox = new RegistrationBox(getActivity());
        // The box is created with empty strings before its filter, font, text and layout are set.
        transferCodeBox.create_box("", "");
        //入力文字フィルタ
        transferCodeBox.setTextFilter(RegistrationBox.BOX_FILTER_TYPE.BOX_FILTER_TYPE_TRANSFER);
        //文字位置：左寄り
        transferCodeBox.getEditBox().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        //文字サイズ
        transferCodeBox.getEditBox().setTextSize((int) (32.0F * this.root.getIMAGE_SCALE()));
        //フォント
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Allerta-Regular.ttf");
        transferCodeBox.getEditBox().setTypeface(tf);
        //文字
        transferCodeBox.getEditBox().setText(RootActivityImpl.user_data.getTransfer_Code());

        int marginlr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
        //コード入力ボックスの位置設定
        FrameLayout.LayoutParams rb_lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The edit text fills its box with a 20dp inset on the left.
        rb_lp.leftMargin=marginlr;
        transferCodeBox.getEditBox().setLayoutParams(rb_lp);

        //高さ
        Integer box_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics);
        //マージン
        Integer margin_top =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        //入力ボックスの位置設定
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(this.root.getDEVICE_WIDTH() * 0.95), box_height);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = margin_top;
        transferCodeBox.setLayoutParams(lp);

        //テキストボックスを指定のレイアウトに追加
        transferView.addView(transferCodeBox);


        // COMPLEX_UNIT_PX returns the value unchanged, so letter spacing is 0.02 em and the line
        // spacing multiplier is 1.1.
        float letterSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 0.02F, metrics);
        float lineSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1.1F, metrics);
        //変更時説明文
        String change_message = getResources().getString(R.string.change_code_explain);
        TextView changeText = new TextView(getContext());
        //太字
        changeText.setTypeface(null, Typeface.BOLD);
        //Android 5.0未満は文字間広げられない
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            changeText.setLetterSpacing(letterSpace);
        }
        changeText.setLineSpacing(0F, lineSpace);
        int text_color = Color.rgb(239, 59, 50);
        changeText.setTextColor(text_color);
        changeText.setTextSize(12);
        changeText.setText(change_message);
        //サイズ
        int top  =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
        int left =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        int right=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);;
        int bottom=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
        LinearLayout.LayoutParams change_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        change_lp.topMargin = top;
        change_lp.leftMargin = left;
        change_lp.rightMargin = right;
        change_lp.bottomMargin = bottom;
        changeText.setLayoutParams(change_lp);
        //全体レイアウトに設定
        transferView.addView(changeText);

        //登録ボタン文言
        String regist_message = getResources().getString(R.string.change_code_button);

        //ボタンを設置
        registButton = new Button(getActivity());
        //背景
        registButton.setBackgroundResource(R.drawable.changetrans_button);
        //ボタン文字の色(通常)
        registButton.setTextColor(Color.WHITE);
        //ボタン文字
        registButton.setTypeface(null, Typeface.BOLD);
        registButton.setText(regist_message);
        //サイズ
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        // The button is 80% of the device width, e.g. 864px on 1080, centred with 30dp below it.
        int button_width = (int) (this.root.getDEVICE_WIDTH() * 0.8);
        int bottom_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        LinearLayout.LayoutParams button_lp = new LinearLayout.LayoutParams(button_width, LinearLayout.LayoutParams.WRAP_CONTENT);
        button_lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        button_lp.leftMargin = 0;
        button_lp.bottomMargin = bottom_margin;
        registButton.setLayoutParams(button_lp);
        //全体レイアウトに設定
        transferView.addView(registButton);

        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is the button itself; turning its clickable state off blocks
                // repeated sends until errorRegist is called.
                final Button btn = (Button) v;
                Bundle argument = new Bundle();

                //多重登録抑制
                btn.setClickable(false);

                //コード変更イベントを通知
                // Only errorRegist makes the button clickable again.
                listener.send_event(TAG, "change_transcode", null);

            }
        });

        //下記で上記の指定したエディットテキストにカーソルを当てる
        transferCodeBox.getEditBox().post(new Runnable() {
            @Override
            public void run() {
                //ソフトキーボードを出す
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // post delays this until the edit box is attached and has a window token;
                // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as onPause
                // does.
                imm.toggleSoftInputFromWindow(transferCodeBox.getEditBox().getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                transferCodeBox.getEditBox().requestFocus();
            }
        });
    }

    /**
     * Re-enables the button disabled on click; registButton exists only after do_layout has run,
     * so this must not be called before then.
     */
    public void errorRegist(){
        //登録ボタン
        registButton.setClickable(true);
    }

}
