/*
 * Shows one news item in detail. onCreate reads the id, date and category from the arguments. It
 * looks the item up in the activity's news list, or in the favourites list when the category is 2,
 * and asks the parent to clear the unread flag. onCreateView inflates the layout, and do_layout
 * builds a bordered column of title, date, dividers, an image pager with page dots, body text and
 * a target/link block. A single tap on the pager moves the pager and dots into a full-size overlay
 * frame, and a double tap puts them back at fixed child indices. Link taps arrive at onUrlClick,
 * and downloaded images arrive at img_callback, which scales them before display.
 */
package jp.gartador.clover.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.common.method.CustomPagerAdapter;
import jp.gartador.clover.common.method.CustomViewPager;
import jp.gartador.clover.common.method.EnhancedLinkMovementMethod;
import jp.gartador.clover.common.method.PageControl;
import jp.gartador.clover.data.ShopNewsDataList;
import jp.gartador.clover.network.accessor.PalletImageData;

public class NewsDetailFragment extends AbstractCommonFragment implements PalletImageData.OnPalletImageDataCallbackListener, EnhancedLinkMovementMethod.OnUrlClickListener, PageControl.OnPageControlListener {
	/**
	 * Id of the item to show; -1 means no item, so news stays null and no layout is built.
	 */
	int news_id;
	/**
	 * 1 by default; 2 makes onCreate search the favourites list instead of the main news list.
	 */
	int news_category;
	String news_date;
	RootActivityImpl root;
	Resources resource;
	PalletImageData img_get;
	RelativeLayout root_view;
	ImageView news_img;
	boolean isCheckImageNews = true;
	LinearLayout content;
	CustomViewPager viewPager = null;
	PageControl control = null;
	/**
	 * Overlay frame that holds the pager and dots while zoomed; its visibility is the zoom state
	 * the tap handlers test.
	 */
	FrameLayout frame_img;
	Handler handler =  new Handler();
	Runnable runnable;
	/**
	 * First list entry whose id matches news_id, or null when none matches.
	 */
	ShopNewsDataList.ShopNewsData news = null;
	/**
	 * Pixel height of the pager box (200dp), set by do_layout and reused by the double-tap handler
	 * and img_callback.
	 */
	int img_height = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = "NewsDetailFragment";

		// Arguments, root and the item lookup are only read on a fresh create; on a restore this
		// block is skipped and the fields keep their existing values.
		if(savedInstanceState == null){
			//引数を取得
			Bundle args = getArguments();
			news_date = args.getString("NEWS_DATE");
			news_id = args.getInt("NEWS_ID");
			news_category = 1;
			// The category key is optional, so the default of 1 holds unless the caller supplies
			// it.
			if(args.containsKey("NEWS_CATEGORY")) {
				news_category = args.getInt("NEWS_CATEGORY");
			}

			root = (RootActivityImpl)getActivity();
			resource = getActivity().getResources();

			// The parent is notified only while the item is still marked unread, and it receives
			// the original arguments bundle.
			if(root.user_data.check_unread_news(news_id)){
				//未読フラグを落とすためのデータを親にコール
				listener.send_event(this.TAG, "open_news", args);
			}

			//ニュース詳細を取得
			if(news_id != -1){
				ArrayList<ShopNewsDataList.ShopNewsData> news_list = root.news_list.getNewsListData();
				if(news_category==2)news_list = root.news_list.getNewsFavoriteListData();
				int news_length = news_list.size();
				// Linear scan that stops at the first matching id; with no match news stays null
				// and onCreateView skips do_layout.
				for(int cnt=0 ; cnt < news_length ; cnt++){
					if(news_list.get(cnt).getNews_ID() == news_id){
						news = news_list.get(cnt);
						break;
					}				
				}
			}
		}	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if(savedInstanceState == null){
			//xmlを展開
			root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_news_detail, null);
			root_view.setBackgroundResource(R.drawable.base_wood_bg);			

			//インスタンス生成
			img_get = new PalletImageData(getActivity());
			img_get.setOnPalletImageDataCallbackListener(this);	
			
			//画面作成
			if(news != null) do_layout();
		}

		return root_view;

	}

	@Override
	public void onResume() {
		super.onResume();
		// root is only set in onCreate's fresh-create branch, so every activity call here is
		// guarded.
		if(root != null){
			root.move_end();
			if(root.fragment_navigation != null){
				//左右アクション再設定
				root.fragment_navigation.set_left(1);
				root.fragment_navigation.set_left_action(1);
				
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			if(root.fragment_footer != null){
				// The footer is hidden only when the activity has one.
				root.show_footer(false);
			}
			root.send_ga_screen(getActivity().getString(R.string.ga_news_detail));
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

    @Override
    public void onDestroy() {
        if (news_img != null) {
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the older
            // setBackgroundDrawable call.
            if(Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN){
            	news_img.setBackgroundDrawable(null);
            } else{
            	news_img.setBackground(null);
            }
            news_img = null;
        }
        if (root_view != null) {
            // Detaching all children before dropping the reference releases the generated views
            // together with the fragment.
            root_view.removeAllViews();
            root_view = null;
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Sends the current news id to the parent under the event name "news_unread_update".
     */
    public void update_unread(){
    	Bundle args = new Bundle();
    	args.putInt("NEWS_ID", news_id);
    	listener.send_event(this.TAG, "news_unread_update", args);
    }
	
	private void do_layout(){
		//詳細エリアのサイズを設定（パディングを変更する場合はここで行う）
		ScrollView news_detail_scrollview = (ScrollView) root_view.findViewById(R.id.scrollView1);
		FrameLayout news_detail_frame = (FrameLayout) news_detail_scrollview.findViewById(R.id.news_detail_frame);

		FrameLayout item;
		frame_img = (FrameLayout) root_view.findViewById(R.id.news_image_frame);
		item = (FrameLayout) root_view.findViewById(R.id.show_img);
		item = (FrameLayout) root_view.findViewById(R.id.trans);

		//scaleを取得
		float WINDOW_SCALE = root.getWINDOW_SCALE();
		float IMAGE_SCALE  = root.getIMAGE_SCALE();
		// Combined factor used for divider margins and the outer top margin; for example, window
		// 1.0 and image 1.5 give 1.5.
		float SCALE = WINDOW_SCALE * IMAGE_SCALE;
		
		 //コンテント（リニアレイアウト）を生成
        content = new LinearLayout(getActivity());
        content.setBackgroundColor(Color.WHITE);
        content.setBackgroundResource(R.drawable.frame_border);
        content.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams frame_layout = null;
        LinearLayout.LayoutParams layout = null;
        
		//お知らせタイトル,更新日、コメント用のTextViewを作成
		int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getActivity().getResources().getDisplayMetrics());
		int img_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getActivity().getResources().getDisplayMetrics());
		img_height = img_size;
		int center = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getActivity().getResources().getDisplayMetrics());
		// Body font size truncated to int; an IMAGE_SCALE of 1.5 gives 18.
		int fontScale = (int)(12.0f * IMAGE_SCALE);

        TextView news_title		= new TextView(getActivity()); //お知らせタイトル
        TextView news_comment	= new TextView(getActivity()); //お知らせコメント
        TextView news_target	= new TextView(getActivity()); //お知らせターゲット

        //お知らせタイトル
        float title_size = 17.0f * IMAGE_SCALE;
        // Truncated to int as well, so 17 × 1.5 = 25.5 becomes 25.
        news_title.setTextSize((int)title_size);
        news_title.setTypeface(null, Typeface.BOLD);
        news_title.setTextColor(Color.rgb(68, 68, 68));
        news_title.setText(news.getNews_Title());
        layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setMargins(center , center , center, 0);
        news_title.setLayoutParams(layout);
        content.addView(news_title);

        //更新日
        TextView news_date_txt = new TextView(getActivity());
        news_date_txt.setTextSize((int)(12.0f * IMAGE_SCALE));
        news_date_txt.setTypeface(null, Typeface.BOLD);
        news_date_txt.setEllipsize(TextUtils.TruncateAt.END);
        news_date_txt.setTextColor(Color.rgb(152, 149, 134));
        news_date_txt.setText(news_date);
        layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin is a third of the standard gap, for example 30 / 3 = 10px.
        layout.setMargins(center, center/3, center, 0);
        news_date_txt.setLayoutParams(layout);
        content.addView(news_date_txt);

        Bitmap base_img = BitmapFactory.decodeResource(resource, R.drawable.common_line);
		// The divider bitmap is only resized when scaling is active; it then spans the device
		// width with its height multiplied by IMAGE_SCALE.
		if(IMAGE_SCALE!=1){
			//元画像をリサイズ
			base_img = CommonMethod.img_resize(base_img, root.getDEVICE_WIDTH(), base_img.getHeight()*IMAGE_SCALE);
		}
		ImageView item_img1 = new ImageView(getActivity());
		ImageView item_img2 = new ImageView(getActivity());
		item_img1.setImageBitmap(null);
		// The bitmap is shown only if it has not been recycled; otherwise the view keeps the null
		// image set just above.
		if(!base_img.isRecycled()){
			item_img1.setImageBitmap(base_img);
			item_img1.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
        // The solid divider is fixed at 1 pixel high whatever the bitmap height.
        layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layout.topMargin = (int)(10.0f * SCALE);
        item_img1.setLayoutParams(layout);
        content.addView(item_img1);
        
        CustomPagerAdapter adapter = new CustomPagerAdapter(getActivity(), CustomPagerAdapter.PAGER_TYPE.DETAIL);
        viewPager = new CustomViewPager(getActivity());
        viewPager.setBackgroundColor(Color.rgb(220, 217, 212));
        // Each image id greater than zero becomes one page, in the order 1 to 4, so page indices
        // follow that order and a skipped id shifts later images down.
        int size = 0;
        if(news.getNews_Img_ID()>0) {
        	adapter.add(news.getNews_Img_ID());
        	size++;
        }
        if(news.getNews_Img_ID2()>0) {
        	size++;
        	adapter.add(news.getNews_Img_ID2());
        }
        if(news.getNews_Img_ID3()>0) {
        	size++;
        	adapter.add(news.getNews_Img_ID3());
        }
        if(news.getNews_Img_ID4()>0) {
        	size++;
        	adapter.add(news.getNews_Img_ID4());
        }
        	// The pager is added even with no images. Its child index in content is 3, after
        	// title, date and divider, and the double-tap handler reinserts it at that index.
        	viewPager.setAdapter(adapter);
        	viewPager.setOnPageChangeListener(pageChangeListener);
            content.addView(viewPager);
            // The pager width is 86% of the device width, for example 1080 × 0.86 = 928px.
            layout = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.86), img_size);
            layout.gravity = Gravity.CENTER_HORIZONTAL;
    		layout.setMargins(center, center, center, center/2);
    		viewPager.setLayoutParams(layout);
    		// Tap gestures, and so zooming, are enabled only when at least one image exists.
    		if(size>0)viewPager.setSimpleOnGestureListener(getActivity(), simpleListener);
        
        // Dots are created only for two or more pages, one dot per page, at child index 4;
        // otherwise control stays null and the tap handlers skip it.
        if(size>1){
        	control = new PageControl(getActivity());
        	control.setOnPageControlListener(this);
        	
        	control.setPageControlColor(Color.LTGRAY);//灰色
        	control.setPageControlSelectedColor(Color.DKGRAY);
        	
        	for(int i=0;i<size;i++){
        		control.setPageControl();
            }
        	
        	layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.CENTER_HORIZONTAL;
			layout.setMargins(center, center/10, center, center/4);
			control.setLayoutParams(layout);
        	content.addView(control);
        }
        
        // The dotted divider below the pager is loaded and scaled the same way as the solid one.
        base_img = BitmapFactory.decodeResource(resource, R.drawable.common_dot_line);
		if(IMAGE_SCALE!=1){
			//元画像をリサイズ
			base_img = CommonMethod.img_resize(base_img, root.getDEVICE_WIDTH(), base_img.getHeight()*IMAGE_SCALE);
		}
		item_img2.setImageBitmap(null);
		if(!base_img.isRecycled()){
			item_img2.setImageBitmap(base_img);
		}
        // Its height follows the bitmap after any resize, unlike the 1-pixel solid divider.
        layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, base_img.getHeight());
        item_img2.setLayoutParams(layout);
        content.addView(item_img2);
		
		//内容用TextViewの大きさを調整
		//お知らせコメント（内容）
        news_comment.setTextSize(fontScale);
        news_comment.setMaxLines(Integer.MAX_VALUE);
        news_comment.setEllipsize(null);
        // Adds 1.3px to every line and multiplies the line height by 1.3.
        news_comment.setLineSpacing(1.3f, 1.3f);
        
        news_comment.setTextColor(Color.rgb(91, 91, 91));
        String text = news.getNews_Text();
        news_comment.setText(root.setAutolinkURL(text));
        layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setMargins(center , center , center, 0);
        
        news_comment.setLayoutParams(layout);
        news_comment.setLinksClickable(true); //静的に指定
        content.addView(news_comment);
        
        // Create link mover
        EnhancedLinkMovementMethod movementMethod = (EnhancedLinkMovementMethod)EnhancedLinkMovementMethod.getInstance();
        // Add listener
        movementMethod.setOnUrlClickListener(this);
        // Set link mover
        news_comment.setMovementMethod(movementMethod);
        
        //お知らせターゲット（内容）
        // テキストとhtmlのリンクは同時に設定できないのです。
		news_target.setTextSize(fontScale);
		news_target.setMaxLines(Integer.MAX_VALUE);
		news_target.setEllipsize(null);
        news_target.setTextColor(Color.rgb(91, 91, 91));
        String news_targetText="";
        CharSequence htmlText = "";
        // A non-empty target gets a trailing newline so that a URL appended after it starts on its
        // own line.
        if(!news.getNews_Target().equals("")) news_targetText = news.getNews_Target()+"\n";
        // With a URL, the newlines become <br>, an anchor whose text is the URL itself is
        // appended, and the result is parsed by Html.fromHtml.
        if(!news.getNews_Target_Url().equals("")){
	        news_targetText = news_targetText.replace("\n", "<br>")
					+ "<a href=\""+news.getNews_Target_Url()+"\">"
					+ news.getNews_Target_Url()
					+ "</a>";
            htmlText = Html.fromHtml(news_targetText);
        }
        // The target view is added only when some text exists.
        if(!news_targetText.equals("")){
	        // An empty htmlText means no URL was given, so plain text is shown with web-URL
	        // autolinking; otherwise the parsed HTML spans are shown.
	        if (htmlText.length() == 0) {
	        	news_target.setAutoLinkMask(Linkify.WEB_URLS);
	        	news_target.setText(news_targetText);
	        } else {
	        	news_target.setText(htmlText);
	        }
	        layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        layout.setMargins(center , center*2 , center, center*2);
	        news_target.setLayoutParams(layout);
	        content.addView(news_target);
        }
        // The same URL listener is attached to the target view, so its links also reach
        // onUrlClick.
        movementMethod = (EnhancedLinkMovementMethod)EnhancedLinkMovementMethod.getInstance();
        // Add listener
        movementMethod.setOnUrlClickListener(this);
        // Set link mover
        news_target.setMovementMethod(movementMethod);
        
		// Bottom padding for the content column, computed by CommonMethod.px2dip from 60.
		int btm = CommonMethod.px2dip(getActivity(), 60);
        content.setPadding(0, 0, 0, btm);

		//動的にViewのサイズを変更
		frame_layout = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.95), FrameLayout.LayoutParams.WRAP_CONTENT);
		frame_layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		frame_layout.topMargin		= (int)(23.0f*SCALE);
		frame_layout.leftMargin		= top;
		frame_layout.rightMargin	= top;
		frame_layout.bottomMargin	= frame_layout.topMargin;
		content.setLayoutParams(frame_layout);
		
		//レイアウトを追加
		news_detail_frame.addView(content);
	}
	
	/**
	 * Toggles the pager between its inline place in content and the overlay frame_img.
	 */
	private GestureDetector.SimpleOnGestureListener simpleListener = new GestureDetector.SimpleOnGestureListener() {

        // Viewをダブルタップしたときの処理
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // Already inline, so a double tap changes nothing.
            if(frame_img.getVisibility() == View.INVISIBLE) {
                // 親クラスのメソッドをコール
                return super.onDoubleTap(e);
            }
            ((CustomPagerAdapter)viewPager.getAdapter()).setZoom(false);
            // The 15dp gap is recomputed here because do_layout keeps it only as a local.
            int center = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getActivity().getResources().getDisplayMetrics());

    		LinearLayout.LayoutParams layout = null;
    		LinearLayout.LayoutParams frame_layout = null;
    		layout = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.86), img_height);
    		layout.gravity = Gravity.CENTER_HORIZONTAL;
    		layout.setMargins(center, center, center, center);


            viewPager.setBackgroundColor(Color.rgb(220, 217, 212));
            // A view can have only one parent, so it is removed from the overlay before being
            // added back; adding it while still attached throws IllegalStateException.
            frame_img.removeView(viewPager);
            // Index 3 restores the do_layout order of title, date, divider and pager; the dots go
            // back at index 4 just below.
            content.addView(viewPager, 3, layout);

            if(control != null) {
            	frame_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			frame_layout.gravity = Gravity.CENTER_HORIZONTAL;
    			frame_layout.setMargins(center, center/10, center, center/4);
    			
            	control.setLayoutParams(frame_layout);
            	control.setPageControlSelectedColor(Color.DKGRAY);
            	frame_img.removeView(control);
            	content.addView(control, 4, frame_layout);
            }

            frame_img.setVisibility(View.INVISIBLE);
            return super.onDoubleTap(e);
        }

        // ダブルタップの時最後に呼ばれる
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        // Viewを一度だけタップした時の処理
        // ダブルタップする場合にはダブルタップ確定後に呼ばれる
        // （＝ダブルタップと判断された場合はコールされない）
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // Already zoomed, so a single tap changes nothing.
            if(frame_img.getVisibility() == View.VISIBLE) {
                // 親クラスのメソッドをコール
                return super.onSingleTapConfirmed(e);
            }
            ((CustomPagerAdapter)viewPager.getAdapter()).setZoom(true);
            int center = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getActivity().getResources().getDisplayMetrics());

    		FrameLayout.LayoutParams layout;
    		FrameLayout.LayoutParams frame_layout;
    		// In the overlay the pager fills the whole frame on a transparent background.
    		frame_layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            viewPager.setLayoutParams(frame_layout);
            viewPager.setBackgroundColor(Color.TRANSPARENT);
            content.removeView(viewPager);
            frame_img.addView(viewPager);

            if(control != null) {
            	frame_layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    			// The dots sit bottom-centre over the images, and the selected dot turns white
    			// while zoomed.
    			frame_layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    			
            	layout = frame_layout;
            	layout.bottomMargin = center;
            	
            	control.setLayoutParams(layout);
            	control.setPageControlSelectedColor(Color.WHITE);
            	content.removeView(control);
            	frame_img.addView(control);
            }

            frame_img.setVisibility(View.VISIBLE);
            // Raises the overlay above its siblings so it draws on top of the scroll view.
            frame_img.bringToFront();
            return super.onSingleTapConfirmed(e);
        }

    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            ((CustomPagerAdapter)viewPager.getAdapter()).resetZoom();
            control.setSelectedControl(viewPager.getCurrentItem());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    break;

                case ViewPager.SCROLL_STATE_IDLE:
                    break;
            }
        }
    };

	@Override
	public void img_callback(Bitmap img_data,String tag) {
		
		//メインイメージ読み込み
		if(tag.equals("maintenance")){
			listener.send_event(this.TAG, "maintenance", null);
		}else{
			if(img_data == null) return;
			//画像サイズをscale
			float layout_width  = (int)(root.getDEVICE_WIDTH()*0.86);
			float layout_height = (float)img_height;
			float img_width  = img_data.getWidth();
			float img_height = img_data.getHeight();
			float device_width = root.getDEVICE_WIDTH();
			// The oversampling factor depends on device width: 3 up to 540px, 2 from 541 to 800px,
			// and 1.5 above that.
			float resize_scale = 1.5f;
			if(device_width<=540){
				resize_scale = 3.0f;
			}else if(device_width<=800 && device_width>540){
				resize_scale = 2.0f;
			}
			//比率が大きい方の値で計算する
			float scale = Math.min((layout_width/img_width), (layout_height/img_height));
			// A zero scale would produce an empty bitmap, so the resize is skipped in that case.
			if(scale!=0){
				//リサイズ指定
				img_data = CommonMethod.img_resize(img_data, img_width*scale*resize_scale, img_height*scale*resize_scale);
			}
			// A runtime failure while setting the bitmap is swallowed, leaving the view unchanged.
			try{
				if(news_img != null && img_data != null && !img_data.isRecycled()){
					news_img.setImageBitmap(img_data);
				}
			}catch(RuntimeException e){
			}
			
		}

	}

	// ページコントロールで選択されたページへ移動する
	@Override
	public void page_selected(int index) {
	    // PageControl indices start at 1 and pager items at 0, so index 2 selects item 1.
	    viewPager.setCurrentItem(index - 1);
	}

	@Override
	public void onUrlClick(TextView view, Uri url) {
		String link = url.toString();
		if(link.contains("www.youtube")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			startActivity(intent);
		}else{
			Bundle args = new Bundle();
			args.putString("MOVE_URL", url.toString());
			args.putString("ACCESS", "1");
			listener.move_page(TAG, "move_web", args);
		}
	}
	
	/**
	 * A URLSpan whose click only reads its URL and does not call the default URLSpan handling.
	 */
	private class LinkSpan extends URLSpan {
		  private LinkSpan(String url) {
		    super(url);
		  }
		  @Override
		  public void onClick(View widget) {
		    String url = getURL();		    
		  }
		}

}
