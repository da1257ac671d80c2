/*
 * Shows the detail screen for one coupon. onCreate finds the coupon whose id arrives in the
 * arguments in RootActivityImpl.coupon_list and picks its validity dates. onCreateView starts a
 * thread that waits 400 ms and then, on the main looper, builds one of two things: a scratch-off
 * seal for an unscratched promotion coupon, or the full coupon card. The card is the inner
 * CouponDetail view, which runs a once-per-second countdown to end_date on a clock corrected by
 * the offset between server time and the time the app recorded, and stamps a used mark once the
 * coupon is used or expires. Using, scratching, reserving and opening links are passed to listener
 * as events or page moves, and the reply to a use request comes back through coupon_update; mTimer
 * is shared state whose being non-null means a countdown is running.
 */
package jp.gartador.clover.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.common.method.EnhancedLinkMovementMethod;
import jp.gartador.clover.data.CouponDataList;
import jp.gartador.clover.network.accessor.PalletImageData;
import jp.gartador.clover.utils.ScreenPreference;

/**
 * Runnable is the 400 ms delayed builder started from onCreateView, and the link-click interface
 * receives taps on URLs inside coupon_txt.
 */
public class CouponDetailFragment extends AbstractCommonFragment implements Runnable, EnhancedLinkMovementMethod.OnUrlClickListener {
    /**
     * Counts automatic resends of COUPON_USE after a failed update: failures at counts 0 to 4
     * resend, the sixth failure shows the error dialog and resets the count to 0.
     */
    int error_count = 0;

    /**
     * root and resource are assigned only when onCreate runs without saved state; onResume returns
     * early while root is null.
     */
    RootActivityImpl root;
    RelativeLayout root_view;
    /**
     * Built by do_layout only, so it stays null when the scratch seal is shown instead of the
     * card.
     */
    CouponDetail detail;
	CouponDataList.CouponData coupon;
    Resources resource;

    /**
     * Non-null exactly while a countdown runs; start refuses to create a second one, stop and
     * onDestroy cancel and clear it, and coupon_update and isValidate test it.
     */
    Timer mTimer = null;
    /**
     * Created with the fragment on the main thread, so timer ticks posted to it update views on
     * that thread.
     */
    Handler mHandler = new Handler();

    long start_time = 0L;
    /**
     * Estimated current server time in ms: the device clock minus the difference between the app's
     * recorded time and the coupon's server time, advanced by 1000 on every tick.
     */
    long time_abc;
    long time_current;

	private Date start_date;
	/**
	 * A null end_date means the coupon has no expiry: no countdown is built and the term reads as
	 * unlimited.
	 */
	private Date end_date;

	/**
	 * Set from the COUPON_ID argument; a value of -1 skips the lookup, leaving coupon null.
	 */
	int coupon_id = 0;
	/**
	 * When true, use is allowed before the start date and the remaining time is measured to
	 * end_date instead of from start_date; onResume sets it back to false.
	 */
	boolean isbirthday = false;

    TextView coupon_txt;
    EnhancedLinkMovementMethod movement;

    /**
     * True from the moment requestCallPermission runs until a button of the call dialog is
     * pressed, so onResume repeats the permission step for a call that is still pending.
     */
    private boolean isCalling = false;
    /**
     * Limits the permission request to once per start of the fragment. onStart clears it.
     */
    private boolean isPermission = false;
    /**
     * Built by the reservation button; requestCallPermission shows the phone variant once
     * CALL_PHONE is held, and the no-reservation notice is shown directly.
     */
    private AlertDialog callAlert = null;

    //クーポン使用ボタン
    private View.OnClickListener use_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //端末時刻とアプリ記録時刻の差分
            long dif = Calendar.getInstance().getTimeInMillis()
                    - ScreenPreference.getInstance(root.getApplicationContext()).getTimeApp();
            // start_date is only set when onCreate found the coupon, which the card that owns this
            // button requires.
            long start = start_date.getTime();

            //利用開始前
            if (!(coupon.getCoupon_Date_Sever().getTime() + dif > start) && !isbirthday) {
                String dialog_title = resource.getString(R.string.dialog_confirm_title);
                String dialog_msg = resource.getString(R.string.dialog_coupon_invalid);
                String dialog_btn_close = resource.getString(R.string.dialog_button_close);
                new AlertDialog.Builder(getActivity())
                    .setTitle(dialog_title)
                    .setMessage(dialog_msg)
                    .setPositiveButton(dialog_btn_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show().setCancelable(false);
            } else {
                String dialog_title = resource.getString(R.string.dialog_confirm_title);
                String dialog_msg = resource.getString(R.string.dialog_coupon_use);
                String dialog_btn_yes = resource.getString(R.string.dialog_button_yes);
                String dialog_btn_no = resource.getString(R.string.dialog_button_no);
                new AlertDialog.Builder(getActivity())
                    .setTitle(dialog_title)
                    .setMessage(dialog_msg)
                    .setPositiveButton(dialog_btn_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Records the use action for analytics before the request is sent.
                            root.send_ga_action(getActivity().getString(R.string.ga_coupon_detail),
                                    getActivity().getString(R.string.ga_coupon_use_act),
                                    getActivity().getString(R.string.ga_coupon_use));
                            Bundle args = new Bundle();
                            args.putInt("COUPON_ID", coupon_id);
                            // Asks listener to use the coupon; the outcome is expected back
                            // through coupon_update.
                            listener.send_event(TAG, "COUPON_USE", args);
                        }
                    })
                    .setNegativeButton(dialog_btn_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show().setCancelable(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "CouponDetailFragment";

        if (savedInstanceState == null) {
            root = (RootActivityImpl) getActivity();
            resource = getActivity().getResources();

            // The spinner stays up until the delayed builder in run hides it, which happens even
            // when no coupon was found.
            root.show_spinner(true);

            Bundle args = getArguments();
            coupon_id = args.getInt("COUPON_ID");

            // An unread coupon is reported with the same arguments so it can be marked as read.
            if(RootActivityImpl.user_data.check_unread_coupon(coupon_id)){
                listener.send_event(TAG, "update_unread_coupon", args);
            }

            if (coupon_id != -1) {
                // Linear search over the shared list that takes the first coupon with a matching
                // id; if none matches, coupon stays null and no dates are set.
                for (CouponDataList.CouponData c : RootActivityImpl.coupon_list.getCoupon_Data_List()) {
                    if (c.getCoupon_Id() == coupon_id) {
                        coupon = c;
                        break;
                    }
                }
            }

            if(coupon != null){
                // Birthday, stamp, install and introduce coupons take their dates from the
                // per-coupon record; all other types use the dates of the coupon base.
                if(coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_BIRTH ||
                        coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_STAMP ||
                        coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_INSTALL ||
                        coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_INTRODUCE){
                    start_date = coupon.getCoupon_Start_Date();
                    end_date = coupon.getCoupon_End_Date();

                    // An identical start and end for these types is treated as having no expiry,
                    // so end_date becomes null.
                    if(start_date.compareTo(end_date)==0){
                        end_date = null;
                    }
                }else{
                    start_date = coupon.getCoupon_Base().getCoupon_Start_Date();
                    end_date = coupon.getCoupon_Base().getCoupon_End_Date();
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only without saved state; coupon_txt and movement must exist
        // before the builder thread reaches create_coupon_detail.
        if (savedInstanceState == null) {
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_coupon_detail, null);
            root_view.setBackgroundResource(R.drawable.base_wood_bg);

            //コンテンツ行
            coupon_txt = new TextView(getActivity());

            // Auto-linking turns web URLs in the content into spans; the movement method set in
            // create_coupon_detail routes their taps to onUrlClick.
            coupon_txt.setAutoLinkMask(Linkify.WEB_URLS);
            coupon_txt.setLinksClickable(true);

            //url span
            movement = (EnhancedLinkMovementMethod) EnhancedLinkMovementMethod.getInstance();
            // The fragment itself is the listener, so link taps reach onUrlClick.
            movement.setOnUrlClickListener(this);

            // The thread runs run() below, which delays and then builds the coupon views on the
            // main thread.
            new Thread(this).start();
        }

        return root_view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Clearing the flag allows one new permission request for each start of the fragment.
        isPermission = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null root means onCreate ran with saved state and nothing was set up.
        if(root == null){
            return;
        }

        root.move_end();

        // Every resume puts the before-start check and the remaining-time rule back on the
        // non-birthday path.
        isbirthday = false;

        if (root.fragment_navigation != null) {
            root.fragment_navigation.set_left(1);
            root.fragment_navigation.set_left_action(1);
            root.fragment_navigation.set_right(2);
            root.fragment_navigation.set_right_action(2);
        }

        if(root.fragment_footer != null){
            root.fragment_footer.root.fragment_footer.set_selected(1);
            root.show_footer(true);
        }

        //パーミッションリクエスト
        if (isCalling) {
            requestCallPermission();
        }

    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Clearing root_view also makes a still-pending delayed build in run return without doing
        // anything.
        if (root_view != null) {
            root_view.removeAllViews();
            root_view = null;
        }

        super.onDestroy();
    }

    @Override
    public void run() {
        try {
            Thread.sleep(400);
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                public void run() {
                    // The fragment may have been destroyed or detached during the 400 ms wait.
                    if (root_view == null || getActivity() == null) {
                        return;
                    }
                    if (coupon == null) {
                        root.show_spinner(false);
                        return;
                    }
					//レイアウトの切り替え
					if(coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_PROMOTION &&
							!coupon.getCoupon_Scratch()) {
                        do_scratch();
                    }else{
						do_layout();
					}

                   	root.show_spinner(false);

                    root.send_ga_screen(getActivity().getString(R.string.ga_coupon_detail));
                }
            });

        } catch (Exception e) {
            // Catches InterruptedException from the sleep among others; nothing is built in that
            // case.
            e.printStackTrace();
        }
    }

    //クーポン更新後のコールバック
    public void coupon_update(boolean result){
        if(result){
            if(mTimer != null){
                detail.stop(true);
            }
			else{
				//即時完了
				detail.push_stamp();
			}
        }
        else{
            if(error_count < 5){
                error_count++;
                Bundle args = new Bundle();
                args.putInt("COUPON_ID", coupon_id);
                listener.send_event(TAG,"COUPON_USE",args);
            }
            else {
                String dialog_title = resource.getString(R.string.dialog_error_title);
                String dialog_msg = resource.getString(R.string.dialog_coupon_use_error);
                error_count = 0;
                // error_count is reset before the dialog, so a later failure starts a new round of
                // five resends.
                show(dialog_title, dialog_msg);
            }
        }
    }


    /**
     * Shows an error or notice with a single close button that does nothing else; the dialog
     * cannot be cancelled by back or an outside tap.
     */
    public void show(String dialog_title,String dialog_msg) {
        String dialog_btn_close = resource.getString(R.string.dialog_button_close);
        new AlertDialog.Builder(getActivity())
            .setTitle(dialog_title)
            .setMessage(dialog_msg)
            .setPositiveButton(dialog_btn_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .show().setCancelable(false);
    }

	private void do_scratch(){
        // Removes the wood background through the API matching the device level, then paints a
        // solid colour behind the seal.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            root_view.setBackgroundDrawable(null);
        } else {
            root_view.setBackground(null);
        }

		root_view.setBackgroundColor(Color.parseColor("#C61511"));

        // Layout offsets in this class are design values times WINDOW_SCALE times IMAGE_SCALE;
        // bitmaps are scaled by IMAGE_SCALE alone.
        float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        //コンテナ
        FrameLayout container = (FrameLayout) ((ScrollView) root_view.findViewById(R.id.scrollView1)).findViewById(R.id.coupon_detail_frame);

		try{
			//スクラッチの切り込み画像
			Bitmap hit_img = BitmapFactory.decodeResource(resource, R.drawable.coupon_detail_scratch_hit);

			// Images are resized only when IMAGE_SCALE differs from 1; for example a 300×200 image
			// at scale 1.5 becomes 450×300.
			if(root.getIMAGE_SCALE() != 1) {
				hit_img = CommonMethod.img_resize(hit_img, hit_img.getWidth() * root.getIMAGE_SCALE(),
						hit_img.getHeight() * root.getIMAGE_SCALE());
			}

			ImageView hit = new ImageView(getActivity());

            hit.setImageBitmap(hit_img);

            FrameLayout.LayoutParams hit_param = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            hit_param.gravity = Gravity.CENTER_HORIZONTAL;
            // The cut-line image sits 120 scaled units down, below the seal's 105, both centred
            // horizontally.
            hit_param.topMargin = (int) (scale * 120);

            hit.setLayoutParams(hit_param);

            container.addView(hit);

			//スクラッチ画像
			Bitmap scratch_img = BitmapFactory.decodeResource(resource, R.drawable.coupon_detail_scratch_seal);

			if(root.getIMAGE_SCALE() != 1){
				scratch_img = CommonMethod.img_resize(scratch_img, scratch_img.getWidth() * root.getIMAGE_SCALE(),
						scratch_img.getHeight() * root.getIMAGE_SCALE());
			}

			//切り込み作成
			ScratchView scratch = new ScratchView(getActivity());

			// Sizing the view to the bitmap makes touch coordinates equal bitmap pixel
			// coordinates, which the getPixel test in ScratchView.onTouch relies on.
			FrameLayout.LayoutParams scratch_param = new FrameLayout.LayoutParams(scratch_img.getWidth(), scratch_img.getHeight());
			scratch_param.gravity = Gravity.CENTER_HORIZONTAL;
			scratch_param.topMargin = (int) (scale * 105);

			scratch.setLayoutParams(scratch_param);

			container.addView(scratch);

        }catch (Exception e){
            e.printStackTrace();
        }
	}

    /**
     * Builds the card as a vertical stack of a top border strip, the CouponDetail content, a
     * bottom strip and the buttons, adds it to the container and then starts the countdown.
     */
    private void do_layout(){
        float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        //コンテナ
        FrameLayout container = (FrameLayout) ((ScrollView) root_view.findViewById(R.id.scrollView1)).findViewById(R.id.coupon_detail_frame);

        //クーポンフレーム画像 縦
        LinearLayout flame_vertical = new LinearLayout(getActivity());
        flame_vertical.setOrientation(LinearLayout.VERTICAL);

        //上部
        int img_upper_id = 0;

        // The top strip image depends on the coupon type; each of the six handled types has its
        // own image.
        if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_NORMAL) {
            img_upper_id = R.drawable.coupon_detail_upper_normal;
        } else if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_BIRTH) {
            img_upper_id = R.drawable.coupon_detail_upper_present;
        } else if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_PROMOTION) {
            img_upper_id = R.drawable.coupon_detail_upper_scratch;
        } else if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_STAMP) {
            img_upper_id = R.drawable.coupon_detail_upper_complete;
        } else if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_INSTALL) {
            img_upper_id = R.drawable.coupon_detail_upper_install;
        } else if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_INTRODUCE) {
            img_upper_id = R.drawable.coupon_box_pat_upper_orange;
        }

        Bitmap upper_normal = BitmapFactory.decodeResource(resource, img_upper_id);

        if (root.getIMAGE_SCALE() != 1) {
            upper_normal = CommonMethod.img_resize(upper_normal, upper_normal.getWidth() * root.getIMAGE_SCALE(),
                    upper_normal.getHeight() * root.getIMAGE_SCALE());
        }

        // The card is the device width less 16 scaled pixels on each side. Example: a width of
        // 1080 at IMAGE_SCALE 2 gives 1016, with a 32 px left margin.
        float upper_width = root.getDEVICE_WIDTH() - 32 * root.getIMAGE_SCALE();

        BitmapDrawable upper_normal_rep = new BitmapDrawable(resource, upper_normal);
        // mutate() gives this drawable its own state before the tile mode changes, and REPEAT
        // tiles the strip across the full card width.
        upper_normal_rep.mutate();
        upper_normal_rep.setTileModeX(Shader.TileMode.REPEAT);

        ImageView upper_normal_img = new ImageView(getActivity());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            upper_normal_img.setBackgroundDrawable(upper_normal_rep);
        } else {
            upper_normal_img.setBackground(upper_normal_rep);
        }

        FrameLayout.LayoutParams upper_normal_params = new FrameLayout.LayoutParams((int) upper_width, FrameLayout.LayoutParams.WRAP_CONTENT);
        upper_normal_params.topMargin = (int) (30f * scale);
        upper_normal_params.leftMargin = (int) ((upper_normal.getWidth() * 0) + (16f * root.getIMAGE_SCALE()));

        upper_normal_img.setLayoutParams(upper_normal_params);

        flame_vertical.addView(upper_normal_img);

        //クーポンコンテンツ
        detail = new CouponDetail(getActivity());

        flame_vertical.addView(detail.create_coupon_detail());

        //クーポン下部
        LinearLayout flame_bottom = new LinearLayout(getActivity());
        flame_bottom.setOrientation(LinearLayout.HORIZONTAL);

        Bitmap bottom_normal = BitmapFactory.decodeResource(resource, R.drawable.coupon_detail_bottom);

        if (root.getIMAGE_SCALE() != 1) {
            bottom_normal = CommonMethod.img_resize(bottom_normal, bottom_normal.getWidth() * root.getIMAGE_SCALE(),
                    bottom_normal.getHeight() * root.getIMAGE_SCALE());
        }

        BitmapDrawable bottom_normal_rep = new BitmapDrawable(resource, bottom_normal);
        bottom_normal_rep.mutate();
        bottom_normal_rep.setTileModeX(Shader.TileMode.REPEAT);

        ImageView bottom_normal_img = new ImageView(getActivity());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            bottom_normal_img.setBackgroundDrawable(bottom_normal_rep);
        } else {
            bottom_normal_img.setBackground(bottom_normal_rep);
        }

        FrameLayout.LayoutParams bottom_normal_params = new FrameLayout.LayoutParams((int) upper_width, FrameLayout.LayoutParams.WRAP_CONTENT);

        bottom_normal_img.setLayoutParams(bottom_normal_params);

        flame_bottom.addView(bottom_normal_img);

        flame_vertical.addView(flame_bottom);

        //フレーム全体
        FrameLayout.LayoutParams flame_vertical_params = new FrameLayout.LayoutParams((int) upper_width, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The frame starts 30 scaled units down plus 80% of the bottom strip's height. Example:
        // scale 1.5 and a 40 px strip give 45 + 32 = 77.
        flame_vertical_params.topMargin = (int) ((30f * scale) + (bottom_normal.getHeight() * 0.80));
        flame_vertical_params.leftMargin = (int) (16f * root.getIMAGE_SCALE());

        flame_vertical.setLayoutParams(flame_vertical_params);

        // Without the reservation feature there is a single large use button; with it, the use and
        // reserve buttons sit side by side.
        if (!RootActivityImpl.app_data.getApp_Reserve_Use()) {
            //クーポンボタン
            Bitmap button_img = BitmapFactory.decodeResource(resource, R.drawable.coupon_detail_btn_use_large);

            if (root.getIMAGE_SCALE() != 1) {
                button_img = CommonMethod.img_resize(button_img, button_img.getWidth() * root.getIMAGE_SCALE(),
                        button_img.getHeight() * root.getIMAGE_SCALE());
            }

            //ボタン
            ImageButton button = new ImageButton(getActivity());

            button.setOnClickListener(use_listener);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                button.setBackgroundDrawable(null);
            } else {
                button.setBackground(null);
            }

            button.setImageBitmap(button_img);
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            LinearLayout.LayoutParams button_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            button_params.gravity = Gravity.CENTER_HORIZONTAL;
            button_params.topMargin = (int) (20f * scale);
            button_params.bottomMargin = (int) (100f * scale);

            button.setLayoutParams(button_params);

            flame_vertical.addView(button);
        } else {
            //予約連携対応
            int btn_width = (int) (root.getDEVICE_WIDTH() * 0.4);

            LinearLayout button_horizon = new LinearLayout(getActivity());
            flame_bottom.setOrientation(LinearLayout.HORIZONTAL);
            flame_bottom.setPadding(0, 0, 0, 0);

            //予約利用ボタンの画像
            Bitmap coupon_use_btn = BitmapFactory.decodeResource(resource, R.drawable.coupon_detail_btn_use);
            float btn_scale = root.getIMAGE_SCALE();
            int btn_number = (int) (btn_width * 0.359);
            coupon_use_btn = CommonMethod.img_resize(coupon_use_btn, btn_width, btn_number);

            //ボタン
            ImageButton button = new ImageButton(getActivity());

            //使用したイベント
            button.setOnClickListener(use_listener);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                button.setBackgroundDrawable(null);
            } else {
                button.setBackground(null);
            }

            button.setImageBitmap(coupon_use_btn);
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            LinearLayout.LayoutParams button_coupon_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin_dp = (int) (root.getIMAGE_SCALE() * 10);
            // The negative right margin pulls the reserve button 10 × IMAGE_SCALE pixels toward
            // the use button.
            button_coupon_params.rightMargin = -margin_dp;
            button_coupon_params.leftMargin = (int) (20f * scale);

            button.setRight(-10);
            button.setLayoutParams(button_coupon_params);

            button_horizon.addView(button);

            //予約ボタン画像
            Bitmap reserve_btn = BitmapFactory.decodeResource(resource, R.drawable.coupon_detail_btn_reserve);
            btn_scale = root.getIMAGE_SCALE();
            btn_width = (int) (root.getDEVICE_WIDTH() * 0.4);
            btn_number = (int) (btn_width * 0.359);
            reserve_btn = CommonMethod.img_resize(reserve_btn, btn_width, btn_number);

            //ボタン
            ImageButton button_reserve = new ImageButton(getActivity());

            // A reservation URL takes priority over a phone number; when neither is set, a notice
            // says no reservation is registered.
            button_reserve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Web予約の画面に移動
                    if(RootActivityImpl.app_data.getApp_Resrve_Url() != null && !RootActivityImpl.app_data.getApp_Resrve_Url().equals("")) {
                        Bundle args = new Bundle();
                        args.putString("MOVE_URL", RootActivityImpl.app_data.getApp_Resrve_Url() );
                        // ACCESS "1" is passed the same way onUrlClick does for in-app web pages.
                        args.putString("ACCESS","1");
                        listener.move_page(TAG, "move_web", args);
                    }
                    //電話で予約の際の処理
                    else if(RootActivityImpl.app_data.getApp_Resrve_Tel() != null && !RootActivityImpl.app_data.getApp_Resrve_Tel().equals("")) {
                        String dialog_title = resource.getString(R.string.dialog_confirm_title);
                        String dialog_msg = resource.getString(R.string.dialog_call_confirm);
                        String dialog_btn_yes = resource.getString(R.string.dialog_button_yes);
                        String dialog_btn_no = resource.getString(R.string.dialog_button_no);

                        // The dialog is only built here; requestCallPermission shows it once
                        // CALL_PHONE is available.
                        callAlert = new AlertDialog.Builder(getActivity())
                            .setTitle(dialog_title)
                            .setMessage(dialog_msg+RootActivityImpl.app_data.getApp_Resrve_Tel())
                            .setPositiveButton(dialog_btn_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing isCalling after either answer stops onResume from
                                    // starting the call step again.
                                    listener.send_event(TAG, "CALLING", null);
                                    isCalling = false;
                                }
                            })
                            .setNegativeButton(dialog_btn_no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    isCalling = false;
                                }
                            })
                            .create();

                        callAlert.setCancelable(false);

                        // Marks the call as pending and shows the dialog now or after the
                        // permission has been granted.
                        requestCallPermission();
                    }
                    //未登録の場合の処理
                    else{
                        String dialog_title = resource.getString(R.string.dialog_confirm_title);
                        String dialog_msg = resource.getString(R.string.dialog_reserve_unregister);
                        String dialog_btn_close = resource.getString(R.string.dialog_button_close);

                        callAlert = new AlertDialog.Builder(getActivity())
                            .setTitle(dialog_title)
                            .setMessage(dialog_msg)
                            .setPositiveButton(dialog_btn_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    isCalling = false;
                                }
                            })
                            .create();

                        callAlert.setCancelable(false);

                        // The "unregistered" notice is shown directly, without the permission
                        // check.
                        callAlert.show();
                    }
                }
            });

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                button_reserve.setBackgroundDrawable(null);
            } else {
                button_reserve.setBackground(null);
            }

            button_reserve.setImageBitmap(reserve_btn);
            button_reserve.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            LinearLayout.LayoutParams button_reserve_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            button_reserve_params.gravity = Gravity.LEFT;

            button_reserve.setLayoutParams(button_reserve_params);

            button_horizon.addView(button_reserve);

            LinearLayout.LayoutParams button_horizon_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            button_horizon_params.topMargin = (int) (20f * scale);
            button_horizon_params.bottomMargin = (int) (100f * scale);

            button_horizon.setLayoutParams(button_horizon_params);

            flame_vertical.addView(button_horizon);
        }

        // The card is attached before the countdown starts; start does nothing if no countdown
        // text was created.
        container.addView(flame_vertical);

		detail.start();
    }

    /**
     * Sets isCalling first so onResume can finish the call step after a permission prompt. From
     * Android M on, the permission is checked at run time, and a missing permission triggers at
     * most one request per start with code 1001. Older devices show the dialog directly.
     */
    private void requestCallPermission() {
        isCalling = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[1];
            permissions[0] = Manifest.permission.CALL_PHONE;
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // The request is made only once until the next onStart, whether or not a
                // rationale is due.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                    if (!isPermission) {
                        isPermission = true;
                        // The request returns no result here; the dialog appears when onResume
                        // calls this method again and the check passes.
                        ActivityCompat.requestPermissions(getActivity(), permissions, 1001);
                    }
                } else {
                    if (!isPermission) {
                        isPermission = true;
                        ActivityCompat.requestPermissions(getActivity(), permissions, 1001);
                    }
                }
            }else {
                callAlert.show();
            }
        } else {
            callAlert.show();
        }
    }

    /**
     * Asks listener to open the scratch page for this coupon; coupon must be non-null.
     */
    public void move_scratch(){
		//スクラッチ
		Bundle args = new Bundle();
		args.putInt("COUPON_ID", coupon.getCoupon_Id());
		listener.move_page(TAG, "move_scratch", args);
	}

    @Override
    public void onUrlClick(TextView view, Uri uri) {
        String uri_str = uri.toString();
        if(uri_str.contains("www.youtube")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri_str));
            startActivity(intent);
        } else {
            Bundle args = new Bundle();
            args.putString("MOVE_URL", uri.toString());
            args.putString("ACCESS","1");
            listener.move_page(TAG, "move_web", args);
        }
    }

    private class LinkSpan extends URLSpan{
        private LinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View view) {
            getURL();
        }
    }

	/**
	 * Draws the seal bitmap and erases it where the user drags, by drawing 60 px transparent
	 * strokes into the bitmap through alpha_canvas. A press on a pixel that is already transparent
	 * ends the scratch with a scratch_clear event.
	 */
	public class ScratchView extends View implements View.OnTouchListener {
		private Canvas alpha_canvas;
		private Path tmp_path = new Path();
		ArrayList<Path> draw_list = new ArrayList<Path>();

		private Bitmap scratch_img = null;

		public ScratchView(Context context) {
			super(context);

			//スクラッチ画像
			scratch_img = BitmapFactory.decodeResource(resource, R.drawable.coupon_detail_scratch_seal);

			if(root.getIMAGE_SCALE() != 1) {
				scratch_img = CommonMethod.img_resize(scratch_img, scratch_img.getWidth() * root.getIMAGE_SCALE(),
						scratch_img.getHeight() * root.getIMAGE_SCALE());
			}

			this.setOnTouchListener(this);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Runs when the view gets its size, before any touch, so alpha_canvas exists when
			// onTouch draws; a later size change starts again from an unscratched seal.
			try {
				//画像の用意
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A Canvas can only draw into a mutable bitmap, so the seal is decoded with
				// inMutable.
				opts.inMutable = true;
				scratch_img = null;
				scratch_img = BitmapFactory.decodeResource(resource, R.drawable.coupon_detail_scratch_seal, opts);

				if (root.getIMAGE_SCALE() != 1) {
					scratch_img = CommonMethod.img_resize(scratch_img, scratch_img.getWidth() * root.getIMAGE_SCALE(),
							scratch_img.getHeight() * root.getIMAGE_SCALE());
				}

				alpha_canvas = null;
				alpha_canvas = new Canvas(scratch_img);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			try {

				// Drawn unscaled at the origin, so each view pixel shows the bitmap pixel with the
				// same coordinates.
				canvas.drawBitmap(scratch_img, 0, 0, null);

				super.onDraw(canvas);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			float x = event.getX();
			float y = event.getY();
			boolean ret = false;

			switch (event.getAction()) {
				//タッチ
				case MotionEvent.ACTION_DOWN:
					// TRANSPARENT is 0, which is exactly what the erasing paint writes, so only
					// fully erased pixels count; soft anti-aliased edges do not.
					if(scratch_img.getPixel((int) x, (int) y)== Color.TRANSPARENT){

						//スクラッチたっちの終了
						Bundle args = new Bundle();
						args.putInt("COUPON_ID",coupon.getCoupon_Id());
						listener.send_event(TAG, "scratch_clear", args);

						// Returning false for this press ends the gesture here, so no stroke is
						// drawn.
						ret = false;
					}
					else{
						// A new stroke starts at the press point; the path is reset so earlier
						// strokes, already baked into the bitmap, are not drawn again.
						tmp_path.reset();

						tmp_path.moveTo(x, y);

						this.drawPath(alpha_canvas, tmp_path);

						this.invalidate();

						ret = true;
					}
					break;

				//タップ移動
				case MotionEvent.ACTION_MOVE:

					// The whole path from the press is drawn again on each move; because SRC
					// writes transparent pixels, drawing over the same pixels twice does not
					// change them.
					tmp_path.lineTo(x, y);

					this.drawPath(alpha_canvas, tmp_path);

					this.invalidate();
					break;

				//タップ終了
				case MotionEvent.ACTION_UP:
					tmp_path.lineTo(x, y);

					this.drawPath(alpha_canvas, tmp_path);

					RectF rectf2 = new RectF();
					tmp_path.computeBounds(rectf2, true);

					//補正
					rectf2.left -= 30;
					rectf2.right += 30;
					rectf2.top -= 30;
					rectf2.bottom += 30;

					this.invalidate();
					//パス終了
					break;

				//キャンセル
				case MotionEvent.ACTION_CANCEL:
					break;
			}

			// true only for a press on an unscratched pixel, which keeps the rest of the gesture
			// coming to this view.
			return ret;
		}

		/**
		 * PorterDuff SRC replaces the destination with the source instead of blending, so a fully
		 * transparent colour clears the pixels under the round 60 px stroke.
		 */
		private void drawPath(Canvas canvas, Path path) {
			Paint pt = new Paint();
			pt.setDither(true);
			pt.setAntiAlias(true);
			pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			pt.setColor(Color.argb(0, 0, 0, 0));
			pt.setStyle(Paint.Style.STROKE);
			pt.setStrokeCap(Paint.Cap.ROUND);
			pt.setStrokeJoin(Paint.Join.ROUND);
			pt.setStrokeWidth(60f);

			canvas.drawPath(path, pt);
		}
	}

	/**
	 * The coupon card's content column: title row, content text, an optional image loaded by id,
	 * requirement rows, and a black remaining-time bar. It also owns the countdown (start and
	 * stop) and the used stamp, and receives the loaded image in img_callback.
	 */
	private class CouponDetail extends LinearLayout implements PalletImageData.OnPalletImageDataCallbackListener {
		/**
		 * Set true when the coupon has no end date or still has time left, and set back to false
		 * when stop leads to a stamp.
		 */
		boolean coupon_enabled = false;

		ImageView coupon_img = null;
		LinearLayout require_frame;
		TextView count_label = null;
		TextView count_day = null;
		TextView count_unit = null;
		TextView count_time = null;

		/**
		 * Fetches the coupon image; its callback is this view, registered in the constructor.
		 */
		PalletImageData img_get = new PalletImageData(getActivity());

		public CouponDetail(Context context) {
			super(context);
			img_get.setOnPalletImageDataCallbackListener(this);
			this.setOrientation(LinearLayout.VERTICAL);
		}

		/**
		 * Reads coupon, start_date, end_date, coupon_txt and movement from the fragment, so
		 * onCreate and onCreateView must have run first; returns this view with all rows added.
		 */
		public LinearLayout create_coupon_detail() {
			float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

			LinearLayout title_frame = new LinearLayout(getActivity());
			title_frame.setOrientation(LinearLayout.HORIZONTAL);

			//アイコン
			int icon_id = 0;
			int target_color = 0;

			// Each type sets both the card background and the content text colour to the same
			// value.
			if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_NORMAL) {
				icon_id = R.drawable.coupon_detail_icon_normal;
				setBackgroundColor(Color.parseColor("#c61511"));
				target_color = Color.parseColor("#c61511");
			} else if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_BIRTH) {
				icon_id = R.drawable.coupon_detail_icon_present;
				setBackgroundColor(Color.parseColor("#ee396e"));
				target_color = Color.parseColor("#ee396e");
			} else if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_PROMOTION) {
				icon_id = R.drawable.coupon_detail_icon_scratch;
				setBackgroundColor(Color.parseColor("#daa727"));
				target_color = Color.parseColor("#daa727");
			} else if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_STAMP) {
				icon_id = R.drawable.coupon_detail_icon_complete;
				setBackgroundColor(Color.parseColor("#0077ce"));
				target_color = Color.parseColor("#0077ce");
			} else if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_INSTALL) {
				icon_id = R.drawable.coupon_detail_icon_install;
				setBackgroundColor(Color.parseColor("#12a94e"));
				target_color = Color.parseColor("#12a94e");
			} else if (coupon.getCoupon_Base().getCoupon_Type() == CouponDataList.COUPON_TYPE.COUPON_INTRODUCE){
				icon_id = R.drawable.coupon_icon_friends;
				setBackgroundColor(Color.parseColor("#f18742"));
				target_color = Color.parseColor("#f18742");
			}

			Bitmap icon = BitmapFactory.decodeResource(resource, icon_id);

			if (root.getIMAGE_SCALE() != 1) {
				icon = CommonMethod.img_resize(icon, icon.getWidth() * root.getIMAGE_SCALE(),
						icon.getHeight() * root.getIMAGE_SCALE());
			}

			ImageView icon_img = new ImageView(getActivity());
			icon_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			icon_img.setImageBitmap(icon);

			title_frame.addView(icon_img);

			//テキスト
			int text_size = (int) (root.getIMAGE_SCALE() * 16);

			TextView top_text = new TextView(getActivity());

			top_text.setTypeface(null, Typeface.BOLD);
			top_text.setTextColor(Color.WHITE);

			top_text.setTextSize(text_size);
			top_text.setText(coupon.getCoupon_Base().getCoupon_Title());

			top_text.setPadding((int)(20 * scale), 0, (int)(0 * scale), 0);

			title_frame.addView(top_text);

			title_frame.setPadding((int) (20f * scale), (int) (35f * scale), (int) (20f * scale), 0);

			this.addView(title_frame);

			coupon_txt.setTextColor(target_color);
			coupon_txt.setBackgroundResource(R.drawable.frame_border_no_shadow);

			float text_scale = 14f * root.getIMAGE_SCALE();
			coupon_txt.setTextSize(text_scale);
			coupon_txt.setText(coupon.getCoupon_Base().getCoupon_Content());

			//コンテンツ行
			LinearLayout.LayoutParams contents_param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			contents_param.topMargin = (int) (30f * scale);
			contents_param.leftMargin = (int) ((16f) * scale);
			contents_param.rightMargin = (int) ((16f) * scale);

			// The 20 px padding is raw pixels and is not scaled.
			coupon_txt.setPadding(20, 20, 20, 20);
			coupon_txt.setLayoutParams(contents_param);

			this.addView(coupon_txt);
			// With the movement method set, taps on the auto-linked URLs reach onUrlClick.
			coupon_txt.setMovementMethod(movement);

			//画像がある場合は追加する
			int img_id = coupon.getCoupon_Base().getCoupon_Image_Id();

			// Only a positive image id adds an image; the view stays GONE until img_callback
			// receives a bitmap, and the id string is both the request key and the callback key.
			if(img_id > 0){
				coupon_img = new ImageView(getActivity());
				coupon_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				coupon_img.setImageBitmap(null);
				coupon_img.setBackgroundColor(Color.WHITE);
				coupon_img.setBackgroundResource(R.drawable.frame_border_no_shadow);
				coupon_img.setVisibility(View.GONE);

				LinearLayout.LayoutParams img_param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				img_param.topMargin = (int) (30f * scale);
				img_param.leftMargin = (int) ((16f) * scale);
				img_param.rightMargin = (int) ((16f) * scale);

				coupon_img.setLayoutParams(img_param);

				//画像データの取得
				String img_str = String.valueOf(img_id);
				img_get.request_data(getActivity(),"id=" + img_str,img_str);

				this.addView(coupon_img);
			}

			//利用条件
			require_frame = new LinearLayout(getActivity());
			require_frame.setOrientation(LinearLayout.VERTICAL);
			require_frame.setBackgroundResource(R.drawable.frame_border_no_shadow);

			//利用条件 店舗
			LinearLayout frame_shop = new LinearLayout(getActivity());
			frame_shop.setOrientation(LinearLayout.HORIZONTAL);

			String shop = resource.getString(R.string.coupon_require_spatial);
			TextView title_shop = new TextView(getActivity());

			title_shop.setTextColor(Color.parseColor("#5d5d5d"));
			title_shop.setTextSize(10f * root.getIMAGE_SCALE());
			title_shop.setText(shop);

			title_shop.setPadding(0, 0, (int) (35f * scale), 0);
			frame_shop.addView(title_shop);

			TextView content = new TextView(getActivity());

			float content_scale = 11f * root.getIMAGE_SCALE();
			content.setTextColor(Color.parseColor("#939393"));
			content.setTextSize(content_scale);
			content.setText(coupon.getCoupon_Base().getCoupon_Requirement());

			LinearLayout.LayoutParams frame_shop_param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);

			frame_shop_param.bottomMargin = (int) (10f * scale);

			frame_shop.setLayoutParams(frame_shop_param);

			frame_shop.addView(content);

			LinearLayout.LayoutParams require_param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			require_param.leftMargin = (int) (15f * scale);
			require_param.bottomMargin = (int) (10f * scale);
			// These params replace frame_shop_param, so the shop row ends up with a 15-unit left
			// margin and a 10-unit bottom margin and no weight.
			frame_shop.setLayoutParams(require_param);

			require_frame.addView(frame_shop);

			//ライン
			Bitmap flame = BitmapFactory.decodeResource(resource, R.drawable.common_dot_line);

			if (root.getIMAGE_SCALE() != 1) {
				// The dotted divider is stretched only horizontally; its height is kept as
				// decoded.
				flame = CommonMethod.img_resize(flame, flame.getWidth() * root.getIMAGE_SCALE(),
						flame.getHeight());
			}

			ImageView flame_image = new ImageView(getActivity());
			flame_image.setImageBitmap(flame);

			require_frame.addView(flame_image);

			//利用条件 注意
			LinearLayout frame_use = new LinearLayout(getActivity());
			frame_use.setOrientation(LinearLayout.HORIZONTAL);

			String use = resource.getString(R.string.coupon_require_use);
			TextView title_use = new TextView(getActivity());
			title_use.setText(use);
			title_use.setTextSize(10f * root.getIMAGE_SCALE());
			title_use.setTextColor(Color.parseColor("#5d5d5d"));

			title_use.setPadding(0, 0, (int) (35f * scale), 0);

			frame_use.addView(title_use);

			TextView content2 = new TextView(getActivity());
			content2.setTextColor(Color.parseColor("#939393"));
			content2.setTextSize(11f * root.getIMAGE_SCALE());
			content2.setText(coupon.getCoupon_Base().getCoupon_Attention());

			frame_use.addView(content2);

			LinearLayout.LayoutParams frame_use_param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			frame_use_param.topMargin = (int) (10f * scale);
			frame_use_param.leftMargin = (int) (15f * scale);
			frame_use_param.bottomMargin = (int) (10f * scale);

			frame_use.setLayoutParams(frame_use_param);

			require_frame.addView(frame_use);

			//ライン2
			Bitmap flame2 = BitmapFactory.decodeResource(resource, R.drawable.common_dot_line);
			if (root.getIMAGE_SCALE() != 1) {
				flame2 = CommonMethod.img_resize(flame2, flame2.getWidth() * root.getIMAGE_SCALE(),
						flame2.getHeight());
			}

			ImageView flame_image2 = new ImageView(getActivity());
			flame_image2.setImageBitmap(flame2);

			require_frame.addView(flame_image2);

			//利用条件 有効期限
			LinearLayout frame_term = new LinearLayout(getActivity());
			frame_term.setOrientation(LinearLayout.HORIZONTAL);

			String term = resource.getString(R.string.coupon_require_term);

			TextView title_term = new TextView(getActivity());
			title_term.setTextSize(10f * root.getIMAGE_SCALE());
			title_term.setText(term);
			title_term.setTextColor(Color.parseColor("#5d5d5d"));

			title_term.setPadding(0, 0, (int) (35f * scale), 0);

			frame_term.addView(title_term);

			TextView content3 = new TextView(getActivity());

			float content_scale3 = 11f * root.getIMAGE_SCALE();
			content3.setTextSize(content_scale3);
			content3.setTextColor(Color.parseColor("#939393"));

			// No end date shows the unlimited text; otherwise the end date is formatted after "～
			// ", with year, month and day units taken from string resources.
			if (end_date == null) {
				content3.setText(resource.getString(R.string.coupon_limit_without));
			} else {
				String year = resource.getString(R.string.date_year);
				String month = resource.getString(R.string.date_month);
				String day = resource.getString(R.string.date_day);

				SimpleDateFormat sdfNow = new SimpleDateFormat("～ yyyy" + year + "MM" + month+ "dd" + day);
				content3.setText(sdfNow.format(end_date));
			}

			frame_term.addView(content3);

			LinearLayout.LayoutParams frame_term_param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			frame_term_param.topMargin = (int) (10f * scale);
			frame_term_param.leftMargin = (int) (15f * scale);

			frame_term.setLayoutParams(frame_term_param);

			require_frame.addView(frame_term);

			//枠
			LinearLayout.LayoutParams frame_user_param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			frame_user_param.topMargin = (int) (15f * scale);
			frame_user_param.leftMargin = (int) ((16f) * scale);
			frame_user_param.rightMargin = (int) ((16f) * scale);

			frame_user_param.bottomMargin = (int) (20f * scale);
			require_frame.setPadding(20, 20, 20, 20);

			require_frame.setLayoutParams(frame_user_param);

			this.addView(require_frame);

			//残り時間
			LinearLayout remain_frame = new LinearLayout(getActivity());
			remain_frame.setOrientation(LinearLayout.HORIZONTAL);
			remain_frame.setBackgroundColor(Color.BLACK);

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());

			// This is the server time saved with the coupon data, not a live clock.
			long now_sever = coupon.getCoupon_Date_Sever().getTime();

			// Positive or zero means usable. For a birthday coupon limit is the ms left until
			// end_date; otherwise it is the ms since start_date. Example: start 1,000,000 and
			// server time 990,000 give -10,000, which shows the before-start message and no
			// countdown.
			float limit = 0f;

			if(isbirthday){
				limit = end_date.getTime() - now_sever;
			}
			else {
				limit = now_sever - start_date.getTime();
			}

			count_label = new TextView(getActivity());
			count_label.setGravity(Gravity.CENTER);
			count_label.setTextColor(Color.WHITE);

			if (limit < 0) {
				String before_msg = resource.getString(R.string.coupon_limit_before);
				float scale_unit = 20f * root.getIMAGE_SCALE();
				count_label.setTextSize((int) scale_unit);
				count_label.setText(before_msg);
			} else {
				// With no end date the coupon is usable with no countdown, and count_time stays
				// null, so start will not run.
				if(end_date == null) {
					String without_msg = resource.getString(R.string.coupon_limit_without);
					coupon_enabled = true;
					count_label.setTextSize((int)(17f * root.getIMAGE_SCALE()));
					count_label.setText(without_msg);
				}else {
					String between_msg = resource.getString(R.string.coupon_limit_between);
					count_label.setTextSize((int) (12f * root.getIMAGE_SCALE()));
					count_label.setText(between_msg);
				}
			}

			LinearLayout.LayoutParams label_param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 3);

			label_param.gravity = Gravity.CENTER;

			count_label.setLayoutParams(label_param);

			remain_frame.addView(count_label);

			if (limit < 0) {
			} else {
				if(end_date != null) {
					long end = end_date.getTime();
					long sever = coupon.getCoupon_Date_Sever().getTime();
					// mine is the time the app recorded, so mine minus sever is the
					// device-to-server offset. Example: sever 1,000,000, mine 1,003,000 and device
					// now 1,060,000 give time_abc 1,057,000; with end 1,100,000 there are 43,000
					// ms left.
					long mine = ScreenPreference.getInstance(root.getApplicationContext()).getTimeApp();
					long dif_sever_mine = mine - sever;
					time_abc = new Date().getTime() - dif_sever_mine;
					double end_local = 0;

					if (isbirthday) {
						// The birthday path uses limit, which is measured from the stored server
						// time rather than from the corrected clock.
						end_local = (long) limit + 0;
					} else {
						end_local = end - time_abc;
					}

					//残り時間
					int coupon_DD = (int) (end_local / (1000 * 60 * 60 * 24));
					int coupon_hh = (int) (end_local / (1000 * 60 * 60)) % 24;
					int coupon_mm = (int) (end_local / (1000 * 60)) % 60;
					int coupon_ss = (int) (end_local / (1000)) % 60;

					int dds_f = coupon_DD;
					String hhs = String.format("%1$02d", coupon_hh);
					String mms = String.format("%1$02d", coupon_mm);
					String sss = String.format("%1$02d", coupon_ss);

					//日数の桁数で文字サイズを切り替える
					int dd_size = 10;
					int time_size = 10;

					// Fonts shrink as the day count grows so the text fits: above 100 days the
					// time is 21 scaled units, from 10 to 100 it is 27, and below 10 it is 29.
					if (dds_f > 100) {
						dd_size = (int) (12f * root.getIMAGE_SCALE());
						count_label.setTextSize(dd_size);
						time_size = (int) (21f * root.getIMAGE_SCALE());
					} else if (dds_f >= 10) {
						dd_size = (int) (13f * root.getIMAGE_SCALE());
						count_label.setTextSize(dd_size);
						time_size = (int) (27f * root.getIMAGE_SCALE());
					} else if (dds_f >= 1) {
						dd_size = (int) (13f * root.getIMAGE_SCALE());
						count_label.setTextSize(dd_size);
						time_size = (int) (29f * root.getIMAGE_SCALE());
					} else {
						dd_size = (int) (14f * root.getIMAGE_SCALE());
						count_label.setTextSize(dd_size);
						time_size = (int) (29f * root.getIMAGE_SCALE());
					}


					LinearLayout count = new LinearLayout(getActivity());

					//残りの日数
					String time_d_s = "";

					// Days appear only when at least one whole day is left, as the number followed
					// by the day unit string.
					if (dds_f > 0) {
						String dd_str = resource.getString(R.string.date_day);
						time_d_s = String.valueOf(dds_f) + dd_str+hhs + ":" + mms + ":" + sss;
					} else {
						time_d_s = hhs + ":" + mms + ":" + sss;
					}

					count_time = new TextView(getActivity());
					count_time.setGravity(Gravity.CENTER);
					count_time.setTextSize(time_size);
					count_time.setTypeface(null, Typeface.BOLD);
					count_time.setTextColor(Color.WHITE);

					//作成すると同時に終了
					if (end_local < 0) {
						count_time.setText("00:00:00");
					} else {
						coupon_enabled = true;
						count_time.setText(time_d_s);
					}

					LinearLayout.LayoutParams count_param = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 2);

					count_time.setLayoutParams(count_param);

					count_param.gravity = Gravity.CENTER;

					remain_frame.addView(count_time);
				}
			}


			LinearLayout.LayoutParams remain_frame_param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			remain_frame_param.gravity = Gravity.CENTER_HORIZONTAL;
			remain_frame.setPadding(10, 10, 10, 10);

			remain_frame.setLayoutParams(remain_frame_param);

			this.addView(remain_frame);

			return this;
		}

		/**
		 * Runs only when there is a countdown view and no timer yet. It recomputes the corrected
		 * clock, then fires after 100 ms and every 1000 ms after that. Each tick is posted to
		 * mHandler so count_time is updated on the main thread.
		 */
		public void start() {

			if (mTimer != null) {
				return;
			}
			if (count_time == null) {
				return;
			}

			// false makes the Timer thread a non-daemon thread; stop or onDestroy must cancel it.
			mTimer = new Timer(false);

			start_time = System.nanoTime();

			final long end = end_date.getTime();
			long sever = coupon.getCoupon_Date_Sever().getTime();
			long mine = ScreenPreference.getInstance(root.getApplicationContext()).getTimeApp();
			long dif_sever_mine = mine - sever;

			time_abc = new Date().getTime() - dif_sever_mine;

			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						public void run() {

							double end_local = end - time_abc;

							// The estimate moves forward a fixed 1000 ms per tick and does not
							// read the clock again.
							time_abc += 1000;

							int coupon_DD = (int) (end_local / (1000 * 60 * 60 * 24));
							int coupon_hh = (int) (end_local / (1000 * 60 * 60)) % 24;
							int coupon_mm = (int) (end_local / (1000 * 60)) % 60;
							int coupon_ss = (int) (end_local / (1000)) % 60;

							int dds_f = coupon_DD;
							String hhs = String.format("%1$02d", coupon_hh);
							String mms = String.format("%1$02d", coupon_mm);
							String sss = String.format("%1$02d", coupon_ss);

							String time_d_s = "";

							if (dds_f > 0) {
								String dd_str = resource.getString(R.string.date_day);
								time_d_s = String.valueOf(dds_f) + dd_str+ hhs + ":" + mms + ":" + sss;
							} else {
								time_d_s = hhs + ":" + mms + ":" + sss;
							}

							count_time.setText(time_d_s);

							//ここでカウントダウン終了
							if ((int) Math.ceil(end_local) <= 0) {
								stop(false);
								return;
							}
						}
					});
				}
			}, 100, 1000);
		}

		/**
		 * Cancels the countdown. A stamp follows only for a use, or when the device clock shows
		 * end_date has passed; an early stop(false) with time left returns without one. The int
		 * cast limits very large differences but keeps their sign.
		 */
		public void stop(boolean coupon_use) {
			if (mTimer == null) {
				return;
			}

			mTimer.cancel();
			mTimer = null;

			long now_dif = (int) Math.ceil(end_date.getTime() - new Date().getTime());

			if (now_dif > 0 && !coupon_use) {
				return;
			}

			coupon_enabled = false;

			//stamp push
			push_stamp();
		}

		/**
		 * Places the used mark over the requirement block, at 73% of require_frame's width and 50
		 * scaled units below its top, and plays stamp_add_anim. These values come from the
		 * laid-out card, so it needs a finished layout.
		 */
		private void push_stamp() {

			FrameLayout container = (FrameLayout) ((ScrollView) root_view.findViewById(R.id.scrollView1)).findViewById(R.id.coupon_detail_frame);
			Bitmap img = BitmapFactory.decodeResource(resource, R.drawable.coupon_detail_used_mark);

			float dev_width = root.getDEVICE_WIDTH();
			float img_trush_width = img.getWidth();

			if (root.getIMAGE_SCALE() != 1) {
				img = CommonMethod.img_resize(img, img.getWidth() * root.getIMAGE_SCALE(), img.getHeight() * root.getIMAGE_SCALE());
			}

			float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

			ImageView img_view = new ImageView(getActivity());
			img_view.setImageBitmap(img);

			FrameLayout.LayoutParams img_view_param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

			img_view_param.leftMargin = (int) (require_frame.getWidth() * 0.73);
			img_view_param.topMargin = (int) (require_frame.getTop() + 50 * scale);
			img_view.setLayoutParams(img_view_param);

			container.addView(img_view);

			//アニメーションをつける
			Animation anime_stamp = AnimationUtils.loadAnimation(getActivity(), R.anim.stamp_add_anim);
			anime_stamp.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Sends coupon_stamp_end once the stamp animation finishes.
					send_event(TAG, "coupon_stamp_end");

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			img_view.startAnimation(anime_stamp);
		}

		//クーポンが選択可能か
		public boolean isValidate() {
			return mTimer != null;
		}

		@Override
		public void img_callback(Bitmap img, String key) {
			if(key.equals("maintenance")){
				listener.send_event(TAG, "maintenance", null);
				return;
			}

			if(img == null){
				return;
			}

			float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

			//xmlで作成した画像の幅に合わせる
			float dev_coupon_width = root.getDEVICE_WIDTH() - (root.getIMAGE_SCALE() * 32) - (32 * scale);
			float img_trush_width = img.getWidth();

			float resize_scale = 0;
			resize_scale = dev_coupon_width / img_trush_width;

			if (resize_scale != 0) {
				img = CommonMethod.img_resize(img, img.getWidth() * resize_scale, img.getHeight() * resize_scale);
			}

			//画像リサイズ後に縁取る
			try{
				if (coupon_img != null && img != null) {

					if (!img.isRecycled()) {
						coupon_img.setImageBitmap(null);

						int round = 6;
						// The cropped copy, not img, is shown, and the view is sized to it exactly
						// with the same margins as the placeholder.
						Bitmap tmp = CommonMethod.getCroppedBitmap(img, round, round);

						coupon_img.setImageBitmap(tmp);

						LinearLayout.LayoutParams img_param = new LinearLayout.LayoutParams(
								tmp.getWidth(),
								tmp.getHeight());
						img_param.topMargin = (int) (30f * scale);
						img_param.leftMargin = (int) ((16f) * scale);
						img_param.rightMargin = (int) ((16f) * scale);

						coupon_img.setLayoutParams(img_param);
						coupon_img.setPadding(0, 0, 0, 0);
						coupon_img.setBackgroundResource(R.drawable.frame_border_no_shadow);

						// The image row becomes visible only here; if no usable bitmap arrives it
						// stays GONE.
						coupon_img.setVisibility(View.VISIBLE);
					}

				}

			}catch (java.lang.RuntimeException e){
				// After a runtime error the image is cleared, but the view keeps whatever
				// visibility it had.
				coupon_img.setImageBitmap(null);
			}
		}
	}

}
