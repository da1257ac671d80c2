/*
 * Builds the first screen of the registration flow: a welcome image followed by up to three large
 * tappable buttons, for new registration, account transfer and, when a string resource allows it,
 * entering an invite code. onCreateView inflates and caches the root layout once, then starts a
 * thread whose only job is to post do_layout to the main looper, so the image and buttons are
 * added after the view has been returned. Each button's click disables every button before acting,
 * and errorRegist turns them back on when the fragment pauses or the invite dialog is cancelled.
 * Page moves and event sending go through the base class's listener and send_event.
 */
package jp.gartador.clover.fragment.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;

/**
 * Implements Runnable only so that onCreateView can hand this fragment to a new Thread; run itself
 * touches no views off the main thread.
 */
public class RegistrationTopFragment extends AbstractCommonFragment implements Runnable{
    /* =============================================================================
     *	メンバ変数
     *=============================================================================*/
    RootActivityImpl root;
    /**
     * Density source for every dp-to-pixel conversion in this class, including the inner button
     * class; it is set in onCreate, so it is null before then.
     */
    DisplayMetrics metrics;


    //ビュー
    RelativeLayout root_view;

    //ボタン
    RegistrationButton mainButton;
    RegistrationButton transferButton;
    /**
     * Stays null when the invite button is hidden, so every use checks for null, whereas
     * mainButton and transferButton are assumed set once do_layout has run.
     */
    RegistrationButton introduceButton;

    //ダイアログUI
    EditText inviteText;

    /**
     * Defaults to showing the invite-code button; onCreate clears it only when the
     * introduce_visible string resource equals "0" exactly, so any other value keeps the button.
     */
    boolean isIntroduce = true;



    /* =============================================================================
     *	ライフサイクル
     *=============================================================================*/

    //FragmentManagerにより本クラスのインスタンスが生成された際に呼び出される
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ログに表示するファイル名を修正（基底クラス定数）
        this.TAG = "RegistrationTopFragment";

        //親アクティビティのインスタンス取得
        this.root = (RootActivityImpl) this.getActivity();

        //画面の論理サイズを取得
        this.metrics = this.getActivity().getResources().getDisplayMetrics();

        if(root.getResources().getString(R.string.introduce_visible).equals("0")) {
            isIntroduce = false;
        }

    }

    //onCreateViewメソッドは同じタイミングで何度も呼び出される可能性あり
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //フラグメントコンテナが　未定の場合は　定義できないので終了
        if (container == null) {
            // Without a container there is nowhere to show a view, so nothing is inflated and no
            // layout thread is started.
            return null;
        }

        //ビューリソースが既に定義済みの場合にはビューをそのまま返す
        if (root_view != null) {
            // Reuses the cached view, which must first be detached from its previous parent,
            // because a view that still has a parent cannot be added to the new container; the
            // buttons built earlier are kept and do_layout is not run again.
            ViewGroup parent = (ViewGroup) root_view.getParent();
            if (parent != null) {
                parent.removeView(root_view);
            }
            return root_view;
        }

        //初回のみ 指定レイアウトからビューリソース生成
        if (savedInstanceState == null) {
            // Inflated without a parent because the container attaches the returned view itself;
            // the cast requires the layout's root element to be a RelativeLayout.
            root_view = (RelativeLayout) this.getActivity().getLayoutInflater().inflate(R.layout.fragment_registration_top, null);
            root_view.setBackgroundColor(Color.rgb(242, 240, 235));

            //各設定処理はスレッド経由で
            new Thread(this).start();

        }

        // Returns the freshly inflated view, still without image and buttons, or null when
        // savedInstanceState was non-null and no view was cached.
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

        // root is null only if getActivity returned null in onCreate; all parent-activity updates
        // below are skipped then.
        if(this.root != null){
            //トップページのガイドはこのタイミングで終わり
            this.root.isFirstGuide = false;

            this.root.move_end();
            // Stores 11 as the activity's previous-screen value and passes the codes 3 and 4 to
            // the navigation bar sides; those numbers are interpreted by the activity and
            // navigation code, not here.
            this.root.pre_fragment = 11;


            //各ナビゲーションの表示設定
            if (this.root.fragment_navigation != null){
                this.root.fragment_navigation.set_left(3);
                this.root.fragment_navigation.set_left_action(3);
                this.root.fragment_navigation.set_right(4);
                this.root.fragment_navigation.set_right_action(4);
            }

            //フッター表示がある場合は非表示に
            if (this.root.fragment_footer != null){
                this.root.show_footer(false);
            }
        }

    }

    //フラグメントが停止（バックグラウンドに）時点の処理
    @Override
    public void onPause() {
        super.onPause();
        // Re-enables the buttons so a click that disabled them does not leave them dead on return;
        // mainButton is non-null only after do_layout has run, which also means transferButton
        // exists.
        if (mainButton != null)
            errorRegist();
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
    }



    @Override
    public void run() {
        try{
            // The worker thread only posts to the main looper, so do_layout, hiding the spinner
            // and the screen tracking all run on the UI thread after onCreateView has returned, in
            // that order, and the spinner goes away only once the buttons exist.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                //メインスレッドでView作成処理

                @Override
                public void run() {
                    do_layout();

                    //処理が終わったのでスピナーをキャンセル
                    root.show_spinner(false);

                    //GA screen tracking
                    root.send_ga_screen(getActivity().getString(R.string.ga_top));
                }
            });

        } catch (Exception e){
            e.printStackTrace();
        }
    }




    /* =============================================================================
         *	プライベートメソッド
         *=============================================================================*/
    private void do_layout() {

        Bitmap wallPaper_image;

        //ルートレイアウトの宣言
        ScrollView root_scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        LinearLayout root_layout = (LinearLayout) root_view.findViewById(R.id.registrationView);


        // 30dp converted to pixels and truncated to int, e.g. 60px at a density of 2.0; it is used
        // above and below the image and above the first button.
        int setOffsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);

        //画像の設定
        wallPaper_image = BitmapFactory.decodeResource(getResources(), R.drawable.install_welcome);
        // The bitmap is decoded from the resource on each layout pass and added as the first
        // child, so it sits above every button.
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageBitmap(wallPaper_image);
        LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageLayout.topMargin = setOffsetY;
        imageLayout.bottomMargin = setOffsetY;
        imageView.setLayoutParams(imageLayout);
        root_layout.addView(imageView);

        //---- 新規登録ボタンの配置 ----

        //タイトル作成
        String registerTitle = getResources().getString(R.string.registration_register_btn_main);
        String registerSubTitle = getResources().getString(R.string.registration_register_btn_sub);

        //新規登録ボタン作成
        mainButton =  new RegistrationButton(getActivity());
        // Code 0 routes a click to the registration page; setAction has to be called on each
        // button, since the click listener is only attached there.
        mainButton.setAction(0);
        mainButton.create_button_layout(registerTitle, registerSubTitle);
        //新規登録ボタン配置
        int setOffsetY_small = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
        LinearLayout.LayoutParams layoutParamsMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsMain.topMargin = setOffsetY;
        mainButton.setLayoutParams(layoutParamsMain);
        root_layout.addView(mainButton);

        //---- 引き継ぎボタンの配置 ----
        //タイトル作成
        String tempTitle = getResources().getString(R.string.registration_transfer_btn_main);
        String tempSubTitle = getResources().getString(R.string.registration_transfer_btn_sub);

        //引き継ぐボタンを作成
        transferButton =  new RegistrationButton(getActivity());
        transferButton.setAction(1);
        transferButton.create_button_layout(tempTitle, tempSubTitle);

        // 引き継ぐボタンの設定
        LinearLayout.LayoutParams layoutParamsTransfer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The second and third buttons get only a 10dp gap (20px at density 2.0) instead of the
        // 30dp above the first.
        layoutParamsTransfer.topMargin = setOffsetY_small;
        transferButton.setLayoutParams(layoutParamsTransfer);
        root_layout.addView(transferButton);


        //---- 招待コードボタンの配置 ----

        if(isIntroduce) {

            //タイトル作成
            tempTitle = getResources().getString(R.string.registration_introduce_btn_main);
            tempSubTitle = getResources().getString(R.string.registration_introduce_btn_sub);

            //招待コードボタンを作成
            introduceButton = new RegistrationButton(getActivity());
            // Code 2 opens the invite dialog instead of moving to another page.
            introduceButton.setAction(2);
            introduceButton.create_button_layout(tempTitle, tempSubTitle);

            // 招待コードボタンの設定
            LinearLayout.LayoutParams layoutParamsIntroduce = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsIntroduce.topMargin = setOffsetY_small;
            // Only this button carries a bottom margin, so when it is hidden the transfer button
            // ends the list with no gap below it.
            layoutParamsIntroduce.bottomMargin = setOffsetY_small;
            introduceButton.setLayoutParams(layoutParamsIntroduce);
            root_layout.addView(introduceButton);
        }

    }


    /**
     * Makes every button clickable again after a click disabled them; mainButton and
     * transferButton are dereferenced without a null check, so callers must only reach this after
     * do_layout has run.
     */
    public void errorRegist(){

        mainButton.setClickable(true);
        transferButton.setClickable(true);
        if(introduceButton != null)
            introduceButton.setClickable(true);

    }



    /* =============================================================================
     *	インナークラス
     *=============================================================================*/

    public class RegistrationButton extends FrameLayout{

        //コンストラクタ
        public RegistrationButton(Context context){
            super(context);

        }

        /**
         * Builds the button's content: a vertical stack of a bold red 12sp title over a bold grey
         * 8sp subtitle, plus an arrow icon drawn in the same frame. Being an inner class, it reads
         * the outer fragment's metrics and getActivity, so it only works after onCreate.
         */
        public void create_button_layout(String string_main, String string_sub){
            TextView textView;

            //背景設定
            //背景色の指定
            this.setBackgroundResource(R.drawable.favorite_table_bg);

            //テキスト用レイアウト（上から順番に）
            LinearLayout tlist_layout = new LinearLayout(this.getContext());
            tlist_layout.setOrientation(LinearLayout.VERTICAL);

            //タイトルの設定 (上文字)
            textView = new TextView(this.getContext());
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(Color.rgb(239, 59, 50));
            textView.setTextSize(12);
            textView.setText(string_main);
            tlist_layout.addView(textView);

            //タイトルの設定　(下文字)
            textView = new TextView(this.getContext());
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(Color.rgb(121, 121, 121));
            textView.setTextSize(8);
            textView.setText(string_sub);
            tlist_layout.addView(textView);

            //ボタン縦幅変更
            int setOffsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
            int setOffsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
            int setOffsetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
            // The text stack fills the frame with 10dp top, 5dp left and 10dp bottom margins,
            // which set the button's visible height around the two lines of text.
            FrameLayout.LayoutParams layout_params_temp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layout_params_temp.topMargin = setOffsetY;
            layout_params_temp.leftMargin = setOffsetX;
            layout_params_temp.bottomMargin = setOffsetWidth;
            tlist_layout.setLayoutParams(layout_params_temp);

            this.addView(tlist_layout);

            //右矢印アイコン設定
            Bitmap imageOrg;
            ImageView imageView;
            //画像の設定
            imageOrg = BitmapFactory.decodeResource(getResources(), R.drawable.info_icon_arrow);
            imageView = new ImageView(getActivity());
            imageView.setImageBitmap(imageOrg);
            int setOffsetRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
            FrameLayout.LayoutParams imageLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Pinned to the right edge and centred vertically; because a FrameLayout stacks its
            // children, the arrow overlaps the right side of the text area rather than taking
            // space from it.
            imageLayout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            imageLayout.rightMargin = setOffsetRight;
            imageView.setLayoutParams(imageLayout);
            this.addView(imageView);
        }

        /**
         * Binds one button's click by code: 0 moves to registration, 1 to transfer, 2 opens the
         * invite dialog, and any other value only disables the buttons. Disabling all buttons
         * first blocks a second tap, on the same or another button, while the move or dialog is
         * underway.
         */
        public void setAction(final int type){
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //---- 基本処理 ----
                    mainButton.setClickable(false);
                    transferButton.setClickable(false);
                    if(introduceButton != null)
                        introduceButton.setClickable(false);

                    //---- ボタン毎の処理 ----
                    switch (type){
                        case 0:
                            // Page moves go through the base class's listener with this fragment's
                            // TAG and an action name, and pass no data.
                            listener.move_page(TAG, "move_registration", null);
                            break;
                        case 1:
                            listener.move_page(TAG, "move_transfer", null);
                            break;
                        case 2:
                            showInviteDialog();
                            break;
                    }

                }
            });
        }

        /**
         * Builds a dialog whose only content is a numeric EditText kept in the inviteText field so
         * the send handler can read it later; the shown dialog is made non-cancelable, so back or
         * an outside tap cannot close it without using one of its two buttons.
         */
        private void showInviteDialog(){
            String title;
            String sendText;
            String cancelText;

            inviteText = new EditText(getActivity());
            // TYPE_CLASS_NUMBER limits the keyboard to digits; the value is still read back as a
            // string.
            inviteText.setInputType(InputType.TYPE_CLASS_NUMBER);

            //リソース取得
            title = this.getContext().getResources().getString(R.string.dialog_introduce_title);
            sendText = this.getContext().getResources().getString(R.string.dialog_button_send);
            cancelText = this.getContext().getResources().getString(R.string.dialog_button_cancel);

            //アラートダイアログ インスタンスを生成
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                    // ダイアログのタイトルを設定
                    .setTitle(title)
                    // 招待コード入力欄をカスタムビューとして指定
                    .setView(inviteText)
                    // キャンセルボタンの設定
                    .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel re-enables the buttons through errorRegist; the send handler
                            // below does not call it.
                            errorRegist();
                        }
                    })
                    // 送信ボタンの設定
                    .setPositiveButton(sendText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //入力された招待コードを取得
                            String data = CommonMethod.getTextString(inviteText);

                            Bundle bundle = new Bundle();
                            // The entered code is sent under the key INVITE with the event name
                            // member_regist, using the string that CommonMethod.getTextString
                            // returns for the field.
                            bundle.putString("INVITE", data );

                            //GA send to event
                            send_event(TAG, "member_regist", bundle);

                        }
                    });
            // 表示
            alert.show().setCancelable(false);
        }

    }

}
