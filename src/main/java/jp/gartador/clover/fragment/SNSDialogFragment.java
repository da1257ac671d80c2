/*
 * Builds a full-screen share dialog for LINE, Twitter or Facebook entirely in code, with a
 * transparent background. Its views are placed by absolute margins over a background image, inside
 * a frame taken from the inflated layout. onCreate reads the page index from the arguments,
 * creates the Dialog and calls init_layout, so every view field is set before onCreateDialog hands
 * that same Dialog back. update_layout later reuses those views to change the title, text and
 * sizes without adding new ones, and getSend_Text reads the edited message. The two image buttons
 * report through OnSNSDialogCallbackListener and then dismiss the dialog, so a listener must be
 * registered before either is tapped.
 */
package jp.gartador.clover.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.method.CommonMethod;

public class SNSDialogFragment extends DialogFragment {
	private String TAG = "SNSDialogFragment";
	
	/**
	 * Created in onCreate and returned unchanged by onCreateDialog; init_layout finds its frame
	 * through it, so the content view must be set before that call.
	 */
	private Dialog root_dlg;
	private RootActivityImpl root;
	Resources resource;
	private OnSNSDialogCallbackListener _listener = null;
	
	//レイアウト用動的生成部品
	private FrameLayout frame;
	private TextView title;
	private EditText send_text;
	ScrollView scroll;
	TextView link_title;
	TextView link_url;
	ImageButton btn_cancel;
	ImageButton btn_share;
	private ImageView img_bg;
	
	public enum PAGE_DIALOG{
		LINE,TWITTER,FACEBOOK;
	}
	
	/**
	 * Page index read from the "PAGE_DIALOG" argument; 0, 1 and 2 match the ordinals of LINE,
	 * TWITTER and FACEBOOK, and a missing key gives 0 through Bundle.getInt.
	 */
	private int pdlg;
	
	/**
	 * Must be called before the user taps cancel or share, because both click handlers call the
	 * listener directly.
	 */
	public void setSNSDialogCallbackListener(OnSNSDialogCallbackListener listener) {
		_listener = listener;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = (RootActivityImpl)this.getActivity();
        resource = getActivity().getResources();
        pdlg = getArguments().getInt("PAGE_DIALOG");
        
        root_dlg = new Dialog(getActivity());
        // The window feature must be requested before setContentView; with no title, the
        // fullscreen flag and a transparent background, only the background image drawn in
        // init_layout shows.
        root_dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        root_dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        root_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        root_dlg.setContentView(R.layout.fragment_sns_dialog);

        // Runs here rather than in onCreateDialog because the Dialog already exists; update_layout
        // and getSend_Text both depend on the views built by this call.
        this.init_layout(); //レイアウト
    }
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return root_dlg;
    }
	
	//ダイアログ用にレイアウトを生成する
    public void init_layout(){
        // Margins scale by window and image scale together, while bitmaps and text sizes use
        // IMAGE_SCALE alone; with WINDOW_SCALE 1.2 and IMAGE_SCALE 1.5, scale is 1.8 and a 30
        // margin becomes 54 px.
        float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        
        frame = (FrameLayout)root_dlg.findViewById(R.id.sns_dialog_frame);
        
        Bitmap normalBitmap = BitmapFactory.decodeResource(resource, R.drawable.introduce_sns_bg);
		
		Bitmap bitmap = normalBitmap;
		// Resizing only when IMAGE_SCALE is not 1.0 skips the work at native size; at 0.5 a
		// 400x300 image is requested as 200x150. The resulting bitmap size also sizes the text box
		// and link area below.
		if(root.getIMAGE_SCALE() != 1.0f)
		{
			bitmap = CommonMethod.img_resize(normalBitmap,normalBitmap.getWidth()*root.getIMAGE_SCALE(),normalBitmap.getHeight()*root.getIMAGE_SCALE());
		}
        
        img_bg = new ImageView(getActivity());
		img_bg.setImageBitmap(bitmap);
		FrameLayout.LayoutParams params_bg = new FrameLayout.LayoutParams(bitmap.getWidth(),bitmap.getHeight());
		params_bg.gravity = Gravity.CENTER;
		img_bg.setLayoutParams(params_bg);
		frame.addView(img_bg);
        
        //タイトル
        title = new TextView(getActivity());
        title.setTextColor(Color.WHITE);
        // The size is truncated to int before use, so an IMAGE_SCALE of 1.5 gives 25 rather than
        // 25.5.
        title.setTextSize((int)(17 * root.getIMAGE_SCALE()));
        title.setTypeface(null, Typeface.BOLD);
        // Cases follow the PAGE_DIALOG ordinals; any other value leaves the title empty.
        switch (pdlg) {
		case 0://LINE
			String title_line = resource.getString(R.string.dialog_introduce_line);
			title.setText(title_line);
			break;
		case 1://TWITTER
			String title_tw = resource.getString(R.string.dialog_introduce_twitter);
			title.setText(title_tw);
			break;
		case 2://FACEBOOK
			String title_fb = resource.getString(R.string.dialog_introduce_facebook);
			title.setText(title_fb);
			break;
		default:
			break;
		}
		
		FrameLayout.LayoutParams params_title = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params_title.topMargin = (int)(15.0 * scale);
		params_title.leftMargin = (int)(30.0 * scale);
		title.setLayoutParams(params_title);
		
		frame.addView(title);
		
		//送信テキスト
		send_text = new EditText(getActivity());
		send_text.setTextSize((int)(14 * root.getIMAGE_SCALE()));
		send_text.setTextColor(Color.BLACK);
		// View.setBackground exists only from API 16 (Jelly Bean), so older devices use
		// setBackgroundDrawable to clear the default EditText background.
		if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			//android4.0以前はこちら
			send_text.setBackgroundDrawable(null);
		}
		else {
			//android4.1以降はこちら
			send_text.setBackground(null);
		}
		String send_text_top = resource.getString(R.string.dialog_introduce_top);
		String send_text_center = resource.getString(R.string.dialog_introduce_center);
		String send_text_last = resource.getString(R.string.dialog_introduce_last);
		// The message joins the app name, opening text, introduce URL, middle text, user ID and
		// closing text in that order; the user may edit it before sharing.
		String send_text_str = root.app_data.getApp_Name() + send_text_top + root.app_data.getApp_Introduce_Url() + send_text_center + root.user_data.getUser_ID() + send_text_last;
		send_text.setText(send_text_str);
		send_text.setPadding(5, 5, 5, 5);
		send_text.setGravity(Gravity.TOP | Gravity.LEFT);
		
		// The box takes 89% of the background width and half its height; a 600x700 background
		// gives 534x350.
		int send_text_width = (int)(bitmap.getWidth() * 0.89);
		int send_text_height = (int)(bitmap.getHeight() * 0.50);
		FrameLayout.LayoutParams params_send_text = new FrameLayout.LayoutParams(send_text_width,send_text_height);
		params_send_text.topMargin = (int)(180.0 * scale);
		params_send_text.leftMargin = (int)(30.0 * scale);
		send_text.setLayoutParams(params_send_text);
		
		frame.addView(send_text);
		
		//紹介リンク
		scroll = new ScrollView(getActivity());
		LinearLayout scroll_layout = new LinearLayout(getActivity());
		scroll_layout.setOrientation(LinearLayout.VERTICAL);
		
		link_title = new TextView(getActivity());
		link_title.setTextColor(Color.BLACK);
		link_title.setTextSize((int)(15 * root.getIMAGE_SCALE()));
		link_title.setGravity(Gravity.CENTER_HORIZONTAL);
		link_title.setEnabled(false);
		String link_text = resource.getString(R.string.dialog_introduce_txt);
		// Appends the user ID and a full-width closing parenthesis to the resource text.
		link_title.setText(link_text + root.user_data.getUser_ID() + "）");
		
		LinearLayout.LayoutParams link_title_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		link_title_params.setMargins((int)(10*root.getIMAGE_SCALE()), (int)(30*scale), (int)(10*root.getIMAGE_SCALE()), 0);
		link_title.setLayoutParams(link_title_params);
		
		scroll_layout.addView(link_title);
		
		link_url = new TextView(getActivity());
		link_url.setTextColor(Color.parseColor("#858585"));
		link_url.setTextSize((int)(10 * root.getIMAGE_SCALE()));
		link_url.setText(root.app_data.getApp_Introduce_Url());
		link_url.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LinearLayout.LayoutParams link_url_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		link_url_params.setMargins((int)(10*root.getIMAGE_SCALE()), (int)(10*root.getIMAGE_SCALE()), (int)(10*root.getIMAGE_SCALE()), 0);
		link_url.setLayoutParams(link_url_params);
		
		scroll.addView(scroll_layout);
		scroll.setVerticalScrollBarEnabled(false);
		scroll.setScrollBarStyle(3);
		
		int link_width = (int)(bitmap.getWidth() * 0.89);
		// This height is derived from the background width, not its height: a width of 600 gives
		// 141.
		int link_height = (int)(bitmap.getWidth() * 0.235);
		FrameLayout.LayoutParams params_link = new FrameLayout.LayoutParams(link_width,link_height);
		params_link.topMargin = (int)(396.0 * scale);
		params_link.leftMargin = (int)(30.0 * scale);
		scroll.setLayoutParams(params_link);
		// Returning true consumes every touch, so the user cannot scroll or tap into the link
		// area.
		scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Hidden from the start, and update_layout hides it again.
		scroll.setVisibility(View.INVISIBLE);
		
		frame.addView(scroll);
		
		//キャンセルボタン
		Bitmap normalCancel = BitmapFactory.decodeResource(resource, R.drawable.introduce_sns_cancel);
		
		Bitmap Cancel = normalCancel;
		if(root.getIMAGE_SCALE() != 1.0f)
		{
			Cancel = CommonMethod.img_resize(normalCancel,normalCancel.getWidth()*root.getIMAGE_SCALE(),normalCancel.getHeight()*root.getIMAGE_SCALE());
		}
				
		btn_cancel = new ImageButton(getActivity());
		btn_cancel.setImageBitmap(Cancel);
		if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			//android4.0以前はこちら
			btn_cancel.setBackgroundDrawable(null);
		}
		else {
			//android4.1以降はこちら
			btn_cancel.setBackground(null);
		}
		
		btn_cancel.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel is reported to the listener before the dialog is dismissed.
				_listener.cancel();
				dismiss();
			}
		});
		
		FrameLayout.LayoutParams params_cancel = new FrameLayout.LayoutParams(
				Cancel.getWidth(), Cancel.getHeight());
		// Cancel and share use the same top margin of 486*scale, so they sit on one row; share
		// starts 267*scale from the left.
		params_cancel.topMargin = (int)(486.0 * scale);
		params_cancel.leftMargin = (int)(30.0 * scale);
		btn_cancel.setLayoutParams(params_cancel);
		
		frame.addView(btn_cancel);
		
		//シェアボタン
		Bitmap normalShare = BitmapFactory.decodeResource(resource, R.drawable.introduce_sns_share);
		
		Bitmap Share = normalShare;
		if(root.getIMAGE_SCALE() != 1.0f)
		{
			Share = CommonMethod.img_resize(normalShare,normalShare.getWidth()*root.getIMAGE_SCALE(),normalShare.getHeight()*root.getIMAGE_SCALE());
		}
				
		btn_share = new ImageButton(getActivity());
		btn_share.setImageBitmap(Share);
		if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			//android4.0以前はこちら
			btn_share.setBackgroundDrawable(null);
		}
		else {
			//android4.1以降はこちら
			btn_share.setBackground(null);
		}
		
		//クリックイベント実装
		btn_share.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//シェア処理
				_listener.share();
				
				// Dismissed only after the share callback returns, so the listener can still call
				// getSend_Text while the views exist.
				dismiss();
			}
		});
		
		FrameLayout.LayoutParams params_share = new FrameLayout.LayoutParams(
				Share.getWidth(), Share.getHeight());
		params_share.topMargin = (int)(486.0 * scale);
		params_share.leftMargin = (int)(267.0 * scale);
		btn_share.setLayoutParams(params_share);
		
		frame.addView(btn_share);
    }
    
    /**
     * Returns the current message, including any user edits; valid only after init_layout has
     * created send_text.
     */
    public String getSend_Text(){
    	String str_sendtext = ((SpannableStringBuilder)send_text.getText()).toString();
    	return str_sendtext;
    }
    
    /**
     * Reuses the views made by init_layout, so it must not run before onCreate. It swaps the
     * title, message, background bitmap and layout params, and leaves pdlg and the click handlers
     * unchanged.
     */
    public void update_layout(int page){
    	float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
    	
    	switch (page) {
		case 0://LINE
			String title_line = resource.getString(R.string.dialog_introduce_line);
			title.setText(title_line);
			break;
		case 1://TWITTER
			String title_tw = resource.getString(R.string.dialog_introduce_twitter);
			title.setText(title_tw);
			break;
		case 2://FACEBOOK
			String title_fb = resource.getString(R.string.dialog_introduce_facebook);
			title.setText(title_fb);
			break;
		default:
			break;
		}
		title.invalidate();
		
		scroll.setVisibility(View.INVISIBLE);
		
		// The bitmaps are decoded and resized again rather than reused, which gives the same sizes
		// for the same IMAGE_SCALE.
		Bitmap bgBitmap = BitmapFactory.decodeResource(resource, R.drawable.introduce_sns_bg);
		
		Bitmap bitmap = bgBitmap;
		if(root.getIMAGE_SCALE() != 1.0f)
		{
			bitmap = CommonMethod.img_resize(bgBitmap,bgBitmap.getWidth()*root.getIMAGE_SCALE(),bgBitmap.getHeight()*root.getIMAGE_SCALE());
		}
		
		img_bg.setImageBitmap(bitmap);
		
    	//送信テキスト
		String send_text_top = resource.getString(R.string.dialog_introduce_top);
		String send_text_center = resource.getString(R.string.dialog_introduce_center);
		String send_text_last = resource.getString(R.string.dialog_introduce_last);
		// Unlike init_layout, this message starts with the shop name from info_list rather than
		// the app name.
		String send_text_str = root.info_list.getShop_Name() + send_text_top + root.app_data.getApp_Introduce_Url() + send_text_center + root.user_data.getUser_ID() + send_text_last;
		send_text.setText(send_text_str);
		send_text.setPadding(5, 5, 5, 5);
		send_text.setGravity(Gravity.TOP | Gravity.LEFT);
		
		int send_text_width = (int)(bitmap.getWidth() * 0.89);
		int send_text_height = (int)(bitmap.getHeight() * 0.50);
		FrameLayout.LayoutParams params_send_text = new FrameLayout.LayoutParams(send_text_width,send_text_height);
		params_send_text.topMargin = (int)(180.0 * scale);
		params_send_text.leftMargin = (int)(30.0 * scale);
		send_text.setLayoutParams(params_send_text);
		
    	//キャンセルボタン
		Bitmap normalCancel = BitmapFactory.decodeResource(resource, R.drawable.introduce_sns_cancel);
		
		Bitmap Cancel = normalCancel;
		if(root.getIMAGE_SCALE() != 1.0f)
		{
			Cancel = CommonMethod.img_resize(normalCancel,normalCancel.getWidth()*root.getIMAGE_SCALE(),normalCancel.getHeight()*root.getIMAGE_SCALE());
		}
				
		// Only the layout params are replaced; the buttons keep the images set in init_layout.
		FrameLayout.LayoutParams params_cancel = new FrameLayout.LayoutParams(
				Cancel.getWidth(), Cancel.getHeight());
		params_cancel.topMargin = (int)(486.0 * scale);
		params_cancel.leftMargin = (int)(30.0 * scale);
		btn_cancel.setLayoutParams(params_cancel);
		
		//シェアボタン
		Bitmap normalShare = BitmapFactory.decodeResource(resource, R.drawable.introduce_sns_share);
		
		Bitmap Share = normalShare;
		if(root.getIMAGE_SCALE() != 1.0f)
		{
			Share = CommonMethod.img_resize(normalShare,normalShare.getWidth()*root.getIMAGE_SCALE(),normalShare.getHeight()*root.getIMAGE_SCALE());
		}
		
		FrameLayout.LayoutParams params_share = new FrameLayout.LayoutParams(
				Share.getWidth(), Share.getHeight());
		params_share.topMargin = (int)(486.0 * scale);
		params_share.leftMargin = (int)(267.0 * scale);
		btn_share.setLayoutParams(params_share);
    }
	
	//コールバック用
	public interface OnSNSDialogCallbackListener {
		/**
		 * Called by the share button just before the dialog dismisses itself; cancel is the
		 * counterpart for the cancel button.
		 */
		public void share();
		public void cancel();
	}
}
