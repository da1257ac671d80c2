/*
 * Shows the user's stored card number as a full-screen CODE_128 barcode popup, with a close button
 * and a delete button that clears the number after confirmation. onCreate builds a full-screen
 * Dialog that can show over the lock screen and raises screen brightness. It then calls
 * init_layout, which adds every view in code to the frame inside the dialog's scroll view.
 * onCreateDialog only hands back that prebuilt Dialog, so onCreate must have run first.
 * encodeAsBitmap turns the card number into a black-and-white bitmap through ZXing. The Dialog,
 * resources and activity are kept in fields so the button listeners can dismiss the popup and
 * restore brightness later.
 */
package jp.gartador.clover.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class BarcodeDialogFragment extends DialogFragment {
	private FrameLayout frame;
    
	//レイアウト下地
	RelativeLayout root_view;

	//レイアウト設定
	Resources resource;
	
	private RootActivityImpl root;
	
	//ダイアログレイアウト用
	private Dialog root_dlg;
	
	int img_height = 0;
	AlertDialog dialog;
	private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    int widthPixels;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a RootActivityImpl; it supplies the device sizes, scale
        // factors, user data, event sending and brightness control used throughout this class.
        root = (RootActivityImpl) getActivity();
        //レイアウト設定
    	resource = getActivity().getResources();
    	
    	//ダイアログレイアウト
    	root_dlg = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Window features must be requested before setContentView below, otherwise the window
        // throws once content has been added.
        root_dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        root_dlg.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // These flags keep the screen on, wake the device and let the popup show over the
        // keyguard, so the barcode can be displayed without unlocking.
        root_dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        		|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        //背景を透過させるにはこの設定を入れてあげるのがセオリー
        root_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        root_dlg.setContentView(R.layout.dialog_barcode_layout);
        

        
        // Raw display width in pixels, used only to pick the close button's vertical offset in
        // init_layout.
        widthPixels = getResources().getDisplayMetrics().widthPixels;
		// The close and delete handlers and onCancel call setbrightness(0) to undo this.
		root.setbrightness(1);

        
        // init_layout looks up views inside root_dlg, so it depends on the content view having
        // been set just above.
        init_layout();
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// The Dialog already built and filled in onCreate is returned as is; DialogFragment calls
		// this after onCreate, so root_dlg is set by then.
		return root_dlg;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		root.setbrightness(0);
	}
	
	/**
	 * Builds the popup from back to front, because FrameLayout draws children in the order they
	 * are added: fade overlay, popup image, barcode, number text, close button, delete button.
	 */
	private void init_layout(){
		float SCALE = root.getWINDOW_SCALE();
		float IMAGE_SCALE = root.getIMAGE_SCALE();
		//フレームレイアウト設定
		frame = (FrameLayout)root_dlg.findViewById(R.id.barcode_dialog_fragment);
		//フレーム設定確認
		ScrollView scroll_view = (ScrollView)root_dlg.findViewById(R.id.scrollView1);
		FrameLayout scroll_modal = (FrameLayout)scroll_view.findViewById(R.id.layout_dialog_barcode_frame);

		// An 80% opaque white layer (alpha 204 of 255) the size of the device, added first so it
		// sits behind everything else.
		RelativeLayout fade = new RelativeLayout(getActivity());
		fade.setLayoutParams(new RelativeLayout.LayoutParams((int)root.getDEVICE_WIDTH(),(int)root.getDEVICE_HEIGHT()));
		fade.setBackgroundColor(Color.argb(204,255,255,255));
		scroll_modal.addView(fade);
		
		Bitmap bar_bmp = BitmapFactory.decodeResource(resource, R.drawable.point_popup);
		int D_WIDTH = (int)root.getDEVICE_WIDTH();
		// Only widths 480 and 1440 map to a different reference width (540 and 1240); every other
		// width, 768 included, becomes its own reference, so DS is 1 and the image is left at its
		// decoded size.
		if ( root.getDEVICE_WIDTH()  == 480){
			D_WIDTH = 540;
		} else if ( root.getDEVICE_WIDTH()  == 768){
			D_WIDTH = 768;
		} else if ( root.getDEVICE_WIDTH()  == 1440){
			D_WIDTH = 1240;
		}
		float DS = root.getDEVICE_WIDTH()/D_WIDTH;
		if ( DS != 1){
			// When resizing, each side is multiplied by DS and then divided by the activity's
			// Scale_Display.
			bar_bmp = CommonMethod.img_resize(bar_bmp, bar_bmp.getWidth() * DS / root.Scale_Display, bar_bmp.getHeight() * DS / root.Scale_Display);
		}
		ImageView humberger = new ImageView(getActivity());
		FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(bar_bmp.getWidth(), bar_bmp.getHeight());
		rlp.gravity = Gravity.CENTER;
		humberger.setLayoutParams(rlp);
		humberger.setImageBitmap(bar_bmp);
		scroll_modal.addView(humberger);
		
		// The card number may be null; encodeAsBitmap then returns null and the barcode view stays
		// empty while the text view shows no number.
		String barcode ="";
		barcode = root.user_data.getUser_Card_Number();
		Bitmap mBitmap = null;
		ImageView imageView = new ImageView(getActivity());
		try {
			double barcode_w = 0.6;
			double barcode_h = 0.18;
			// The barcode box is sized from the device width alone: on a 1080-wide device it is
			// 648 by 194 (1080 × 0.18 = 194.4, truncated).
			int width = (int) (root.getDEVICE_WIDTH() * barcode_w);
			int height = (int) (root.getDEVICE_WIDTH() * barcode_h);
			mBitmap = encodeAsBitmap(barcode, BarcodeFormat.CODE_128, width, height);
			imageView.setImageBitmap(mBitmap);
		} catch (WriterException ex) {
			ex.printStackTrace();
		}
		// mBitmap is non-null only when the card number is non-null and encoding succeeded.
		// Without it the barcode view wraps its empty content.
		FrameLayout.LayoutParams bar_l = mBitmap != null
				? new FrameLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight())
				: new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		bar_l.gravity = Gravity.CENTER;
		// Top margins are also fractions of the device width, so on a 1080-wide device the barcode
		// starts 108 pixels down and the number text 248 pixels down, below the 194-pixel barcode.
		double barcode_margin = 0.1;
		int barcode_h = (int) (root.getDEVICE_WIDTH() * barcode_margin);
		double num_margin = 0.23;
		int num_h = (int) (root.getDEVICE_WIDTH() * num_margin);
		
		bar_l.topMargin = barcode_h;
		imageView.setLayoutParams(bar_l);
		scroll_modal.addView(imageView);
		
		TextView view = new TextView(getActivity());
		view.setTextColor(Color.parseColor("#000000"));
		view.setText(barcode);
		float num_size =12;
		// Text size is 12 divided by Scale_Display, matching the scaling applied to the popup
		// image.
		view.setTextSize(num_size / root.Scale_Display);
        FrameLayout.LayoutParams nlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        nlp.gravity = Gravity.CENTER;
        nlp.topMargin = num_h;
        view.setLayoutParams(nlp);
        scroll_modal.addView(view);

		Bitmap close_bmp = BitmapFactory.decodeResource(resource, R.drawable.pop_close);
		if ( root.getIMAGE_SCALE()  != 1){
			close_bmp = CommonMethod.img_resize(close_bmp, close_bmp.getWidth() * root.getIMAGE_SCALE(), close_bmp.getHeight() * root.getIMAGE_SCALE());
		}
		
		ImageView pop_close = new ImageView(getActivity());
		pop_close.setImageBitmap(close_bmp);
		FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(close_bmp.getWidth(), close_bmp.getHeight());
		clp.gravity = Gravity.RIGHT;
		// The vertical offset defaults to 26% of the device height; widths 540 and 1080 use 28.5%
		// and 1440 uses 27%. For example, a height of 1920 at width 1080 gives 547.
		clp.topMargin = (int) (root.getDEVICE_HEIGHT() *0.26);
		if ( widthPixels == 540){
			clp.topMargin = (int) (root.getDEVICE_HEIGHT() *0.285);
		}else if ( widthPixels == 1080) {
			clp.topMargin = (int) (root.getDEVICE_HEIGHT() *0.285);
		}else if ( widthPixels == 1440) {
			clp.topMargin = (int) (root.getDEVICE_HEIGHT() *0.27);
		}
		pop_close.setLayoutParams(clp);
		pop_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing undoes the brightness raised in onCreate; the dialog is dismissed
				// directly rather than through the fragment.
				root_dlg.dismiss();
				root.setbrightness(0);
			}
		});
		scroll_modal.addView(pop_close);
        
		Bitmap delete_bmp = BitmapFactory.decodeResource(resource, R.drawable.member_btn_delete);
		if ( root.getIMAGE_SCALE()  != 1){
			delete_bmp = CommonMethod.img_resize(delete_bmp, delete_bmp.getWidth() * root.getIMAGE_SCALE(), delete_bmp.getHeight() * root.getIMAGE_SCALE());
		}
		ImageView delete = new ImageView(getActivity());
		delete.setImageBitmap(delete_bmp);
		FrameLayout.LayoutParams dlp = new FrameLayout.LayoutParams(delete_bmp.getWidth(), delete_bmp.getHeight());
		dlp.gravity = Gravity.CENTER_HORIZONTAL;
		dlp.topMargin = (int) (root.getDEVICE_HEIGHT() *0.76);
		delete.setLayoutParams(dlp);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String title = resource.getString(R.string.dialog_confirm_title);
				final String confirm = resource.getString(R.string.dialog_confirm);
				final String delete = resource.getString(R.string.dialog_button_delete);
				final String cancel = resource.getString(R.string.dialog_button_cancel);
				// A confirmation dialog is built and shown in one chain, and the result is kept in
				// the dialog field.
				dialog = new AlertDialog.Builder(getActivity())
						.setTitle(title)
		                .setMessage(confirm)
		                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel only drops the reference; the card number is left
								// unchanged.
								BarcodeDialogFragment.this.dialog = null;
							}
						})
						.setPositiveButton(delete, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming stores an empty card number, sends
								// update_card_number, closes the popup, refreshes the member card
								// screen and restores brightness, in that order.
								root.user_data.setUser_Card_Number("");
								root.send_event("MemberCardNewFragment", "update_card_number", null);
								root_dlg.dismiss();
								root.fragment_member_card_new.refeshLayout();
								root.setbrightness(0);
							}
						}).show();
				// Called after show(), so the confirmation can only be closed with its two buttons
				// and not with back or an outside touch.
				dialog.setCancelable(false);
			}
		});
		scroll_modal.addView(delete);	
	}
	
	/**
	 * No arguments are stored; everything shown is read from the host activity when the fragment
	 * is created.
	 */
	public static BarcodeDialogFragment newInstance() {
		BarcodeDialogFragment fragment = new BarcodeDialogFragment();
		return fragment;
	}
	
	/**
	 * Returns null when contents is null or when ZXing rejects the format with
	 * IllegalArgumentException; a WriterException from encoding is passed to the caller.
	 */
	private Bitmap encodeAsBitmap(String contents, BarcodeFormat format,
    int desiredWidth, int desiredHeight) throws WriterException {
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;
		
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType,Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // The matrix size comes from ZXing for the requested width and height, so the bitmap
            // built below may differ from the desired size.
            result = writer.encode(contents, format, desiredWidth,
                desiredHeight);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Pixels are laid out row by row, so row y starts at index y × width; set bits become
        // opaque black and clear bits opaque white.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
            Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
	
    /**
     * Returns "UTF-8" as soon as any character is above 0xFF, otherwise null; an all-digit card
     * number such as "1234" gives null.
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

}
