/*
 * Shows the user's stamp card: a sheet image chosen by stamp rank, one image and one date label
 * per collected stamp placed on a grid, a stamp-count box, an explanation text and, when enabled,
 * a QR reader button. onCreateView inflates the view and starts a background thread whose run
 * posts the real layout work to the main looper after a short pause; update_stamp and the image
 * callbacks later add or refresh stamps in the same FrameLayout. The grid fields set by
 * set_stamp_pos (stamp_max, pos_arr_x, pos_arr_y, the scales) and rank_shift are shared state that
 * every placement reads, so they must match the current rank before stamps are pushed. Beacon,
 * StampPlus and QR stamp pictures come from saved files or, failing that, from PalletImageData
 * requests answered in img_callback. When the app data enables it, the fragment also drives
 * NECStampView and the EchossManager library, gated by the phone-state permission.
 */
package jp.gartador.clover.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortadex.echosdk.EchossLayout;
import com.nortadex.echosdk.EchossManager;

import java.util.ArrayList;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.data.accessor.DataFileAccessor;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.data.AppData;
import jp.gartador.clover.data.StampData;
import jp.gartador.clover.data.iBeaconDataList;
import jp.gartador.clover.fragment.necstamp.NECStampView;
import jp.gartador.clover.network.accessor.PalletImageData;

/**
 * スタンプ表示画面用 Fragment
 */
public class StampFragment extends AbstractCommonFragment implements Runnable, PalletImageData.OnPalletImageDataCallbackListener, NECStampView.OnNECStampViewCallbackListener {
    /**
     * スタンプ台紙用 ImageView
     */
    ImageView sheet = null;
    /**
     * スタンプ説明文用 TextView
     */
    TextView explain = null;
    /**
     * スタンプ説明Background用 ImageView
     */
    ImageView explain_bg;
    /**
     * QRアイコン用 LinearLayout
     */
    LinearLayout qr_layout = null;
    /**
     * QRアイコン用 ImageButton
     */
    ImageButton qrcode = null;
    /**
     * ベースとなるスタンプランク
     */
    String base_rank = null;
    /**
     * スタンプ数
     */
    int stamp_max;
    /**
     * スタンプ数表示用 TextView
     */
    TextView txtStampQuantity;
    /**
     * スタンプ数表示用FrameLayout
     */
    FrameLayout frameStampBox;
    /**
     * 台紙に対するスタンプの配置用x座標情報
     */
    double[] pos_arr_x;
    /**
     * 台紙に対するスタンプの配置用y座標情報
     */
    double[] pos_arr_y;
    /**
     * スタンプ倍率
     */
    double stamp_scale;
    /**
     * テキスト倍率
     */
    double text_scale;
    /**
     * テキスト：X軸
     */
    double date_txt_x = 0;
    /**
     * テキスト：Y軸
     */
    double date_txt_y = 0;
    /**
     * 画像取得用URL作成クラス
     */
    PalletImageData img_get;
    /**
     * リクエストID格納用
     */
    ArrayList<String> img_ids = new ArrayList<String>();
    /**
     * ランクの差
     */
    double rank_shift;
    /**
     * リソースへのアクセス
     */
    Resources resource;
    /**
     * View
     */
    RelativeLayout root_view;
    /**
     * 親Activity
     */
    RootActivityImpl root;
    /**
     * Found in the inflated layout and told through onSetIsActive whether it is active; the rest
     * of its setup runs only when getApp_NECStamp_On is true, and because this fragment is passed
     * to onStartService its results come back through onInitResult and onPushStampResult.
     */
    NECStampView necView;
    /**
     * NECStampライブラリの初期化が済んでいるかどうかの判定フラグ
     */
    boolean isInit = false;
    /**
     * Set only by the EchossManager OnInit callback; while it is false, initEchossLib starts the
     * auto retry and onPause stops it, and once it is true neither does anything.
     */
    boolean successInitEchossLib = false;
    /**
     * True once READ_PHONE_STATE has been requested during the current start, so a repeated
     * onResume does not open the system dialog a second time.
     */
    boolean isPermission = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is inherited and is the sender name passed to every send_event and move_page call in
        // this class, so it has to be set before any of them.
        TAG = "StampFragment";
        root = (RootActivityImpl) getActivity();
        resource = getActivity().getResources();
        // img_get is the single requester for every downloaded stamp picture, and its answers
        // arrive in img_callback on this fragment.
        img_get = new PalletImageData(getActivity());
        img_get.setOnPalletImageDataCallbackListener(this);

        // The spinner shown here is hidden by the Runnable posted from run, either after the card
        // is built or at once when the activity has gone.
        root.show_spinner(true);
    }

    /**
     * レイアウトの設定
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment view is created again, the same root_view is returned, so it is first
        // detached from its old parent, since Android throws IllegalStateException when a view
        // that still has a parent is added elsewhere. Stamp views added earlier stay in it, and
        // run skips any index whose tagged view already exists.
        if (root_view != null) {
            ViewGroup parent = (ViewGroup) root_view.getParent();
            if (parent != null) {
                parent.removeView(root_view);
            }
        } else if (savedInstanceState == null) {

            // Every later lookup of scrollView1 and stamp_frame goes through this root_view, so
            // all card and stamp views end up in this one FrameLayout.
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_stamp, null);
            root_view.setBackgroundResource(R.drawable.base_wood_bg);

            // スタンプ位置の設定
            set_stamp_pos();

            // NECライブラリの初期化処理
            necView = (NECStampView) root_view.findViewById(R.id.necView);
            necView.onSetIsActive(root.app_data.getApp_NECStamp_On());
            // The library setup below runs only with the switch on; isInit holds the result of
            // onStartService until onInitResult overwrites it.
            if (root.app_data.getApp_NECStamp_On()) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                ((EchossLayout) necView).init(displaymetrics);
                // 拡張ビューの設定変更を行う場合は、necViewから取得したXMLViewのフィールドを設定変更します。
                // ※マルチタッチ無効（シングルタッチのみ有効）とする場合
                necView.enableMultiTouch(false);
                // ※スタンプに対して刻印エフェクト効果を施す場合
                necView.applyStampingEffect(true);
                // ※マルチタッチ時にスタンプ画像のズーム処理を無効にする場合
                necView.ignoreMultitouchZoomAction(false);

                // スタンプ表示サービスの開始
                isInit = necView.onStartService(getActivity(), this);
            }
        }
        // ここから画面が写るまで時間がかかるスタンプ処理を行う
        new Thread(this).start();

        // A new thread starts on every call, including when root_view is reused, so each time the
        // view is created run checks the rank again and adds stamps that are still missing.
        return root_view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the flag here lets each new start of the fragment request the permission again.
        isPermission = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (root != null) {
            // The activity flags and the navigation and footer settings are written on every
            // resume, so they are restored whenever this screen comes back to the front; isStamp
            // stays true until onPause clears it.
            root.move_end();
            root.isStamp = true;
            root.pre_fragment = 2;

            if (root.fragment_navigation != null) {
                root.fragment_navigation.set_left(0);
                root.fragment_navigation.set_left_action(0);
                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }
            if (root.fragment_footer != null){
                root.fragment_footer.reset_state();
                root.show_footer(true);
            }

            // The library is initialized only when READ_PHONE_STATE is already granted, or below
            // API 23 where it needs no runtime request; otherwise only the request is made here.
            if (root.app_data.getApp_NECStamp_On()) {
                // NECStampLibrary初期化処理
                if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) >= android.os.Build.VERSION_CODES.M) {
                    // Android 6.0 以上の場合はパーミッション境界確認とリクエスト制御開始
                    String permissions[] = {
                            Manifest.permission.READ_PHONE_STATE // 端末情報の取得を許可
                    };

                    if (ContextCompat.checkSelfPermission(
                            getActivity(), Manifest.permission.READ_PHONE_STATE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        // パーミッションの許可状態を確認する

                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                getActivity(), Manifest.permission.READ_PHONE_STATE) && !isPermission) {
                            // 許可されていない場合
                            isPermission = true;
                            // If the activity resumes again after the system dialog, onStart does
                            // not run in between, so isPermission stays true; with the permission
                            // now granted, that onResume reaches initEchossLib.
                            ActivityCompat.requestPermissions(
                                    getActivity(), permissions, 1002);
                        } else {
                            // In both branches isPermission limits the request to once per
                            // start, and onStart clears it. When the permission is missing, the
                            // library is not initialized here.
                            if (!isPermission) {
                                isPermission = true;

                                // 許可されていない場合
                                ActivityCompat.requestPermissions(
                                        getActivity(), permissions, 1002);
                            }
                        }
                    } else {
                        // 許可されている場合
                        initEchossLib();
                    }
                } else {
                    // Android 6.0 未満の場合は初期化開始
                    initEchossLib();
                }
            }

        }
    }

    @Override
    public void onPause() {
        // While init has not succeeded, leaving the screen stops the retry loop; the next onResume
        // starts it again because successInitEchossLib is still false.
        if (!successInitEchossLib) {
            // NECStamp EchossLib の自動リトライを停止
            EchossManager.stopEchossLibAutoRetry();
        }
        super.onPause();

        if (root != null) {
            root.isStamp = false;
        }

    }

    /**
     * UIスレッド生成と、スタンプのロゴ・説明文の設定
     */
    public void run() {
        // Sleeping off the main thread lets the freshly inflated view reach the screen first;
        // every view change is then posted to the main looper, because Android views may only be
        // touched from that thread.
        try {
            // 画面更新のためにスレッドに停止時間をとる
            Thread.sleep(400);

            // スレッド間連携
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            Runnable uiRunnable = new Runnable() {
                public void run() {
                    // If the fragment was detached during the pause there is no activity to create
                    // views with, so only the spinner is hidden.
                    if (getActivity() == null) {
                        root.show_spinner(false);
                        return;
                    }
                    // explain and sheet are created only by do_layout, so both being set means the
                    // card was built on an earlier pass; check_layout then decides between a
                    // rebuild for a changed rank and a plain text refresh.
                    if (explain != null && sheet != null) {
                        if (!check_layout()) {
                            base_rank = root.user_data.getUser_StampRank();
                            // stamp_clear must come before update_layout: it removes tags up to
                            // the current stamp_max, and update_layout calls set_stamp_pos, which
                            // may lower stamp_max. Going from a 5×5 card (25 slots) to a 3×2 card
                            // (6) the other way round would leave indices 6 to 24 on screen.
                            stamp_clear();
                            update_layout(root.user_data.getUser_StampRank());
                            txtStampQuantity.setText(root.stamp_quantity_data.getSTAMP_QUANTITY());
                        } else {
                            explain.setText(root.stamp_data.get_stamp_explain(root.user_data.getUser_StampRank()));
                            txtStampQuantity.setText(root.stamp_quantity_data.getSTAMP_QUANTITY());
                        }
                    } else {
                        // First pass: do_layout builds the sheet, count box and explanation, and
                        // sets base_rank and rank_shift, which the stamp placement below depends
                        // on.
                        do_layout();
                    }
                    root.show_spinner(false);

                    if (getActivity() != null) {
                        if (getActivity().getString(R.string.ga_stamp) != null) {
                            // Google Analytics
                            root.send_ga_screen(getActivity().getString(R.string.ga_stamp));
                        }
                    }

                    // ------ スタンプrefreshなし ------

                    int tList = root.stamp_data.getStamp_Dat_Size();
                    int unreadSize = root.user_data.getUnread_Stamp_Addnum();
                    boolean flag = false;
                    // Only indices with no view tagged STAMP_i are added, so repeated runs never
                    // draw a stamp twice. Indices below unreadSize appear without animation, later
                    // ones animate, and the last slot always animates so its listener can send
                    // complete_stamp. With 5 stamps, unreadSize 3 and 25 slots, 0 to 2 appear
                    // still and 3 and 4 are stamped in. Afterwards unread_stamp_update is sent
                    // when the stamp count differs from unreadSize.
                    for (int i = 0; i < tList; i++) {
                        //存在確認
                        ImageView sView = (ImageView) root_view.findViewWithTag("STAMP_" + String.valueOf(i));
                        //ない場合に登録
                        if (sView == null) {
                            // Stopping at stamp_max also keeps every index inside pos_arr_x and
                            // pos_arr_y, since each card type in set_stamp_pos has no more slots
                            // than columns times rows.
                            if (i >= stamp_max) {
                                break;
                            } else {
                                if (i == stamp_max - 1) {
                                    //スタンプアニメーション
                                    flag = true;
                                    push_stamp(i, flag);
                                } else {
                                    if (i < unreadSize) {
                                        //スタンプはあるがアニメーションはしない
                                        flag = false;
                                        push_stamp(i, flag);
                                    } else {
                                        //新スタンプアニメーション
                                        flag = true;
                                        push_stamp(i, flag);
                                    }
                                }
                            }

                        }
                    }
                    // 起動時の既読処理
                    if ( tList != unreadSize ) {
                        // ランク更新
                        send_event(TAG, "unread_stamp_update");
                    }
                }
            };
            // The Runnable runs later on the main looper; the background thread ends right after
            // posting it.
            mainThreadHandler.post(uiRunnable);

        } catch (Exception e) {
            // This block covers the sleep and the posting only; an exception thrown inside the
            // posted Runnable happens later on the main thread and is not caught here.
            e.printStackTrace();
        }

    }

    /**
     * スタンプ配置座標全体設定
     */
    private void set_stamp_pos() {
        // Uses the rank currently stored in user data; push_stamp and stamp_img_update call this
        // when the coordinate arrays are still null.
        String sRank = root.user_data.getUser_StampRank();
        set_stamp_pos(sRank);
    }

    /**
     * スタンプ配置座標設定
     */
    private void set_stamp_pos(String sRank) {
        // The card type string picks stamp_max, the grid, stamp_scale and the date label
        // fractions. pos_arr_x holds one unscaled value per column and pos_arr_y one per row,
        // which callers multiply by IMAGE_SCALE times WINDOW_SCALE; a stamp takes column counter %
        // columns and row counter / columns. For "3×2", counter 4 gives column 1 and row 1, base
        // point (250, 335). A type matching none of the strings leaves every field as it was.
        String stamp_type = root.stamp_data.get_stamp_type(sRank);

        // Null, empty and "5×5" share the 25-slot grid, so a rank without a type still gets a
        // usable layout.
        if (stamp_type == null || stamp_type.isEmpty() || stamp_type.equals("") || stamp_type.equals("5×5")) {
            stamp_max = 25;
            date_txt_x = 0.30;
            date_txt_y = 0.75;
            stamp_scale = 0.5;
            pos_arr_x = new double[]{58, 170, 285, 397, 508};
            pos_arr_y = new double[]{135, 229, 320, 412, 505};
        } else if ( stamp_type.equals("3×2")) {
            stamp_max = 6;
            stamp_scale = 1;
            date_txt_x = 0.65;
            date_txt_y = 0.9;
            pos_arr_x = new double[]{56, 250, 440};
            pos_arr_y = new double[]{145, 335};
        } else if (stamp_type.equals("3×3")) {
            stamp_max = 9;
            stamp_scale = 0.8f;
            text_scale = 16;
            date_txt_x = 0.65;
            date_txt_y = 0.85;
            pos_arr_x = new double[]{73, 262, 450};
            pos_arr_y = new double[]{135, 273, 410};
        } else if (stamp_type.equals("4×4")) {
            stamp_max = 16;
            stamp_scale = 0.65f;
            date_txt_x = 0.45;
            date_txt_y = 0.85;
            pos_arr_x = new double[]{60, 202, 342, 485};
            pos_arr_y = new double[]{137, 259, 380, 505};
        } else if (stamp_type.equals("5×2")) {
            // With four entries in pos_arr_x the 10 stamps fill rows of four: counter 9 lands on
            // column 1 of row 2.
            stamp_max = 10;
            stamp_scale = 0.75f;
            date_txt_x = 0.45;
            date_txt_y = 0.85;
            pos_arr_x = new double[]{52, 194, 334, 477};
            pos_arr_y = new double[]{142, 282, 422};
        } else if (stamp_type.equals("5×8")) {
            stamp_max = 40;
            date_txt_x = 0.30;
            date_txt_y = 0.75;
            stamp_scale = 0.5;
            pos_arr_x = new double[]{58, 170, 285, 397, 508};
            pos_arr_y = new double[]{135, 229, 320, 412, 505, 596, 688, 780};
        } else if (stamp_type.equals("5×6")) {
            stamp_max = 30;
            date_txt_x = 0.30;
            date_txt_y = 0.75;
            stamp_scale = 0.5;
            pos_arr_x = new double[]{58, 170, 285, 397, 508};
            pos_arr_y = new double[]{135, 229, 320, 412, 505, 596};
        } else if (stamp_type.equals("5×10")) {
            stamp_max = 50;
            date_txt_x = 0.30;
            date_txt_y = 0.75;
            stamp_scale = 0.5;
            pos_arr_x = new double[]{58, 170, 285, 397, 508};
            pos_arr_y = new double[]{135, 229, 320, 412, 505, 596, 688, 780, 872, 964};
        } else if (stamp_type.equals("4×3＋1")) {
            // Thirteen slots on a four-column grid: indices 0 to 11 fill three rows and index 12
            // sits alone at column 0 of the fourth row.
            stamp_max = 13;
            stamp_scale = 0.65f;
            date_txt_x = 0.45;
            date_txt_y = 0.85;
            pos_arr_x = new double[]{60, 202, 342, 485};
            pos_arr_y = new double[]{137, 259, 380, 505};
        }
    }

    /**
     * オブジェクトのレイアウト設定
     */
    private void do_layout() {
        // Builds the card views once, in this order, all inside stamp_frame: sheet, user ID, count
        // box, explanation title, then the explanation text or the QR block. An exception stops
        // the build at that point and is only printed, so views after it are not added.
        try {
            int tmpInt;
            FrameLayout.LayoutParams tmpLayout;

            RootActivityImpl tmpParent = (RootActivityImpl) getActivity();
            ScrollView sv = (ScrollView) root_view.findViewById(R.id.scrollView1);
            FrameLayout fl = (FrameLayout) sv.findViewById(R.id.stamp_frame);

            // 台紙用ベースランク
            base_rank = root.user_data.getUser_StampRank();
            // An empty or null rank falls back to "regular" for the sheet lookup, while base_rank
            // keeps the raw value, so check_layout later reports a mismatch and run rebuilds the
            // card.
            String rank = root.user_data.getUser_StampRank();
            if (rank == null || rank.isEmpty() || rank.length() == 0) {
                rank = "regular";
            }

            // ユーザランクにあった台紙を取得する(リソースファイルより選択)
            int resid = root.stamp_data.get_stamp_sheet(rank);
            Bitmap bImg = BitmapFactory.decodeResource(resource, resid);

            // リサイズ処理(台紙)
            if (tmpParent.getIMAGE_SCALE() != 1) {
                // The sheet bitmap is scaled by IMAGE_SCALE, and its scaled height then anchors
                // the count box, the title and the explanation below it.
                bImg = CommonMethod.img_resize(bImg, bImg.getWidth() * tmpParent.getIMAGE_SCALE(), bImg.getHeight() * tmpParent.getIMAGE_SCALE());
            }
            float img_height = bImg.getHeight();
            // img_scale turns the unscaled design coordinates (ID text, stamp grid, bottom
            // margins) into pixels: with IMAGE_SCALE 1.5 and WINDOW_SCALE 1.2 the ID text starts
            // (int)(466 × 1.8) = 838 px from the left.
            float img_scale = tmpParent.getIMAGE_SCALE() * tmpParent.getWINDOW_SCALE();

            // 台紙Viewの作成
            if (sheet == null) {
                sheet = new ImageView(getActivity());
            }
            sheet.setImageBitmap(bImg);
            tmpInt = (int) tmpParent.getDEVICE_WIDTH();
            tmpInt = bImg.getWidth();

            // 配置設定
            tmpLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            tmpLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            tmpLayout.topMargin = (int) (tmpParent.getDEVICE_WIDTH() * 0.025);
            sheet.setLayoutParams(tmpLayout);
            fl.addView(sheet);

            // ユーザーID表示
            int uId = Integer.valueOf(root.user_data.getUser_ID());
            // The user ID is shown zero-padded to seven digits, so 42 becomes "0000042"; an ID
            // that is not a number throws NumberFormatException, which the catch below takes, and
            // nothing after the sheet is added.
            String formatted = String.format("%1$07d", uId);
            TextView idText = new TextView(getActivity());
            idText.setText(formatted);
            idText.setTextColor(Color.BLACK);
            idText.setTextSize(16 * tmpParent.getIMAGE_SCALE());

            // 配置設定
            tmpLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            tmpLayout.gravity = Gravity.TOP;
            tmpLayout.leftMargin = (int) (466.0 * img_scale);
            tmpLayout.topMargin = (int) (36.0 * img_scale);
            idText.setLayoutParams(tmpLayout);
            fl.addView(idText);

            // スタンプ数表示用のボーダーを作成
            frameStampBox = new FrameLayout(getActivity());
            frameStampBox.setBackgroundResource(R.drawable.frame_border_stamp_black);

            // 配置設定
            tmpLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) (tmpParent.getDEVICE_WIDTH() * 0.088));
            tmpLayout.gravity = Gravity.TOP | Gravity.RIGHT;
            tmpLayout.rightMargin = (int) (tmpParent.getDEVICE_WIDTH() * 0.025);
            // The count box sits just under the sheet: at 1080 px width with a 900 px sheet its
            // top margin is (int)(900 + 32.4) = 932 px.
            tmpLayout.topMargin = (int) (img_height + (tmpParent.getDEVICE_WIDTH() * 0.030));
            frameStampBox.setLayoutParams(tmpLayout);

            // スタンプ数表示文字作成
            int flag = Integer.parseInt(root.stamp_quantity_data.getSTAMP_QUANTITY());
            TextView tvFixedText = new TextView(getActivity());
            tvFixedText.setText(R.string.stamp_count_text);
            tvFixedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvFixedText.setTypeface(Typeface.DEFAULT_BOLD);
            tvFixedText.setTextColor(Color.rgb(255, 255, 255));
            tvFixedText.setGravity(Gravity.CENTER);
            // 配置設定
            tmpLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            tmpLayout.gravity = Gravity.LEFT;
            tmpLayout.leftMargin = (int) (tmpParent.getDEVICE_WIDTH() * 0.030);
            // The label's right margin leaves room for the number at the right edge of the box:
            // one digit gets 8.5% of the width, two digits 10.5%, three or more 14%, so at 1080 px
            // a count of 12 gives 113 px. update_layout does not change this margin.
            if (flag < 10) {
                tmpLayout.rightMargin = (int) (tmpParent.getDEVICE_WIDTH() * 0.085);
            } else if (flag >= 10 && flag < 100) {
                tmpLayout.rightMargin = (int) (tmpParent.getDEVICE_WIDTH() * 0.105);
            } else {
                tmpLayout.rightMargin = (int) (tmpParent.getDEVICE_WIDTH() * 0.140);
            }
            tvFixedText.setLayoutParams(tmpLayout);
            frameStampBox.addView(tvFixedText);

            // スタンプ数表示数字作成
            txtStampQuantity = new TextView(getActivity());
            txtStampQuantity.setText(root.stamp_quantity_data.getSTAMP_QUANTITY());
            txtStampQuantity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
            txtStampQuantity.setTypeface(Typeface.DEFAULT_BOLD);
            txtStampQuantity.setTextColor(Color.rgb(255, 255, 255));
            txtStampQuantity.setGravity(Gravity.CENTER);
            // 配置設定
            tmpLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            tmpLayout.gravity = Gravity.RIGHT;
            tmpLayout.rightMargin = (int) (tmpParent.getDEVICE_WIDTH() * 0.030);
            txtStampQuantity.setLayoutParams(tmpLayout);
            frameStampBox.addView(txtStampQuantity);

            fl.addView(frameStampBox);

            // ★★★説明文章の表示が終わり設定
            int textTopMargin = (int) (tmpParent.getDEVICE_WIDTH() * 0.14);

            // ユーザランクにあったテキスト説明用タイトルを取得する(リソースファイルより選択)
            int tmpId;
            // Which title image heads the explanation depends on getApp_Stamp_Use.
            if (root.app_data.getApp_Stamp_Use()) {
                tmpId = R.drawable.stamp_example_rankup;
            } else {
                tmpId = R.drawable.stamp_example;
            }

            // テキスト説明用タイトル
            bImg = BitmapFactory.decodeResource(resource, tmpId);

            // タイトルのリサイズ処理
            if (tmpParent.getIMAGE_SCALE() != 1) {
                bImg = CommonMethod.img_resize(bImg, bImg.getWidth() * tmpParent.getIMAGE_SCALE(), bImg.getHeight() * tmpParent.getIMAGE_SCALE());
            }

            // タイトルView
            explain_bg = new ImageView(getActivity());
            explain_bg.setImageBitmap(bImg);
            // タイトルの配置設定
            tmpLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            tmpLayout.gravity = Gravity.TOP;
            // The title sits under the sheet with a gap of 14% of the width: at 1080 px and a 900
            // px sheet, 151 + 900 = 1051 px from the top.
            textTopMargin += (int) img_height;
            tmpLayout.topMargin = textTopMargin;
            explain_bg.setLayoutParams(tmpLayout);

            fl.addView(explain_bg);

            int textViewPadding = (int) (tmpParent.getDEVICE_WIDTH() * 0.036);
            int textTopMargin2 = (int) (tmpParent.getDEVICE_WIDTH() * 0.1);

            // テキスト説明Textの取得と設定
            if (explain == null) {
                explain = new TextView(getActivity());
            }
            explain.setBackgroundResource(R.drawable.stamp_explain);
            explain.setText(root.stamp_data.get_stamp_explain(root.user_data.getUser_StampRank()));
            explain.setTextColor(Color.RED);
            explain.setTextSize(16 * tmpParent.getIMAGE_SCALE());
            explain.setPadding(textViewPadding, textViewPadding, textViewPadding, textViewPadding);

            // 配置設定
            tmpLayout = new FrameLayout.LayoutParams((int) (tmpParent.getDEVICE_WIDTH() * 0.901), FrameLayout.LayoutParams.WRAP_CONTENT);
            tmpLayout.gravity = Gravity.TOP | Gravity.CENTER;
            // The explanation starts below sheet and title: sheet height, title bitmap height,
            // padding of 3.6% and a gap of 10% of the width. At 1080 px with a 900 px sheet and a
            // 100 px title that is 900 + 100 + 38 + 108 = 1146 px.
            tmpLayout.topMargin = (int) (img_height + bImg.getHeight()) + textViewPadding + textTopMargin2;
            tmpLayout.leftMargin = (int) (tmpParent.getIMAGE_SCALE() * 30);
            tmpLayout.rightMargin = (int) (tmpParent.getIMAGE_SCALE() * 30);
            tmpLayout.bottomMargin = (int) (130 * img_scale);
            // Without the QR switch the explanation is added alone; with it, explain and the QR
            // button are stacked in a vertical LinearLayout that takes these params with a bottom
            // margin of 140 instead of 130 scaled units. update_layout later moves whichever of
            // the two was added, reading the same switch.
            if (root.app_data.getApp_QRStamp_On() == false) {// スタンプQRコードスイッチ設定
                explain.setLayoutParams(tmpLayout);
                fl.addView(explain);
            } else {
                tmpLayout.bottomMargin = (int) (140 * img_scale);
                // レイアウトをTextViewに追加
                qr_layout = new LinearLayout(getActivity());
                qr_layout.setOrientation(LinearLayout.VERTICAL);
                qr_layout.setLayoutParams(tmpLayout);
                qr_layout.addView(explain);
                // 配置設定
                int i = tmpLayout.topMargin;
                int j = tmpLayout.bottomMargin;

                qrcode = new ImageButton(getActivity());
                qrcode.setImageResource(R.drawable.qrcode_reader_btn);
                qrcode.setBackground(null);
                qrcode.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                // Listener for front base
                qrcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the host, through the inherited listener, to move to the page named
                        // move_qrcode.
                        listener.move_page(TAG, "move_qrcode", null);
                    }
                });

                // 配置設定
                tmpLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                tmpLayout.gravity = Gravity.TOP | Gravity.CENTER;
                tmpLayout.leftMargin = (int) (tmpParent.getIMAGE_SCALE() * 30);
                tmpLayout.rightMargin = (int) (tmpParent.getIMAGE_SCALE() * 30);
                tmpLayout.bottomMargin = j;
                qrcode.setLayoutParams(tmpLayout);

                // レイアウトをTextViewに追加
                qr_layout.addView(qrcode);
                fl.addView(qr_layout);

            }

            // ランクの差を設定する
            if (base_rank != null && base_rank.length() != 0 && !base_rank.equals("regular")) {
                if (base_rank.equals("bronze") || base_rank.equals("gold")) {
                    // layoutのセット
                    rank_shift = (int) (tmpParent.getDEVICE_WIDTH() * 0.0905);
                } else {
                    rank_shift = (int) (tmpParent.getDEVICE_WIDTH() * 0.0905);
                }
            } else {
                rank_shift = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the rank stored at the last build equals the current user rank and neither is
     * empty; run treats false as a reason to clear and rebuild the card.
     */
    public boolean check_layout() {
        if (base_rank == null || base_rank.length() == 0 || root.user_data.getUser_StampRank() == null || root.user_data.getUser_StampRank().length() == 0) {
            return false;
        }

        return base_rank.equals(root.user_data.getUser_StampRank());
    }

    /**
     * Changes an existing card to another rank without creating views, so do_layout must already
     * have made sheet, frameStampBox, txtStampQuantity, explain_bg, explain and, with the QR
     * switch on, qr_layout. set_stamp_pos runs first so stamps pushed afterwards use the new grid,
     * and rank_shift is recomputed at the end by the same regular-or-empty rule as do_layout.
     */
    public void update_layout(String rank) {
        int resid;
        Bitmap bImg;
        float img_height;
        float img_scale;
        FrameLayout.LayoutParams tmpLayout;
        int textTopMargin;
        int textViewPadding;
        int textTopMargin2;

        // スタンプ位置設定
        set_stamp_pos(rank);

        // ユーザランクにあった台紙を取得する(リソースファイルより選択)
        resid = root.stamp_data.get_stamp_sheet(rank);
        bImg = BitmapFactory.decodeResource(resource, resid);

        // リサイズ処理(台紙)
        if (root.getIMAGE_SCALE() != 1) {
            bImg = CommonMethod.img_resize(bImg, bImg.getWidth() * root.getIMAGE_SCALE(), bImg.getHeight() * root.getIMAGE_SCALE());
        }
        img_height = bImg.getHeight();
        img_scale = root.getIMAGE_SCALE() * root.getWINDOW_SCALE();

        // 台紙Viewの作成
        sheet.setImageBitmap(bImg);

        // 配置設定
        tmpLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tmpLayout.gravity = Gravity.TOP | Gravity.RIGHT;
        tmpLayout.rightMargin = (int) (root.getDEVICE_WIDTH() * 0.025);
        tmpLayout.topMargin = (int) (img_height + (root.getDEVICE_WIDTH() * 0.030));
        frameStampBox.setLayoutParams(tmpLayout);

        txtStampQuantity.setText(root.stamp_quantity_data.getSTAMP_QUANTITY());

        // ★★★説明文章の表示が終わり設定
        textTopMargin = (int) (root.getDEVICE_WIDTH() * 0.14);

        // タイトルの配置設定
        tmpLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tmpLayout.gravity = Gravity.TOP;
        textTopMargin += (int) img_height;
        tmpLayout.topMargin = textTopMargin;
        explain_bg.setLayoutParams(tmpLayout);

        textViewPadding = (int) (root.getDEVICE_WIDTH() * 0.036);
        textTopMargin2 = (int) (root.getDEVICE_WIDTH() * 0.1);

        // ランクアップごとに文章はかわる
        explain.setText(root.stamp_data.get_stamp_explain(rank));

        // 配置設定
        tmpLayout = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.901), FrameLayout.LayoutParams.WRAP_CONTENT);
        tmpLayout.gravity = Gravity.TOP | Gravity.CENTER;
        // Here the title height comes from the explain_bg view as last laid out rather than from a
        // freshly decoded bitmap; the title image itself is not reloaded.
        tmpLayout.topMargin = (int) (img_height + explain_bg.getHeight()) + textViewPadding + textTopMargin2;
        tmpLayout.leftMargin = (int) (root.getIMAGE_SCALE() * 30);
        tmpLayout.rightMargin = (int) (root.getIMAGE_SCALE() * 30);
        tmpLayout.bottomMargin = (int) (130 * img_scale);
        if (root.app_data.getApp_QRStamp_On() == false) {// スタンプQRコードスイッチ設定
            explain.setLayoutParams(tmpLayout);
        } else {
            qr_layout.setLayoutParams(tmpLayout);
        }

        if (rank != null && rank.length() != 0 && !rank.equals("regular")) {
            rank_shift = (int) (root.getDEVICE_WIDTH() * 0.0905);
        } else {
            rank_shift = 0;
        }
    }

    /**
     * Full refresh with the current user rank.
     */
    public void update_stamp() {
        update_stamp(true);
    }

    /**
     * A null or empty user rank is passed on as "regular", so it is compared with base_rank under
     * that name.
     */
    public void update_stamp(boolean refresh) {

        if (root.user_data.getUser_StampRank() == null || root.user_data.getUser_StampRank().length() == 0) {
            update_stamp(refresh, "regular");
        } else {
            update_stamp(refresh, root.user_data.getUser_StampRank());
        }

    }

    /**
     * base_rank must already be set, so this is meant for use after the first run pass. A
     * different rank relays out the card, the same rank only updates the count text. Stamps are
     * then pushed, all animated, from index 0 on a refresh or from unreadSize otherwise, up to the
     * smaller of the stamp count and stamp_max: without refresh, 7 stamps, unreadSize 5 and 25
     * slots push indices 5 and 6.
     */
    public void update_stamp(boolean refresh, String rank) {

        if (!base_rank.equals(rank)) {
            base_rank = rank;
            update_layout(rank);
        } else {
            txtStampQuantity.setText(root.stamp_quantity_data.getSTAMP_QUANTITY());
        }

        int tList = root.stamp_data.getStamp_Dat_Size();
        int unreadSize = root.user_data.getUnread_Stamp_Addnum();

        // refreshでない場合は未読分のみ表示
        int start = 0;
        if (!refresh) {
            start = unreadSize;
        }

        for (int i = start; i < tList; i++) {

            if (i >= stamp_max) {
                break;
            }
            push_stamp(i, true);
        }

        if ( tList != unreadSize ) {
            // ランク更新
            send_event(TAG, "unread_stamp_update");
        }
    }

    /*
	 * スタンプ表示
	 */

    private void push_stamp(int counter, boolean flag) {
        // Adds one ImageView tagged STAMP_counter and one date TextView tagged STAMP_TEXT_counter,
        // the tags that run, stamp_clear and stamp_img_update look up. The coordinate arrays can
        // still be null if this runs before onCreateView set them, so they are filled from the
        // current rank first.
        if (pos_arr_x == null || pos_arr_y == null) {
            set_stamp_pos();
        }

        int tLength = pos_arr_x.length;

        ImageView tmpImg;
        ScrollView sv = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout fl = (FrameLayout) sv.findViewById(R.id.stamp_frame);
        Bitmap bImg = null;

        // Kinds are matched in order: "install" and "introduce" use bundled pictures, "beacon…"
        // and "StampPlus" a saved file or a download, "qr…" and "QR" a file saved under the kind
        // or under "qr," plus the image id, and any other kind stamp_normal.
        if ( root.stamp_data.getStamp_Dat_List(counter).equals("install") ) { //インストールの場合
            bImg = BitmapFactory.decodeResource(resource, R.drawable.stamp_install);
        } else if ( root.stamp_data.getStamp_Dat_List(counter).equals("introduce") ) { //招待の場合
            bImg = BitmapFactory.decodeResource(resource, R.drawable.stamp_friends);
        } else if (root.stamp_data.getStamp_Dat_List(counter).startsWith("beacon")) { // ビーコンの場合

            // ViewのSetImage
            if ( DataFileAccessor.onImageLoad(getActivity(), root.stamp_data.getStamp_Dat_List(counter)) != null ) {
                bImg = DataFileAccessor.onImageLoad(getActivity(), root.stamp_data.getStamp_Dat_List(counter));
                if ( bImg == null ) {
                    // ダウンロードデータのリストがダウンロード中で実体が無かった場合の対策
                    bImg = BitmapFactory.decodeResource(resource, R.drawable.stamp_normal);
                }
            } else {     // 画像リクエスト

                // check_beacon_stamp maps the beacon in the kind to its configured image id; 0 or
                // -1 means none is configured, so stamp_normal is drawn and nothing is requested.
                int id = check_beacon_stamp(root.stamp_data.getStamp_Dat_List(counter));

                if ( id > 0 ) {
                    // img_ids holds the stamps already requested, by the label their image comes
                    // back under ("beacon." + id, "StampPlus", "qr," + image id), so each is fetched
                    // at most once while this fragment lives. While the request is pending bImg
                    // stays null: the stamp view is blank and its date text is hidden until
                    // stamp_img_update fills them in.
                    if ( !img_ids.contains(root.stamp_data.getStamp_Dat_List(counter)) ) {
                        img_ids.add(root.stamp_data.getStamp_Dat_List(counter));
                        // For "beacon.12" the request tag is "beacon.12", which img_callback saves
                        // under, the same key onImageLoad reads above. The caches are skipped: they
                        // hold other pictures under bare image ids, and a beacon's image may change.
                        int sId = Integer.valueOf(root.stamp_data.getStamp_Dat_List(counter).split("\\.")[1]);
                        String data = String.valueOf(id);
                        img_get.request_data(getActivity(), "id=" + data, "beacon." + String.valueOf(sId), true);
                    }
                } else {
                    bImg = BitmapFactory.decodeResource(resource, R.drawable.stamp_normal);
                }
            }
        } else if ( root.stamp_data.getStamp_Dat_List(counter).equals("StampPlus") ) { // NECスタンプの場合

            // ViewのSetImage
            if ( DataFileAccessor.onImageLoad(getActivity(), root.stamp_data.getStamp_Dat_List(counter) ) != null ) {
                bImg = DataFileAccessor.onImageLoad(getActivity(), root.stamp_data.getStamp_Dat_List(counter) );
                if ( bImg == null ) {
                    // ダウンロードデータのリストがダウンロード中で実体が無かった場合の対策
                    bImg = BitmapFactory.decodeResource(resource, R.drawable.stamp_normal);
                }
            } else {     // 画像リクエスト

                // All StampPlus stamps share one image id from app data; the request is tagged
                // with the kind string itself, so the download is saved under, and later loaded
                // as, "StampPlus".
                int id = root.app_data.getApp_NECStamp_Image_ID();
                if ( id > 0 ) {
                    if ( !img_ids.contains(root.stamp_data.getStamp_Dat_List(counter)) ) {
                        img_ids.add(root.stamp_data.getStamp_Dat_List(counter));
                        String data = String.valueOf(id);
                        img_get.request_data(getActivity(), "id=" + data, root.stamp_data.getStamp_Dat_List(counter) );
                    }
                } else {
                    bImg = BitmapFactory.decodeResource(resource, R.drawable.stamp_normal);
                }
            }
        } else if ( root.stamp_data.getStamp_Dat_List(counter).startsWith("qr") || root.stamp_data.getStamp_Dat_List(counter).equals("QR") ) { // QRCodeの場合

            StampData.StampDataClass tmpStampData = root.stamp_data.getStamp_Data(counter);

            // For "QR" the QR code id comes from the stamp record, for "qr,7" from the part after
            // the comma; either way id is the image id configured for that QR code, or -1.
            int id = check_qrcode_stamp(root.stamp_data.getStamp_Dat_List(counter), counter);
            // ViewのSetImage
            if (DataFileAccessor.onImageLoad(getActivity(), root.stamp_data.getStamp_Dat_List(counter)) != null || DataFileAccessor.onImageLoad(getActivity(), new String("qr," + String.valueOf(id))) != null) {
                // A record with a positive QR code id is loaded by the image-id key, any other by
                // its kind string.
                if (tmpStampData.getStamp_QRCode_ID() > 0) {
                    bImg = DataFileAccessor.onImageLoad(getActivity(), new String("qr," + String.valueOf(id)));
                } else {
                    bImg = DataFileAccessor.onImageLoad(getActivity(), root.stamp_data.getStamp_Dat_List(counter));
                }
                if ( bImg == null ) {
                    // ダウンロードデータのリストがダウンロード中で実体が無かった場合の対策
                    bImg = BitmapFactory.decodeResource(resource, R.drawable.stamp_normal);
                }
            } else {     // 画像リクエスト

                if ( id > 0 ) {

                    // QR downloads are keyed by image id, so several QR stamps sharing one picture
                    // cause one request, and stamp_img_update fills all of them from that single
                    // callback.
                    if ( !img_ids.contains("qr," + String.valueOf(id)) ) {
                        img_ids.add("qr," + String.valueOf(id));

                        int sId;
                        if ( root.stamp_data.getStamp_Dat_List(counter).equals("QR") ) {
                            sId = tmpStampData.getStamp_QRCode_ID();
                        } else {
                            sId = Integer.valueOf(root.stamp_data.getStamp_Dat_List(counter).split(",")[1]);
                        }
                        String data = String.valueOf(id);
                        img_get.request_data(getActivity(), "id=" + data, "qr," + String.valueOf(id));
                    }
                } else {
                    bImg = BitmapFactory.decodeResource(resource, R.drawable.stamp_normal);
                }
            }
        } else {
            bImg = BitmapFactory.decodeResource(resource, R.drawable.stamp_normal);
        }

        // リサイズ処理
        if (bImg != null) {
            // Every picture, bundled or downloaded, is scaled to stamp_normal's size times
            // IMAGE_SCALE times stamp_scale, so all slots match: a 200 px stamp_normal with
            // IMAGE_SCALE 1.5 on a 5×5 card (0.5) gives 150 px.
            if (root.getIMAGE_SCALE() != 1 || stamp_scale != 1) {
                Bitmap tmpResImg = BitmapFactory.decodeResource(resource, R.drawable.stamp_normal);
                bImg = CommonMethod.img_resize(bImg, tmpResImg.getWidth() * root.getIMAGE_SCALE() * stamp_scale, tmpResImg.getHeight() * root.getIMAGE_SCALE() * stamp_scale);
            }
        }
        // スケール
        float img_scale = root.getIMAGE_SCALE() * root.getWINDOW_SCALE();
        // Stamp用Viewの作成・設定
        tmpImg = new ImageView(getActivity());
        tmpImg.setBackgroundColor(Color.TRANSPARENT);
        tmpImg.setTag(new String("STAMP_" + String.valueOf(counter)));

        if (bImg != null) {
            tmpImg.setImageBitmap(bImg);
        }

        // 配置設定
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        // Base coordinates are scaled by img_scale and rank_shift is added in pixels. On a 5×5
        // card with img_scale 1.8 and rank_shift 97, counter 7 is column 2, row 1: left 285 × 1.8
        // = 513 px, top (int)(412.2 + 97) = 509 px.
        params.leftMargin = (int) (pos_arr_x[counter % tLength] * img_scale);
        params.topMargin = (int) (pos_arr_y[counter / tLength] * img_scale + rank_shift);
        tmpImg.setLayoutParams(params);
        fl.addView(tmpImg);


        RootActivityImpl tmpParent2 = (RootActivityImpl) getActivity();
        // The date text comes from the stamp record at the same index as the kind string.
        StampData.StampDataClass tStmpData = tmpParent2.stamp_data.getStamp_Data(counter);

        // 日にちを表示するテキスト
        TextView txt = new TextView(getActivity());
        txt.setTag(new String("STAMP_TEXT_" + String.valueOf(counter)));
        // The date uses a font file from the app's assets, loaded again for each stamp.
        Typeface tmpTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MrDafoe-Regular.ttf");
        txt.setTypeface(tmpTypeFace);
        txt.setTextColor(Color.rgb(63, 63, 63));

        txt.setTextSize(14);
        txt.setText(tStmpData.getStamp_Created());

        // 配置設定
        if (bImg != null) {
            // The date sits inside the stamp at date_txt_x of its width and date_txt_y of its
            // height from the stamp's corner: on a 5×5 card a 150 px stamp puts it 45 px right and
            // 112 px down.
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params2.gravity = Gravity.TOP;
            params2.leftMargin = (int) (pos_arr_x[counter % tLength] * img_scale) + (int) (bImg.getWidth() * date_txt_x);
            params2.topMargin = (int) (pos_arr_y[counter / tLength] * img_scale) + (int) (bImg.getHeight() * date_txt_y) + (int) rank_shift;
            txt.setLayoutParams(params2);
        } else {
            txt.setVisibility(View.INVISIBLE);
        }
        fl.addView(txt);

        // Only flagged stamps animate; setAnimation also sends complete_stamp when the last slot's
        // animation ends.
        if (flag) {//スタンプフラグ
            setAnimation(tmpImg, counter);
        }
    }

    /**
     * Plays stamp_add_anim on a stamp view. For the last slot (index 24 on a 5×5 card) a listener
     * sends complete_stamp as the animation ends, so that event follows the filled card appearing
     * on screen.
     */
    private void setAnimation(ImageView view, int counter) {
        //スタンプアニメーション
        Animation anime = AnimationUtils.loadAnimation(getActivity(), R.anim.stamp_add_anim);
        //最後に付く場合
        if (counter == stamp_max - 1) {
            anime.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    send_event(TAG, "complete_stamp");
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        }
        view.startAnimation(anime);
    }

    /**
     * Removes stamp views and their date labels by tag for indices below the current stamp_max; a
     * label is removed only when its stamp view is found. Because it reads stamp_max, it has to
     * run before set_stamp_pos switches the card type.
     */
    public void stamp_clear() {

        ScrollView sv = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout fl = (FrameLayout) sv.findViewById(R.id.stamp_frame);

        for (int i = 0; i < stamp_max; i++) {
            ImageView tmpImg = (ImageView) root_view.findViewWithTag(new String("STAMP_" + String.valueOf(i)));
            TextView textview = (TextView) root_view.findViewWithTag(new String("STAMP_TEXT_" + String.valueOf(i)));
            if (tmpImg != null) {
                fl.removeView(tmpImg);
                fl.removeView(textview);
            }
        }
    }

    /**
     * Applies a downloaded bitmap to every stamp whose kind matches info, on the main looper
     * because views are changed. Each match gets the picture, its position set again, and its date
     * label placed from the new bitmap's size and made visible.
     */
    private void stamp_img_update(final Bitmap bmp, final String info) {
        // メインスレッドで画像を反映
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        Runnable uiRunnable = new Runnable() {
            public void run() {
                // スケール
                float img_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

                int tList = root.stamp_data.getStamp_Dat_Size();
                int unreadSize = root.user_data.getUnread_Stamp_Addnum();
                for (int i = 0; i < tList; i++) {

                    if (i >= stamp_max) {
                        break;
                    }

                    String tmpContent = root.stamp_data.getStamp_Dat_List(i);

                    // An id is looked up only for QR kinds; every other kind gets -1 and can match
                    // only through its plain kind string.
                    int id = (tmpContent.startsWith("qr") || tmpContent.equals("QR")) ? check_qrcode_stamp(tmpContent, i) : -1;

                    // A downloaded image is matched back to stamps by its request tag: the bare
                    // tag for beacon stamps ("beacon." + id) and "StampPlus", and "qr," + image id
                    // for QR stamps. These must match the tags passed to request_data in
                    // push_stamp and the save keys in img_callback.
                    if (tmpContent.equals(info) || new String("qr," + String.valueOf(id)).equals(info)) {
                        if (pos_arr_x == null || pos_arr_y == null) {
                            set_stamp_pos();
                        }

                        int tLength = pos_arr_x.length;

                        // ViewのSetImage
                        ImageView imgView = (ImageView) root_view.findViewWithTag(new String("STAMP_" + String.valueOf(i)));
                        imgView.setImageBitmap(bmp);
                        // Indices below unreadSize get their picture without animation, the same
                        // split run uses when it first draws stamps.
                        if (i >= unreadSize) {
                            //スタンプ取得アニメーション
                            setAnimation(imgView, i);
                        }
                        // 配置設定
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.TOP;
                        params.leftMargin = (int) (pos_arr_x[i % tLength] * img_scale);
                        params.topMargin = (int) (pos_arr_y[i / tLength] * img_scale + rank_shift);
                        imgView.setLayoutParams(params);
                        imgView.invalidate();

                        // 日にちを表示するテキスト
                        TextView txt;
                        txt = (TextView) root_view.findViewWithTag(new String("STAMP_TEXT_" + String.valueOf(i)));
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                        params.gravity = Gravity.TOP;
                        params.leftMargin = (int) (pos_arr_x[i % tLength] * img_scale) + (int) (bmp.getWidth() * date_txt_x);
                        params.topMargin = (int) (pos_arr_y[i / tLength] * img_scale) + (int) (bmp.getHeight() * date_txt_y) + (int) rank_shift;
                        txt.setLayoutParams(params);
                        txt.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        mainThreadHandler.post(uiRunnable);
    }

    /**
     * Receives each PalletImageData result with the tag given to request_data. A "maintenance" tag
     * is forwarded to the activity as an event and nothing is drawn.
     */
    @Override
    public void img_callback(Bitmap bImg, String sString) {

        // サーバーメンテナンス対応
        if (sString.equals("maintenance")) {
            root.send_event(TAG, "maintenance", null);
            return;
        }

        // A failed download shows stamp_normal and is not saved. Because its label stays in
        // img_ids, it is not requested again by this fragment.
        if (bImg == null) {
            bImg = BitmapFactory.decodeResource(resource, R.drawable.stamp_normal);
        } else {
            // ファイル保存: every tag ("beacon." + id, "StampPlus", "qr," + image id) is its file name
            DataFileAccessor.onImageSave(getActivity(), sString, bImg);
        }

        // The same size rule as push_stamp, applied before stamp_img_update so downloaded pictures
        // match bundled ones; the file saved above keeps the original size and push_stamp resizes
        // it when loading it later.
        if (root.getIMAGE_SCALE() != 1 || stamp_scale != 1) {
            Bitmap tmpResImg = BitmapFactory.decodeResource(resource, R.drawable.stamp_normal);
            bImg = CommonMethod.img_resize(bImg, tmpResImg.getWidth() * root.getIMAGE_SCALE() * stamp_scale, tmpResImg.getHeight() * root.getIMAGE_SCALE() * stamp_scale);
        }

        // 画像の設定
        stamp_img_update(bImg, sString);
    }

    /**
     * ビーコンIDからスタンプIDを特定
     *
     * @param beaconId "beacon.ID" 形式のスタンプ種別
     * @return 画像ID、該当なしの場合は -1
     */
    private int check_beacon_stamp(String beaconId) {
        // "beacon.12" gives 12, and the result is the image id of the beacon with that id in the
        // activity's beacon list; a kind without a dot, or a beacon not in the list, gives -1, and
        // a non-numeric part after the dot throws NumberFormatException.
        if (beaconId.indexOf(".") == -1) return -1;

        int beacon_id = Integer.valueOf(beaconId.split("\\.")[1]);

        for (iBeaconDataList.AppBeaconData data : root.beacon_list.getApp_Beacon_Datas()) {
            if (data.getiBeacon_ID() == beacon_id) {
                return data.getiBeacon_Setting().getSetting_Image_ID();
            }
        }

        return -1;
    }

    /**
     * QRコードIDからスタンプIDを特定
     *
     * @param qrcodeId QRコードのスタンプ種別
     * @param num スタンプ番号
     * @return 画像ID、該当なしの場合は -1
     */
    private int check_qrcode_stamp(String qrcodeId, int num) {
        // Accepts "QR" or a kind with a dot or comma. "qr,7" and "qr.7" both become "qr.7" after
        // the replace and give QR code id 7; "QR" takes the id from the stamp record at num. The
        // result is the image id of the matching QRCodeData, or -1 when none matches.
        if (qrcodeId.indexOf(".") == -1 && qrcodeId.indexOf(",") == -1 && !qrcodeId.equals("QR")) return -1;

        int qr_id;
        if (qrcodeId.equals("QR")) {
            StampData.StampDataClass tmpStampData = root.stamp_data.getStamp_Data(num);
            qr_id = tmpStampData.getStamp_QRCode_ID();
        } else {
            qr_id = Integer.valueOf(qrcodeId.replace(",", ".").split("\\.")[1]);
        }
        for (AppData.QRCodeData data : root.app_data.getQRCode_List()) {
            if (data.getQRCode_Id() == qr_id) {
                return data.getImage_Id();
            }
        }

        return -1;
    }

    /**
     * Callback from NECStampView with its init result; it replaces the value onCreateView stored
     * from onStartService, and a failure is reported with an alert.
     */
    @Override
    public void onInitResult(boolean bResult) {
        // 初期化の結果格納
        isInit = bResult;
        // 初期化失敗時はダイアログを表示
        if (!isInit) {
            String title = getActivity().getString(R.string.dialog_necstamp_init_error);
            String msg = getActivity().getString(R.string.dialog_necstamp_authorize_error);
            String btn = getActivity().getString(R.string.dialog_button_ok);
            root.show_alert(title, msg, btn);
            return;
        }
    }

    /**
     * Handles a stamp pressed on NECStampView. Before init has succeeded the user only sees an
     * "initializing" alert. Every code other than "0000" shows the authorization error, the A001
     * and A002 branches included, while "0000" forwards bResult to the host in a Bundle under
     * "RESULT" as the nec_stamp_add event.
     */
    @Override
    public void onPushStampResult(String sCode, boolean bResult) {
        String title = getActivity().getString(R.string.dialog_error_title);
        String authorizeMsg = getActivity().getString(R.string.dialog_necstamp_authorize_error);
        String btn = getActivity().getString(R.string.dialog_button_ok);

        if (!isInit) {
            String initializingTitle = getActivity().getString(R.string.dialog_confirm_title);
            String initializingMsg = getActivity().getString(R.string.dialog_necstamp_initializing);
            root.show_alert(initializingTitle, initializingMsg, btn);
            return;
        }

        // 認証処理に失敗した際のエラー判定
        if (sCode.equals("A001")) {
            root.show_alert(title, authorizeMsg, btn);
            // ユーザーに対して認証エラーの文言を表示
        } else if (sCode.equals("A002")) {
            root.show_alert(title, authorizeMsg, btn);
            // ユーザーに対して認証エラーの文言を表示
        } else if (!sCode.equals("0000")) {
            root.show_alert(title, authorizeMsg, btn);
        } else {

            Bundle bundle = new Bundle();
            bundle.putBoolean("RESULT", bResult);
            send_event(TAG, "nec_stamp_add", bundle);

        }
    }

    /**
     * Starts the EchossManager auto-retry init with the app's code unless an earlier attempt
     * succeeded. OnInit sets successInitEchossLib, which keeps later onResume calls from starting
     * it again and onPause from stopping it; OnInitError only shows a short toast, so the screen
     * stays usable.
     */
    private void initEchossLib() {
        if (!successInitEchossLib) {
            // NECStamp EchossLib の自動リトライを開始
            EchossManager.initEchossLibAutoRetry(
                    getActivity(),
                    root.app_data.getApp_NECStamp_Code(),
                    false,
                    false,
                    new EchossManager.OnEchossManagerListener() {
                        @Override
                        public void OnInitError(String errorCode, String errorMessage) {
                            // 必要に応じエラーコードに紐づくエラーメッセージをアプリの動作をストップさせずに表示

                            Toast.makeText(getActivity(), "Failed EchosSDK Initialization!\n[" + errorCode + "] " + errorMessage, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void OnInit(String communicateCode, String communicateMessage) {
                            successInitEchossLib = true;
                        }
                    },
                    (long) 3000);
        }
    }
}
