/*
 * Builds a member card screen that shows a rank-specific card image, an editable name field, a
 * CODE_128 barcode of the member number, an optional second barcode and buttons that move to other
 * pages. onCreate grabs the host activity, resources and display metrics and turns the spinner on;
 * onCreateView inflates the base layout and starts a thread on this Runnable, which waits briefly
 * and then posts set_layout to the main thread. set_layout places every view in one FrameLayout by
 * absolute top margins, with the shared topMargin field carrying the running vertical offset from
 * one block to the next. refeshLayout clears that FrameLayout and runs the same thread path again.
 */
package jp.gartador.clover.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;

//会員カード
public class MemberCardNewFragment extends AbstractCommonFragment implements Runnable {

    /**
     * Container inside the scroll view that set_layout fills and refeshLayout empties; it is only
     * assigned once set_layout has run.
     */
    FrameLayout layout;
    RelativeLayout root_view;
    RootActivityImpl root;

    DisplayMetrics metrics;
    Resources resource;
    EditText card_number;

    /**
     * Running y offset in pixels; set_layout seeds it from the title height and each stacked block
     * adds its own height, so blocks must be added in the order they are built.
     */
    double topMargin;

    /**
     * Rank key read from the shared user data; "bronze", "silver", "gold" and "platinum" select
     * matching label and card image, and any other value falls back to the regular ones.
     */
    String rank;

    EditText user_name;

    /**
     * Card number stored in the shared user data; when it equals the empty string the second
     * barcode block is skipped and the scan button is shown instead.
     */
    String inputBarcode;

    /**
     * Dialogs opened by tapping the member barcode panel or the second barcode panel; each tap
     * replaces the field with a new instance.
     */
    PointDialogFragment dialog_point;
    BarcodeDialogFragment dialog_barcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "MemberCardNewFragment";

        // root, resource and metrics are fetched only on a fresh start, so on a restore these
        // fields stay null and the later null check in onResume skips the navigation setup.
        if (savedInstanceState == null) {
            root = (RootActivityImpl) getActivity();

            resource = getActivity().getResources();
            metrics = resource.getDisplayMetrics();

            // The spinner stays visible until the runnable posted from run hides it after the
            // layout is built.
            root.show_spinner(true);

            getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a restore nothing is inflated and no build thread starts; whatever root_view
        // currently holds is returned.
        if (savedInstanceState == null) {
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_member_card_new, null);
            root_view.setBackgroundColor(Color.rgb(243, 240, 235));
            // The layout is built later on the main thread by run, so the inflated view is
            // returned empty and filled afterwards.
            Thread thread = new Thread(this);
            thread.start();
        }
        return root_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Puts the navigation buttons in this screen's state and hides the footer each time the
        // fragment resumes, so returning from another page restores them.
        if (null != root) {
            root.move_end();

            root.pre_fragment = 1;

            if (root.fragment_navigation != null) {
                if (root.fragment_navigation != null) {
                    root.fragment_navigation.set_left(0);
                    root.fragment_navigation.set_left_action(0);
                    root.fragment_navigation.set_right(2);
                    root.fragment_navigation.set_right_action(2);

                }
            }

            if (root.fragment_footer != null) {
                root.fragment_footer.reset_state();
                root.show_footer(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clearing root_view is what the posted build step checks, so a screen closed before the
        // build finishes never gets its views built.
        if (null != root_view) {
            root_view.removeAllViews();
            root_view = null;
        }
        super.onDestroy();
    }

    @Override
    public void run() {
        try {
            // Sleeps 30 ms off the main thread, then posts to the main looper because views may
            // only be touched on the UI thread; if the sleep is interrupted the stack trace is
            // printed and the spinner stays on.
            Thread.sleep(30);
            final Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 画面を離れた後は構築しない
                    if (root_view != null && getActivity() != null) set_layout();
                    // Runs whether or not set_layout ran, so the spinner is hidden even when the
                    // screen was left before building.
                    root.show_spinner(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen top to bottom: title bar, card with logo and name field, line, member
     * barcode panel, line, the optional second barcode block with its lines, then the button area;
     * each block's top margin is read from topMargin before that field is advanced.
     */
    public void set_layout() {
        root.getWINDOW_SCALE();
        root.getIMAGE_SCALE();
        ScrollView parent_scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);

        layout = (FrameLayout) parent_scroll.findViewById(R.id.member_card_frame);

        inputBarcode = RootActivityImpl.user_data.getUser_Card_Number();

        Bitmap bitmap_title = BitmapFactory.decodeResource(resource, R.drawable.member_title);
        // The title image is scaled by IMAGE_SCALE in both directions, and its scaled height
        // becomes both the title frame height and the starting topMargin.
        if (root.getIMAGE_SCALE() != 1) {
            bitmap_title = CommonMethod.img_resize(bitmap_title,
                    bitmap_title.getWidth() * root.getIMAGE_SCALE(),
                    bitmap_title.getHeight() * root.getIMAGE_SCALE());
        }

        BitmapDrawable bitmap_drawable_title = new BitmapDrawable(getResources(), bitmap_title);
        FrameLayout title_frame = new FrameLayout(getActivity());
        title_frame.setBackground(bitmap_drawable_title);

        FrameLayout.LayoutParams params_title = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bitmap_title.getHeight());
        title_frame.setLayoutParams(params_title);

        topMargin = bitmap_title.getHeight();

        rank = RootActivityImpl.user_data.getUser_StampRank();


        // Label text starts as the regular string and is replaced only on an exact match; rank is
        // called with equals on itself, so it must not be null.
        String rank_name = resource.getString(R.string.regular);
        if (rank.equals("bronze")){
            rank_name = resource.getString(R.string.bronze);
        } else if (rank.equals("silver")){
            rank_name = resource.getString(R.string.silver);
        } else if (rank.equals("gold")){
            rank_name = resource.getString(R.string.gold);
        } else if (rank.equals("platinum")){
            rank_name = resource.getString(R.string.platinum);
        }

        // 20 dp converted to pixels by the display metrics and then divided by Scale_Display; with
        // density 3 and Scale_Display 1 this gives a 60 px right margin for the rank label.
        int rankRight = (int)(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, metrics) / root.Scale_Display);

        TextView rank_text = new TextView(getActivity());
        rank_text.setText(rank_name + "会員");
        rank_text.setGravity(Gravity.RIGHT);
        rank_text.setHintTextColor(Color.rgb(255, 255, 255));
        rank_text.setTextSize(16 * root.getIMAGE_SCALE() / root.Scale_Display);
        FrameLayout.LayoutParams params_rank = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params_rank.rightMargin = rankRight;
        params_rank.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        rank_text.setLayoutParams(params_rank);

        title_frame.addView(rank_text);

        layout.addView(title_frame);

        // Decodes the regular card first and replaces it for a known rank, so an unknown rank
        // still gets a card image.
        Bitmap card_img = BitmapFactory.decodeResource(resource, R.drawable.member_card_regular_new);
        if (rank.equals("bronze")) {
            card_img = BitmapFactory.decodeResource(resource, R.drawable.member_card_bronze_new);
        } else if (rank.equals("silver")){
            card_img = BitmapFactory.decodeResource(resource, R.drawable.member_card_silver_new);
        } else if (rank.equals("gold")) {
            card_img = BitmapFactory.decodeResource(resource, R.drawable.member_card_gold_new);
        } else if (rank.equals("platinum")){
            card_img = BitmapFactory.decodeResource(resource, R.drawable.member_card_platinum_new);
        }

        // Three widths map to a reference card width: 480 to 540, 768 to 768 and 1440 to 1240; any
        // other width maps to itself.
        int card_img_width = (int)root.getDEVICE_WIDTH();

        if (root.getDEVICE_WIDTH() == 480){
            card_img_width = 540;
        } else if (root.getDEVICE_WIDTH() == 768){
            card_img_width = 768;
        } else if (root.getDEVICE_WIDTH() == 1440){
            card_img_width = 1240;
        }

        // Resulting factor: 1440 / 1240 is about 1.161, 480 / 540 is about 0.889, and 768 or any
        // unmapped width gives 1, which skips the resize.
        float card_img_scale = root.getDEVICE_WIDTH() / card_img_width;

        if (card_img_scale != 1) {
            card_img = CommonMethod.img_resize(card_img,
                    card_img.getWidth() * card_img_scale,
                    card_img.getHeight() * card_img_scale);
        }

        BitmapDrawable card_drawable = new BitmapDrawable(resource, card_img);
        FrameLayout card_frame = new FrameLayout(getActivity());
        card_frame.setBackground(card_drawable);

        // The card frame size and the topMargin step both divide the bitmap size by Scale_Display,
        // so the next block starts exactly below the card.
        FrameLayout.LayoutParams params_card = new FrameLayout.LayoutParams(
                (int)(card_img.getWidth() / root.Scale_Display),
                (int)(card_img.getHeight() / root.Scale_Display)
        );
        params_card.topMargin = (int)topMargin;
        card_frame.setLayoutParams(params_card);

        topMargin += card_img.getHeight() / root.Scale_Display;

        int icon_right = (int)(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, metrics) / root.Scale_Display
        );

        ImageView logo_icon = new ImageView(getActivity());
        logo_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon));
        FrameLayout.LayoutParams params_member_icon = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params_member_icon.rightMargin = icon_right;
        params_member_icon.gravity = Gravity.RIGHT;
        // Logo offset is a fixed fraction of device width; on a 1080 px wide screen it sits 174 px
        // from the card top, 38 dp converted and scaled in from the right.
        params_member_icon.topMargin = (int)(root.getDEVICE_WIDTH() * 0.162);
        logo_icon.setLayoutParams(params_member_icon);

        card_frame.addView(logo_icon);

        //お名前欄作成
        FrameLayout mem_frame = new FrameLayout(getActivity());
        // The name row is 92.5% of width and 6% of height, placed at 0.0357 and 0.431 of device
        // width; at 1080 px that is 38 px from the left and 465 px from the card top.
        FrameLayout.LayoutParams params_mem = new FrameLayout.LayoutParams(
                (int) (root.getDEVICE_WIDTH() * 0.925),
                (int) (root.getDEVICE_HEIGHT() * 0.06)
        );
        params_mem.gravity = Gravity.TOP;
        params_mem.leftMargin = (int) (root.getDEVICE_WIDTH() * 0.0357);
        params_mem.topMargin = (int) (root.getDEVICE_WIDTH() * 0.431);

        mem_frame.setLayoutParams(params_mem);

        //お名前表記
        user_name = new EditText(getActivity());
        user_name.setInputType(InputType.TYPE_CLASS_TEXT);
        user_name.setTextSize(18 * root.getIMAGE_SCALE() / root.Scale_Display);
        user_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        user_name.setLines(1);
        user_name.setBackground(null);
        // The stored name is shown only when it is non-null and not the empty string; otherwise
        // the field starts blank.
        if ((RootActivityImpl.user_data.getUser_Name() != null) && (!RootActivityImpl.user_data.getUser_Name().equals(""))){
            user_name.setText(RootActivityImpl.user_data.getUser_Name());
        }

        user_name.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled: it hides the keyboard, writes the text
                // into the shared user data and sends an "update_name" event carrying the text
                // under "NAME"; returning true consumes the key so nothing else handles it.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imManager = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    SpannableStringBuilder editable = (SpannableStringBuilder) user_name.getText();
                    String name = user_name.getText().toString();
                    user_name.setText(name);
                    RootActivityImpl.user_data.setUser_Name(name);

                    Bundle bundle = new Bundle();
                    bundle.putString("NAME", name);
                    listener.send_event(TAG, "update_name", bundle);

                    return true;
                }
                return false;
            }
        });

        FrameLayout.LayoutParams params_name = new FrameLayout.LayoutParams(
                (int)(root.getDEVICE_WIDTH() * 0.925),
                (int)(root.getDEVICE_HEIGHT() * 0.08)
        );
        params_name.gravity = Gravity.CENTER_VERTICAL;
        // The text starts at 20% of device width inside the name row, and only 480 px wide screens
        // get an extra 1% of width, about 4 px, on top.
        params_name.leftMargin = (int)(root.getDEVICE_WIDTH() * 0.2);
        if (root.getDEVICE_WIDTH() == 480){
            params_name.topMargin = (int)(root.getDEVICE_WIDTH() * 0.01);
        }
        user_name.setLayoutParams(params_name);

        mem_frame.addView(user_name);

        card_frame.addView(mem_frame);

        layout.addView(card_frame);


        // The separator bitmap is widened to device width only when IMAGE_SCALE is not 1, but the
        // view is 2 px tall with FIT_XY so it stretches to full width either way.
        Bitmap bitmap_bar = BitmapFactory.decodeResource(resource, R.drawable.common_line);

        if (root.getIMAGE_SCALE() != 1) {
            bitmap_bar = CommonMethod.img_resize(bitmap_bar, root.getDEVICE_WIDTH(), bitmap_bar.getHeight());
        }

        FrameLayout.LayoutParams params_bar = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                2
        );

        ImageView line_bar = new ImageView(getActivity());
        line_bar.setImageBitmap(bitmap_bar);

        params_bar.topMargin = (int)topMargin;

        line_bar.setLayoutParams(params_bar);
        line_bar.setScaleType(ImageView.ScaleType.FIT_XY);

        layout.addView(line_bar);

        // Advances by the fixed 2 px line height so the next panel sits right under the separator.
        topMargin += 2;

        FrameLayout number_frame = new FrameLayout(getActivity());
        // The member panel is square-ratio to width: 35% of device width tall, so 378 px on a 1080
        // px screen, and topMargin advances by the same unrounded amount.
        FrameLayout.LayoutParams params_number = new FrameLayout.LayoutParams(
                (int)(root.getDEVICE_WIDTH()),
                (int)(root.getDEVICE_WIDTH() * 0.35)
        );

        params_number.topMargin = (int)topMargin;
        number_frame.setLayoutParams(params_number);
        number_frame.setBackgroundColor(Color.rgb(255, 255, 255));

        topMargin += (root.getDEVICE_WIDTH() * 0.35);

        // The user ID is parsed as an integer and zero-padded to seven digits, so ID "42" becomes
        // "0000042"; a non-numeric ID makes Integer.valueOf throw. The barcode content is the
        // app's point-number prefix followed by these digits.
        String card_number = String.format("%1$07d", Integer.valueOf(RootActivityImpl.user_data.getUser_ID()));
        String card_str = RootActivityImpl.app_data.getAPP_POINT_NUMBER() + card_number;

        ImageView barcode   = new ImageView(getActivity());
        try {
            // Requested at 1450 by 250 pixels; if encoding fails the exception is printed and the
            // image view is left without a bitmap.
            barcode.setImageBitmap(encodeAsBitmap(card_str, BarcodeFormat.CODE_128, 1450, 250));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        FrameLayout.LayoutParams params_barcode = new FrameLayout.LayoutParams(
                (int)(root.getDEVICE_WIDTH()),
                (int)(root.getDEVICE_WIDTH() * 0.15)
        );

        // Inside the panel the barcode view is device width wide and 15% of width tall, placed at
        // 5.5% of width from the panel top, with the number text below it at 21% of width.
        params_barcode.topMargin = (int)(root.getDEVICE_WIDTH() * 0.055);
        params_barcode.gravity = Gravity.CENTER_HORIZONTAL;
        barcode.setLayoutParams(params_barcode);
        number_frame.addView(barcode);

        number_frame.setOnClickListener(new FrameLayout.OnClickListener(){
            @Override
            public void onClick(View v) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();

                // Each tap builds a fresh dialog and shows it through a new transaction under the
                // tag "Tag".
                dialog_point = dialog_point.newInstance();
                dialog_point.show(transaction, "Tag");
            }
        });

        LinearLayout number_layout = new LinearLayout(getActivity());
        number_layout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params_card_number = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params_card_number.topMargin = (int)(root.getDEVICE_WIDTH() * 0.21);
        params_card_number.gravity = Gravity.CENTER_HORIZONTAL;
        number_layout.setLayoutParams(params_card_number);

        TextView mem_number_name = new TextView(getActivity());
        mem_number_name.setText("NO. ");

        // Label and number sizes are given in dp, divided by Scale_Display.
        mem_number_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 / root.Scale_Display);
        mem_number_name.setTextColor(Color.rgb(14, 14, 14));

        number_layout.addView(mem_number_name);

        TextView mem_number = new TextView(getActivity());
        mem_number.setText(card_number);

        mem_number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26 / root.Scale_Display);
        mem_number.setTextColor(Color.rgb(14, 14, 14));
        mem_number.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mem_number.setMaxLines(1);
        number_layout.addView(mem_number);

        number_frame.addView(number_layout);

        layout.addView(number_frame);

        Bitmap bitmap_bar2 = BitmapFactory.decodeResource(resource, R.drawable.common_line);

        if (root.getIMAGE_SCALE() != 1) {
            bitmap_bar2 = CommonMethod.img_resize(bitmap_bar2, root.getDEVICE_WIDTH(), bitmap_bar2.getHeight());
        }

        FrameLayout.LayoutParams params_bar2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                2
        );

        ImageView line_bar2 = new ImageView(getActivity());
        line_bar2.setImageBitmap(bitmap_bar2);

        params_bar2.topMargin = (int)topMargin;

        line_bar2.setLayoutParams(params_bar2);
        line_bar2.setScaleType(ImageView.ScaleType.FIT_XY);

        layout.addView(line_bar2);

        topMargin += 2;

        //独自バーコード用
        if (!inputBarcode.equals("")) {
            // The second barcode block is a 6% tall header strip, a line, a 35% white panel with
            // the card-number barcode and its text, and a closing line, each advancing topMargin.
            FrameLayout barcode_name = new FrameLayout(getActivity());
            FrameLayout.LayoutParams params_barcode_name = new FrameLayout.LayoutParams(
                    (int)(root.getDEVICE_WIDTH()),
                    (int)(root.getDEVICE_WIDTH() * 0.06)
            );

            params_barcode_name.gravity = Gravity.TOP;
            params_barcode_name.topMargin = (int)topMargin;
            barcode_name.setLayoutParams(params_barcode_name);
            layout.addView(barcode_name);

            // Advances by the unrounded header height; margins of later views are truncated only
            // when cast to int.
            topMargin += root.getDEVICE_WIDTH() * 0.06;

            Bitmap bitmap_bar3 = BitmapFactory.decodeResource(resource, R.drawable.common_line);

            if (root.getIMAGE_SCALE() != 1) {
                bitmap_bar3 = CommonMethod.img_resize(bitmap_bar3, root.getDEVICE_WIDTH(), bitmap_bar3.getHeight());
            }

            FrameLayout.LayoutParams params_bar3 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    2
            );

            ImageView line_bar3 = new ImageView(getActivity());
            line_bar3.setImageBitmap(bitmap_bar3);

            params_bar3.topMargin = (int) topMargin;

            line_bar3.setLayoutParams(params_bar3);
            line_bar3.setScaleType(ImageView.ScaleType.FIT_XY);

            layout.addView(line_bar3);

            topMargin += 2;

            FrameLayout inputBarcodeFrame = new FrameLayout(getActivity());
            FrameLayout.LayoutParams params_inputBarcode = new FrameLayout.LayoutParams(
                    (int)(root.getDEVICE_WIDTH()),
                    (int)(root.getDEVICE_WIDTH() * 0.35)
            );

            params_inputBarcode.topMargin = (int)topMargin;
            params_inputBarcode.gravity = Gravity.TOP;
            inputBarcodeFrame.setLayoutParams(params_inputBarcode);
            inputBarcodeFrame.setBackgroundColor(Color.rgb(255, 255, 255));

            topMargin += (root.getDEVICE_WIDTH() * 0.35);


            ImageView inputBarcodeImg = new ImageView(getActivity());
            try {
                // Encodes the stored card number as-is, with no prefix or padding, at the same
                // requested size as the member barcode.
                inputBarcodeImg.setImageBitmap(encodeAsBitmap(inputBarcode, BarcodeFormat.CODE_128, 1450, 250));
            } catch (WriterException e) {
                e.printStackTrace();
            }

            FrameLayout.LayoutParams params_inputBarcodeImg = new FrameLayout.LayoutParams(
                    (int)(root.getDEVICE_WIDTH()),
                    (int)(root.getDEVICE_WIDTH() * 0.15)
            );

            params_inputBarcodeImg.topMargin = (int)(root.getDEVICE_WIDTH() * 0.055);
            params_inputBarcodeImg.gravity = Gravity.CENTER_HORIZONTAL;
            inputBarcodeImg.setLayoutParams(params_inputBarcodeImg);
            inputBarcodeFrame.addView(inputBarcodeImg);

            inputBarcodeFrame.setOnClickListener(new FrameLayout.OnClickListener(){
                @Override
                public void onClick(View v) {
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();

                    // Each tap builds a fresh barcode dialog and shows it under the tag "Tag".
                    dialog_barcode = dialog_barcode.newInstance();
                    dialog_barcode.show(transaction, "Tag");
                }
            });

            LinearLayout barcode_number_layout = new LinearLayout(getActivity());
            number_layout.setOrientation(LinearLayout.HORIZONTAL);
            FrameLayout.LayoutParams params_barcode_number = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            // Uses the same 21% of width offset as the member number, so both panels look alike.
            params_barcode_number.topMargin = (int)(root.getDEVICE_WIDTH() * 0.21);
            params_barcode_number.gravity = Gravity.CENTER_HORIZONTAL;
            barcode_number_layout.setLayoutParams(params_barcode_number);

            TextView barcode_number_name = new TextView(getActivity());
            barcode_number_name.setText("NO. ");

            barcode_number_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 / root.Scale_Display);
            barcode_number_name.setTextColor(Color.rgb(14, 14, 14));

            barcode_number_layout.addView(barcode_number_name);

            TextView barcode_number = new TextView(getActivity());
            // The number text shows the raw stored card number.
            barcode_number.setText(inputBarcode);

            barcode_number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26 / root.Scale_Display);
            barcode_number.setTextColor(Color.rgb(14, 14, 14));
            barcode_number.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            barcode_number.setMaxLines(1);
            barcode_number_layout.addView(barcode_number);

            inputBarcodeFrame.addView(barcode_number_layout);

            layout.addView(inputBarcodeFrame);

            Bitmap bitmap_bar4 = BitmapFactory.decodeResource(resource, R.drawable.common_line);

            if (root.getIMAGE_SCALE() != 1) {
                bitmap_bar4 = CommonMethod.img_resize(bitmap_bar4, root.getDEVICE_WIDTH(), bitmap_bar4.getHeight());
            }

            FrameLayout.LayoutParams params_bar4 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    2
            );

            ImageView line_bar4 = new ImageView(getActivity());
            line_bar4.setImageBitmap(bitmap_bar4);

            params_bar4.topMargin = (int) topMargin;

            line_bar4.setLayoutParams(params_bar4);
            line_bar4.setScaleType(ImageView.ScaleType.FIT_XY);

            layout.addView(line_bar4);

            topMargin += 2;
        }


        FrameLayout user_frame = new FrameLayout(getActivity());
        user_frame.setBackgroundColor(Color.rgb(242, 240, 235));

        // The button area is 23.5% of device width tall when a card number exists and 43.5% when
        // it is empty, to make room for the extra scan button.
        FrameLayout.LayoutParams params_user = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (int)(root.getDEVICE_WIDTH() * 0.235)
        );

        if (inputBarcode.equals("")) {
            params_user = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) (root.getDEVICE_WIDTH() * 0.435)
            );

            Bitmap user_img = BitmapFactory.decodeResource(resource, R.drawable.member_btn_scan);
            // Button images use the card scale factor divided by Scale_Display, so they resize
            // only when the card did; the view is sized to the resized bitmap.
            if (card_img_scale != 1) {
                user_img = CommonMethod.img_resize(user_img,
                        user_img.getWidth() * card_img_scale / root.Scale_Display,
                        user_img.getHeight() * card_img_scale / root.Scale_Display);
            }

            ImageView user_point = new ImageView(getActivity());
            user_point.setImageBitmap(user_img);
            FrameLayout.LayoutParams params_user_img = new FrameLayout.LayoutParams(
                    user_img.getWidth(),
                    user_img.getHeight()
            );
            params_user_img.topMargin = (int)(root.getDEVICE_WIDTH() * 0.05);
            params_user_img.gravity = Gravity.CENTER_HORIZONTAL;
            user_point.setLayoutParams(params_user_img);

            user_point.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends current animation, removes the current fragment, then asks the listener
                    // to open the barcode page.
                    root.move_end();
                    root.removeFragment();
                    listener.move_page(TAG, "move_member_barcode", null);
                }
            });

            user_frame.addView(user_point);
        }

        // The button area's margin is set after the height choice so it uses the final params
        // object.
        params_user.topMargin = (int)topMargin;
        user_frame.setLayoutParams(params_user);

        Bitmap user_event = BitmapFactory.decodeResource(resource, R.drawable.member_timeline);
        // The timeline image follows the same scaling rule as the scan button.
        if (card_img_scale != 1) {
            user_event = CommonMethod.img_resize(user_event,
                    user_event.getWidth() * card_img_scale / root.Scale_Display,
                    user_event.getHeight() * card_img_scale / root.Scale_Display);
        }

        ImageView user_event_img = new ImageView(getActivity());
        user_event_img.setImageBitmap(user_event);
        FrameLayout.LayoutParams params_user_event_img = new FrameLayout.LayoutParams(
                user_event.getWidth(),
                user_event.getHeight()
        );
        // With the scan button present the timeline image drops to 20% of width to sit below it;
        // otherwise it sits at 5%.
        if (inputBarcode.equals("")) {
            params_user_event_img.topMargin = (int) (root.getDEVICE_WIDTH() * 0.2);
        } else {
            params_user_event_img.topMargin = (int) (root.getDEVICE_WIDTH() * 0.05);
        }
        params_user_event_img.gravity = Gravity.CENTER_HORIZONTAL;
        user_event_img.setLayoutParams(params_user_event_img);
        user_event_img.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Unlike the scan button, this keeps the current fragment and only asks the
                // listener to open the timeline detail page.
                root.move_end();
                listener.move_page(TAG, "move_timeline_detail", null);
            }
        });

        user_frame.addView(user_event_img);


        layout.addView(user_frame);
    }

    //バーコードに
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Fully opaque ARGB colors used for set and unset barcode modules.
     */
    private static final int BLACK = 0xFF000000;

    /**
     * Renders text as a barcode bitmap with ZXing; it returns null when contents is null or when
     * the writer rejects the format with IllegalArgumentException, and lets WriterException reach
     * the caller. The bitmap takes the matrix's own size, which the writer derives from the
     * requested width and height.
     */
    private Bitmap encodeAsBitmap(String contents, BarcodeFormat format,
                                  int desiredWidth, int desiredHeight) throws WriterException {
        if (contents == null) {
            return null;
        }

        // A character-set hint is added only when some character is above 0xFF; otherwise hints
        // stays null and the writer uses its default.
        String encoding = guessAppropriateEncoding(contents);

        Map<EncodeHintType, Object> hints = null;
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;

        try {
            result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }

        int width = result.getWidth();
        int height = result.getHeight();
        // Pixels are stored row by row, so the pixel at (x, y) is at y times width plus x; with
        // width 1450, row 2 starts at index 2900.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        // ARGB_8888 keeps the opaque black and white values exactly as written into the array.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Scans each character and returns "UTF-8" at the first one above 0xFF; an empty or
     * all-Latin-1 sequence returns null.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Clears the built views and reruns the same delayed build as onCreateView; layout must
     * already be set, so this may only be called after set_layout has run.
     */
    public void refeshLayout() {
        layout.removeAllViews();
        root.show_spinner(true);
        Thread thread = new Thread(this);
        thread.start();
        return;
    }
}
