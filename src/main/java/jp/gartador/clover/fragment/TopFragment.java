/*
 * Builds the top screen: an image slider with page dots, five themed shortcut buttons and an app
 * background, all driven by root.app_data and root.thema. onCreateView inflates the layout once
 * and starts a thread whose only job is to post do_layout back to the main looper. do_layout then
 * builds the image area, page dots and buttons, then the click actions and backgrounds, in that
 * order, after the view has been returned. The slider can auto-advance through a self-rescheduling
 * Runnable on handler_auto, which shares current_page, Num_page, isAutoScroll and isStopByTouch
 * with a touch listener that pauses and restarts it. Button clicks play the shared animation and
 * then hand a destination key to listener.move_page.
 */
package jp.gartador.clover.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.lang.reflect.Field;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.common.method.CustomPagerAdapter;
import jp.gartador.clover.common.method.CustomScroller;
import jp.gartador.clover.common.method.PageControl;
import jp.gartador.clover.data.AppData;
import jp.gartador.clover.data.ThemaData;

/**
 * Top画面のフラグメント
 */
public class TopFragment extends AbstractCommonFragment 
						 implements PageControl.OnPageControlListener, Runnable{
	
	//ルートクラス
	RootActivityImpl root;
	//リソースクラス
	Resources resource;
	//ベースレイアウト
	RelativeLayout root_view;
	//スライドさせる画像を管理するクラス
	private ViewPager _viewpager = null;
	//スライド動作を行うアダプター
	private CustomPagerAdapter _pagerAdapter;
	//ページ管理クラス
	private PageControl control;
	//上部トップ画像上のボタン
	private Button btn_top_left;
	private Button btn_top_right;
	//下部ボタン3個のボタン
	private Button btn_bottom_left;
	/**
	 * All five buttons are created in create_button_area, then styled and sized in set_base_layout
	 * and wired in set_button_action, so create_button_area must run before both of those.
	 */
	private Button btn_bottom_center;
	private Button btn_bottom_right;
	//ボタンアニメーション
	Animation animation;
	
	//オートスクロール
	boolean isAutoScroll=false;
	//タッチ状態
	boolean isStopByTouch=false;
	//タップ状態
	boolean isTap=false;
	//オートスクロール遅延時間
	int delay;
	//オートスクロール用ハンドラー
	final Handler handler_auto = new Handler();
	//オートスクロールするためのインターバル
	Runnable auto_silde;
	//ページ数
	int size_page;
	/**
	 * Set to size_page + 1 on every auto-slide tick and read only in the branch for three or more
	 * images, where it equals the adapter's item count including the appended copy of the first
	 * image; with 3 images it is 4, so index 3 is the copy.
	 */
	int Num_page;
	//カレントページ番号
	int current_page;
	//イメージ
	ImageView images;
	
	//スクロールさせるためのスクローラー
	CustomScroller scroller;
	
	//アニメーション！
	Animation fade_in;
	Animation fade_out;
	
	//イメージの総数
	int size;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is passed as the sender in every listener.move_page and listener.send_event call
        // made from this fragment.
        TAG = "TopFragment";
        // The cast requires the host activity to be a RootActivityImpl; root is read by the layout
        // code, onResume and every click handler, and stays null until this runs.
        root = (RootActivityImpl) getActivity();
        resource = getActivity().getResources();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        
        // A null container means there is no parent to attach to, so no view is built and no
        // layout thread is started.
        if( container == null )
        {
        	return null;
        }
        
        // When the fragment comes back while root_view still exists, the same view is detached
        // from its previous parent so the framework can attach it again; nothing is re-inflated
        // and the layout thread is not started again.
        if( root_view != null )
        {
            ViewGroup parent_view = (ViewGroup)root_view.getParent();
            if( parent_view != null )
            {
                parent_view.removeView(root_view);
            }
        }
        else{
        	// With saved state and no existing root_view, nothing is inflated and null is
        	// returned.
        	if( savedInstanceState == null )
        	{
                // Inflated with a null parent; the framework attaches the returned view itself.
                root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_top, null);
                
                //アニメーション
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_btn_anim);
                
                //非同期で他レイアウトの適用をかける
                Thread thread = new Thread(this);
                // The thread only posts work back to the main looper (see run), so do_layout runs
                // after onCreateView has returned root_view.
                thread.start();
        	}
        }

        return root_view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onStart() 
    {
        super.onStart();
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
        // root is assigned in onCreate; the check skips every update below while it is null.
        if( root != null )
        {
        	root.isFirstGuide = false;
        	root.move_end();
        	
        	//戻る先を初期化
        	root.pre_fragment=0;
        	//ナビ更新
        	if( root.fragment_navigation != null )
        	{
        		// Both navigation sides and their actions are reset with 0 on every resume,
        		// replacing whatever another screen left there.
        		root.fragment_navigation.set_left(0);
        		root.fragment_navigation.set_left_action(0);
        		root.fragment_navigation.set_right(0);
        		root.fragment_navigation.set_right_action(0);
    			
        	}
        	
        	//フッタ更新
    		if( root.fragment_footer != null )
    		{
    			// The footer is shown and its item 0 selected each time this screen resumes.
    			root.show_footer(true);
    			root.fragment_footer.set_selected(0);
    		}
        }
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
    }
    
    @Override
    public void onStop() 
    {
        super.onStop();
    }
    
    @Override
    public void onDestroyView() 
    {
    	super.onDestroyView();
    }
    
    @Override
    public void onDestroy() 
    {
    	super.onDestroy();
    	// Clearing handler_auto ends the auto-slide chain; otherwise the queued step would keep
    	// rescheduling itself and moving the ViewPager after the fragment is gone.
    	stopAutoSlide();
    	// boot_app is a static flag on RootActivityImpl, so clearing it here is seen by every
    	// instance.
    	RootActivityImpl.boot_app = false;
    }
    
	@Override
	public void run() {
		
		/*****************************************
		 * スレッド処理
		 *****************************************/
		
		try {
			// The thread does no layout work itself: view changes are posted to a Handler on the
			// main looper, so they run on the main thread once the current main-thread work,
			// including onCreateView, has finished.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					//レイアウト！
					do_layout();
					
					//スピナー非表示を行う
					root.show_spinner(false);
					
					//GA
					root.send_ga_screen(getActivity().getString(R.string.ga_top));
					
				}
			});
		} catch (Exception e) {
			// Only exceptions thrown while posting are caught here; anything thrown inside the
			// posted Runnable happens later on the main thread, outside this try.
			e.printStackTrace();
		}
	}
	
	/**
	 * Order matters: the page dots and buttons are added to top_frame after the ViewPager so they
	 * draw above it, set_button_action and set_base_layout need the buttons from
	 * create_button_area, and set_base_layout runs last, clearing the white background
	 * create_page_control gave top_frame.
	 */
	private void do_layout()
	{
        //画像エリアを追加する
        create_image_area();
        //ページ管理エリアを追加する
        create_page_control();
        //ボタンエリアを追加する
        create_button_area();
        //ボタンアクションをつける
        set_button_action();
        
        //背景に下地を適色する
        set_base_layout();
	}
	
	/**
	 * Fills the ViewPager with one item per top image; when root.slide_on is true and there are at
	 * least two images it also starts the auto slider and a pause-on-drag touch listener,
	 * otherwise only pageListener keeps the dots in step.
	 */
	private void create_image_area()
	{
		//レイアウト係数を取得
        float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        
        ScrollView scroll_view = (ScrollView)root_view.findViewById(R.id.scrollView1);
        FrameLayout frame = (FrameLayout)scroll_view.findViewById(R.id.top_frame);
        
        _viewpager = (ViewPager) frame.findViewById(R.id.viewPager);
        
        /** スライド速度を制御できるスクローラーに差し替える */
        try{
			AccelerateInterpolator sInterpolator = new AccelerateInterpolator();
      		// The ViewPager's private mScroller field is replaced by reflection with a
      		// CustomScroller, so the slide code can set scroll durations through
      		// scroller.Duration; the three reflective exceptions are caught and ignored, leaving
      		// the pager with its own scroller.
      		Field mScroller = ViewPager.class.getDeclaredField("mScroller");
        	mScroller.setAccessible(true);
			scroller = new CustomScroller(_viewpager.getContext(), sInterpolator);
      		mScroller.set(_viewpager, scroller);
      	}catch(NoSuchFieldException e){
      		
      	}catch(IllegalArgumentException e){
      	
      	}catch(IllegalAccessException e){
       
      	}
        
        // The pager fills the width and is 540*scale px high; the dots and buttons are placed
        // relative to this height.
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(540*scale));
        _viewpager.setLayoutParams(lp1);
        
        //イメージデータ取得
        size_page = root.app_data.getTop_Images_Data().size();
        
        try {
			// アダプタ生成
			_pagerAdapter = new CustomPagerAdapter(getActivity());
			
			//表示するアイテムを追加
			for( int count=0; count<size_page; count++)
			{
				AppData.TopImage images = root.app_data.getTop_Images_Data().get(count);
				_pagerAdapter.add(images.getTop_Image_ID());
			}
			
			//1枚目のイメージを末尾にも追加し、スライドさせる
			if(root.slide_on==true)
			{
				//スライダー設定されている場合のみ行う
				if( size_page > 1 )
				{
					// With three or more images a copy of the first image is appended, so the
					// slider can scroll forward onto it and then jump to index 0 with no visible
					// change; 3 images give items 0, 1, 2 and the copy at 3. With exactly two
					// images no copy is added and the slider alternates between them.
					if( size_page > 2 )
					{
						AppData.TopImage images = root.app_data.getTop_Images_Data().get(0);
						_pagerAdapter.add(images.getTop_Image_ID());
					}
					
			        //画像の遷移アニメーター
					_viewpager.setAdapter(_pagerAdapter);
					
					//オートスクロール有効
					startAutoSlider(_viewpager);
					
			        // A drag while auto-scrolling stops the slider by clearing handler_auto; the
			        // next ACTION_UP restarts it. Returning false leaves every event to the
			        // ViewPager, so manual swipes still work.
			        _viewpager.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getActionMasked() == MotionEvent.ACTION_MOVE
									&& isAutoScroll) {
								isStopByTouch=true;
								stopAutoSlide();
							} else if (event.getAction() == MotionEvent.ACTION_UP
									&& isStopByTouch) {
								isStopByTouch=false;
								// Delay in Scroll Page
								scroller.Duration(100);
								// Released on the last real image or on the copy (index >=
								// size_page - 1): current_page is reset to 0 so the next tick goes
								// back to the first image, and startAutoSlider sets delay itself,
								// to 550 ms since current_page is 0. Otherwise the slider resumes
								// and the next tick resyncs current_page from the pager's
								// position.
								if(_viewpager.getCurrentItem() >=size_page-1)
								{
									isTap = true;
									delay=100;
									current_page = 0;
									startAutoSlider(_viewpager);
								}
								else
								{
									startAutoSlider(_viewpager);
								}
							}
							return false;
						}
					});
				}
				else
				{
					// slide_on with one image or none: no auto slide, and pageListener updates the
					// dots on manual page changes. In the auto-slide branch above, pageListener is
					// attached by the first slide tick instead.
					_viewpager.setAdapter(_pagerAdapter);
			        _viewpager.setOnPageChangeListener(pageListener);
				}
			}
			else
			{
				// Sliding is off: the adapter is set and pageListener alone keeps the dots in step
				// with manual swipes.
				_viewpager.setAdapter(_pagerAdapter);
		        _viewpager.setOnPageChangeListener(pageListener);
			}
  			
      		// The pager is shown only once its adapter has been assigned.
      		_viewpager.setVisibility(View.VISIBLE);
	 			
		} catch (Exception e) {
			// An exception while filling the adapter is printed and the method returns, which can
			// leave the pager without an adapter or listener.
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every pending callback and message on handler_auto, including the queued auto_silde,
	 * so the chain stops until startAutoSlider is called again.
	 */
	public void stopAutoSlide(){
		
		handler_auto.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Schedules one auto-slide step, and the step calls startAutoSlider again when it ends, so one
	 * call starts a chain that only stopAutoSlide breaks. Each call replaces auto_silde with a new
	 * Runnable. A step scheduled while current_page is 0 waits 550 ms, and any other step waits
	 * root.time_slide_on.
	 */
	public void startAutoSlider(final ViewPager _viewpager)
	{
		auto_silde =new Runnable(){
			   @Override
			   public void run(){
				   // isAutoScroll is set only when the first step runs, and the touch listener
				   // pauses only once it is true, so a drag in the first 550 ms does not stop the
				   // chain.
				   isAutoScroll=true;
				   int current =_viewpager.getCurrentItem();
				   Num_page=size_page + 1;
				   
				   // Two images: current_page walks 0, 1 and wraps when it reaches 2, so the pager
				   // shows 0, 1, 0, 1 and so on; the position the user swiped to is not consulted
				   // in this branch.
				   if( size_page == 2)
				   {
					   if( current_page == size_page)
					   {
						   current_page=0;
					   }
					   
					   scroller.Duration(500);
					   _viewpager.setCurrentItem(current_page++, true);
					   _viewpager.setOnPageChangeListener(pageListener);
				   }
				   else
				   {
					   // Three or more images: current_page is resynced to one past the pager's
					   // position when the user has moved ahead (but not onto the copy) or more
					   // than one page back; with current_page 1 and the pager at 2 it becomes 3.
					   if( current > current_page && current != Num_page - 1)
					   {
						   current_page=current;
						   current_page++;
					   }
					   else if( current < current_page -1)
					   {
						   current_page=current;
						   current_page++;
					   }
				 
					   // On the copy at index Num_page - 1, duration 0 is passed so the move to
					   // index 0 happens at once, unseen because the copy shows the same image as
					   // index 0.
					   if( current == Num_page - 1)
					   {
						   //表示するページがなくなった場合
						   //即時スライドさせる
						   scroller.Duration(0);
					   }
					   else
					   {
						   scroller.Duration(500);
					   }
					   
					   // pageListener is set again on every step; it is what keeps the dots in
					   // step during the auto slide.
					   _viewpager.setCurrentItem(current_page, true);
					   _viewpager.setOnPageChangeListener(pageListener);
					   current_page++;
					   
					   //現在のボジションがページ最大数を超えたら
					   //最初からやり直す
					   if( current_page >= Num_page)
					   {
						   //即時スライドさせる
						   scroller.Duration(0);
						   current_page=0;
					   }
				   }
				   
				   //次のスライドを予約する
				   startAutoSlider(_viewpager);
			   }
		};
		
		// The delay is chosen from current_page at the moment the step is scheduled, not when it
		// runs.
		if( current_page == 0)
		{
			delay=550;
		}
		else
		{
			delay=root.time_slide_on;
		}
		
		// Posting through handler_auto is what lets stopAutoSlide cancel the step.
		handler_auto.postDelayed(auto_silde, delay);
	}
	
	/**
	 * ビュー変更のコールバック
	 */
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
    		// Once a scroll comes to rest, the dot for the pager's current item is highlighted;
    		// the dragging and settling states change nothing.
    		switch( state )
    		{
	    		case ViewPager.SCROLL_STATE_IDLE:
	    		{
	    			control.setSelectedControl(_viewpager.getCurrentItem());
	    			break;
	    		}
	    		case ViewPager.SCROLL_STATE_DRAGGING:
	    			break;
	    		case ViewPager.SCROLL_STATE_SETTLING:
	    			break;
    		}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int pos) {
			//ここで選択されたページのコントロールをハイライト
			// ページコントロールに反映
			control.setSelectedControl(_viewpager.getCurrentItem());

		}
	};
	
	/**
	 * Adds a PageControl dot strip on top of the image pager, one dot per top image, with this
	 * fragment as its listener.
	 */
	private void create_page_control()
	{
		//レイアウト係数を取得
        float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        
		//イメージエリア内にコントロールを追加
        ScrollView scroller = (ScrollView)root_view.findViewById(R.id.scrollView1);
        FrameLayout frame = (FrameLayout)scroller.findViewById(R.id.top_frame);
        //フレーム背景を白色にしておく！
        frame.setBackgroundColor(Color.WHITE);
        
        // With this fragment as listener, a tap on a dot reaches page_selected.
        control = new PageControl(getActivity());
        control.setOnPageControlListener(this);
		// A theme colour of 0 counts as unset, and PageControl keeps its own colour for that
		// state.
		if(root.thema.PAGE_CONTROL_COLOR != 0)
		{
			control.setPageControlSelectedColor(root.thema.PAGE_CONTROL_COLOR);
		}
		if(root.thema.PAGE_NON_ACTIVE_CONTROL_COLOR != 0)
		{
			control.setPageControlColor(root.thema.PAGE_NON_ACTIVE_CONTROL_COLOR);
		}

        //表示するドットの数を追加
        //画像データから取得したベクタ
        int size = root.app_data.getTop_Images_Data().size();
        // One dot per real image, so the appended copy of the first image has no dot of its own.
        for (int count = 0; count < size; count++)
        {
        	control.setPageControl();
        }
        
	    FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    lp2.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
	    // The dots sit 480*scale from the top, inside the 540*scale pager; with scale 1 they start
	    // 60 px above its lower edge.
	    lp2.topMargin = (int)(480*scale);
	    
        //コントロールを展開
	    control.setLayoutParams(lp2);
	    // Added after the pager in the same FrameLayout, so it draws above the images.
	    frame.addView(control);
	}
	
	/**
	 * Creates the five buttons and puts them either into a separate container f_btn or straight
	 * into top_frame, depending on the theme patterns; their size, position and look are set later
	 * in set_base_layout.
	 */
	private void create_button_area()
	{
		float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        // The activity is cast again to read the device width for the container size.
        RootActivityImpl activity = (RootActivityImpl)getActivity(); 

		//レイアウトからボタンエリアを取り出す
		ScrollView scroller = (ScrollView)root_view.findViewById(R.id.scrollView1);
        FrameLayout frame = (FrameLayout)scroller.findViewById(R.id.top_frame);
        btn_top_left =  new Button(getActivity());
        btn_top_right =  new Button(getActivity());
        btn_bottom_left =  new Button(getActivity());
        btn_bottom_center =  new Button(getActivity());
        btn_bottom_right =  new Button(getActivity());
        FrameLayout f_btn = new FrameLayout(getActivity());;
        
    	//ボタンスタイルが指定パターンより取得されていれば、ボタンレイアウトを動的に設置する
        if(root.thema.BTN_FRAME_PATTERN == ThemaData.TOP_BTN_FRAME_PATTERN.FULL_WIDTH || root.thema.BTN_BG_PATTERN==ThemaData.TOP_BTN_BG_PATTERN.CLEAR_COLOR)
        {
        	// For the FULL_WIDTH frame pattern or CLEAR_COLOR background pattern the buttons live
        	// in f_btn, so the gravities set in set_base_layout are relative to that container;
        	// otherwise they are direct children of top_frame and placed by top margins.
        	f_btn.addView(btn_top_left);
        	f_btn.addView(btn_top_right);
        	f_btn.addView(btn_bottom_left);
        	f_btn.addView(btn_bottom_center);
        	f_btn.addView(btn_bottom_right);
        	
        	// The bottom margin is 48 dp, raised to 58 dp for CLEAR_COLOR, and turned into pixels
        	// by CommonMethod.dip2px.
        	int height=48;
        	//ボタンエリアの背景が指定されていれば適用する
        	if( root.thema.BTN_BG !=0 )
        	{
        		// A theme resource of 0 counts as unset, leaving the container without a
        		// background.
        		f_btn.setBackgroundResource(root.thema.BTN_BG);
        	}
        	
        	if(root.thema.BTN_BG_PATTERN==ThemaData.TOP_BTN_BG_PATTERN.CLEAR_COLOR)
        	{
        		height=58;
        	}
        	float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getActivity().getResources().getDisplayMetrics());
        	int bottom_margin = CommonMethod.dip2px(getActivity(), height);
  			// The container is as wide as the device and device width × BTN_BG_FRAME high, so 1080
  			// and 0.6 give 648 px; its top at 510*scale overlaps the 540*scale pager by 30*scale.
  			FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams((int)activity.getDEVICE_WIDTH(),(int)(activity.getDEVICE_WIDTH() * root.thema.BTN_BG_FRAME));
  			lp1.gravity=Gravity.TOP;
  			lp1.topMargin = (int)(510*scale);
  			lp1.bottomMargin = bottom_margin;
			f_btn.setLayoutParams(lp1);
			frame.addView(f_btn);
        }
        else
        {
        	//ボタンレイアウトを動的に任意位置に表示する
          	frame.addView(btn_top_left);
          	frame.addView(btn_top_right);
          	frame.addView(btn_bottom_left);
          	frame.addView(btn_bottom_center);
          	frame.addView(btn_bottom_right);
        }
	}
	
	/**
	 * Clears the scroll and frame backgrounds, sets the app background, then styles each button
	 * per theme pattern, sets their images and text, and sizes them for the chosen frame pattern.
	 */
	@SuppressWarnings("deprecation")
	private void set_base_layout()
	{
		//レイアウト係数を取得
        float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        
        RootActivityImpl activity = (RootActivityImpl)getActivity();
        
		//レイアウトからボタンエリアを取り出す
		ScrollView scroller = (ScrollView)root_view.findViewById(R.id.scrollView1);
        FrameLayout base = (FrameLayout)scroller.findViewById(R.id.top_frame);
        
        // Below API 16 the deprecated setBackgroundDrawable is used, and from 16 on setBackground;
        // clearing both backgrounds lets root_view's background show through, including where
        // create_page_control had set white.
        if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN)
    	{
        	//API 16未満への対応
    		scroller.setBackgroundDrawable(null);
    		base.setBackgroundDrawable(null);
    	}
    	else
    	{
    		//API 16以降への対応
    		scroller.setBackground(null);
    		base.setBackground(null);
    	}
        
        //アプリベース背景を指定する（ベースの背景色➪パターン画像）
		if( root.thema.APP_COLOR != 0 )
		{
			// Priority is APP_COLOR, then APP_BG, then APP_PATTERN, with 0 meaning unset; when all
			// three are 0, root_view keeps the background from its layout.
			root_view.setBackgroundColor(root.thema.APP_COLOR);
		}
		else if( root.thema.APP_BG != 0 )
		{
			root_view.setBackgroundResource(root.thema.APP_BG);
		}
		else if( root.thema.APP_PATTERN != 0 )
		{
			//パターン画像の場合
			//パターンの背景をアプリベースに適用
			Bitmap mapBitMap = BitmapFactory.decodeResource(resource, root.thema.APP_PATTERN);
			
			//パターンを周りにはる
			BitmapDrawable myTile = new BitmapDrawable(resource, mapBitMap);
			// mutate gives this drawable its own state before the tile mode is changed.
			myTile.mutate();

			//この設定しないと背景が端から端までいかない
			myTile.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
			
			if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN)
        	{
        		root_view.setBackgroundDrawable(myTile);
        	}
        	else
        	{
        		root_view.setBackground(myTile);
        	}
		}
		
        //ボタンスタイルごとに背景を表示させる
        switch( root.thema.BTN_BG_PATTERN)
        {
	        // This case has no break, so after giving top-left button_border it runs on into
	        // USE_IMG, which sets BTN_TOP_LEFT_BG over it.
	        case USE_IMG_BORDER:
	        {
	        	//枠の線色が指定されている場合
	        	if( root.thema.BTN_BORDER_COLOR != 0 )
	        	{
	        	}
	        	btn_top_left.setBackgroundResource(R.drawable.button_border);
	        }
	        // Each button gets its own theme image resource as background.
	        case USE_IMG:/* イメージを使用する場合  */
	        {
		         /* 上部ボタン2つのレイアウトを設置
		          * ボタンごとに別イメージを設置できる
		          * */
		        btn_top_left.setBackgroundResource(root.thema.BTN_TOP_LEFT_BG);
		        btn_top_right.setBackgroundResource(root.thema.BTN_TOP_RIGHT_BG);
		        btn_bottom_left.setBackgroundResource(root.thema.BTN_BOTTOM_LEFT_BG);
		        btn_bottom_center.setBackgroundResource(root.thema.BTN_BOTTOM_CENTER_BG);
		        btn_bottom_right.setBackgroundResource(root.thema.BTN_BOTTOM_RIGHT_BG);
		        break;
	        }
	        // Each button gets a layer-list resource, top_border when BTN_FRAME_RADIUS is 0 and
	        // button_border otherwise, and its layer with id button_color is swapped for a
	        // ColorDrawable of that button's theme colour; the casts need both resources to
	        // inflate to a LayerDrawable.
	        case USE_COLOR:/* 色を使用する場合  */
	        {
	      	  /*
	      	   * 配色都合の場合はレイアウト自体にボタン背景が含まれるため
	      	   * 個別にレイアウトを設定して各ボタンに適用する
	      	   * */
	      	  if( root.thema.BTN_FRAME_RADIUS == 0 )
	      	  {
	      		  btn_top_left.setBackgroundResource(R.drawable.top_border);
	      	  }
	      	  else
	      	  {
	      		  btn_top_left.setBackgroundResource(R.drawable.button_border);
	      	  }
	      	  LayerDrawable root_btn = (LayerDrawable) btn_top_left.getBackground();
	      	  //指定してある色を動的に適用
	      	  ColorDrawable btn_color =new ColorDrawable(root.thema.BTN_TOP_LEFT_COLOR);
	      	  root_btn.setDrawableByLayerId(R.id.button_color , btn_color);
	      	  // invalidateSelf makes the swapped layer redraw.
	      	  root_btn.invalidateSelf();
	      	  
	      	  if( root.thema.BTN_FRAME_RADIUS == 0 )
	      	  {
	      		  btn_top_right.setBackgroundResource(R.drawable.top_border);
	      	  }
	      	  else
	      	  {
	      		  btn_top_right.setBackgroundResource(R.drawable.button_border);
	      	  }
				  
	      	  root_btn = (LayerDrawable) btn_top_right.getBackground();
	      	  //指定してある色を動的に適用
	      	  btn_color =new ColorDrawable(root.thema.BTN_TOP_RIGHT_COLOR);
	      	  root_btn.setDrawableByLayerId(R.id.button_color , btn_color);
	      	  root_btn.invalidateSelf();
	      	  
	      	  if( root.thema.BTN_FRAME_RADIUS == 0 )
	      	  {
	      		  btn_bottom_left.setBackgroundResource(R.drawable.top_border);
	      	  }
	      	  else
	      	  {
	      		  btn_bottom_left.setBackgroundResource(R.drawable.button_border);
	      	  }
				  
	      	  root_btn = (LayerDrawable) btn_bottom_left.getBackground();
	      	  //指定してある色を動的に適用
	      	  btn_color =new ColorDrawable(root.thema.BTN_BOTTOM_LEFT_COLOR);
	      	  root_btn.setDrawableByLayerId(R.id.button_color , btn_color);
	      	  root_btn.invalidateSelf();
	      	  
	      	  if( root.thema.BTN_FRAME_RADIUS == 0 )
	      	  {
	      		  btn_bottom_center.setBackgroundResource(R.drawable.top_border);
	      	  }
	      	  else
	      	  {
	      		  btn_bottom_center.setBackgroundResource(R.drawable.button_border);
	      	  }
				  
	      	  root_btn = (LayerDrawable) btn_bottom_center.getBackground();
	      	  //指定してある色を動的に適用
	      	  btn_color =new ColorDrawable(root.thema.BTN_BOTTOM_CENTER_COLOR);
	      	  root_btn.setDrawableByLayerId(R.id.button_color , btn_color);
	      	  root_btn.invalidateSelf();
	      	  
	      	  if( root.thema.BTN_FRAME_RADIUS == 0 )
	      	  {
	      		  btn_bottom_right.setBackgroundResource(R.drawable.top_border);
	      	  }
	      	  else
	      	  {
	      		  btn_bottom_right.setBackgroundResource(R.drawable.button_border);
	      	  }
				  
	      	  root_btn = (LayerDrawable) btn_bottom_right.getBackground();
	      	  //指定してある色を動的に適用
	      	  btn_color =new ColorDrawable(root.thema.BTN_BOTTOM_RIGHT_COLOR);
	      	  root_btn.setDrawableByLayerId(R.id.button_color , btn_color);
	      	  root_btn.invalidateSelf();
	      	  break;
	        }
	        // With radius 0 each button is a plain fill of its theme colour; otherwise it gets a
	        // fill plus a rounded border ring.
	        case USE_COLOR_NO_SHADOW: 
	        {
	        	ShapeDrawable bg = null;
	        	
	        	if( root.thema.BTN_FRAME_RADIUS == 0 )
	        	{
	        		btn_top_left.setBackgroundColor(root.thema.BTN_TOP_LEFT_COLOR);
	        		btn_top_right.setBackgroundColor(root.thema.BTN_TOP_RIGHT_COLOR);
	        		btn_bottom_left.setBackgroundColor(root.thema.BTN_BOTTOM_LEFT_COLOR);
	        		btn_bottom_center.setBackgroundColor(root.thema.BTN_BOTTOM_CENTER_COLOR);
	        		btn_bottom_right.setBackgroundColor(root.thema.BTN_BOTTOM_RIGHT_COLOR);
	        	}
	        	else
	        	{
		        	int button_radius = (int)root.thema.BTN_FRAME_RADIUS;
		        	int button_border = (int)root.thema.BTN_FRAME_WIDTH;
		        	// Eight equal values give every corner the same x and y radius; an inset of
		        	// BTN_FRAME_WIDTH on all sides makes the shape a ring of that width, so radius
		        	// 12 and width 2 draw a 2 px border with 12 px corners.
		        	float[] btn_outerR = new float[] { button_radius, button_radius, button_radius, button_radius, button_radius, button_radius, button_radius, button_radius };
		        	RectF btn_inset = new RectF(button_border, button_border, button_border,button_border);
		        	float[] btn_innerR = new float[] { button_radius, button_radius, button_radius, button_radius, button_radius, button_radius, button_radius, button_radius };

		        	// count 0 to 4 maps to top-left, top-right, bottom-left, bottom-center and
		        	// bottom-right in turn, and each button gets its own new ShapeDrawable and
		        	// LayerDrawable.
		        	for(int count=0; count<5; count++)
		        	{
		        		Button child_button=null;
		        		int button_color=0;
		        		switch(count)
		        		{
		        			case 0:
		        				child_button = btn_top_left;
		        				button_color = root.thema.BTN_TOP_LEFT_COLOR;
		        				break;
		        			case 1:
		        				child_button = btn_top_right;
		        				button_color = root.thema.BTN_TOP_RIGHT_COLOR;
		        				break;
		        			case 2:
		        				child_button = btn_bottom_left;
		        				button_color = root.thema.BTN_BOTTOM_LEFT_COLOR;
		        				break;
		        			case 3:
		        				child_button = btn_bottom_center;
		        				button_color = root.thema.BTN_BOTTOM_CENTER_COLOR;
		        				break;
		        			case 4:
		        				child_button = btn_bottom_right;
		        				button_color = root.thema.BTN_BOTTOM_RIGHT_COLOR;
		        				break;
		        		}	

		        		bg = new ShapeDrawable(new RoundRectShape(btn_outerR, btn_inset, btn_innerR ));
		        		bg.getPaint().setColor(root.thema.BTN_BORDER_COLOR);
		        		
		        		Drawable back_drawable = new ColorDrawable(button_color);
		        		
		        		//背景色の上に枠線を重ねる
		        		Drawable[] innerDrawables = new Drawable[] {back_drawable, bg};
		        		
		        		// Layers draw in array order, so the BTN_BORDER_COLOR ring lies over the
		        		// colour fill.
		        		LayerDrawable frame = new LayerDrawable(innerDrawables);
		        		if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN)
		            	{
		            		child_button.setBackgroundDrawable(frame);
		            	}
		            	else
		            	{
		            		child_button.setBackground(frame);
		            	}
		        	}
	        	}
        		break;
	        }
	        // With FULL_WIDTH the buttons get no background, so f_btn's background shows through;
	        // otherwise they get a plain fill, or a rounded one when BTN_FRAME_RADIUS is set.
	        case USE_COLOR_NO_BORDER:
	        {
	        	if( root.thema.BTN_FRAME_PATTERN == ThemaData.TOP_BTN_FRAME_PATTERN.FULL_WIDTH)
	        	{
	        		if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN)
	            	{
		        		btn_top_left.setBackgroundDrawable(null);
		        		btn_top_right.setBackgroundDrawable(null);
		        		btn_bottom_left.setBackgroundDrawable(null);
		        		btn_bottom_center.setBackgroundDrawable(null);
		        		btn_bottom_right.setBackgroundDrawable(null);
	            	}
	            	else
	            	{
	            		btn_top_left.setBackground(null);
		        		btn_top_right.setBackground(null);
		        		btn_bottom_left.setBackground(null);
		        		btn_bottom_center.setBackground(null);
		        		btn_bottom_right.setBackground(null);
	            	}
	        	}
	        	else
	        	{
		        	if( root.thema.BTN_FRAME_RADIUS == 0)
		        	{
		        		btn_top_left.setBackgroundColor(root.thema.BTN_TOP_LEFT_COLOR);
		        		btn_top_right.setBackgroundColor(root.thema.BTN_TOP_RIGHT_COLOR);
		        		btn_bottom_left.setBackgroundColor(root.thema.BTN_BOTTOM_LEFT_COLOR);
		        		btn_bottom_center.setBackgroundColor(root.thema.BTN_BOTTOM_CENTER_COLOR);
		        		btn_bottom_right.setBackgroundColor(root.thema.BTN_BOTTOM_RIGHT_COLOR);
		        	}
		        	else
		        	{
			        	int button_radius = (int)root.thema.BTN_FRAME_RADIUS;
			        	float[] btn_outerR = new float[] { button_radius, button_radius, button_radius, button_radius, button_radius, button_radius, button_radius, button_radius };
			        	float[] btn_innerR = new float[] { 1, 1, 0, 0, 1, 1, 0, 0 };
	
			        	ShapeDrawable btn_shape_bg=null;
		        		
		        		// With a null inset RoundRectShape draws a solid rounded rectangle, filled
		        		// here with the button's theme colour.
		        		btn_shape_bg = new ShapeDrawable(new RoundRectShape(btn_outerR, null, btn_innerR ));
		        		btn_shape_bg.getPaint().setColor(root.thema.BTN_TOP_LEFT_COLOR);
		        		if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN)
		        		{
		        			btn_top_left.setBackgroundDrawable(btn_shape_bg);
		        		}
		        		else
		        		{
		        			btn_top_left.setBackground(btn_shape_bg);
		        		}
		        		
		        		btn_shape_bg = new ShapeDrawable(new RoundRectShape(btn_outerR, null, btn_innerR ));
		        		btn_shape_bg.getPaint().setColor(root.thema.BTN_TOP_RIGHT_COLOR);
		        		if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN)
		        		{
		        			btn_top_right.setBackgroundDrawable(btn_shape_bg);
		        		}
		        		else
		        		{
		        			btn_top_right.setBackground(btn_shape_bg);
		        		}
		        		
		        		btn_shape_bg = new ShapeDrawable(new RoundRectShape(btn_outerR, null, btn_innerR ));
		        		btn_shape_bg.getPaint().setColor(root.thema.BTN_BOTTOM_LEFT_COLOR);
		        		if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN)
		        		{
		        			btn_bottom_left.setBackgroundDrawable(btn_shape_bg);
		        		}
		        		else
		        		{
		        			btn_bottom_left.setBackground(btn_shape_bg);
		        		}
		        		
		        		btn_shape_bg = new ShapeDrawable(new RoundRectShape(btn_outerR, null, btn_innerR ));
		        		btn_shape_bg.getPaint().setColor(root.thema.BTN_BOTTOM_CENTER_COLOR);
		        		if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN)
		        		{
		        			btn_bottom_center.setBackgroundDrawable(btn_shape_bg);
		        		}
		        		else
		        		{
		        			btn_bottom_center.setBackground(btn_shape_bg);	
		        		}
		        		
		        		
		        		btn_shape_bg = new ShapeDrawable(new RoundRectShape(btn_outerR, null, btn_innerR ));
		        		btn_shape_bg.getPaint().setColor(root.thema.BTN_BOTTOM_RIGHT_COLOR);
		        		if( Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN)
		        		{
		        			btn_bottom_right.setBackgroundDrawable(btn_shape_bg);
		        		}
		        		else
		        		{
		        			btn_bottom_right.setBackground(btn_shape_bg);	
		        		}
		    		}
	        	}
	        	break;
	        }
	        // Colour 0 is fully transparent, so whatever is behind each button shows through.
	        case CLEAR_COLOR:/* 透過の場合 */
	        {
	        	btn_top_left.setBackgroundColor(0);
	        	btn_top_right.setBackgroundColor(0);
	        	btn_bottom_left.setBackgroundColor(0);
	        	btn_bottom_center.setBackgroundColor(0);
	        	btn_bottom_right.setBackgroundColor(0);
	        	break;
	        }
	        // Any other pattern leaves the buttons with their default backgrounds.
	        default:
	        	break;
        }       
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDensity = getResources().getDisplayMetrics().densityDpi;
        options.inScaled = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeResource(resource, root.thema.BTN_TOP_LEFT_IMG,options);
        
        //イメージ周りのインセットを設定
        //現状同じファイルで対応するためこの設定とする
        int btn_text_size=(int)(11 * activity.getIMAGE_SCALE());

        // Top images are 23.4% of device width wide and 0.79 of that high; 1080 gives 252 × 199.
        int top_width =  (int)(activity.getDEVICE_WIDTH()*0.234);
        int top_height=  (int)(top_width*0.79);

        // Image offset and image-to-text gap are 16% and 20% of the image height plus the theme
        // shift; height 199 with shift 0 gives 31 and 39, and with shift 0.1 gives 51 and 59.
        int btn_top_img_padding = (int)((top_height*0.16)+(top_height*root.thema.BTN_TOP_IMG_SHIFT_Y));
        int btn_top_img_margin = (int)((top_height*0.20)+(top_height*root.thema.BTN_TOP_IMG_SHIFT_Y));
        // BTN_TOP_IMG_SHIFT_Y is also read as dp for the side padding; 4 dp at density 3 gives 12
        // px on each side and takes 6 px off the top padding.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, root.thema.BTN_TOP_IMG_SHIFT_Y, getActivity().getResources().getDisplayMetrics());
        int horizontal_margin = (int) px;
        // 15 × IMAGE_SCALE px is taken off every button's bottom padding.
        int bottom_margin = (int)(15 * activity.getIMAGE_SCALE());
  
        //ボタンごとに別画像を適用する
        //上部第一ボタン
        Drawable drawable = resource.getDrawable(root.thema.BTN_TOP_LEFT_IMG);
        // setCompoundDrawables uses these bounds as given, so the image is drawn at top_width ×
        // top_height whatever its file size, moved down by btn_top_img_padding.
        drawable.setBounds(0, btn_top_img_padding, top_width, btn_top_img_padding + top_height);
        btn_top_left.setCompoundDrawables(null, drawable, null, null   );
        
        //ボタンイメージとテキストの間隔
        btn_top_left.setCompoundDrawablePadding(btn_top_img_margin);
        btn_top_left.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        
        //テキスト設定
        btn_top_left.setText(root.thema.BTN_TOP_LEFT_TXT);
        btn_top_left.setTextSize(btn_text_size);
        btn_top_left.setTextColor(root.thema.BTN_TXT_COLOR);
        // Padding is derived from the background's current padding: horizontal_margin on each
        // side, top less half of it, bottom less bottom_margin.
        btn_top_left.setPadding(horizontal_margin,btn_top_left.getPaddingTop()-(horizontal_margin/2),horizontal_margin,btn_top_left.getPaddingBottom()-bottom_margin);
        //上部第二ボタン
        drawable = resource.getDrawable(root.thema.BTN_TOP_RIGHT_IMG);
        drawable.setBounds(0, btn_top_img_padding, top_width, btn_top_img_padding + top_height);
        btn_top_right.setCompoundDrawables(null, drawable, null, null   );
        
        btn_top_right.setCompoundDrawablePadding(btn_top_img_margin);
        btn_top_right.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        
        //テキスト設定
        btn_top_right.setText(root.thema.BTN_TOP_RIGHT_TXT);
        btn_top_right.setTextSize(btn_text_size);
        btn_top_right.setTextColor(root.thema.BTN_TXT_COLOR);
        btn_top_right.setPadding(horizontal_margin,btn_top_right.getPaddingTop()-(horizontal_margin/2),horizontal_margin,btn_top_right.getPaddingBottom()-bottom_margin);
        
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDensity = getResources().getDisplayMetrics().densityDpi;
        options.inScaled = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeResource(resource, root.thema.BTN_BOTTOM_LEFT_IMG,options);
        // Bottom images are 16.4% of device width wide and 0.774 of that high; 1080 gives 177 ×
        // 136, with an offset of 27 and a gap of 34 when the shift is 0.
        int btm_width =  (int)(activity.getDEVICE_WIDTH()*0.164);
        int btm_height=  (int)(btm_width*0.774);
        
        //イメージ周りのインセットを設定
        //現状同じファイルで対応するためこの設定とする
        int btn_btm_img_padding = (int)((btm_height*0.20)+(btm_height*root.thema.BTN_BOTTOM_IMG_SHIFT_Y));
        int btn_btm_img_margin = (int)((btm_height*0.25)+(btm_height*root.thema.BTN_BOTTOM_IMG_SHIFT_Y));

        //第一ボタン
        drawable = resource.getDrawable(root.thema.BTN_BOTTOM_LEFT_IMG);
        drawable.setBounds(0, btn_btm_img_padding, btm_width, btn_btm_img_padding + btm_height);
        btn_bottom_left.setCompoundDrawables(null, drawable, null, null);
        btn_bottom_left.setCompoundDrawablePadding(btn_btm_img_margin);
        btn_bottom_left.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        btn_bottom_left.setText(root.thema.BTN_BOTTOM_LEFT_TXT);
        btn_bottom_left.setTextSize(btn_text_size);
        btn_bottom_left.setTextColor(root.thema.BTN_TXT_COLOR);
        btn_bottom_left.setPadding(horizontal_margin,btn_bottom_left.getPaddingTop()-(horizontal_margin/2),horizontal_margin,btn_bottom_left.getPaddingBottom()-bottom_margin);
        //第二ボタン
        drawable = resource.getDrawable(root.thema.BTN_BOTTOM_CENTER_IMG);
        drawable.setBounds(0, btn_btm_img_padding, btm_width, btn_btm_img_padding + btm_height);
        btn_bottom_center.setCompoundDrawables(null, drawable, null, null);
        btn_bottom_center.setCompoundDrawablePadding(btn_btm_img_margin);
        btn_bottom_center.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        btn_bottom_center.setText(root.thema.BTN_BOTTOM_CENTER_TXT);
        btn_bottom_center.setTextSize(btn_text_size);
        btn_bottom_center.setTextColor(root.thema.BTN_TXT_COLOR);
        btn_bottom_center.setPadding(horizontal_margin,btn_bottom_center.getPaddingTop()-(horizontal_margin/2),horizontal_margin,btn_bottom_center.getPaddingBottom()-bottom_margin);
        //第三ボタン
        drawable = resource.getDrawable(root.thema.BTN_BOTTOM_RIGHT_IMG);
        drawable.setBounds(0, btn_btm_img_padding, btm_width, btn_btm_img_padding + btm_height);
        btn_bottom_right.setCompoundDrawables(null, drawable, null, null);
        btn_bottom_right.setCompoundDrawablePadding(btn_btm_img_margin);
        btn_bottom_right.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        btn_bottom_right.setText(root.thema.BTN_BOTTOM_RIGHT_TXT);
        btn_bottom_right.setTextSize(btn_text_size);
        btn_bottom_right.setTextColor(root.thema.BTN_TXT_COLOR);
        btn_bottom_right.setPadding(horizontal_margin,btn_bottom_right.getPaddingTop()-(horizontal_margin/2),horizontal_margin,btn_bottom_right.getPaddingBottom()-bottom_margin);
        
        //動的にコントロールの幅を変える
        if( root.thema.BTN_FRAME_PATTERN==ThemaData.TOP_BTN_FRAME_PATTERN.FULL_WIDTH)
        {
        	//上部ボタンは二分割
			LayoutParams  lp1 = new LayoutParams ((int)(activity.getDEVICE_WIDTH()/2.0f-1),(int)(activity.getDEVICE_WIDTH()/6.0f*2-1));
			// FULL_WIDTH, inside f_btn: the top buttons are half the width less 1 px and a third
			// of the width less 1 px high, so 1080 gives 539 × 359 each with 2 px between them.
			lp1.gravity=Gravity.TOP;
			lp1.topMargin=1;
			btn_top_left.setLayoutParams(lp1);
		
			lp1 = new LayoutParams ((int)(activity.getDEVICE_WIDTH()/2.0f-1),(int)(activity.getDEVICE_WIDTH()/6.0f*2-1));
			lp1.gravity=Gravity.TOP | Gravity.RIGHT;
			lp1.topMargin=1;
			btn_top_right.setLayoutParams(lp1);
		
			// Bottom row in thirds with BOTTOM gravity so it sits on the container's bottom edge:
			// 1080 gives 359 wide (center 358) and 287 high (1080/15×4 − 1); the top margin comes
			// from BTN_FRAME_BOTTOM_IMG_SHIFT_Y.
			lp1 = new LayoutParams ((int)(activity.getDEVICE_WIDTH()/3.0f-1),(int)(activity.getDEVICE_WIDTH()/15.0f*4-1));
			lp1.gravity=Gravity.BOTTOM | Gravity.LEFT;
			lp1.topMargin=(int)(root.thema.BTN_FRAME_BOTTOM_IMG_SHIFT_Y);
			btn_bottom_left.setLayoutParams(lp1);
		
			lp1 = new LayoutParams ((int)(activity.getDEVICE_WIDTH()/3.0f-2),(int)(activity.getDEVICE_WIDTH()/15.0f*4-1));
			lp1.gravity=Gravity.BOTTOM | Gravity.CENTER;
			lp1.topMargin=(int)(root.thema.BTN_FRAME_BOTTOM_IMG_SHIFT_Y);
			btn_bottom_center.setLayoutParams(lp1);
			
			lp1 = new LayoutParams ((int)(activity.getDEVICE_WIDTH()/3.0f-1),(int)(activity.getDEVICE_WIDTH()/15.0f*4-1));
			lp1.gravity=Gravity.BOTTOM | Gravity.RIGHT;
			lp1.topMargin=(int)(root.thema.BTN_FRAME_BOTTOM_IMG_SHIFT_Y);
			btn_bottom_right.setLayoutParams(lp1);
        }
        else if(root.thema.BTN_BG_PATTERN==ThemaData.TOP_BTN_BG_PATTERN.CLEAR_COLOR)
        {
	        // CLEAR_COLOR, inside f_btn: a 10 dp unit, 30 px at density 3, gives top buttons 510 ×
	        // 360 with 20 px outer margins and bottom buttons 329 × 279 with 22 px side margins
	        // and a 15 px bottom margin.
	        int margin = 10;
	        float px_m = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, getActivity().getResources().getDisplayMetrics());
	        int top = (int) px_m;
	        // (top*3)/3 is integer arithmetic and equals top, so each top button loses one unit of
	        // width.
	        float free_space = ((top*3)/3);
	        int left_margin = (top * 3) / 4;
	        int btm_left_width=(int)(activity.getDEVICE_WIDTH()*0.305);
	        int btm_left_height =(int)(btm_left_width*0.85);
	        
			LayoutParams  lp1 = new LayoutParams ((int)(activity.getDEVICE_WIDTH()/2.0f-free_space),(int)(activity.getDEVICE_WIDTH()/6.0f*2));
			lp1.gravity=Gravity.TOP;
			lp1.leftMargin=(top * 2) / 3;
			btn_top_left.setLayoutParams(lp1);
		
			lp1 = new LayoutParams ((int)(activity.getDEVICE_WIDTH()/2.0f-free_space),(int)(activity.getDEVICE_WIDTH()/6.0f*2));
			lp1.gravity=Gravity.TOP | Gravity.RIGHT;
			lp1.rightMargin=(top * 2) / 3;
			btn_top_right.setLayoutParams(lp1);
		
			lp1 = new LayoutParams (btm_left_width,btm_left_height);
			lp1.gravity=Gravity.BOTTOM | Gravity.LEFT;
			lp1.leftMargin=left_margin;
			lp1.bottomMargin=(top * 1) / 2;
			btn_bottom_left.setLayoutParams(lp1);
		
			lp1 = new LayoutParams (btm_left_width,btm_left_height);
			lp1.gravity=Gravity.BOTTOM | Gravity.CENTER;
			lp1.bottomMargin=(top * 1) / 2;
			btn_bottom_center.setLayoutParams(lp1);
			
			lp1 = new LayoutParams (btm_left_width,btm_left_height);
			lp1.gravity=Gravity.BOTTOM | Gravity.RIGHT;
			lp1.rightMargin=left_margin;;
			lp1.bottomMargin=(top * 1) / 2;
			btn_bottom_right.setLayoutParams(lp1);
        }
        else if(root.thema.BTN_FRAME_PATTERN==ThemaData.TOP_BTN_FRAME_PATTERN.COLOR_WIDTH)
        {
	        // COLOR_WIDTH: the buttons are direct children of top_frame, so rows are placed by top
	        // margin, the top row at 510*scale and the bottom row at 725*scale + top/3; widths
	        // grow by device width × BTN_TOP_IMG_SHIFT_X or BTN_BOTTOM_IMG_SHIFT_X, so 0.02 on
	        // 1080 adds 21 px.
	        int margin = 10;
	        float px_m = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, getActivity().getResources().getDisplayMetrics());
	        int top = (int) px_m;
	        float free_space = ((top*3)/3);
	        int left_margin = (top * 3) / 4;
	        int btm_left_width=(int)(activity.getDEVICE_WIDTH()*0.305);
	        int btm_left_height =(int)(btm_left_width*0.85);
	        
			LayoutParams  lp1 = new LayoutParams ((int)((activity.getDEVICE_WIDTH()/2.0f-free_space)+(activity.getDEVICE_WIDTH()*root.thema.BTN_TOP_IMG_SHIFT_X)),(int)(activity.getDEVICE_WIDTH()/6.0f*2));
			lp1.gravity=Gravity.TOP;
			lp1.leftMargin=(top * 2) / 3;
			lp1.bottomMargin=top;
			lp1.topMargin=(int)(510*scale);
			btn_top_left.setLayoutParams(lp1);
		
			lp1 = new LayoutParams ((int)((activity.getDEVICE_WIDTH()/2.0f-free_space)+(activity.getDEVICE_WIDTH()*root.thema.BTN_TOP_IMG_SHIFT_X)),(int)(activity.getDEVICE_WIDTH()/6.0f*2));
			lp1.gravity=Gravity.TOP | Gravity.RIGHT;
			lp1.rightMargin=(top * 2) / 3;
			lp1.bottomMargin=top;
			lp1.topMargin=(int)(510*scale);
			btn_top_right.setLayoutParams(lp1);
		
			lp1 = new LayoutParams ((int)(btm_left_width+(activity.getDEVICE_WIDTH()*root.thema.BTN_BOTTOM_IMG_SHIFT_X)),btm_left_height);
			lp1.gravity=Gravity.TOP | Gravity.LEFT;
			lp1.leftMargin=left_margin;
			lp1.topMargin=(int)(725*scale+(top/3));
			
			btn_bottom_left.setLayoutParams(lp1);
		
			lp1 = new LayoutParams ((int)(btm_left_width+(activity.getDEVICE_WIDTH()*root.thema.BTN_BOTTOM_IMG_SHIFT_X)),btm_left_height);
			lp1.gravity=Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			lp1.topMargin=(int)(725*scale+(top/3));
			btn_bottom_center.setLayoutParams(lp1);
			
			lp1 = new LayoutParams ((int)(btm_left_width+(activity.getDEVICE_WIDTH()*root.thema.BTN_BOTTOM_IMG_SHIFT_X)),btm_left_height);
			lp1.gravity=Gravity.TOP | Gravity.RIGHT;
			lp1.rightMargin=left_margin;;
			lp1.topMargin=(int)(725*scale+(top/3));
			// The extra bottom margin on the last button leaves 110*scale of space below the
			// bottom row.
			lp1.bottomMargin=(int)(110*scale);
			btn_bottom_right.setLayoutParams(lp1);
        }
        else
        {
	        // Default pattern: button width is device width × BTN_BG_WIDTH/640 and height keeps
	        // the BTN_BG_HEIGHT/BTN_BG_WIDTH ratio; BTN_BG_WIDTH 300 on 1080 gives 506 wide, and
	        // 405 high when the ratio is 0.8.
	        int margin = 10;
	        float px_m = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, getActivity().getResources().getDisplayMetrics());
	        int top = (int) px_m;
	        float reize_width = root.thema.BTN_BG_WIDTH/640f;
	        float resize_height = root.thema.BTN_BG_HEIGHT /root.thema.BTN_BG_WIDTH; 
	        
			LayoutParams  lp1 = new LayoutParams ((int)(activity.getDEVICE_WIDTH()*reize_width),(int)((activity.getDEVICE_WIDTH()*reize_width)*resize_height));
			lp1.gravity=Gravity.TOP;
			lp1.leftMargin=(top * 2) / 3;
			lp1.bottomMargin=top;
			lp1.topMargin=(int)(510*scale);
			btn_top_left.setLayoutParams(lp1);
		
			lp1 = new LayoutParams ((int)(activity.getDEVICE_WIDTH()*reize_width),(int)((activity.getDEVICE_WIDTH()*reize_width)*resize_height));
			lp1.gravity=Gravity.TOP | Gravity.RIGHT;
			lp1.rightMargin=(top * 2) / 3;
			lp1.bottomMargin=top;
			lp1.topMargin=(int)(510*scale);
			btn_top_right.setLayoutParams(lp1);
			
			// top_btm_size is the bottom edge of the top row (510*scale plus its height); the
			// bottom row starts top/2 below it, so scale 1, height 405 and top 30 give a top
			// margin of 930.
			float top_btm_size=(510*scale) + (((int)activity.getDEVICE_WIDTH()*reize_width)*resize_height);
			// The same two factors are reused for the bottom row, now from BTN_BOTTOM_BG_WIDTH and
			// BTN_BOTTOM_BG_HEIGHT.
			reize_width = root.thema.BTN_BOTTOM_BG_WIDTH/640f;
	        resize_height = root.thema.BTN_BOTTOM_BG_HEIGHT /root.thema.BTN_BOTTOM_BG_WIDTH; 
			lp1 = new LayoutParams ((int)(activity.getDEVICE_WIDTH()*reize_width),(int)((activity.getDEVICE_WIDTH()*reize_width)*resize_height));
			lp1.gravity=Gravity.TOP | Gravity.LEFT;
			lp1.leftMargin=(top * 3) / 4;
			lp1.topMargin=((int)top_btm_size)+(top/2);
			
			btn_bottom_left.setLayoutParams(lp1);
		
			lp1 = new LayoutParams ((int)(activity.getDEVICE_WIDTH()*reize_width),(int)((activity.getDEVICE_WIDTH()*reize_width)*resize_height));
			lp1.gravity=Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			lp1.topMargin=((int)top_btm_size)+(top/2);
			btn_bottom_center.setLayoutParams(lp1);
			
			lp1 = new LayoutParams ((int)(activity.getDEVICE_WIDTH()*reize_width),(int)((activity.getDEVICE_WIDTH()*reize_width)*resize_height));
			lp1.gravity=Gravity.TOP | Gravity.RIGHT;
			lp1.rightMargin=(top * 3) / 4;
			lp1.topMargin=((int)top_btm_size)+(top/2);
			lp1.bottomMargin=(int)(120*scale);
			btn_bottom_right.setLayoutParams(lp1);
        }
	}
	
	/**
	 * Every button plays the one shared animation and navigates when it ends; since the Animation
	 * is shared, each click replaces its listener, and only the listener set by the latest click
	 * runs.
	 */
	private void set_button_action()
	{
		/*
		 * Left Top → Stamp
		 * Right Top → History
		 * 
		 * Left Bottom → News
		 * Center Bottom → WebView
		 * Right Bottom → Introduce
		 */
		btn_top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						
						// -1 is passed along with the key as the extra argument to move_page, as
						// in the other fixed-target buttons.
						listener.move_page(TAG, "move_stamp", -1);
					}
				});

				v.startAnimation(animation);
			}
		});
		
		btn_top_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
				        listener.move_page(TAG, "move_history", -1);
				     }
				});

				v.startAnimation(animation);
			}
		});
		
		btn_bottom_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
				        listener.move_page(TAG, "move_news", -1);
				     }
				});

				v.startAnimation(animation);
			}
		});

		btn_bottom_center.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
		 				
						// When w2s_flg is set, move_web is requested with no bundle and none of
						// the URL choice below runs.
						if( !root.w2s_flg )
						{
							//GA
							root.send_ga_screen(getActivity().getString(R.string.ga_homepage));
							
							String url="";
							String button_thema_name = root.base_data.getButton_Thema_Name(root.app_data.getTop_BottomCenter_ID());
							
							// URL choice: payment use, or a bottom-center button theme named
							// "Payment", wins; otherwise the store flag or the reserve setting
							// decides, and the shop image target is the last fallback.
							if(root.app_data.getApp_Payment_Use() || button_thema_name.equals("Payment"))
							{
								url=root.app_data.getApp_Payment_Url();
							}
							else
							{
								if( root.app_data.getAPP_BIZZ_PALETTE_STORE() )
								{
									// A non-empty reservation phone sends CALL_RESERVE instead of
									// opening a page; the phone takes precedence over the
									// reservation URL.
									if( root.app_data.getApp_Resrve_Tel() != null && (!root.app_data.getApp_Resrve_Tel().equals("")))
									{
										listener.send_event(TAG, "CALL_RESERVE", null);
										return;
									}
									else if( root.app_data.getApp_Resrve_Url() != null && (!root.app_data.getApp_Resrve_Url().equals("")))
									{

										// Only this store path adds ACCESS "1" to the bundle; if
										// both phone and URL are empty it falls through to the
										// common move_web with an empty URL.
										Bundle bundle = new Bundle();
										bundle.putString("MOVE_URL", root.app_data.getApp_Resrve_Url());
										bundle.putString("ACCESS","1");
										listener.move_page(TAG, "move_web", bundle);
										return;
									}
								}
								else
								{
									// With reserve use on and neither phone nor URL set, url stays
									// empty for the move_web below.
									if(root.app_data.getApp_Reserve_Use() )
									{
										if( root.app_data.getApp_Resrve_Tel() != null && (!root.app_data.getApp_Resrve_Tel().equals("")))
										{
											listener.send_event(TAG, "CALL_RESERVE", null);
											return;
										}
										else if( root.app_data.getApp_Resrve_Url() != null && (!root.app_data.getApp_Resrve_Url().equals("")))
										{

											url=root.app_data.getApp_Resrve_Url();
										}
									}
									else
									{
										url=root.info_list.getShop_Image_Target();
									}
								}
							}
							// Common exit: every path that did not return opens the web page with
							// the chosen URL, possibly empty.
							Bundle bundle = new Bundle();
							bundle.putString("MOVE_URL", url);
							
							listener.move_page(TAG, "move_web", bundle);
						}
						else
						{
							listener.move_page(TAG, "move_web", null);
						}
						
					}
				});

				v.startAnimation(animation);
			}
		});
		
		btn_bottom_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
				        listener.move_page(TAG, "move_introduce", -1);
				     }
				});

				v.startAnimation(animation);
			}
		});
	}

	@Override
	public void page_selected(int pos) {
	    // PageControl reports positions one higher than pager indices, so pos 1 shows item 0;
	    // current_page is left alone and the next auto-slide step resyncs to this position.
	    _viewpager.setCurrentItem(pos-1);
	}
}
