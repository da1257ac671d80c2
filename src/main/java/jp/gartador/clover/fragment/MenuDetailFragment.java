/*
 * Shows the detail card for one shop menu item. onCreate finds the item in the activity's menu
 * list using the category and menu ids from the arguments. onCreateView inflates the container,
 * and do_layout builds the card in code: title, divider, image slot, description, target text and
 * optional tappable phone rows. The image arrives later through img_callback, which scales it into
 * menu_img. Links in the text come back through onUrlClick and go to the listener as a web page
 * move; onResume sets up the navigation bar and footer, and onDestroy releases the image and
 * views.
 */
package jp.gartador.clover.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.common.method.EnhancedLinkMovementMethod;
import jp.gartador.clover.data.ShopMenuDataList;
import jp.gartador.clover.network.accessor.PalletImageData;

/**
 *  メニュー詳細
 * */
public class MenuDetailFragment extends AbstractCommonFragment implements PalletImageData.OnPalletImageDataCallbackListener,EnhancedLinkMovementMethod.OnUrlClickListener{

	/**
	 * Inflated container returned from onCreateView; do_layout adds the card into its frame, and
	 * onDestroy empties and drops it.
	 */
	RelativeLayout root_view=null;
	/**
	 * Image loader created in onCreateView; it reports results to img_callback because this
	 * fragment registers as its listener.
	 */
	PalletImageData img_get;
	Resources resource;

	/**
	 * Item being shown, found in onCreate; it stays null when no item matches, and do_layout then
	 * adds nothing.
	 */
	ShopMenuDataList.ShopMenuData menu=null;
	EditText title_txt;
	TextView date_text;
	/**
	 * Image slot height in pixels (200dp), set in do_layout and reused in img_callback as the
	 * height limit when scaling the loaded image.
	 */
	int img_height;
	
	/**
	 * Target for the loaded image; it is nulled in onDestroy, so img_callback ignores any result
	 * that arrives after that.
	 */
	ImageView menu_img;
	
	Date update_start=null,update_end=null;
	
	/**
	 * Read from the arguments; -1 in either means no lookup is done.
	 */
	int menu_id,category_id;	
	RootActivityImpl root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.TAG=	"MenuDetailFragment" ;
		root = (RootActivityImpl) getActivity();
		resource = this.getActivity().getResources();
		root.fragment_navigation.set_left(1);
		Bundle bundle = this.getArguments();
		menu_id = bundle.getInt("MENU_ID");
		category_id = bundle.getInt("CATEGORY_ID");
		
		ArrayList<ShopMenuDataList.ShopMenuData> menu_listData = null;
		// category_id is used as an index into the category list, so the size check keeps an id
		// past the end from being looked up.
		if ( category_id != -1){
			if (root.menu_list.getShopMenuCategoryList().size() > category_id){
				menu_listData = root.menu_list.getShopMenuDataList(category_id);
			}
		}
		// Linear search that keeps the first item whose id equals menu_id; if nothing matches,
		// menu stays null.
		if ( menu_id != -1  && menu_listData != null){
			for ( ShopMenuDataList.ShopMenuData menuData: menu_listData ) {
				if (menuData.getMenu_ID()==menu_id){
					menu = menuData;
					break;
				}
			}
		}
	};

	@Override
	public void onResume(){
		super.onResume();
	    // The same navigation settings as onCreate are applied again, with the left and right
	    // actions added, and footer item 3 is marked selected while the footer is hidden.
	    if (root!=null) {
	    	root.move_end();
	    	if (root.fragment_navigation != null) {
	    		root.fragment_navigation.set_left(1);
	       		root.fragment_navigation.set_left_action(1);
	    		root.fragment_navigation.set_right(2);
	    		root.fragment_navigation.set_right_action(2);
	    	}
	    	if (root.fragment_footer !=null) {
	    		root.fragment_footer.set_selected(3);
	    		root.show_footer(false);	    		
	    	}
		}
	};

	@Override
	public void onDestroy() {
		if ( menu_img != null) {
			// setBackground only exists from API 16 (JELLY_BEAN), so older devices use
			// setBackgroundDrawable to clear the background.
			if ( Integer.valueOf( android.os.Build.VERSION.SDK_INT ) < android.os.Build.VERSION_CODES.JELLY_BEAN )  {
				menu_img.setBackgroundDrawable(null);
			} else {
				menu_img.setBackground(null);
			}
			menu_img = null;
		}
		
		if ( root_view != null ){
			root_view.removeAllViews();
			root_view = null;
		}
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		// The card is built only on a fresh creation; with saved state, the root_view field is
		// returned as it stands.
		if (savedInstanceState == null) {
			root_view = (RelativeLayout)(getActivity()).getLayoutInflater().inflate(R.layout.fragment_news_detail, null);
			root_view.setBackgroundResource(R.drawable.base_wood_bg);
			// The listener must be registered before do_layout, because do_layout may start the
			// image request right away.
			img_get = new PalletImageData(getActivity());
			img_get.setOnPalletImageDataCallbackListener(this);
			do_layout();
		}
		return root_view;
	}
	
	/**
	 * Builds a vertical LinearLayout card and adds it to the frame inside the scroll view. The
	 * order of addView calls is the order shown on screen.
	 */
	private void do_layout(){
		if (menu == null) {
			return;
		}
		
		FrameLayout frame = (FrameLayout) ((ScrollView) root_view.findViewById(R.id.scrollView1)).findViewById(R.id.news_detail_frame);
		// Combined scale, used only for the divider margins and the card's top margin.
		float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE() ;

		//周りのマージン
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setBackgroundColor(Color.WHITE);
		layout.setBackgroundResource(R.drawable.frame_border);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// Converts dp to pixels; at density 2.0, 5dp becomes 10px, 200dp becomes 400px and 15dp
		// becomes 30px.
		int inner_margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getActivity().getResources().getDisplayMetrics());

		img_height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 200, getActivity().getResources().getDisplayMetrics());
		
		int common_margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, getActivity().getResources().getDisplayMetrics());
		// Base text size scaled by IMAGE_SCALE; for example 12 at scale 1.5 gives 18, truncated to
		// an int.
		int sub_font_size = (int)(12 * root.getIMAGE_SCALE());

		//TITLE
		TextView point_text= null;
		point_text= new TextView(getActivity());
		point_text.setTextSize((int)(17 * root.getIMAGE_SCALE()));
		point_text.setTypeface(null, Typeface.BOLD);
		point_text.setTextColor(Color.rgb(68, 68, 68));
		
		point_text.setText(menu.getMenu_Detail_Title());
		LinearLayout.LayoutParams point_text_lp= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		point_text_lp.setMargins(common_margin,common_margin,common_margin,0);
		point_text.setLayoutParams(point_text_lp);	
		layout.addView(point_text);
		
/*TODO:メニューのライン*******/
		Bitmap bmp = BitmapFactory.decodeResource(resource,R.drawable.common_line);
		// The line bitmap is resized only when the image scale is not 1, to device width by its
		// height times the scale. The result is also reused as the top line of each phone row.
		int bmp_margin = 0;
		float img_scale=root.getIMAGE_SCALE();
		if (img_scale!=1) {
			bmp_margin = bmp.getHeight();
			bmp=CommonMethod.img_resize(bmp, root.getDEVICE_WIDTH(), bmp_margin * img_scale);	
		}
		
	    ImageView source = new ImageView(this.getActivity());
	    source.setImageBitmap(bmp);
		source.setScaleType(ImageView.ScaleType.FIT_XY);
		// The divider is fixed at 1px high, whatever height the bitmap has; FIT_XY squeezes the
		// bitmap into it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		int line_margin = (int)(10 * scale);
		lp.topMargin = line_margin;
		lp.bottomMargin = line_margin;
		source.setLayoutParams(lp);
		layout.addView(source);	
/*TODO:メニューのライン終*******/

		//写真
		menu_img = new ImageView(getActivity());
		menu_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		menu_img .setBackgroundColor(Color.rgb(220, 217, 212));
		if(root.getIMAGE_SCALE()!= 1 ) {
        }
		
		// A request is sent only for a positive image id. The id is also passed as the tag that
		// img_callback receives back.
		if ( Integer.valueOf(menu.getMenu_Detail_Img_Id()) > 0 ) {
			
			String file_id = String.valueOf(menu.getMenu_Detail_Img_Id());
			img_get.request_data(getActivity(), "id="+ file_id,file_id);
		}
		
		// The slot keeps a fixed height of img_height even before an image arrives, so the layout
		// does not jump when the image is set.
		LinearLayout.LayoutParams ll_contentlp= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, img_height);
		ll_contentlp.gravity = Gravity.CENTER_HORIZONTAL;
		ll_contentlp.setMargins(common_margin,common_margin,common_margin,common_margin);
		menu_img.setLayoutParams(ll_contentlp);
		layout.addView(menu_img);	
	
		Bitmap dot_bmp = BitmapFactory.decodeResource(resource,R.drawable.common_dot_line);
		if (img_scale!=1) {
			bmp_margin = dot_bmp.getHeight();
			dot_bmp=CommonMethod.img_resize(dot_bmp, root.getDEVICE_WIDTH(), bmp_margin * img_scale);	
		}
		
	    source = new ImageView(this.getActivity());
	    source.setImageBitmap(dot_bmp);
		source.setScaleType(ImageView.ScaleType.FIT_XY);	
		// Unlike the first divider, this one takes the (possibly resized) bitmap's own height.
		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, dot_bmp.getHeight() );
		lp.topMargin = line_margin;
		lp.bottomMargin = line_margin;
		source.setLayoutParams(lp);
		layout.addView(source);	
		
		//　メニューの紹介文
		TextView info_text= null;
		info_text= new TextView(getActivity());
		info_text.setTextSize(sub_font_size);
		info_text.setMaxLines(Integer.MAX_VALUE);//　無限の行
		info_text.setEllipsize(null);
		info_text.setLineSpacing(1.3f, 1.3f);	
		info_text.setTextColor(Color.rgb(91, 91, 91));
		info_text.setAutoLinkMask(Linkify.WEB_URLS);
		// Subtext and main text are joined with a blank line between them.
		info_text.setText(menu.getMenu_Detail_SubText()+"\n\n"+menu.getMenu_Detail_Text());
		LinearLayout.LayoutParams info_text_lp= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		info_text_lp.setMargins(common_margin,(common_margin/2),common_margin,0);
		info_text.setLayoutParams(info_text_lp);	
		layout.addView(info_text);
		
		// Auto-linked URLs are tapped through this movement method, which sends them to onUrlClick
		// instead of opening them directly.
		EnhancedLinkMovementMethod movementMethod = (EnhancedLinkMovementMethod) EnhancedLinkMovementMethod.getInstance();
		movementMethod.setOnUrlClickListener(this);
		info_text.setMovementMethod(movementMethod);
		
		//　メニューの紹介文
		TextView info2_text= null;
		info2_text= new TextView(getActivity());
		info2_text.setTextSize(sub_font_size);
		info2_text.setMaxLines(Integer.MAX_VALUE);//　無限の行
		info2_text.setEllipsize(null);
		info2_text.setLineSpacing(1.3f, 1.3f);	
		info2_text.setTextColor(Color.rgb(91, 91, 91));
		info2_text.setAutoLinkMask(Linkify.WEB_URLS);
		// Combines target text and target URL: both gives "T\nU", only one gives that one alone,
		// and neither leaves the string empty.
		String info2_str="";
		if (!menu.getMenu_Target().equals(""))info2_str=menu.getMenu_Target();
		if (!menu.getMenu_Target_Url().equals("") && !menu.getMenu_Target().equals("") ) info2_str=info2_str+"\n"+menu.getMenu_Target_Url();
		else if (!menu.getMenu_Target_Url().equals("") && menu.getMenu_Target().equals("") ) info2_str=info2_str+menu.getMenu_Target_Url();
		// The second text block is added to the card only when there is something to show.
		if (!info2_str.equals("")) {
			info2_text.setText(info2_str);
			LinearLayout.LayoutParams info2_text_lp= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			info2_text_lp.setMargins(common_margin,(common_margin*2),common_margin,(common_margin*2));
			info2_text.setLayoutParams(info2_text_lp);	
			layout.addView(info2_text);
		}

		movementMethod = (EnhancedLinkMovementMethod) EnhancedLinkMovementMethod.getInstance();
		movementMethod.setOnUrlClickListener(this);
		info2_text.setMovementMethod(movementMethod);

		
		LinearLayout call_ll = new LinearLayout(getActivity());	
		
		call_ll.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams call_ll_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		// Margins are proportional to device width; for example a width of 1080 gives a left
		// margin of 11 and a top margin of 32.
		call_ll_lp.leftMargin = (int)(root.getDEVICE_WIDTH()*0.011);
		call_ll_lp.topMargin = (int)(root.getDEVICE_WIDTH()*0.030);

		call_ll.setLayoutParams(call_ll_lp);
 
		
		
		 // Phone numbers and shop names are parallel comma-separated lists, and Shop_name[i] is
		 // read for each phone. A phone without a matching shop name gets an empty name.
		 // Splitting "" yields [""], which the check on Menu_phone[0] treats as no
		 // phones.
		 if (root.app_data.isAPP_MENU_PHONE()) {
		   final String Menu_phone_s= menu.getMENU_PHONE_NUMBER();
	       final String[] Menu_phone= Menu_phone_s.split(",");
	       final String Shop_name_s= menu.getMENU_SHOP_NAME();
	       final String[] Shop_name= Shop_name_s.split(",");
	       int count=Menu_phone.length;
	        if(count > 0 && !Menu_phone[0].equals("")){
	        	for(int i=0; i< count ; i++) {
	        		FrameLayout base_layout = new FrameLayout(getActivity());
	        		
	        		// Each phone row is 93% of the device width. Its children are overlaid in a
	        		// FrameLayout and placed by their own gravity and margins.
	        		base_layout.setLayoutParams(new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.93), LayoutParams.WRAP_CONTENT));
	        		ImageView source_line = new ImageView(this.getActivity());
	        		source_line.setImageBitmap(bmp);
	        		source_line.setScaleType(ImageView.ScaleType.FIT_XY);
	        		source_line.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	     	    	base_layout.addView(source_line);	
	     	    	
	     	    	TextView phone_num_text = new TextView(getActivity());
	     	    	// Row numbers start at 1 for display.
	     	    	phone_num_text.setText((i+1)+".");
	     	    	phone_num_text.setTextSize(sub_font_size);

	     			FrameLayout.LayoutParams fl_p= new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	     			fl_p.gravity = Gravity.TOP;
	     			fl_p.leftMargin=(int)(root.getDEVICE_WIDTH()*0.030);
	     			fl_p.topMargin=(int)(root.getDEVICE_WIDTH()*0.02);
	     			phone_num_text.setLayoutParams(fl_p);	
	     			base_layout.addView(phone_num_text);
	     			
	     	    	// These final copies let the click listener below capture this row's own
	     	    	// number.
	     	    	final int index=i;
	     	    	final String menuPhone=Menu_phone[index];
	     	    	TextView str_text = new TextView(getActivity());
	     	    	str_text.setText(menuPhone);
	     	    	str_text.setTextSize(sub_font_size);
	     	    	str_text.setTypeface(null, Typeface.BOLD);
	     	    	str_text.setTextColor(Color.rgb(64, 64, 64));
	     			fl_p=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	     			str_text.setLayoutParams(fl_p);

	     			fl_p.gravity = Gravity.TOP;
	     			fl_p.leftMargin=(int)(root.getDEVICE_WIDTH()*0.1);
	     			fl_p.topMargin=(int)(root.getDEVICE_WIDTH()*0.02);
	     			str_text.setLayoutParams(fl_p);	
	     			base_layout.addView(str_text);
	     			
	     	    	// The call icon is decoded again for every row and scaled by the image scale
	     	    	// in both width and height.
	     	    	Bitmap call_bmp = BitmapFactory.decodeResource(resource,R.drawable.menu_detail_call);
	    			if (img_scale!=1) {
	    				call_bmp=CommonMethod.img_resize(call_bmp, call_bmp.getWidth()* img_scale, call_bmp.getHeight()* img_scale);	
	    			}
	     	    	ImageView call_img=new ImageView(getActivity());
	     	    	call_img.setImageBitmap(call_bmp);
	     			fl_p= new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	     			call_img.setLayoutParams(fl_p);
	     			fl_p.gravity = Gravity.CENTER_VERTICAL;
	     			// The icon sits at 73% of the device width and is centred vertically in the
	     			// row.
	     			fl_p.leftMargin=(int)(root.getDEVICE_WIDTH()*0.73);
	     			call_img.setLayoutParams(fl_p);
	     			base_layout.addView(call_img);

	     			TextView shop_name_text = new TextView(getActivity());
	     	    	shop_name_text.setText(i < Shop_name.length ? Shop_name[i] : "");
	     	    	shop_name_text.setTextSize(sub_font_size);

	     			// The shop name is limited to 63% of the width and placed below the number
	     			// (top margin 8% of the width against 2%), so it can wrap without reaching the
	     			// icon.
	     			fl_p= new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.63), LayoutParams.WRAP_CONTENT);
	     			fl_p.gravity = Gravity.TOP;
	     			fl_p.topMargin=(int)(root.getDEVICE_WIDTH()*0.08);
	     			fl_p.leftMargin=(int)(root.getDEVICE_WIDTH()*0.1);
	     			fl_p.bottomMargin=(int)(root.getDEVICE_WIDTH()*0.01);
	     			shop_name_text.setLayoutParams(fl_p);	
	     			base_layout.addView(shop_name_text);
	     			
	     	    	// Tapping anywhere on the row passes that row's phone string to
	     	    	// root.callingNumber.
	     	    	base_layout.setOnClickListener(new OnClickListener() {
	    		    	@Override
	    		    	public void onClick(View v) {
	    		    		root.callingNumber(menuPhone);
	    		    	}
	    	    	});	
	     	    	call_ll.addView(base_layout);
	        	}
	        }
		}
		
		layout.addView(call_ll);

		CommonMethod.px2dip(getActivity(), 10);
		
		// The card is 95% of the device width, centred, with a top margin of 23 times the combined
		// scale.
		FrameLayout.LayoutParams lp_r= new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.95), LayoutParams.WRAP_CONTENT);
		lp_r.gravity = Gravity.CENTER_HORIZONTAL;
		lp_r.topMargin=(int)(23 * scale);
		lp_r.leftMargin=inner_margin;
		lp_r.rightMargin=inner_margin;
		layout.setLayoutParams(lp_r);
		frame.addView(layout);
	}

	@Override
	public void img_callback(Bitmap img, String file_id) {
		if (file_id.equals("maintenance")) {
			listener.send_event(TAG, "maintenance", null );
			return ;
		}
		if (img == null) {
			return;
		}
		if(menu_img!=null){

			//画像リサイズ
			int img_width=img.getWidth();
			int img_height=img.getHeight();
			int set_img_height=this.img_height;
			//幅を自画面のサイズの86%に設定
			int set_img_width=(int)(root.getDEVICE_WIDTH()*0.86);
			float size1=(float)set_img_width/(float)img_width;
			float size2=(float)set_img_height/(float)img_height;
			// Uses the smaller of the width and height ratios so the image fits inside 86% of the
			// screen width by img_height, keeping its aspect ratio. For example, at a width of
			// 1000 and img_height 400, a 1720x400 image gets ratios 0.5 and 1.0 and becomes
			// 860x200; smaller images are enlarged the same way.
			float target_size=Math.min(size1, size2);
			//画像サイズが上記二つの中で小さいのを基準で画像サイズを換算
			if(target_size!=0.0f) {
				img=CommonMethod.img_resize(img, (float)img_width*target_size, (float)img_height*target_size);
			}
			menu_img.setImageBitmap(img);

		}

	}

	@Override
	public void onUrlClick(TextView tv, Uri uri) {
		Bundle bd = new Bundle();
		bd.putString( "MOVE_URL", uri.toString() );
		bd.putString( "ACCESS", "1");
		listener.move_page(TAG, "move_web", bd );
	}
	private class LinkSpan extends URLSpan {
		private LinkSpan(String url) {
			super(url);
		}
		@Override
		public void onClick(View widget) {
			String url = this.getURL();
		}
	}
}
