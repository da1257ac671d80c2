/*
 * Shows a popup ad with an image, title, body text, an optional link block and a close button. The
 * ad is either the one tied to an iBeacon UUID or a general ad flagged for display. onCreate reads
 * NEWS_UUID and NEWS_ID from the arguments, picks the matching entry from the activity's lists,
 * then init_layout builds every view in code. The ad image is fetched asynchronously through
 * PalletImageData and arrives in img_callback, which scales it into the image view that
 * init_layout created. Link taps in the text views go to onUrlClick, which closes the ad and opens
 * the URL externally or in an in-app web page.
 */
package jp.gartador.clover.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.common.method.EnhancedLinkMovementMethod;
import jp.gartador.clover.data.AppBeaconAd;
import jp.gartador.clover.data.iBeaconDataList;
import jp.gartador.clover.network.accessor.PalletImageData;

public class BeaconAdDialogFragment extends DialogFragment implements PalletImageData.OnPalletImageDataCallbackListener,EnhancedLinkMovementMethod.OnUrlClickListener{
	/**
	 * Used as the sender name in the send_event and move_page calls.
	 */
	private String TAG = "SNSDialogFragment";
	
	private FrameLayout frame;
	//レイアウト下地
	RelativeLayout root_view;
	
	private OnBeaconAdDialogCallbackListener listener = null;
	PalletImageData img_get;
	ImageView news_img;
	
	//インテントで飛ばされてきたデータを格納するためのデータ群
	String news_uuid;
	String news_id;
	//レイアウト設定
	Resources resource;
	//設定
	private final int WC = ViewGroup.LayoutParams.MATCH_PARENT;
	private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	
	private RootActivityImpl root;
	
	//ダイアログレイアウト用
	private Dialog root_dlg;
	
	/**
	 * Stores the listener; the listener interface declares no methods, so nothing is called on it.
	 */
	public void setBeaconAdDialogCallbackListener(OnBeaconAdDialogCallbackListener listener) {
        this.listener = listener;
    }
	
	//選択されたお知らせデータを格納するデータリスト
	iBeaconDataList.AppBeaconData base = null;
	AppBeaconAd base_ad = null;
	Calendar cal;
	Date update_start = null;
	Date update_end = null;
	TextView date_text;
	ImageView calendar_bg;
	EditText title_txt;
	ImageView selected_on;
	ImageView today_on;
	int img_height = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a RootActivityImpl; it provides the beacon and ad lists, device sizes
        // and the event and navigation methods.
        root = (RootActivityImpl) getActivity();
        
        //レイアウト設定
    	resource = getActivity().getResources();
    	
    	//写真取得オンクラス
    	img_get = new PalletImageData(getActivity());
		// This fragment receives the fetched image through img_callback, so the listener has to be
		// registered before init_layout issues any request.
		img_get.setOnPalletImageDataCallbackListener(this);
    	
    	//ダイアログレイアウト
    	root_dlg = new Dialog(getActivity());
        // Features must be requested before setContentView below, which sets the layout that
        // init_layout looks up.
        root_dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        root_dlg.getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		root_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        root_dlg.setContentView(R.layout.fragment_ibeacon_dialog);
        
        // Arguments are read on every creation, so a recreated dialog shows the same ad. The
        // beacon event is only sent on first creation.
        if(getArguments() != null) {
        	//上の画面からのデータを受け取る
    		Bundle bundle = getArguments();
    		news_uuid = bundle.getString("NEWS_UUID");
    		news_id = bundle.getString("NEWS_ID");
        	// A UUID other than "-1" selects the beacon path. Entries with an empty UUID are
        	// skipped, and the first exact match wins.
        	if ( !news_uuid.equals("-1")){//iBeacon通知
				for (iBeaconDataList.AppBeaconData mem : root.beacon_list.getApp_Beacon_Datas()) {
					if (mem.getiBeacon_Uuid().isEmpty() || mem.getiBeacon_Uuid().length() == 0) {
						continue;
					}
					if (mem.getiBeacon_Uuid().equals(news_uuid)) {
						base = mem;
						break;
					}
				}
				// With no matching beacon the dialog is dismissed and onCreate returns before
				// init_layout, so no views are built.
				if ( base == null){
					dismiss();
					return;
				}
				// BEACON_ID is written into the arguments bundle itself before it is sent with the
				// beacon_notice event.
				bundle.putInt("BEACON_ID", base.getiBeacon_ID());
				if (savedInstanceState == null) {
					root.send_event(TAG, "beacon_notice", bundle);
				}
        	}else{//広告表示
        		if ( news_id.equals("-1")){
					dismiss();
					return;
        		}
				// The loop keeps overwriting base_ad, so the last entry with its display flag set
				// is shown; news_id only decides between showing an ad and dismissing.
				for (AppBeaconAd mem : root.dialog_list.getApp_Dialog_Datas()) {
					if (mem.getAd_Display_Flg()) {
						base_ad = mem;
					}
				}
        		
        	}
        }
        
        // If there were no arguments, both base and base_ad are null and the layout is built with
        // empty content and no image request.
        init_layout();
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		return root_dlg;
	}
	
	/**
	 * Builds a vertical white card holding the image, title, body and optional link, then adds a
	 * close button over the scroll frame. Sizes mix dp values with multiples of the activity's
	 * scale factors.
	 */
	public void init_layout(){
		float SCALE = root.getWINDOW_SCALE();
		float IMAGE_SCALE = root.getIMAGE_SCALE();
		float DSCALE = SCALE * IMAGE_SCALE;
		//フレームレイアウト設定
		frame = (FrameLayout)root_dlg.findViewById(R.id.beacon_dialog_frame);
		//フレーム設定確認
		ScrollView scroll_view = (ScrollView)root_dlg.findViewById(R.id.scrollView1);
		FrameLayout scroll_modal = (FrameLayout)scroll_view.findViewById(R.id.ibeacon_ad_frame);
		
		LinearLayout modal = new LinearLayout(getActivity());
		
		modal.setBackgroundColor(Color.WHITE);
		modal.setBackgroundResource(R.drawable.frame_border);
		modal.setOrientation(LinearLayout.VERTICAL);

		//ヘッダー＋(ブックマーク,タイトル,日時),コンテント
		//Left：(ブックマーク,タイトル,日時)

		// モーダル左右の余白 5dp
		int side_offset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getActivity().getResources().getDisplayMetrics());
		//高さのオフセットを200dpに設定
		img_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getActivity().getResources().getDisplayMetrics());
		int offset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getActivity().getResources().getDisplayMetrics());
		//文字の設定サイズ
		int font_size = (int)(12 * IMAGE_SCALE);
		
		//コンテンツ処理
		news_img = new ImageView(getActivity());
		news_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		news_img.setBackgroundColor(Color.WHITE);

		if ( base != null ){
			// An image ID of 0 or less means no image; otherwise the ID is passed as the request
			// query and as the key, and the result later arrives in img_callback.
			if (  base.getiBeacon_Ad().getAd_Image_ID()  > 0 ) {
				String img_num = String.valueOf(base.getiBeacon_Ad().getAd_Image_ID());
				img_get.request_data(getActivity(), "id=" + img_num, img_num);
			}
		}else {
			if (base_ad != null) {
				if (base_ad.getAd_Image_ID() > 0) {
					String img_num = String.valueOf(base_ad.getAd_Image_ID());
					img_get.request_data(getActivity(), "id=" + img_num, img_num);
				}
			}
		}
		// The image area is a square whose side is 86% of the device width; img_callback scales
		// the downloaded bitmap to that same width.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.86 ), (int)(root.getDEVICE_WIDTH() * 0.86 ));
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		llp.setMargins(offset,offset,offset,offset);
		news_img.setLayoutParams(llp);
		modal.addView(news_img);

		//タイトル
		TextView title = new TextView(getActivity());
		title.setTextSize((int)(17 * IMAGE_SCALE));
		title.setTypeface(null, Typeface.BOLD);
		title.setTextColor(Color.rgb(68, 68, 68));
		
		if ( base != null ){
			title.setText(base.getiBeacon_Ad().getAd_Title());
		}else {
			if(base_ad != null){
				title.setText(base_ad.getAd_Title());
			}
		}
		LinearLayout.LayoutParams lpr = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpr.setMargins(offset, 0, offset, 0);
		title.setLayoutParams(lpr);
		modal.addView(title);
		
		TextView comment = new TextView(getActivity());
		comment.setTextSize(font_size);
		comment.setMaxLines(Integer.MAX_VALUE);
		comment.setEllipsize(null);
		comment.setLineSpacing(1.3f, 1.3f);
		comment.setTextColor(Color.rgb(91, 91, 91));
		String content = null;
		if ( base != null ){
			content = base.getiBeacon_Ad().getAd_Content();
		}else {
			if(base_ad != null){
				content = base_ad.getAd_Content();
			}
		}
		// The body text gets links from root.setAutolinkURL, and the movement method sends taps on
		// them to onUrlClick.
		comment.setText(root.setAutolinkURL(content));
		EnhancedLinkMovementMethod emeture = (EnhancedLinkMovementMethod) EnhancedLinkMovementMethod.getInstance();
		emeture.setOnUrlClickListener(this);
		comment.setMovementMethod(emeture);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        llp2.setMargins(offset , offset, offset, 0);
        comment.setLayoutParams(llp2);
        comment.setLinksClickable(true);
        modal.addView(comment);
        
        TextView comment_link = new TextView(getActivity());
        comment_link.setTextSize(font_size);
        comment_link.setMaxLines(Integer.MAX_VALUE);
        comment_link.setEllipsize(null);
        comment_link.setTextColor(Color.rgb(91, 91, 91));
        comment_link.setAutoLinkMask(Linkify.WEB_URLS);
        
        // The link block is the link title followed by a newline, then the URL; either part is
        // left out when empty, and the view is added only when something remains.
        String link = "";
		if ( base != null ){
			if ( !base.getiBeacon_Ad().getAd_Link_Title().equals("")) {
				link = base.getiBeacon_Ad().getAd_Link_Title() + "\n";
			}
			if ( !base.getiBeacon_Ad().getAd_Link_Url().equals("")) {
				link = link + base.getiBeacon_Ad().getAd_Link_Url();
			}
		}else {
			if(base_ad != null){
				if ( !base_ad.getAd_Link_Title().equals("")) {
					link = base_ad.getAd_Link_Title() + "\n";
				}
				if ( !base_ad.getAd_Link_Url().equals("")) {
					link = link + base_ad.getAd_Link_Url();
				}
			}
		}
		if (!link.equals("")) {
			comment_link.setText(link);
			LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llp3.setMargins(offset, offset * 2, offset, offset * 2);
			comment_link.setLayoutParams(llp3);
			modal.addView(comment_link);
		}

		EnhancedLinkMovementMethod emeture2 = (EnhancedLinkMovementMethod) EnhancedLinkMovementMethod.getInstance();
		emeture2.setOnUrlClickListener(this);
		comment_link.setMovementMethod(emeture2);

		// The card has 60dp of bottom padding, is 90% of the device width wide, and is pushed down
		// by 50 scaled units.
		modal.setPadding(0,0,0,(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getActivity().getResources().getDisplayMetrics()));
        FrameLayout.LayoutParams modal_llp = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.9),FrameLayout.LayoutParams.WRAP_CONTENT);
        modal_llp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        modal_llp.topMargin = (int)(50 * DSCALE);
        modal_llp.leftMargin = side_offset + (int)(20 * root.getIMAGE_SCALE());
        modal_llp.rightMargin = side_offset + (int)(20 * root.getIMAGE_SCALE());
        modal_llp.bottomMargin = (int) (23 * DSCALE);
        modal.setLayoutParams(modal_llp);
		scroll_modal.addView(modal);
		
		Bitmap close_bmp = BitmapFactory.decodeResource(resource, R.drawable.pop_close);
		if ( root.getIMAGE_SCALE() != 1){
			close_bmp = CommonMethod.img_resize(close_bmp, close_bmp.getWidth() * root.getIMAGE_SCALE(), close_bmp.getHeight() * root.getIMAGE_SCALE());
		}
		
		ImageButton pop_close = new ImageButton(getActivity());
		pop_close.setImageBitmap(close_bmp);
		// setBackground only exists from Jelly Bean (API 16), so older versions clear the
		// background with the older setter.
		if (Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN ) {
			pop_close.setBackgroundDrawable(null);
		}else {
			pop_close.setBackground(null);
		}
		pop_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses through the fragment, then lets the activity run its own close_ad
				// handling.
				dismiss();
				if ( root != null ) {
					root.close_ad();
				}
			}
		});
		FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(close_bmp.getWidth(), close_bmp.getHeight());
		clp.gravity = Gravity.RIGHT;
		// The close button sits 30 scaled units down, 20 above the card's top margin, aligned to
		// the right edge.
		clp.topMargin = (int)(30 * DSCALE);
		pop_close.setLayoutParams(clp);
		scroll_modal.addView(pop_close);

	}
	
	@Override
	public void img_callback(Bitmap bitmap,String num) {
		if ( num.equals("maintenance")) {
			root.send_event(TAG, "maintenance", null);
			return;
		}
		if ( bitmap == null) {
			return;
		}

		//画像のリサイズ

		float img_size = (int)(root.getDEVICE_WIDTH() * 0.86) ;
		// Scales the bitmap so its width matches the 86% image area and keeps its aspect ratio: on
		// a 1080-wide device a 464-wide image gets a factor of 928 / 464 = 2.
		float iSCALE = img_size / bitmap.getWidth();
		if ( iSCALE != 0) {
			bitmap = CommonMethod.img_resize(bitmap, bitmap.getWidth() * iSCALE, bitmap.getHeight() * iSCALE);
		}
		// news_img is checked because the callback is asynchronous and may arrive when init_layout
		// never created the view.
		if ( news_img != null ) {
			news_img.setImageBitmap(bitmap);
		}

	}

	@Override
	public void onUrlClick(TextView textView, Uri uri) {
		root.close_ad();
		String url = uri.toString();
		if (url.contains("www.youtube")) {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("MOVE_URL", uri.toString());
			bundle.putString("ACCESS", "1");
			root.move_page(TAG, "move_web", bundle);
		}
	}

	private class LinkSpan extends URLSpan {
		private LinkSpan(String url) {
			super(url);
		}
		@Override
		public void onClick(View widget) {
			getURL();
		}
	}

	public interface OnBeaconAdDialogCallbackListener {
	}
}
