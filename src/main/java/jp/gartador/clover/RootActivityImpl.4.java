package jp.gartador.clover;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import jp.gartador.clover.beacon.iBeacon;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.data.AppData;
import jp.gartador.clover.data.BaseData;
import jp.gartador.clover.data.ShopInfoData;
import jp.gartador.clover.data.ThemaData;
import jp.gartador.clover.fragment.BeaconAdDialogFragment;
import jp.gartador.clover.fragment.FooterFragment;
import jp.gartador.clover.network.accessor.NetworkClient;

public class RootActivityImpl extends FragmentActivity implements AbstractCommonFragment.OnCommonFragmentCallbackListener, NetworkClient.OnNetworkCallbackListener, BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener, iBeacon.OniBeaconListener {

    private String VERSION;

    public float Scale_Display;

    public float DEVICE_WIDTH;
    private float IMAGE_SCALE;

    // 共通のデータ
    //
    // テーマカラー
    public static ThemaData     thema               = new ThemaData();
    // 基本設定
    public static BaseData      base_data           = new BaseData();
    // APPデータ
    public static AppData       app_data            = new AppData();
    // 店舗情報
    public static ShopInfoData  info_list           = new ShopInfoData();

    // FragmentManager
    private FragmentManager     manager;

    // ブラウザ判定
    public static boolean isBrowser;

    public boolean meaca_flg;
    public boolean w2s_flg;

    private boolean isMove;
    // footer
    public FooterFragment   fragment_footer;

    private Resources       resources;
    private ProgressDialog  progress;
    public boolean          isSpinner;

    public int              pre_fragment;

    // ドローメニュー
    DrawerLayout mDrawer;

    // ドローメニュー
    private boolean set_drawer_button(final int idx, Button button) {
        // Builds drawer item idx (0 to 10, the same numbers the click handler switches on).
        // Returns false and leaves the button untouched when resources or thema is null, or when
        // the item has no image, which includes any idx outside 0 to 10 because image_resource
        // then stays 0.
        if (resources == null) { return false; }
        if (thema == null) { return false; }
        Drawable   image_off    = null;
        Drawable   image_on     = null;
        int        image_resource = 0;
        String     image_name   = "";

        switch (idx) {
            case 0: {
                // ホーム
                image_resource = thema.BTN_NAVIGATION_MENU_HOME;
                // A resource id of 0 or less means the theme has no image for this item. The
                // drawables stay null and the label stays "", and the check after the switch
                // returns before they are used.
                if (image_resource > 0) {
                    image_off       = resources.getDrawable(thema.BTN_NAVIGATION_MENU_HOME);
                    image_on        = resources.getDrawable(thema.BTN_NAVIGATION_MENU_HOME_SELECTED);
                    image_name      = thema.BTN_NAVIGATION_MENU_HOME_TXT;
                }
                break;
            }
            case 1: {
                // 会員証
                image_resource = thema.BTN_NAVIGATION_MENU_MEMBERS;
                if (image_resource > 0) {
                    image_off       = resources.getDrawable(thema.BTN_NAVIGATION_MENU_MEMBERS);
                    image_on        = resources.getDrawable(thema.BTN_NAVIGATION_MENU_MEMBERS_SELECTED);
                    image_name      = thema.BTN_NAVIGATION_MENU_MEMBERS_TXT;
                }
                break;
            }
            case 2:
                // スタンプ
                image_resource = thema.BTN_NAVIGATION_MENU_STAMP;
                if (image_resource > 0) {
                    image_off       = resources.getDrawable(thema.BTN_NAVIGATION_MENU_STAMP);
                    image_on        = resources.getDrawable(thema.BTN_NAVIGATION_MENU_STAMP_SELECTED);
                    image_name      = thema.BTN_NAVIGATION_MENU_STAMP_TXT;
                }
                break;
            case 3:
                // 履歴
                image_resource = thema.BTN_NAVIGATION_MENU_HISTORY;
                if (image_resource > 0) {
                    image_off       = resources.getDrawable(thema.BTN_NAVIGATION_MENU_HISTORY);
                    image_on        = resources.getDrawable(thema.BTN_NAVIGATION_MENU_HISTORY_SELECTED);
                    image_name      = thema.BTN_NAVIGATION_MENU_HISTORY_TXT;
                }
                break;
            case 4:
                // お知らせ
                image_resource = thema.BTN_NAVIGATION_MENU_NEWS;
                if (image_resource > 0) {
                    image_off       = resources.getDrawable(thema.BTN_NAVIGATION_MENU_NEWS);
                    image_on        = resources.getDrawable(thema.BTN_NAVIGATION_MENU_NEWS_SELECTED);
                    image_name      = thema.BTN_NAVIGATION_MENU_NEWS_TXT;
                }
                break;
            case 5:
                // メニュー
                image_resource = thema.BTN_NAVIGATION_MENU_MENU;
                if (image_resource > 0) {
                    image_off       = resources.getDrawable(thema.BTN_NAVIGATION_MENU_MENU);
                    image_on        = resources.getDrawable(thema.BTN_NAVIGATION_MENU_MENU_SELECTED);
                    image_name      = thema.BTN_NAVIGATION_MENU_MENU_TXT;
                }
                break;
            case 6:
                // 店舗紹介
                image_resource = thema.BTN_NAVIGATION_MENU_INTRODUCE;
                if (image_resource > 0) {
                    image_off       = resources.getDrawable(thema.BTN_NAVIGATION_MENU_INTRODUCE);
                    image_on        = resources.getDrawable(thema.BTN_NAVIGATION_MENU_INTRODUCE_SELECTED);
                    image_name      = thema.BTN_NAVIGATION_MENU_INTRODUCE_TXT;
                }
                break;
            case 7:
                // 店舗案内
                image_resource = thema.BTN_NAVIGATION_MENU_ACCESS;
                if (image_resource > 0) {
                    image_off       = resources.getDrawable(thema.BTN_NAVIGATION_MENU_ACCESS);
                    image_on        = resources.getDrawable(thema.BTN_NAVIGATION_MENU_ACCESS_SELECTED);
                    image_name      = thema.BTN_NAVIGATION_MENU_ACCESS_TXT;
                }
                break;
            case 8:
                // Web案内
                image_resource = thema.BTN_NAVIGATION_MENU_WEB;
                if (image_resource > 0) {
                    image_off       = resources.getDrawable(thema.BTN_NAVIGATION_MENU_WEB);
                    image_on        = resources.getDrawable(thema.BTN_NAVIGATION_MENU_WEB_SELECTED);
                    image_name      = thema.BTN_NAVIGATION_MENU_WEB_TXT;
                }
                break;
            case 9:
                // モバイルクーポン
                image_resource = thema.BTN_NAVIGATION_MENU_COUPON;
                if (image_resource > 0) {
                    image_off       = resources.getDrawable(thema.BTN_NAVIGATION_MENU_COUPON);
                    image_on        = resources.getDrawable(thema.BTN_NAVIGATION_MENU_COUPON_SELECTED);
                    image_name      = thema.BTN_NAVIGATION_MENU_COUPON_TXT;
                }
                break;
            case 10:
                // 設定
                image_resource = thema.BTN_NAVIGATION_MENU_SETTING;
                if (image_resource > 0) {
                    image_off       = resources.getDrawable(thema.BTN_NAVIGATION_MENU_SETTING);
                    image_on        = resources.getDrawable(thema.BTN_NAVIGATION_MENU_SETTING_SELECTED);
                    image_name      = thema.BTN_NAVIGATION_MENU_SETTING_TXT;
                }
                break;
            default:
                break;
        }

        // ボタン画像がない
        if (image_resource <= 0) { return false; }
        // ボタン画像のサイズ
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource only fills opts with the image size and
        // allocates no pixels.
        opts.inJustDecodeBounds = true;
        opts.inDensity = resources.getDisplayMetrics().densityDpi;
        opts.inScaled = true;
        opts.inSampleSize = 1; // ２にすると１/２のサイズ
        BitmapFactory.decodeResource(resources, image_resource, opts);

        // The icon is a square whose side is 9% of DEVICE_WIDTH, whatever the image's own size.
        // For example, a width of 1080 gives (int) 97.2 = 97 px.
        int height      = (int)(DEVICE_WIDTH * 0.09);
        int width       = (int)(DEVICE_WIDTH * 0.09);
        // 0 dip is 0 px on every density, so the icon bounds start at the top. Changing this value
        // shifts the icon down.
        int padding_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, resources.getDisplayMetrics());
        // Gap between icon and label. 12 dip is 36 px at density 3.0.
        int padding_txt = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, resources.getDisplayMetrics());
        // For example, IMAGE_SCALE 1.0 and Scale_Display 1.5 give 30. setTextSize takes this as
        // sp, so the system font scale is applied on top.
        int font_size   = (int)(20 * IMAGE_SCALE * Scale_Display);

        // ドローボタンの変更
        StateListDrawable states = new StateListDrawable();
        // 押された時の画像を指定
        states.addState(new int[]{android.R.attr.state_pressed}, image_on);
        // 押されていない時の画像を指定
        states.addState(new int[]{-android.R.attr.state_pressed}, image_off);
        // 画像をセット
        states.setBounds(0, padding_top, (int)(width*1.0), (int)(height*1.0) + padding_top);
        // setCompoundDrawables uses the bounds set just above. A drawable without bounds would be
        // drawn at zero size. In both state lists, the first entry whose states match is the one
        // used.
        button.setCompoundDrawables(states, null, null, null);
        // テキストとアイコンの間を調整
        button.setCompoundDrawablePadding(padding_txt);
        //テキストサイズ
        button.setTextSize(font_size);
        //色
        int[][] states_text = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed}
        };
        // 色、透明でも可
        int[] colors = new int[]{ Color.WHITE, thema.DRAWER_TEXT_COLOR };
        // A pressed button shows white text. Any other state shows DRAWER_TEXT_COLOR.
        button.setTextColor(new ColorStateList(states_text, colors));
        //選択ボタンの背景・押された時
        StateListDrawable states_back = new StateListDrawable();
        // Selected is listed before pressed, and both use the same color. A button that is neither
        // selected nor pressed matches no entry, so it has no background.
        states_back.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(thema.DRAWER_SELECTED_COLOR));
        states_back.addState(new int[]{android.R.attr.state_pressed},  new ColorDrawable(thema.DRAWER_SELECTED_COLOR));

        Integer api_level = Build.VERSION.SDK_INT;
        // setBackground exists only from API 16. Older devices need the deprecated
        // setBackgroundDrawable.
        if (api_level < 16) {
            button.setBackgroundDrawable(states_back);
        } else {
            button.setBackground(states_back);
        }
        // スタイル・太字
        button.setTypeface(null, Typeface.BOLD);
        // 左寄せ
        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // テキスト
        button.setText(image_name);
        // リスナー登録
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle;
                // The drawer closes on every tap, even when the tap leads to no page change.
                mDrawer.closeDrawer(Gravity.LEFT);
                    switch(idx) {
                        case 0:
                            // pre_fragment holds the idx of the last page opened from the drawer.
                            // Tapping that same item again only closes the drawer. Home is the
                            // only entry that does not pop the back stack.
                            if (pre_fragment != 0) {
                                pre_fragment = 0;
                                move_page("Drawer", "move_home", null);
                            }
                            break;
                        case 1:
                            if (pre_fragment != 1) {
                                pre_fragment = 1;
                                // With flag 0 the pop keeps "fragment_top" and removes only the
                                // entries above it. The pop is queued, not run at once.
                                manager.popBackStack("fragment_top", 0);
                                if (meaca_flg) {
                                    move_page("Drawer", "move_member_card", null);
                                } else {
                                    move_page("Drawer", "move_member_card_new", null);
                                }
                            }
                            break;
                        case 2:
                            if (pre_fragment != 2) {
                                pre_fragment = 2;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_stamp", null);
                            }
                            break;
                        case 3:
                            if (pre_fragment != 3) {
                                pre_fragment = 3;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_history", null);
                            }
                            break;
                        case 4:
                            if (pre_fragment != 4) {
                                pre_fragment = 4;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_news", null);
                            }
                            break;
                        case 5:
                            if (pre_fragment != 5) {
                                pre_fragment = 5;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_menu_category", null);
                            }
                            break;
                        case 6:
                            if (pre_fragment != 6) {
                                pre_fragment = 6;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_introduce", null);
                            }
                            break;
                        case 7:
                            if (pre_fragment != 7) {
                                pre_fragment = 7;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_access", null);
                            }
                            break;
                        case 8:
                            // In this branch case 8 opens the web page with no bundle. It neither
                            // checks nor updates pre_fragment and does not pop the back stack.
                            if (w2s_flg) {
                                move_page("Drawer", "move_web", null);
                            } else {
                                String drawer_url = "";
                                String payment_use;
                                payment_use = base_data.getButton_Thema_Name(app_data.getTop_BottomCenter_ID());
                                // If getApp_Payment_Use() is true, both sides of the || are true.
                                // Otherwise only the theme name decides, so payment_use must not
                                // be null here, since equals is called on it.
                                if ((app_data.getApp_Payment_Use()? "Payment": payment_use).equals("Payment") || app_data.getApp_Payment_Use()) {
                                    // 支払い(Payment)のとき
                                    drawer_url = app_data.getApp_Payment_Url();
                                } else if (app_data.getAPP_BIZZ_PALETTE_STORE()) {
                                    // パレットストア
                                    if (app_data.getApp_Resrve_Tel() != null && !app_data.getApp_Resrve_Tel().equals("")) {
                                        // 電話予約
                                        do_reserve();
                                        // When a phone number is set, a phone reservation takes
                                        // priority over the URL. The return skips the page move
                                        // and leaves pre_fragment unchanged.
                                        return;
                                    } else if (app_data.getApp_Resrve_Url() != null && !app_data.getApp_Resrve_Url().equals("")) {
                                        // ネット予約
                                        bundle = new Bundle();
                                        drawer_url = app_data.getApp_Resrve_Url();
                                        bundle.putString("MOVE_URL", drawer_url);
                                        bundle.putString("ACCESS", "1");
                                    }
                                } else if (app_data.getApp_Reserve_Use()) {
                                    // 予約
                                    if (app_data.getApp_Resrve_Tel() != null && !app_data.getApp_Resrve_Tel().equals("")) {
                                        // 電話予約
                                        do_reserve();
                                        return;
                                    } else if (app_data.getApp_Resrve_Url() != null && !app_data.getApp_Resrve_Url().equals("")) {
                                        // ネット予約
                                        drawer_url = app_data.getApp_Resrve_Url();
                                    }
                                } else {
                                    // 店舗画像のリンク先
                                    drawer_url = info_list.getShop_Image_Target();
                                }
                                // If no branch above set a URL, drawer_url is still "" and the web
                                // page opens with an empty MOVE_URL.
                                if (pre_fragment != 8) {
                                    pre_fragment = 8;
                                    // When isBrowser is true the stack is left as it is, and the
                                    // web page is opened above the current page.
                                    if (!isBrowser) {
                                        manager.popBackStack("fragment_top", 0);
                                    }
                                    bundle = new Bundle();
                                    bundle.putString("MOVE_URL", drawer_url);
                                    bundle.putBoolean("Drawer", true);
                                    move_page("Drawer", "move_web", bundle);
                                }
                            }
                            break;
                        case 9:
                            if (pre_fragment != 9) {
                                pre_fragment = 9;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_coupon", null);
                            }
                            break;
                        case 10:
                            if (pre_fragment != 10) {
                                pre_fragment = 10;
                                manager.popBackStack("fragment_top", 0);
                                move_page("Drawer", "move_setting", null);
                            }
                            break;
                    }
            }
        });

        return true;
    }

    //=======================================================================================================
    // 移動完了
    //=======================================================================================================
    public void move_end() {
        // Sets isMove back to false once a page move has finished.
        isMove = false;
    }

    //=======================================================================================================
    // スピナー表示
    //=======================================================================================================
    public void show_spinner(boolean show) {
        // Only one dialog exists at a time. Calling show again while one is open does nothing.
        if(show) {
            if (progress == null) {
                String loading = getResources().getString(R.string.dialog_load_message);
                progress = new ProgressDialog(this);
                progress.setMessage(loading);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.show();
                // Set after show, this stops the back key from closing the dialog. Only
                // show_spinner(false) can close it.
                progress.setCancelable(false);
            }
        } else {
            // While isSpinner is true, hide requests are ignored and the dialog stays up. Setting
            // progress back to null lets the next show create a new dialog.
            if (!isSpinner && progress != null) {
                progress.dismiss();
                progress = null;
            }
        }
    }

    //=======================================================================================================
    // フッター表示
    //=======================================================================================================
    public void show_footer(boolean show) {
        // fragment_footer must be set before this is called. When showing, show_self runs before
        // the transaction is committed. When hiding, it runs after.
        if(show) {
            fragment_footer.show_self(show);
            // commit() is asynchronous, so the footer becomes visible later than show_self runs.
            // Calling commit() after the activity state has been saved throws
            // IllegalStateException.
            getSupportFragmentManager().beginTransaction().show(fragment_footer).commit();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(fragment_footer)
                    .commit();

            fragment_footer.show_self(show);
        }
    }

    public void do_request(String msg, String execute) {
        // Same as the three-argument form, with null as the last argument.
        do_request(msg, execute, null);
    }

}
