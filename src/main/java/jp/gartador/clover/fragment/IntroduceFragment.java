/*
 * Builds and runs a screen for inviting others to the app: it shows an introduction text with the
 * app name, invite URL and user ID, plus three share buttons for LINE, Twitter and Facebook.
 * onCreate shows a spinner and onCreateView starts the fragment itself as a thread that waits
 * briefly, then posts do_layout to the main thread, which builds all views and hides the spinner.
 * Each button first checks the launcher for the target app, then opens that app or the shared
 * SNSDialogFragment. The dialog calls back share or cancel, and share routes the entered text to
 * the Twitter, LINE or Facebook sender according to the sns field. One flag, isTap, blocks a
 * second tap until the current share path ends.
 */
package jp.gartador.clover.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.network.sns.PalletFacebookSender;
import jp.gartador.clover.network.sns.PalletTwitterSender;

/**
 * Acts as its own background Runnable for the delayed layout, and as the listener for both the
 * Twitter sender callbacks and the SNS dialog's share and cancel.
 */
public class IntroduceFragment extends AbstractCommonFragment implements PalletTwitterSender.OnTwitterCallbackListener, SNSDialogFragment.OnSNSDialogCallbackListener, Runnable {

    RootActivityImpl root;
    RelativeLayout root_view;
    Resources resource;
    AccessToken accessToken;

    PalletFacebookSender fb = null;
    PalletTwitterSender tw = null;

    /**
     * Created on the first open_dialog call and reused afterwards, so the callback listener is set
     * only once.
     */
    private SNSDialogFragment sns_dialog = null;
    /**
     * Filled by share() from the dialog text before any sender runs; send_tweet, send_line and
     * send_facebook all read this value.
     */
    private String SEND_MES = "";
    private String ICON_URL = "";
    /**
     * Set by open_dialog to "LINE", "TW" or "FB"; share() branches on it, and send_line and the
     * login_* methods set it to null.
     */
    private String sns = "";

    public boolean isTap = false;

    /**
     * Must exist before onActivityResult runs, which forwards every result to it; it is created in
     * facebookSDKInitialize, called from onCreate.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "IntroduceFragment";
        // Runs before the activity fields are cached, so callbackManager is ready before any view
        // or result handling.
        facebookSDKInitialize();
        root = (RootActivityImpl) getActivity();
        resource = getActivity().getResources();
        accessToken = AccessToken.getCurrentAccessToken();
        // The spinner stays visible until the task that run() posts calls show_spinner(false)
        // after the layout is built.
        root.show_spinner(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and the layout thread started only when there is no saved state, so
        // do_layout runs at most once per fresh view.
        if (savedInstanceState == null) {
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_introduce, null);
            root_view.setBackgroundResource(R.drawable.base_wood_bg);
            // Runs this fragment's run() on a new thread; run() must not touch views directly and
            // posts back to the main looper instead.
            new Thread(this).start();
        }
        return root_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // root is cached in onCreate; the check keeps onResume from failing if it was never set.
        if (root == null) return;
        // Updates root's screen state, navigation buttons and footer on every resume, so returning
        // to this screen restores them; each part is skipped when root has not created it.
        root.move_end();
        root.pre_fragment = 6;
        if (root.fragment_navigation != null) {
            root.fragment_navigation.set_left(0);
            root.fragment_navigation.set_left_action(0);
            root.fragment_navigation.set_right(2);
            root.fragment_navigation.set_right_action(2);

        }
        if (root.fragment_footer != null) {
            root.fragment_footer.reset_state();
            root.show_footer(true);
        }
    }

    @Override
    public void onDestroy() {
        // Clears children and drops the reference so a late do_layout call sees null and returns
        // without building views.
        if (root_view != null) {
            root_view.removeAllViews();
            root_view = null;
        }
        super.onDestroy();
    }

    @Override
    public void run() {

        //軽くスリープをかける
        try {


            // The 400 ms pause happens off the main thread, so the spinner shown in onCreate can
            // render before the heavy layout work starts.
            Thread.sleep(400);
            // Views can only be changed on the main thread, so the layout, spinner hide and screen
            // report are posted to the main looper as one task.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    do_layout();

                    root.show_spinner(false);

                    root.send_ga_screen(root.getString(R.string.ga_introduce));

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void do_layout() {

        // Returns early when onDestroy has already cleared root_view before this posted task runs.
        if (root_view == null) return;

        ScrollView scrollView1 = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout introduce_frame = (FrameLayout) scrollView1.findViewById(R.id.introduce_frame);

        FrameLayout scroll_frame = (FrameLayout) introduce_frame.findViewById(R.id.scroll_frame);

        final ScrollView scrollIntro = (ScrollView) root_view.findViewById(R.id.scrollIntro);
        final TextView txt_introduce = (TextView) scrollIntro.findViewById(R.id.txt_introduce);

        TextView txtPageTitle = new TextView(getActivity()); // タイトルの表示
        txtPageTitle.setText(resource.getString(R.string.introduce_title_top));
        txtPageTitle.setTypeface(null, Typeface.BOLD);

        txtPageTitle.setTextSize(16);
        txtPageTitle.setTextColor(Color.rgb(42, 42, 42));
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params1.gravity = Gravity.CENTER;
        // The title's top margin is 3.5% of the device width, for example 1080 × 0.035 = 37
        // pixels.
        params1.topMargin = (int) (root.getDEVICE_WIDTH() * 0.035);
        txtPageTitle.setLayoutParams(params1);
        introduce_frame.addView(txtPageTitle);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.box_copy_text);

        //画像サイズを変更
        if (root.getIMAGE_SCALE() != 1.00f) {
            // The resize is skipped only when IMAGE_SCALE is exactly 1.00; any other value scales
            // both sides, e.g. 0.5 turns 400×200 into 200×100.
            bitmap = CommonMethod.img_resize(bitmap, bitmap.getWidth() * root.getIMAGE_SCALE(), bitmap.getHeight() * root.getIMAGE_SCALE());
        }

        //テキスト部分・UIサイズを変更
        float newXScale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        FrameLayout.LayoutParams params2;
        // Box size is picked from fixed width ranges rather than computed; for example, a
        // 1080-wide device falls into the third range and gets 1020×440, while 1000 also gets
        // 1020×440.
        if (root.DEVICE_WIDTH <= 720) {
            params2 = new FrameLayout.LayoutParams(680, 280);
        } else if (root.DEVICE_WIDTH <= 768) {
            params2 = new FrameLayout.LayoutParams(730, 300);
        } else if (root.DEVICE_WIDTH <= 1080) {
            params2 = new FrameLayout.LayoutParams(1020, 440);
        } else if (root.DEVICE_WIDTH <= 1440) {
            params2 = new FrameLayout.LayoutParams(1360, 586);
        } else if (root.DEVICE_WIDTH <= 1600) {
            params2 = new FrameLayout.LayoutParams(1450, 610);
        } else {
            // Only devices wider than 1600 use the decoded bitmap's own size, which already
            // includes any IMAGE_SCALE resize above.
            params2 = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        }

        params2.gravity = Gravity.CENTER_HORIZONTAL;

        // Top margin is 15% of device width, e.g. 1080 × 0.15 = 162 pixels.
        params2.topMargin = (int) (root.getDEVICE_WIDTH() * 0.15);
        scroll_frame.setLayoutParams(params2);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        scroll_frame.setBackground(drawable);

        FrameLayout.LayoutParams paramScroll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inner scroll view margins scale with width as well: 1080 gives a top of 81 and a bottom
        // of 21 pixels.
        paramScroll.topMargin = (int) (root.getDEVICE_WIDTH() * 0.075);
        paramScroll.bottomMargin = (int) (root.getDEVICE_WIDTH() * 0.02);
        scrollIntro.setLayoutParams(paramScroll);

        final String dialogIntroduceTop = resource.getString(R.string.dialog_introduce_top);
        final String dialogIntroduceCenter = resource.getString(R.string.dialog_introduce_center);
        final String dialogIntroduceLast = resource.getString(R.string.dialog_introduce_last);

        String baseUrl = "\n\n";

        // The text starts with two blank lines, then app name plus the first string resource, a
        // newline, the invite URL, the middle string, the user ID and the last string, in that
        // order.
        baseUrl += root.app_data.getApp_Name() + dialogIntroduceTop + "\n" + root.app_data.getApp_Introduce_Url() + dialogIntroduceCenter + root.user_data.getUser_ID() + dialogIntroduceLast;

       txt_introduce.setText(baseUrl); //紹介文

        // Adds 6 dp of extra space between lines, converted to pixels for this display, while
        // keeping the line height multiplier at 1.0.
        txt_introduce.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()), 1.0f);

        txt_introduce.setTextSize(13);

        txt_introduce.setTextColor(Color.rgb(42, 42, 42));
        FrameLayout.LayoutParams params_scrollTextTop = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_scrollTextTop.gravity = Gravity.CENTER;
        params_scrollTextTop.leftMargin = (int) (root.getDEVICE_WIDTH() * 0.04);
        params_scrollTextTop.rightMargin = (int) (root.getDEVICE_WIDTH() * 0.04);

        txt_introduce.setLayoutParams(params_scrollTextTop);

        txt_introduce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press copies the whole displayed text, including the two leading
                // newlines, as plain text, then confirms with a dialog.
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipboardData = ClipData.newPlainText("", txt_introduce.getText().toString());
                clipboardManager.setPrimaryClip(clipboardData);
                String copyBox = resource.getString(R.string.dialog_copy_box);
                show_dialog_introduce(copyBox);

                // Returning false leaves the long press unconsumed, so other handlers on the view
                // still receive it.
                return false;
            }
        });

        txt_introduce.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lets the text's direct parent intercept touches but stops the grandparent from
                // intercepting, so dragging on the text scrolls the inner box instead of the page.
                txt_introduce.getParent().requestDisallowInterceptTouchEvent(false);
                txt_introduce.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false keeps normal touch handling, so the long-click listener still
                // fires.
                return false;
            }
        });


        Bitmap bitmap_line = BitmapFactory.decodeResource(resource, R.drawable.introduce_sns_line);

        if (root.getIMAGE_SCALE() != 1.00f) {
            bitmap_line = CommonMethod.img_resize(bitmap_line, bitmap_line.getWidth() * root.getIMAGE_SCALE(), bitmap_line.getHeight() * root.getIMAGE_SCALE());
        }
        // 内容の表示
        ImageButton imgBtn_line = new ImageButton(getActivity()); // ボタンの表示
        imgBtn_line.setImageBitmap(bitmap_line);

        // setBackground exists only from API 16 (JELLY_BEAN); older devices use the deprecated
        // setBackgroundDrawable to remove the button frame.
        if (Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN) {
            imgBtn_line.setBackgroundDrawable(null);
        } else {
            imgBtn_line.setBackground(null);
        }

        imgBtn_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isTap is one flag shared by all three buttons and the SNS dialog callbacks. It
                // is set before the install check, so every way out must clear it: the close
                // button here, login_*, send_line, share, cancel, tweet_error, callback_tw or the
                // close button of send_tweet's length error.
                if (isTap) {
                    return;
                } else {
                    isTap = true;

                    // If no launcher entry matches LINE, a notice is shown and the share path ends
                    // here.
                    if (!check_install_line()) {
                        String dialogConfirmTitle = resource.getString(R.string.dialog_confirm_title);
                        String dialogInstallLine = resource.getString(R.string.dialog_install_line);
                        String dialogButtonClose = resource.getString(R.string.dialog_button_close);

                        new AlertDialog.Builder(getActivity())
                                .setTitle(dialogConfirmTitle)
                                .setMessage(dialogInstallLine)
                                .setPositiveButton(dialogButtonClose, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        isTap = false;
                                    }
                                })
                                .show()
                                .setCancelable(false);
                        return;
                    }
                    // The LINE button goes to login_line, which clears isTap and launches the app
                    // directly without opening the SNS dialog.
                    login_line();
                    root.send_ga_screen(getActivity().getString(R.string.ga_line));
                }
            }
        });
        FrameLayout.LayoutParams params_line = new FrameLayout.LayoutParams(bitmap_line.getWidth(), bitmap_line.getHeight());
        params_line.gravity = Gravity.TOP;
        // Buttons are stacked 155 scaled units apart from the top of the frame; with newXScale
        // 1.5, LINE sits at 570, Twitter at 802 and Facebook at 1035 pixels.
        params_line.topMargin = (int) (380.0 * newXScale);
        params_line.leftMargin = (int) (14.0 * newXScale);

        imgBtn_line.setLayoutParams(params_line);
        introduce_frame.addView(imgBtn_line);

        Bitmap bitmap_twitter = BitmapFactory.decodeResource(resource, R.drawable.introduce_sns_twitter);

        if (root.getIMAGE_SCALE() != 1.00f) {
            bitmap_twitter = CommonMethod.img_resize(bitmap_twitter, bitmap_twitter.getWidth() * root.getIMAGE_SCALE(), bitmap_twitter.getHeight() * root.getIMAGE_SCALE());
        }

        ImageButton imgBtn_twitter = new ImageButton(getActivity()); // ボタンの表示

        imgBtn_twitter.setImageBitmap(bitmap_twitter);

        if (Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN) {
            imgBtn_twitter.setBackgroundDrawable(null);
        } else {
            imgBtn_twitter.setBackground(null);
        }

        imgBtn_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTap) {
                    return;
                } else {
                    isTap = true;

                    if (!check_install_twitter()) {
                        String dialogConfirmTitle = resource.getString(R.string.dialog_confirm_title);
                        String dialogInstallTwitter = resource.getString(R.string.dialog_install_twitter);
                        String dialogButtonClose = resource.getString(R.string.dialog_button_close);

                        new AlertDialog.Builder(getActivity())
                                .setTitle(dialogConfirmTitle)
                                .setMessage(dialogInstallTwitter)
                                .setPositiveButton(dialogButtonClose, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        isTap = false;
                                    }
                                })
                                .show()
                                .setCancelable(false);
                        return;
                    }

                    // Opens the dialog on page 1, which sets sns to "TW"; isTap stays set until
                    // the dialog calls share or cancel.
                    open_dialog(1);
                    root.send_ga_screen(getActivity().getString(R.string.ga_twitter));
                }
            }
        });

        FrameLayout.LayoutParams params_twitter = new FrameLayout.LayoutParams(bitmap_twitter.getWidth(), bitmap_twitter.getHeight());
        params_twitter.gravity = Gravity.TOP;
        params_twitter.topMargin = (int) (535.0 * newXScale);
        params_twitter.leftMargin = (int) (14.0 * newXScale);

        imgBtn_twitter.setLayoutParams(params_twitter);
        introduce_frame.addView(imgBtn_twitter);

        Bitmap bitmap_facebook = BitmapFactory.decodeResource(resource, R.drawable.introduce_sns_facebook);

        if (root.getIMAGE_SCALE() != 1.00f) {
            bitmap_facebook = CommonMethod.img_resize(bitmap_facebook, bitmap_facebook.getWidth() * root.getIMAGE_SCALE(), bitmap_facebook.getHeight() * root.getIMAGE_SCALE());
        }

        ImageButton imgBtn_facebook = new ImageButton(getActivity()); // ボタンの表示

        imgBtn_facebook.setImageBitmap(bitmap_facebook);

        if (Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN) {
            imgBtn_facebook.setBackgroundDrawable(null);
        } else {
            imgBtn_facebook.setBackground(null);
        }

        imgBtn_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTap) {
                    return;
                } else {
                    isTap = true;

                    // The Facebook button follows the same install check, then calls
                    // login_facebook, which clears isTap before opening the app.
                    if (!check_install_facebook()) {
                        String dialogConfirmTitle = resource.getString(R.string.dialog_confirm_title);
                        String dialogInstallFacebook = resource.getString(R.string.dialog_install_facebook);
                        String dialogButtonClose = resource.getString(R.string.dialog_button_close);

                        new AlertDialog.Builder(getActivity())
                                .setTitle(dialogConfirmTitle)
                                .setMessage(dialogInstallFacebook)
                                .setPositiveButton(dialogButtonClose, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        isTap = false;
                                    }
                                })
                                .show()
                                .setCancelable(false);
                        return;
                    }
                    login_facebook();
                    root.send_ga_screen(getActivity().getString(R.string.ga_facebook));
                }
            }
        });

        FrameLayout.LayoutParams params_facebook = new FrameLayout.LayoutParams(bitmap_facebook.getWidth(), bitmap_facebook.getHeight());
        params_facebook.gravity = Gravity.TOP;
        params_facebook.topMargin = (int) (690.0 * newXScale);
        params_facebook.leftMargin = (int) (14.0 * newXScale);

        imgBtn_facebook.setLayoutParams(params_facebook);

        introduce_frame.addView(imgBtn_facebook);

        TextView txtIntroNotice = new TextView(getActivity()); // フッターテキストの表示
        // Footer text size follows IMAGE_SCALE only, e.g. 12 × 0.75 = 9 sp.
        txtIntroNotice.setTextSize(12 * root.getIMAGE_SCALE()); //フッターテキストのサイズ
        txtIntroNotice.setTextColor(Color.rgb(42, 42, 42));
        txtIntroNotice.setGravity(Gravity.LEFT);

        txtIntroNotice.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()), 1.0f);

        // Side and bottom padding are 30 scaled units, for example 45 pixels when newXScale is
        // 1.5.
        int convert_padding = (int) (30.0 * newXScale);
        txtIntroNotice.setPadding(convert_padding, 0, convert_padding, convert_padding);
        txtIntroNotice.setText(resource.getString(R.string.introduce_expline_bot));

        FrameLayout.LayoutParams params_txtFlayer = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_txtFlayer.gravity = Gravity.TOP;
        // The notice starts 860 scaled units down, below the third button at 690.
        params_txtFlayer.topMargin = (int) (860.0 * newXScale);
        txtIntroNotice.setLayoutParams(params_txtFlayer);


        scrollView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) { // Parent ScrollView
                // A touch on the outer page re-enables interception by the inner scroll view's
                // parent, undoing the block set by the inner listeners.
                scrollIntro.getParent().requestDisallowInterceptTouchEvent(false);
                Log.v("PARENT", "PARENT TOUCH");

                return false;
            }
        });



        scrollIntro.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) { // child scrollview
                // A touch on the inner box stops its parent from intercepting, so the inner text
                // scrolls by itself; returning false keeps the ScrollView's own scrolling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                Log.v("PARENT", "PARENT TOUCH");

                return false;
            }
        });
        // Added last, so in the FrameLayout it is drawn above the earlier children where they
        // overlap.
        introduce_frame.addView(txtIntroNotice);
    }

    private void open_dialog(int page) {

        // Maps the page index to the sns key that share() branches on; any other page leaves sns
        // at its previous value.
        switch (page) {
            case 0:
                sns = "LINE";
                break;
            case 1:
                sns = "TW";
                break;
            case 2:
                sns = "FB";
                break;
            default:
                break;
        }

        if (sns_dialog == null) {
            sns_dialog = new SNSDialogFragment();
            sns_dialog.setSNSDialogCallbackListener(this);

        } else {
            // On reuse, the existing dialog's layout is switched to the requested page before it
            // is shown again.
            sns_dialog.update_layout(page);
        }
        // The dialog cannot be dismissed by back or outside taps, so it ends only through share or
        // cancel, which both clear isTap.
        sns_dialog.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putInt("PAGE_DIALOG", page);

        sns_dialog.setArguments(bundle);
        // Each call replaces the arguments with the current page and shows the dialog under the
        // tag "recover" through the activity's support fragment manager.
        sns_dialog.show(getActivity().getSupportFragmentManager(), "recover");
    }

    //LINEをチェックする関数
    private boolean check_install_line() {
        // Queries every launcher activity and compares each displayed label, not its package,
        // against the two strings; a null list counts as not installed.
        PackageManager packageManager = getActivity().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        boolean install = false;
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        if (activities != null) {
            for (ResolveInfo resolveInfo : activities) {
                if (resolveInfo.loadLabel(packageManager).toString().equals("jp.naver.line.android") || resolveInfo.loadLabel(packageManager).toString().equals("LINE")
                        ) {
                    install = true;
                    break;
                }
            }
            return install;
        }
        return false;
    }



    //Twitterをチェックする関数
    private boolean check_install_twitter() {
        PackageManager packageManager = getActivity().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        boolean install = false;
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        if (activities != null) {
            for (ResolveInfo resolveInfo : activities) {
                // The second test is case-insensitive, so a label of "Twitter" or "twitter"
                // matches, while the LINE check compares labels exactly.
                if (resolveInfo.loadLabel(packageManager).toString().equals("com.twitter.android")
                        || resolveInfo.loadLabel(packageManager).toString().compareToIgnoreCase("TWITTER") == 0
                        ) {
                    install = true;
                    break;
                }
            }
            return install;
        }
        return false;
    }
    //Facebookをチェックする関数
    private boolean check_install_facebook() {
        PackageManager packageManager = getActivity().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        boolean install = false;
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        if (activities != null) {
            for (ResolveInfo resolveInfo : activities) {
                if (resolveInfo.loadLabel(packageManager).toString().equals("com.facebook.katana")
                        || resolveInfo.loadLabel(packageManager).toString().compareToIgnoreCase("FACEBOOK") == 0
                        ) {
                    install = true;
                    break;
                }
            }
            return install;
        }
        return false;
    }


    private void send_tweet() {
        // A new sender is made on each call with the current SEND_MES and this fragment as its
        // callback listener; get_tw_token depends on this field.
        tw = new PalletTwitterSender(getActivity(), SEND_MES);
        tw.setOnTwitterCallbackListener(this);

        String oauth_token = null;
        String oauth_token_secret = null;

        // The preference file name joins two string resources with an underscore, and it must
        // match the file where the OAuth token and secret are stored.
        final String PREFS_NAME = resource.getString(R.string.pref_key) + "_" + resource.getString(R.string.pallet_app_id);

        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, 0);

        oauth_token = settings.getString("OAUTH_TOKEN", null);
        oauth_token_secret = settings.getString("OAUTH_TOKEN_SECRET", null);

        // Missing either the token or the secret starts login instead of sending; this branch
        // leaves isTap set until the sender calls tweet_error or callback_tw.
        if (oauth_token == null || oauth_token_secret == null) { // OAuthトークン未認証
            tw.tweet_login();
        } else if (SEND_MES.length() > 140) { //ツイートが140文字を超える場合はエラーを表示する
            String dialogConfirmTitle = resource.getString(R.string.dialog_confirm_title);
            String twitterShareError = resource.getString(R.string.twitter_share_error);

            String message = twitterShareError + "\n文字数:" + String.valueOf(SEND_MES.length());
            String dialogButtonClose = resource.getString(R.string.dialog_button_close);

            new AlertDialog.Builder(getActivity())
                    .setTitle(dialogConfirmTitle)
                    .setMessage(message)
                    .setPositiveButton(dialogButtonClose, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            isTap = false;
                        }
                    })
                    .show()
                    .setCancelable(false);

        } else { //認証済の場合はそのままツイートする
            tw.send_tweet();
        }
    }

    //コールバック用のtwittterをもらう関数
    public void get_tw_token(String pin) {

        // Requires send_tweet to have created tw first; sets the PIN and then requests the access
        // token, in that order.
        tw.set_PIN_CODE(pin);
        tw.get_access_token();
    }

    //受け取りリスナーの関数
    @Override
    public void get_request_token(String token) {
        // Passes the request token to the inherited listener, whose get_tw_token handling is
        // outside this file.
        listener.get_tw_token(token);

    }

    //エラーを受け取った場合
    @Override
    public void tweet_error() {
        isTap = false;
    }

    private void send_line() {
        // Clears sns and isTap before opening LINE, so a new tap is accepted as soon as control
        // comes back.
        sns = null;
        isTap = false;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("line://msg/text/" + Uri.encode(SEND_MES)));
        startActivity(intent);
    }

    public void send_facebook() {
        Bundle params = new Bundle();
        // Posts SEND_MES as the message field to the current user's feed using the current access
        // token.
        params.putString("message", SEND_MES);

        /* make the API call */
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/feed",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        String sharedSuccess = resource.getString(R.string.sns_share_success);

                        // Every completed request shows the success text in a non-error dialog.
                        showResult(sharedSuccess, false);
                    }
                }
        ).executeAsync();
        // isTap is cleared right after the request is queued, before its callback runs.
        isTap = false;
    }

    @Override
    public void callback_tw() {
        isTap = false;
    }

    @Override
    public void share() {

        // Reads the dialog text first, so every sender below uses the latest input.
        SEND_MES = sns_dialog.getSend_Text();

        if (sns.equals("TW")) {
            //ツイートする関数
            send_tweet();
        } else if (sns.equals("LINE")) {
            //line共有関数
            send_line();
        } else if (sns.equals("FB")) {
            //facebook共有関数
            send_facebook();
        }else{
            // Any other sns value, such as the initial empty string, just frees the buttons.
            isTap = false;
        }
    }

    @Override
    public void cancel() {
        isTap = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the callback manager created in facebookSDKInitialize.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void show_dialog_introduce(String message) {


        // Shows a confirm dialog with an OK button that only dismisses it; used after the text is
        // copied on long press.
        String dialogConfirmTitle = getActivity().getResources().getString(R.string.dialog_confirm_title);
        String dialogButtonOk = getActivity().getResources().getString(R.string.dialog_button_ok);

       new AlertDialog.Builder(getActivity())
                .setTitle(dialogConfirmTitle)
                .setMessage(message)
                .setPositiveButton(dialogButtonOk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show()
                .setCancelable(false);
    }


    private void showResult(String message, boolean error) {

        String title;

        // The error flag only chooses the title; the cached resource is the fallback when the
        // fragment is no longer attached.
        if (!error) {
            if (getActivity() != null) {
                title = getActivity().getResources().getString(R.string.dialog_confirm_title);
            } else {
                title = resource.getString(R.string.dialog_confirm_title);
            }
        } else {
            if (getActivity() != null) {
                title = getActivity().getResources().getString(R.string.dialog_error_title);
            } else {
                title = resource.getString(R.string.dialog_error_title);
            }
        }
        // With no activity there is no context for a dialog, so the message is dropped after the
        // title lookup.
        if (getActivity() == null) return;
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.dismiss();
                    }
                })
                .show();
    }

    protected void facebookSDKInitialize() {
        // Called from onCreate before getActivity is cached in root, so the SDK and callback
        // manager are ready first.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
    }

    private void login_line(){
        sns = null;
        isTap = false;
        String packageName = "jp.naver.line.android";
        PackageManager packageManager = getActivity().getPackageManager();
        // The launch intent is null when the package is missing; then nothing starts, but isTap
        // has already been cleared.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);

        if (intent != null){
            intent.setData(Uri.parse("line://nv/timeline"));
            startActivity(intent);
        }
    }
    /**
     * Opens the Twitter site in whatever app handles the URL.
     */
    private void login_twitter(){
        sns = null;
        isTap = false;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://twitter.com/"));
        startActivity(intent);
    }
    private void login_facebook(){
        sns = null;
        isTap = false;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("fb://profile/"));
        startActivity(intent);
    }

}
