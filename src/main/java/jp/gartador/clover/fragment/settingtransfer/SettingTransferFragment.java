/*
 * Shows the user's account number and transfer code, lets a tap on the code box copy the code to
 * the clipboard, and offers a button that moves to the transfer-code change page. onCreateView
 * inflates and caches the root view once, and a worker thread posts do_layout to the main looper,
 * which appends a title, an explanation, the two boxes, the button and a warning text in that
 * order. onResume rewrites the code box from root.user_data each time, so a code changed on
 * another screen shows on return.
 */
package jp.gartador.clover.fragment.settingtransfer;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Runnable is implemented only so onCreateView can hand this fragment to the layout thread.
 */
public class SettingTransferFragment extends AbstractCommonFragment implements Runnable{
    /* =============================================================================
     *	メンバ変数
     *=============================================================================*/
    RootActivityImpl root;
    /**
     * Used for every dp-to-pixel conversion in do_layout; set in onCreate.
     */
    DisplayMetrics metrics;


    //ビュー
    RelativeLayout root_view;

    //ボタン
    Button registButton;

    //アプリ番号
    RegistrationBox appNumberBox;

    //引き継ぎ
    RegistrationBox transferCodeBox;




    /* =============================================================================
     *	ライフサイクル
     *=============================================================================*/

    //FragmentManagerにより本クラスのインスタンスが生成された際に呼び出される
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ログに表示するファイル名を修正（基底クラス定数）
        this.TAG = "SettingTransferFragment";

        //親アクティビティのインスタンス取得
        this.root = (RootActivityImpl) this.getActivity();

        //画面の論理サイズを取得
        this.metrics = this.getActivity().getResources().getDisplayMetrics();


    }

    //onCreateViewメソッドは同じタイミングで何度も呼び出される可能性あり
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //フラグメントコンテナが　未定の場合は　定義できないので終了
        if (container == null) {
            // With no container there is nowhere to attach a view, so no layout is built.
            return null;
        }

        //ビューリソースが既に定義済みの場合にはビューをそのまま返す
        if (root_view != null) {
            // A cached view is detached from its old parent before reuse, since a view with a
            // parent cannot be added to another container; do_layout is not run again.
            ViewGroup parent = (ViewGroup) root_view.getParent();
            if (parent != null) {
                parent.removeView(root_view);
            }
            return root_view;
        }

        //初回のみ 指定レイアウトからビューリソース生成
        if (savedInstanceState == null) {
            // Inflated without a parent because the container attaches it; the cast requires the
            // layout's root to be a RelativeLayout.
            root_view = (RelativeLayout) this.getActivity().getLayoutInflater().inflate(R.layout.fragment_settingtransfer, null);
            root_view.setBackgroundColor(Color.rgb(242, 240, 235));
            //各設定処理はスレッド経由で

            new Thread(this).start();
        }

        // Returns the view before do_layout has filled it, or null when restoring from saved state
        // with nothing cached.
        return root_view;
    }

    //アクティビティ開始時点の処理
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //フラグメントが開始する時点の処理
    @Override
    public void onStart() {
        super.onStart();
    }

    //フラグメントが再開（フォアグラウンドに）時点の処理
    @Override
    public void onResume() {
        super.onResume();

        if(this.root != null){
            this.root.move_end();
            // Stores 0 as the activity's previous-screen value and passes the codes 1 and 2 to the
            // navigation bar; their meaning lives in the activity and navigation code.
            this.root.pre_fragment = 0;


            //各ナビゲーションの表示設定
            if (this.root.fragment_navigation != null){
                this.root.fragment_navigation.set_left(1);
                this.root.fragment_navigation.set_left_action(1);
                this.root.fragment_navigation.set_right(2);
                this.root.fragment_navigation.set_right_action(2);

            }

            //フッター表示がある場合は非表示に
            if (this.root.fragment_footer != null){
                this.root.show_footer(false);
            }

            // transferCodeBox exists only after do_layout; on a later resume, such as returning
            // from the change page, this reloads the code so the box does not show an old value.
            // On the first resume it may still be null because do_layout runs from a posted
            // message, and do_layout then fills the box itself.
            if(transferCodeBox != null) {
                TextView txbox = transferCodeBox.getTextBox();
                txbox.setText(root.user_data.getTransfer_Code());
            }

        }

    }

    //フラグメントが停止（バックグラウンドに）時点の処理
    @Override
    public void onPause() {
        super.onPause();
    }


    //フラグメントが　終了時点の処理
    @Override
    public void onStop() {
        super.onStop();
    }

    //ビューリソースの解放時点の処理
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //フラグメント自体が終了時点の処理
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the activity's boot_app flag once this screen is destroyed.
        this.root.boot_app = false;
    }



    @Override
    public void run() {
        try{
            // Only posts do_layout to the main looper so all view work stays on the UI thread; no
            // spinner is hidden and no screen tracking is sent here.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                //メインスレッドでView作成処理

                @Override
                public void run() {
                    do_layout();
                }
            });

        } catch (Exception e){
            e.printStackTrace();
        }
    }




    /* =============================================================================
         *	レイアウト作成
         *=============================================================================*/
    public void do_layout() {
        //ルートレイアウトの宣言
        ScrollView root_scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        // Every view below is appended to this LinearLayout, so the order of the addView calls is
        // the on-screen order.
        LinearLayout root_layout = (LinearLayout) root_view.findViewById(R.id.transferView);

//---- 引き継ぎコード変更タイトル ----
        String titleText = getResources().getString(R.string.transcode_change_title);

        //タイトル設定
        TextView textView = new TextView(getActivity());
        textView.setTypeface(null, Typeface.BOLD);
        textView.setBackgroundColor(Color.rgb(48, 35, 34));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        textView.setText(titleText);

        //スペースを開ける
        int setOffsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, metrics);
        // The title gets a fixed 43dp height (86px at density 2.0) with its text centred inside.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,  //幅
                setOffsetY);  //高さ　
        textView.setLayoutParams(layoutParams);
        root_layout.addView(textView);

        //---- 引き継ぎコード変更 テキストビュー（説明文） ----

        //スペースを開ける
        float setOffsetLater = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 0.02f, metrics);
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so these are simply
        // 0.02 as letter spacing in ems and 1.1 as a line-height multiplier.
        float setOffsetLine = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1.1f, metrics);
        String mainText = getResources().getString(R.string.registration_trans_explain);
        textView = new TextView(this.getContext());
        textView.setTypeface(null, Typeface.BOLD);
        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            textView.setLetterSpacing(setOffsetLater);
        }
        // The extra spacing added is 0, so line height comes only from the 1.1 multiplier.
        textView.setLineSpacing(0.0f, setOffsetLine);
        textView.setTextColor(Color.rgb(95, 95, 95));
        textView.setTextSize(12);
        textView.setText(mainText);

        //枠作成
        int setOffsetY_Top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
        int setOffsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        int setOffsetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);  //高さ
        // 15dp above and below and 10dp on each side, converted per device density.
        layoutParams.topMargin = setOffsetY_Top;
        layoutParams.leftMargin = setOffsetX;
        layoutParams.rightMargin = setOffsetX;
        layoutParams.bottomMargin = setOffsetWidth;
        textView.setLayoutParams(layoutParams);
        root_layout.addView(textView);

        //---- アカウント番号ボックス ----
        String holderText = getResources().getString(R.string.registration_trans_app_holder);
        //アカウント番号の桁数を調整
        String accountID= "";
        // The ID is zero-padded to seven digits: "42" becomes "0000042", while an ID of eight or
        // more digits is shown whole without padding. A null or empty ID leaves the box empty, and
        // a non-numeric ID makes Integer.valueOf throw NumberFormatException.
        if(root.user_data.getUser_ID() != null){
            if(root.user_data.getUser_ID().length() > 0){
                accountID = String.format("%1$07d", Integer.valueOf(root.user_data.getUser_ID()));
            }
        }

        //ボックス作成
        appNumberBox = new RegistrationBox(getActivity());
        // Both boxes are created as text boxes with a placeholder and an empty second argument,
        // then their inner text view is restyled; text size scales with the activity's image
        // scale, e.g. 32 × 1.5 = 48, truncated to int.
        appNumberBox.create_box(holderText, "", RegistrationBox.REGISTRATIONBOX_TYPE.REGISTRATIONBOX_TEXTBOX);
        appNumberBox.getTextBox().setTextSize((int) (32 * this.root.getIMAGE_SCALE()));
        appNumberBox.getTextBox().setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf"));
        appNumberBox.getTextBox().setText(accountID);

        root_layout.addView(appNumberBox);

        //---- 引継ぎコードボックス ----
        String transHolder = getResources().getString(R.string.registration_trans_trans_holder);

        //ボックス作成
        transferCodeBox = new RegistrationBox(getActivity());
        transferCodeBox.create_box(transHolder, "", RegistrationBox.REGISTRATIONBOX_TYPE.REGISTRATIONBOX_TEXTBOX);
        transferCodeBox.getTextBox().setTextSize((int) (29 * this.root.getIMAGE_SCALE()));
        transferCodeBox.getTextBox().setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Allerta-Regular.ttf"));
        TextView txbox = transferCodeBox.getTextBox();
        txbox.setText(root.user_data.getTransfer_Code());
        // A tap anywhere on the box copies its current text as plain text under the label
        // text_data, replacing whatever was on the primary clipboard.
        transferCodeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipData.Item item = new ClipData.Item(transferCodeBox.getTextBox().getText());

                String[] mimeType = new String[1];
                mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;

                ClipData cd = new ClipData(new ClipDescription("text_data", mimeType), item);
                // CLIPBOARD_SERVICE is a static Context constant, here read through the
                // application context instance.
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(getActivity().getApplicationContext().CLIPBOARD_SERVICE);
                cm.setPrimaryClip(cd);
            }
        });

        root_layout.addView(transferCodeBox);


//---- 引き継ぎコード変更ボタン ----
        String text = getResources().getString(R.string.transcode_change_button);

        //タイトル設定
        registButton = new Button(getActivity());
        registButton.setBackgroundResource(R.drawable.transfer_button);
        registButton.setTextColor(Color.rgb(48, 35, 34));
        registButton.setTypeface(null, Typeface.BOLD);
        registButton.setText(text);

        //スペースを開ける
        int setOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        int setOffsetBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,  //幅
                LinearLayout.LayoutParams.WRAP_CONTENT);  //高さ
        // WRAP_CONTENT width with horizontal centre gravity puts the button in the middle of the
        // column, 30dp below the code box and 30dp above the warning text.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = setOffset;
        layoutParams.leftMargin = 0;
        layoutParams.bottomMargin = setOffsetBottom;
        registButton.setLayoutParams(layoutParams);
        root_layout.addView(registButton);

        // Clickable is turned off and back on within the same click, so repeats are blocked only
        // while move_page runs synchronously.
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //連続処理防止
                ((Button)v).setClickable(false);

                //引き継ぎコード変更画面に遷移
                listener.move_page(TAG, "move_changetrans", null);

                ((Button)v).setClickable(true);
            }
        });

        //---- 引き継ぎ注意文 テキストビュー ----

        //スペースを開ける
        setOffsetLater = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 0.02f, metrics);
        setOffsetLine = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1.1f, metrics);
        mainText = getResources().getString(R.string.setting_transfer_explain);
        textView = new TextView(this.getContext());
        textView.setTypeface(null, Typeface.BOLD);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            textView.setLetterSpacing(setOffsetLater);
        }
        textView.setLineSpacing(0.0f, setOffsetLine);
        // Same styling as the explanation text above, but red to set the warning apart.
        textView.setTextColor(Color.rgb(239, 59, 50));
        textView.setTextSize(12);
        textView.setText(mainText);

        //枠作成
        setOffsetY_Top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
        setOffsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        setOffsetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);  //高さ
        layoutParams.topMargin = setOffsetY_Top;
        layoutParams.leftMargin = setOffsetX;
        layoutParams.rightMargin = setOffsetX;
        layoutParams.bottomMargin = setOffsetWidth;
        textView.setLayoutParams(layoutParams);
        root_layout.addView(textView);

    }

    /**
     * Re-enables the change button; registButton is dereferenced directly, so this must only be
     * called after do_layout has run.
     */
    public void errorRegist(){

        registButton.setClickable(true);

    }


}
