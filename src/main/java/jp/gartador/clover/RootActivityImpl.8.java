package jp.gartador.clover;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.Toast;
import jp.gartador.clover.beacon.iBeacon;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.fragment.ImageDialog;
import jp.gartador.clover.data.AppData;
import jp.gartador.clover.data.UserData;
import jp.gartador.clover.fragment.BeaconAdDialogFragment;
import jp.gartador.clover.fragment.HistoryFragment;
import jp.gartador.clover.fragment.NewsFragment;
import jp.gartador.clover.fragment.WebFragment;
import jp.gartador.clover.fragment.registration.RegistrationTopFragment;
import jp.gartador.clover.network.accessor.NetworkClient;

/**
 * RootActivityImpl
 * ルートアクティビティ実装クラス
 */
public class RootActivityImpl extends FragmentActivity
        implements AbstractCommonFragment.OnCommonFragmentCallbackListener,
                    NetworkClient.OnNetworkCallbackListener,
                    BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener,
                    iBeacon.OniBeaconListener {
    /**
     * ナビゲーションのスライド
     */
    DrawerLayout mDrawer;
    /**
     * ログイン処理区分タグ
     */
    private String LOGIN_TAG;
    /**
     * ユーザデータクラス
     */
    public static UserData user_data;
    /**
     * アプリデータクラス
     */
    public static AppData app_data = new AppData();
    /**
     * フラグメントマネージャ
     */
    private FragmentManager manager;
    /**
     * トランザクションマネージャ
     */
    private FragmentTransaction transaction;
    /**
     * 指定画面遷移済みフラグ
     */
    private boolean isMove;
    /**
     * 会員カード表示切替フラグ
     */
    public boolean meaca_flg;
    /**
     * Resourcesクラス
     */
    private Resources resources;
    /**
     * ブラウザアクセス可否判定
     * true : 有効
     * false : 無効
     */
    public static boolean isBrowser;
    /**
     * 確認ダイアログ
     */
    private AlertDialog callAlert;
    /**
     * コンプリートアニメーション処理中フラグ
     */
    private boolean isCompleteAnim;
    /**
     * 前画面フラグメント状態
     */
    public int pre_fragment;
    /**
     * スタンプ実行中フラグ
     */
    private boolean isPush;
    /**
     * コンプリート済みフラグ
     */
    private boolean isComplete;
    /**
     * ニュースフラグメント
     */
    private NewsFragment fragment_news;
    /**
     * 履歴フラグメント
     */
    private HistoryFragment fragment_history;
    /**
     * 会員登録/ログインフラグメント
     */
    private RegistrationTopFragment fragment_registration_top;

    /**
     * onMove
     * フラグメント画面遷移処理
     *
     * @param instance : フラグメントインスタンス
     * @param tag      : フラグメント区別
     */
    private void onMove(Fragment instance, String tag) {
        // This local transaction shadows the field of the same name, so the field is never touched
        // here.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        // The tag serves as both the fragment tag and the back-stack name. commitAllowingStateLoss
        // lets this run even after the activity has saved its state; the replace may then be lost
        // on restore instead of throwing.
        transaction.replace(R.id.container, instance, tag).addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * moveBrowse
     * ブラウザ表示をアプリ内での使用可否判断し、設定に合わせた方法でブラウザを表示します。
     *
     * @param url : URL
     */
    private void moveBrowse(String url) {
        // When isBrowser is true the URL goes to an external app with the member ID added. When
        // false, it opens in WebFragment exactly as passed in, without the member ID.
        if (isBrowser) { // ブラウザが起動可能判定
            // 会員IDの追加処理
            url = addMemberID(url);
            // The "http" prefix admits both http and https. Any other scheme gets the error dialog
            // and clears isMove.
            if (url.startsWith("http")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                isMove = false;
                String title = resources.getString(R.string.dialog_error_title);
                String message = resources.getString(R.string.dialog_address_enabled);
                String button = resources.getString(R.string.dialog_button_close);
                // setCancelable(false) is applied after show(), so only the close button dismisses
                // the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show().setCancelable(false);
            }

        } else { // アプリ内にて表示
            Bundle bundle = new Bundle();
            bundle.putString("MOVE_URL", url);
            WebFragment fragment = new WebFragment();
            fragment.setArguments(bundle);
            fragment.setOnCommonFragmentCallbackListener(this);
            FragmentTransaction transaction = manager.beginTransaction();
            // アニメーションの設定
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            // Unlike onMove, this uses commit(), which throws IllegalStateException once the
            // activity has saved its state. This branch must therefore only run while the activity
            // is in the foreground.
            transaction.replace(R.id.container, fragment, "fragment_web")
                    .addToBackStack("fragment_web")
                    .commit();
        }
    }

    /**
     * callingNumber
     * 電話番号への発信確認処理を行います。
     *
     * @param number : 発信番号
     */
    public void callingNumber(final String number) {
        // A null or empty number builds no dialog and only shows a toast.
        if (number != null && number.length() > 0) {
            Resources resource = getResources();
            String confirm = resource.getString(R.string.dialog_confirm_title);
            String message = resource.getString(R.string.dialog_call_confirm);
            String yes = resource.getString(R.string.dialog_button_yes);
            String no = resource.getString(R.string.dialog_button_no);
            callAlert = new AlertDialog.Builder(this)
                    .setTitle(confirm)
                    .setMessage(message + number)
                    .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both the yes and no buttons clear isMove and reset pre_fragment to
                            // 0, so either answer ends the pending move.
                            isMove = false;
                            pre_fragment = 0;
                            // 電話アプリの起動
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                            startActivity(intent);
                        }
                    }).setNegativeButton(no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isMove = false;
                            pre_fragment = 0;
                        }
                    }).create();
            // The dialog is built and kept in callAlert but never shown by this method.
            callAlert.setCancelable(false);
            requestCallPermission();
        } else {
            Toast.makeText(this, "callingnumber_out", Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * active_page
     * 対象画面の再表示を行う際にイベントを実行します。
     *
     * @param page ：イベントを発生するページ
     */
    public void active_page(String page) {
        // Only "NewsFragment" starts anything. Each call runs fragment_news as a Runnable on a new
        // background thread.
        Thread thread = null;
        if (page.equals("NewsFragment")) {
            // ニュースアニメーション起動
            thread = new Thread(fragment_news);
        }

        if (thread != null) {
            thread.start();
        }
    }

    /**
     * send_event
     * ページのイベントを処理します。
     *
     * @param page  ：イベントを発生するページ
     * @param event ：イベント
     * @param param ：情報
     */
    public void send_event(final String page, final String event, final Object param) {
        // Event names are checked before page names. So maintenance, page_back, member_transfer,
        // member_introduce, change_transcode, member_regist, ATTR_ALERT, update_card_number and
        // CALL_RESERVE act the same from any page.
        if (event.equals("maintenance")) {
            //　メンテナンス通知
            do_request("BASE_THEMA_REQUEST_START", null);
        } else if (event.equals("page_back")) {
            // バックスタックの処理
            getSupportFragmentManager().popBackStack();
        } else if (event.equals("member_transfer")) {
            // 会員移行処理
            Bundle bundle = (Bundle) param;
            String code = bundle.getString("TRANSFER");
            // The code is appended unencoded into a "name=...&value=..." string.
            do_request("MOVE_USER_CHECK_REQUEST_START", "name=TRANSFER_CODE&value=" + code);
        } else if (event.equals("member_introduce")) {
            String number = ((Bundle) param).getString("INVITE");
            SharedPreferences shard = getSharedPreferences(
                    resources.getString(R.string.pref_key)
                            + "_" + resources.getString(R.string.pallet_app_id),
                    MODE_PRIVATE);
            // INVITE_FAILE is read from the preference file named pref_key + "_" + pallet_app_id.
            // At 5 or more, no request is sent; instead a dialog resets the registration screen.
            // This method only reads the counter.
            int count = shard.getInt("INVITE_FAILE", 0);
            if (count >= 5) {
                // エラー通知
                String title = resources.getString(R.string.dialog_confirm_title);
                String message = resources.getString(R.string.dialog_invite_enabled);
                String button = resources.getString(R.string.dialog_button_close);
                new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 初期化
                                fragment_registration_top.errorRegist();
                            }
                        }).show().setCancelable(false);
            } else {
                do_request("INVITE_USER_CHECK_REQUEST_START",
                        "name=USER_NUMBER&value=" + number);
            }
        } else if (event.equals("change_transcode")) {
            // 非会員ログイン処理
            do_request("CHANGE_TRANSFER_REQUEST_START", null);

        } else if (event.equals("member_regist")) {
            // 未ログイン処理(通常)
            Bundle bundle = (Bundle) param;
            // A single space marks "not given". A bundle value of exactly " " is treated the same
            // as a missing key.
            String transfer = " ";
            if (bundle.containsKey("TRANSFER"))
                transfer = bundle.getString("TRANSFER");
            String invite = " ";
            if (bundle.containsKey("INVITE"))
                invite = bundle.getString("INVITE");
            boolean attr_set = false;
            if (bundle.containsKey("ATTR_SET"))
                attr_set = bundle.getBoolean("ATTR_SET");
            boolean attr_reg = false;
            if (bundle.containsKey("ATTR_REGIST"))
                attr_reg = bundle.getBoolean("ATTR_REGIST");
            // Priority order: a transfer code wins first. Next, an empty invite ("-" or " ") or
            // attr_reg leads to attribute or login handling. Anything else is checked as an invite
            // number.
            if (!transfer.equals(" ")) {
                // 会員移行判定
                do_request("MOVE_USER_CHECK_REQUEST_START", "name=TRANSFER_CODE&value=" + transfer);

            } else if (invite.equals("-") || invite.equals(" ") || attr_reg) {
                // アプリ紹介未入力時判定
                if (attr_set) {
                    // 属性選択処理
                    move_page(page, "move_attr", null);
                } else if (attr_reg) {
                    // 属性登録処理
                    do_request("ATTR_REGIST_REQUEST", null);
                } else {
                    // ログイン区分判定
                    if (LOGIN_TAG == null || LOGIN_TAG.equals("")) {
                        do_request("USER_REGIST_REQUEST_START", null);
                    } else if (LOGIN_TAG.equals("USER_REGIST")) {
                        // ユーザ登録処理
                        do_request("USER_REGIST_REQUEST", null);
                    } else if (LOGIN_TAG.equals("USERNUMBER_REGIST")) {
                        // ユーザ編集処理
                        do_request("CHECK_INFO_REQUEST", null);
                    } else if (LOGIN_TAG.equals("STAMP_FIRST")) {
                        // スタンプコードの処理
                        do_request("CODE_REGIST_REQUEST", null);
                    } else if (LOGIN_TAG.equals("STAMP_THIRD")) {
                        // スタンプアプリ誘導処理
                        do_request("STAMP_INSTALL_REQUEST", null);
                    } else if (LOGIN_TAG.equals("STAMP_FOURTH")) {
                        // スタンプ紹介処理
                        do_request("STAMP_INTRODUCE_REQUEST", null);
                    } else if (LOGIN_TAG.equals("TIMELINE_ADD")) {
                        // スタンプ紹介処理(タイムラインより)
                        do_request("STAMP_INVITE_USER_REQUEST", null);
                    } else if (LOGIN_TAG.equals("FIRST_BOOT_REGIST")) {
                        // 初回起動処理
                        do_request("REGIST_FIRST_NEWS_INFO_REQUEST_END", null);
                    } else if (LOGIN_TAG.equals("ATTR_ADD")) {
                        // 属性追加処理
                        do_request("ATTR_ADD_REQUEST", null);
                    } else if (LOGIN_TAG.equals("CHECK_DEVICE")) {
                        // 重複登録判定
                        do_request("FIRSTBOOT_REGIST_REQUEST", null);
                    }
                }
            } else {
                // アプリ紹介入力時
                SharedPreferences shard = getSharedPreferences(
                        resources.getString(R.string.pref_key)
                                + "_" + resources.getString(R.string.pallet_app_id),
                        MODE_PRIVATE);
                int count = shard.getInt("INVITE_FAILE", 0);

                if (count >= 5) {
                    // エラー通知
                    String title = resources.getString(R.string.dialog_confirm_title);
                    String message = resources.getString(R.string.dialog_invite_enabled);
                    String button = resources.getString(R.string.dialog_button_close);
                    new AlertDialog.Builder(this)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 初期化
                                    fragment_registration_top.errorRegist();
                                }
                            }).show().setCancelable(false);
                } else {
                    do_request("INVITE_USER_CHECK_REQUEST_START",
                            "name=USER_NUMBER&value=" + invite);
                }
            }
        } else if (event.equals("ATTR_ALERT")) {
            // 属性軸非表示時
            // エラー通知
            String title = resources.getString(R.string.dialog_error_title);
            String message = resources.getString(R.string.dialog_attribute_notenter);
            String button = resources.getString(R.string.dialog_button_close);
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show().setCancelable(false);

        } else if (event.equals("update_card_number")) {
            do_request("MEMBER_CARD_NUMBER_REQUEST_START", null);
        } else if (event.equals("CALL_RESERVE")) {
            do_reserve();
        } else if (page.equals("NavigationFragment")) {
            if (event.equals("navigation_left")) {
                // param must be an Integer here. Ids 1 and 2 both pop one back-stack entry; any
                // other id is ignored.
                int id = (Integer) param;
                switch (id) {
                    case 0:
                        // ナビゲーションのスライド
                        if (mDrawer.isDrawerOpen(Gravity.LEFT)) {
                            mDrawer.closeDrawer(Gravity.LEFT);
                        } else {
                            mDrawer.openDrawer(Gravity.LEFT);
                        }
                        break;
                    case 1:
                    case 2:
                        // 戻る処理
                        getSupportFragmentManager().popBackStack();
                        break;
                }
            } else if (event.equals("navigation_right")) {
                int id = (Integer) param;
                // Any exception in these actions is printed and the event is dropped.
                try {
                    switch (id) {
                        case 0:
                            if (!meaca_flg) {
                                move_page(page, "move_member_card_new", null);
                            } else {
                                move_page(page, "move_member_card", null);
                            }
                            break;
                        case 1:
                            // タイムライン編集呼出
                            fragment_history.call_timeline_edit();
                            break;
                        case 2:
                            // トップ画面まで戻る処理
                            getSupportFragmentManager().popBackStack("fragment_top", 0);
                            break;
                        case 3:
                            // タイムライン追加画像選択処理
                            do_request("TIMELINE_ADD_IMAGE_REQUEST_START", null);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (page.equals("StampFragment")) {
            if (event.equals("complete_stamp")) {
                // isComplete is set before the request, so repeated complete_stamp events are
                // ignored. Nothing in this method resets it.
                if (!isComplete) {
                    // スタンプコンプリート時のコンプリートクーポンの取得
                    isComplete = true;
                    isCompleteAnim = true;
                    do_request("STAMP_COMPLETE_COUPON_REQUEST", null);

                    // ２重処理防止
                    if (!app_data.getApp_Stamp_Use() && isCompleteAnim) {
                        isCompleteAnim = false;
                        do_complete_anim();
                    }
                }
            } else if (event.equals("unread_stamp_update")) {
                //　未読スタンプコードを更新
                do_request("UNREAD_STAMP_REQUEST_START", null);

            } else if (event.equals("nec_stamp_add")) {
                Bundle bundle = (Bundle) param;
                boolean result = bundle.getBoolean("RESULT");
                if (!result) { // 失敗時
                    show_alert(resources.getString(R.string.dialog_error_title),
                            resources.getString(R.string.dialog_stamp_add_error),
                            resources.getString(R.string.dialog_button_ok));

                } else { // 成功時
                    // スタンプチェック及びスタンプ更新
                    if (isPush || isComplete) {
                        // 失敗時アラート通知
                        show_alert(resources.getString(R.string.dialog_error_title),
                                resources.getString(R.string.dialog_stamp_network_error),
                                resources.getString(R.string.dialog_button_ok));
                    } else {
                        // リクエスト実行
                        isPush = true;
                        do_request("STAMP_NEC_ADD_REQUEST_START", "StampPlus");
                    }
                }
            }

        } else if (page.equals("QRCodeCameraFragment")) {
            if (event.equals("qrcode_stamp")) {
                // バックスタックの処理
                // QRカメラを閉じる処理
                manager.popBackStack();
                // スタンプ実行処理
                Bundle bundle = (Bundle) param;
                // スタンプチェック及びスタンプ更新
                if (isPush || isComplete) {
                    // 失敗時アラート通知
                    show_alert(resources.getString(R.string.dialog_error_title),
                            resources.getString(R.string.dialog_stamp_network_error),
                            resources.getString(R.string.dialog_button_ok));
                } else {
                    // リクエスト実行
                    isPush = true;
                    String apps_id = this.getResources().getString(R.string.pallet_app_id);
                    String qr_id = bundle.getString("QRCODE_ID", "");
                    // apps_id comes from the pallet_app_id resource. The QR id defaults to "" when
                    // absent.
                    do_request("QRCODE_STAMP_ADD_REQUEST_START", "apps_id=" + apps_id +
                            "&users_id=" + user_data.getUser_ID() +
                            "&qr_codes_id=" + qr_id);
                }
            }

        } else if (page.equals("ReserveFragment")) {
            if (event.equals("reserve_add")) {
                Bundle bundle = (Bundle) param;
                // An id of -1 means none was given, and the id parameter is then left out.
                int id = bundle.getInt("RESERVE_ID", -1);
                String content = bundle.getString("RESERVE_CONTENT", "");
                String date = bundle.getString("RESERVE_DATE", "");
                String start = bundle.getString("RESERVE_START", "");
                String end = bundle.getString("RESERVE_END", "");

                String params = "users_id=" + user_data.getUser_ID();
                if (id != -1) params += "&id=" + String.valueOf(id);
                // RESERVE_DATE must hold at least three "/"-separated parts, read in order as
                // year, month and day.
                String[] result = date.split("/");
                params += "&year=" + result[0];
                params += "&month=" + result[1];
                params += "&date=" + result[2];
                // An empty start still sends "&start=" with no value, while an empty end omits the
                // key entirely.
                if (!start.isEmpty() && !start.equals("")) {
                    params += "&start=" + start;
                } else {
                    params += "&start=";
                }
                if (!end.isEmpty() && !end.equals("")) {
                    params += "&end=" + end;
                }
                // An empty content is sent as a single space rather than left empty.
                if (!content.isEmpty() && !content.equals("")) {
                    params += "&content=" + content;
                } else {
                    params += "&content= ";
                }
                // ネットワーク通信
                do_request("RESERVE_ADD_REQUEST_START", params);
            }
        } else if (page.equals("TimelineDetailFragment")) {
            // タイムライン詳細画面
            if (event.equals("timeline_detail_magnify")) {
                ImageDialog timeline_image = new ImageDialog();
                timeline_image.onSetImage(param);
                timeline_image.show(manager, "close");

            } else if (event.equals("update_unread_timeline")) {
                Bundle bundle = (Bundle) param;
                String db_params;
                String user_id = user_data.getUser_ID();
                db_params = "id=" + user_id;
                // 未読タイムラインカウント処理
                db_params += "&UNREAD_TIMELINE_LIST=";
                db_params += "&UNREAD_TIMELINE_ADDNUM=" + String.valueOf(user_data.getUnread_Timeline_Addnum());
                // ネットワーク通信
                do_request("UPDATE_UNREAD_TIMELINE_START", db_params);
            }
        } else if (page.equals("TimelineEditFragment")) {
            // タイムライン編集画面
            if (event.equals("timeline_edit_get")) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1000 marks a timeline image pick. Setting images use 1001 and
                // WebFragment files use 1002, so results can be told apart.
                startActivityForResult(intent, 1000);

            } else if (event.equals("timeline_edit_remove")) {
                // 画像削除のリクエスト実行
                do_request("TIMELINE_REMOVE_REQUEST_START", null);
            }
        } else if (page.equals("NewsDetailFragment")) {

            if (event.equals("open_news")) {
                // ニュース詳細表示要求
                int id = ((Bundle) param).getInt("NEWS_ID");
                do_request("OPEN_NEWS_REQUEST_START", "news_id=" + String.valueOf(id));
            } else if (event.equals("news_unread_update")) {
                Bundle bundle = (Bundle) param;
                int id = bundle.getInt("NEWS_ID");

                String db_params;
                String user_id = user_data.getUser_ID();
                // The value returned by update_unread_news is appended after "&" as further
                // parameters.
                db_params = "id=" + user_id + "&" + user_data.update_unread_news(id);
                // ネットワーク通信
                do_request("UPDATE_UNREAD_NEWS_START", db_params);
            }

        } else if (page.equals("WebFragment")) {
            if (event.equals("open_file")) {
                // ファイル選択
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "ファイル選択"), 1002);
            }

        } else if (page.equals("CouponDetailFragment")) {
            if (event.equals("scratch_clear")) {
                Bundle bundle = (Bundle) param;
                String db_params;
                // スクラッチ済み更新
                db_params = "id=" + bundle.get("COUPON_ID") + "&scratched_flag=1";
                do_request("COUPON_SCRATCH_CLEAR_REQUEST_START", db_params);
            } else if (event.equals("COUPON_USE")) {
                // getInt returns 0 when COUPON_ID is missing, so the request then carries id=0.
                do_request("COUPON_USE_REQUEST_START", "id=" + String.valueOf(((Bundle) param).getInt("COUPON_ID")));
            } else if (event.equals("OPEN_URL")) {
                // The reserve URL opens directly in an external app, without the isBrowser check
                // or the member ID used by moveBrowse.
                Uri uri = Uri.parse(app_data.getApp_Resrve_Url());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else if (event.equals("CALLING")) {
                // ACTION_CALL dials at once, without the confirmation callingNumber shows. It
                // needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + app_data.getApp_Resrve_Tel()));
                startActivity(intent);
            } else if (event.equals("update_unread_coupon")) {
                Bundle bundle = (Bundle) param;
                int id = bundle.getInt("COUPON_ID");

                String db_params;
                String user_id = user_data.getUser_ID();
                db_params = "id=" + user_id + "&" + user_data.update_unread_coupon(id);
                // ネットワーク通信
                do_request("UPDATE_UNREAD_COUPON_START", db_params);
            } else if (event.equals("coupon_stamp_end")) {
                try {
                    // This blocks the calling thread for 5 seconds. The post then runs the pop and
                    // the coupon move on the main thread, whichever thread delivered the event.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // バックスタックの処理
                        manager.popBackStack("fragment_top", 0);
                        // クーポン画面へ遷移
                        move_page("Drawer", "move_coupon", null);
                    }
                });
            }
        } else if (page.equals("AccessFragment")) {
            if (event.equals("CALLING")) {
                String telno = (String) param;
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telno));
                startActivity(intent);
            } else if (event.equals("open_map")) {
                try {
                    // A missing bundle or a failing map intent is printed and ignored.
                    Bundle bundle = (Bundle) param;
                    String location = bundle.getString("LOCATION");
                    // Example: LOCATION "35.0,139.0" and SHOP_NAME "Shop" give
                    // "geo:35.0,139.0?q=35.0%2C139.0(Shop)&z=16". That centers the map on the
                    // point with a labeled pin at zoom 16.
                    String query = "geo:" + location + "?q=" +
                            Uri.encode(location + "(" + bundle.getString("SHOP_NAME") + ")") + "&z=16";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(query));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.equals("open_url")) {
                // open_url はここでは処理しない
            } else if (event.equals("open_mail")) {
                Bundle bundle = (Bundle) param;
                String address = bundle.getString("SHOP_MAIL", null);
                // A missing or empty shop address returns without opening anything.
                if (address == null || address.length() == 0) return;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
                startActivity(intent);
            }
        } else if (page.equals("MemberCardNewFragment")) {
            // Every event from this page, whatever its name, sends the name-setting request.
            do_request("SETTING_NAME_REQUEST_START", null);

        } else if (page.equals("SettingFragment")) {
            if (event.equals("setting_img_get")) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 1001);
            } else if (event.equals("setting_img_regist")) {
                do_request("SETTING_IMAGE_REQUEST_START", null);
            } else if (event.equals("update_name")) {
                do_request("SETTING_NAME_REQUEST_START", null);
            } else if (event.equals("update_gender")) {
                do_request("SETTING_GENDER_REQUEST_START", null);
            } else if (event.equals("update_age")) {
                do_request("SETTING_AGE_REQUEST_START", null);
            } else if (event.equals("update_attr1")) {
                // 属性1更新リクエスト
                do_request("SETTING_ATTR1_REQUEST_START", null);
            } else if (event.equals("update_attr2")) {
                // 属性2更新リクエスト
                do_request("SETTING_ATTR2_REQUEST_START", null);
            } else if (event.equals("setting_regist_birth")) {
                // 生年月日更新リクエスト
                do_request("SETTING_BIRTH_REQUEST_START", null);
            } else if (event.equals("PUBLISH_UPDATE")) {
                do_request("SETTING_PUBLISH_REQUEST_START", null);
            } else if (event.equals("FAVORITE_CHANGE")) {
                Bundle bundle = (Bundle) param;
                int id = bundle.getInt("FAVORITE_ID");
                boolean favorite = bundle.getBoolean("FAVORITE_REGIST");
                String shop_params;
                String user_id = user_data.getUser_ID();
                String shop_id = String.valueOf(id);
                // Register and delete send the same users_id and shops_id parameters; only the
                // request name differs.
                shop_params = "users_id=" + user_id + "&shops_id=" + shop_id;

                // お気に入り操作
                if (favorite) {
                    do_request("FAVORITE_CHANGE_REGIST_START", shop_params);
                } else {
                    do_request("FAVORITE_CHANGE_DELETE_START", shop_params);
                }
            }
        } else if (page.equals("DatePickerDialog")) {
            if (event.equals("setting_regist_birth")) {
                do_request("SETTING_BIRTH_REQUEST_START", null);
            }
        } else if (event.equals("beacon_notice")) {
            // beacon_notice is reached only when page matches none of the page names above.
            Bundle bundle = (Bundle) param;
            // getInt returns 0 when BEACON_ID is missing.
            int beacon_id = bundle.getInt("BEACON_ID");

            String db_params;
            String user_id = user_data.getUser_ID();
            db_params = "users_id=" + user_id + "&ibeacons_id=" + String.valueOf(beacon_id);

            // ネットワーク通信
            do_request("BEACON_NOTICE_REQUEST", db_params);
        }
    }
}
