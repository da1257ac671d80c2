/*
 * Shows a full-screen dialog holding a point-card barcode, built from the app's point number
 * followed by the user's ID, over a translucent white layer. onCreate builds the Dialog, sets its
 * window flags and content view, asks the activity to raise brightness, and then calls
 * init_layout. init_layout stacks the layer, background image, barcode, number text and close
 * button into one frame. onCreateDialog returns that prebuilt dialog, so onCreate must run first.
 * encodeAsBitmap turns the code string into a ZXing bit matrix and then into a bitmap, and
 * brightness is set back to 0 by the close button and by onDismiss.
 */
package jp.gartador.clover.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import jp.gartador.clover.common.method.CommonMethod;

public class PointDialogFragment extends DialogFragment{
    private RootActivityImpl root;;
    /**
     * Created in onCreate and handed to the framework by onCreateDialog, which runs after onCreate
     * in the DialogFragment lifecycle.
     */
    private Dialog root_dlg;

    /**
     * Fully opaque ARGB colours for the set and unset cells of the encoded bar matrix.
     */
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    private FrameLayout frame;
    RelativeLayout root_view;
    Resources resource;

    /**
     * Raw display width from DisplayMetrics, used only to pick the close button's top margin.
     */
    int widthPixels;
    int img_height = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        root = (RootActivityImpl) getActivity();
        resource = getActivity().getResources();
        root_dlg = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of the layout inflation below.
        root_dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        root_dlg.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lets the dialog appear over the lock screen, wake the display and keep it on while the
        // barcode is shown.
        root_dlg.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        root_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        root_dlg.setContentView(R.layout.dialog_point_layout);

        //デバイスの横幅を取得
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        widthPixels = metrics.widthPixels;

        //ディスプレイの輝度を上げる
        root.setbrightness(1);

        // Needs root, resource and the dialog's content view to be set already, because it looks
        // up views inside root_dlg.
        init_layout();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return root_dlg;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Sets brightness back when the dialog goes away by any route, not only through the close
        // button.
        root.setbrightness(0);
    }

    private void init_layout(){
        // Both return values are discarded here; the scales are read again where they are used.
        root.getWINDOW_SCALE();
        root.getIMAGE_SCALE();

        frame = (FrameLayout)root_dlg.findViewById(R.id.point_dialog_fragment);

        ScrollView scroll = (ScrollView)root_dlg.findViewById(R.id.scrollView1);
        FrameLayout popup_frame = (FrameLayout)scroll.findViewById(R.id.layout_dialog_frame);

        // A device-sized layer at alpha 204 of 255 (80%) white sits behind the popup image and
        // fades the screen under it.
        RelativeLayout fillter = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams fillter_params = new RelativeLayout.LayoutParams(
                (int) root.getDEVICE_WIDTH(),
                (int) root.getDEVICE_HEIGHT());
        fillter.setLayoutParams(fillter_params);
        fillter.setBackgroundColor(Color.argb(204, 255, 255, 255));
        popup_frame.addView(fillter);

        Bitmap frame_bg = BitmapFactory.decodeResource(resource, R.drawable.point_popup);

        // Chooses a reference width per device width; a width other than 480, 768 or 1440 keeps
        // its own width as the target.
        int target_width = (int) root.getDEVICE_WIDTH();

        if (root.getDEVICE_WIDTH() == 480f){
            target_width = 540;

        }else if (root.getDEVICE_WIDTH() == 768f){
            target_width = 768;

        } else if (root.getDEVICE_WIDTH() == 1440f) {
            target_width = 1240;
        }

        // Worked values: width 1440 gives 1440/1240 ≈ 1.161, width 480 gives 480/540 ≈ 0.889, and
        // 768 or any unlisted width gives 1, which skips the resize below.
        float target_scale = root.getDEVICE_WIDTH() / target_width;

        if (target_scale != 1f) {

            frame_bg = CommonMethod.img_resize(frame_bg,
                    (frame_bg.getWidth() * (target_scale) / root.Scale_Display),
                    (frame_bg.getHeight() * (target_scale) / root.Scale_Display));
        }

        ImageView img_bg = new ImageView(getActivity());

        FrameLayout.LayoutParams img_params = new FrameLayout.LayoutParams(
                frame_bg.getWidth(),
                frame_bg.getHeight());

        img_params.gravity= Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        img_bg.setLayoutParams(img_params);
        img_bg.setImageBitmap(frame_bg);

        popup_frame.addView(img_bg);

        //バーコード用の数字を作成
        String user_id_num =  String.format("%1$07d", Integer.valueOf(root.user_data.getUser_ID()));
        // The user ID is parsed as an int and zero-padded to seven digits, so ID 42 becomes
        // "0000042" appended after the app's point number; the same string is both encoded and
        // shown as text.
        String code_num = root.app_data.getAPP_POINT_NUMBER() + user_id_num;

        Bitmap con_back = null;

        ImageView con_img = new ImageView(getActivity());

        try {
            // The barcode gets 60% of the device width by 18% of it, e.g. 648 by 194 pixels on a
            // 1080-wide device.
            int widthd = (int) (root.getDEVICE_WIDTH() * 0.6);
            int heightd = (int) (root.getDEVICE_WIDTH() * 0.18);

            con_back = encodeAsBitmap(code_num, BarcodeFormat.CODE_128, widthd, heightd);
            con_img.setImageBitmap(con_back);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(
                con_back.getWidth(),
                con_back.getHeight());
        cp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Centre gravity plus this margin moves the barcode 10% of the device width below the
        // centre of the frame.
        cp.topMargin = (int) (root.getDEVICE_WIDTH() * 0.10);
        con_img.setLayoutParams(cp);

        popup_frame.addView(con_img);

        //ポイントカード
        TextView text = new TextView(getActivity());
        text.setTextColor(Color.parseColor("#000000"));
        text.setText(code_num);

        FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // A larger offset of 23% of the width puts the number text below the barcode.
        tp.topMargin = (int) (root.getDEVICE_WIDTH() * 0.23);
        text.setLayoutParams(tp);

        popup_frame.addView(text);

        //クローズボタン
        Bitmap close_img = BitmapFactory.decodeResource(resource, R.drawable.pop_close);

        if (root.getIMAGE_SCALE()!=1.0f) {

            close_img = CommonMethod.img_resize(close_img,
                    (close_img.getWidth() * root.getIMAGE_SCALE()),
                    (close_img.getHeight() * root.getIMAGE_SCALE()));

        }

        ImageView clo_img = new ImageView(getActivity());
        clo_img.setImageBitmap(close_img);

        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
                close_img.getWidth(),
                close_img.getHeight());
        fllp.gravity = Gravity.RIGHT;
        // The default is 26% of the device height; widths 540 and 1080 use 28.5% and 1440 uses
        // 27%, e.g. 0.285 × 1920 = 547 pixels.
        fllp.topMargin = (int) (root.getDEVICE_HEIGHT() * 0.26);

        if (widthPixels == 540 ){

            fllp.topMargin = (int) (root.getDEVICE_HEIGHT() * 0.285);

        } else if (widthPixels == 1080){

            fllp.topMargin = (int) (root.getDEVICE_HEIGHT() * 0.285);

        } else if (widthPixels == 1440){

            fllp.topMargin = (int) (root.getDEVICE_HEIGHT() * 0.27);
        }

        clo_img.setLayoutParams(fllp);
        clo_img.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            root_dlg.dismiss();
            // Brightness is set back here and again from onDismiss, which the dialog's dismissal
            // also triggers.
            root.setbrightness(0);

            }
        });

        popup_frame.addView(clo_img);
    }

    public static PointDialogFragment newInstance(){
        PointDialogFragment fragment = new PointDialogFragment();
        return fragment;
    }

    /**
     * Returns null for null contents or when the writer rejects the format with
     * IllegalArgumentException; a WriterException is passed to the caller.
     */
    private Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        String contentsToEncode = contents;
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // A character-set hint is added only when the text has a character above 0xFF.
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contentsToEncode, format, img_width, img_height);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Row-major pixel buffer: the cell at (x, y) is stored at index y × width + x, matching
        // the stride given to setPixels.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


    /**
     * Returns "UTF-8" on the first character above 0xFF and null otherwise, so a purely numeric
     * code gets no hint.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
