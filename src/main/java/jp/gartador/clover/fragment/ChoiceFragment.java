/*
 * Shows a title image, a text image and a grid of eight shop image buttons, built on the main
 * thread after a short background delay while the host activity's spinner runs. onCreate reads
 * CHOICE_ID from the arguments, and that value picks both the title image and which click listener
 * each button gets. onCreateView inflates the layout once, reuses it on later calls, and starts a
 * thread whose run posts do_layout back to the main looper. A tap plays an animation, then maps
 * the button's tag "1" to "8" to string resources and asks the listener to open either a web page
 * or a shop access page.
 */
package jp.gartador.clover.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;

public class ChoiceFragment extends AbstractCommonFragment implements Runnable{

	RelativeLayout root_view = null;
	RootActivityImpl root; //activity
	Resources resource;//resource

	/**
	 * Drawable IDs in grid order; the adapter reads this list directly for its count and images,
	 * so position equals index here.
	 */
	private List<Integer> choiceList = new ArrayList<Integer>();
    /**
     * 1 selects access mode (access_listener, access title, footer item 2); any other value
     * selects the web mode.
     */
    int choice_id = 0 ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "GridFragment";

		// root, resource and choice_id are only set on a fresh start; on restore root stays null
		// and onResume skips its work.
		if(savedInstanceState == null){
			root = (RootActivityImpl)getActivity();
			resource = getActivity().getResources();
			// The spinner started here is stopped by the runnable that run posts to the main
			// thread.
			root.isSpinner = true;
			root.show_spinner(true);
            Bundle mBundle = getArguments();//bundle
            choice_id = mBundle.getInt("CHOICE_ID");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//すでにviewがあれば返却
		if(root_view != null){
			// A View can have only one parent, so the cached view is detached first; adding it to
			// the new container while attached elsewhere would throw IllegalStateException.
			ViewGroup parent = (ViewGroup) root_view.getParent();
			if (parent != null) {	
				parent.removeView(root_view);
			}
			return root_view ;
			
		}
		
		if(savedInstanceState == null){
			root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_choice, null);
			root_view.setBackgroundColor(Color.rgb(231, 231, 231));

			// The background thread executes this fragment's run method.
			new Thread(this).start();
		}

		return root_view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(root != null){
			root.move_end();
			root.pre_fragment = 3;
			
			//ナビゲーション表示
			if(root.fragment_navigation != null){
				root.fragment_navigation.set_left(0);
				root.fragment_navigation.set_left_action(0);
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			//フッター制御
			if(root.fragment_footer != null){
				root.fragment_footer.reset_state();
				// reset_state clears the footer first, so item 2 is highlighted only in access
				// mode.
				if(choice_id == 1) root.fragment_footer.set_selected(2);
				
				root.show_footer(true);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Nulling root_view also makes a still-pending posted runnable skip do_layout.
		if(root_view != null){
			root_view.removeAllViews();
			root_view = null;
		}
		super.onDestroy();
	}

	// 別スレッドで動作
	@Override
	public void run() {
		try {
			// A 400 ms pause before building; an interruption goes to the catch and then nothing
			// is posted.
			Thread.sleep(400);
			 //メインスレッドに戻す
	        Handler handler = new Handler(Looper.getMainLooper());
	        handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	// 画面を離れた後は構築しない
	            	if (root_view != null && getActivity() != null) do_layout();
	            	//スピナー停止
	    			root.isSpinner = false;
	    			root.show_spinner(false);
	            }
	        });
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void do_layout(){
        ScrollView sc_view = (ScrollView)root_view.findViewById(R.id.scrollView1);
        
        //表示用
        float scale = root.getWINDOW_SCALE()*root.getIMAGE_SCALE();
        
        //タイトル画像
        int bg_resouce = 0;
        if(choice_id == 1) bg_resouce = R.drawable.choose_access_title;
        else    bg_resouce = R.drawable.choose_event_title;
        if(bg_resouce == 0) return ;
        
        Bitmap bitmap = BitmapFactory.decodeResource(resource, bg_resouce);
		Bitmap resize_bitmap;
		// Resizing happens only when IMAGE_SCALE differs from 1; e.g. scale 1.5 on a 200x100
		// bitmap passes 300 and 150 to img_resize.
		if(root.getIMAGE_SCALE() != 1){
			resize_bitmap = CommonMethod.img_resize(bitmap, bitmap.getWidth()*root.getIMAGE_SCALE(),bitmap.getHeight()*root.getIMAGE_SCALE());
		}else{
			resize_bitmap = bitmap ;
		}
		ImageView bg_iv = (ImageView)root_view.findViewById(R.id.imageView1);
		bg_iv.setImageBitmap(resize_bitmap);
		bg_iv.setVisibility(View.VISIBLE);
		
		// txt画像
		bitmap = BitmapFactory.decodeResource(resource, R.drawable.choose_store_txt);
		if(root.getIMAGE_SCALE() != 1){
			resize_bitmap = CommonMethod.img_resize(bitmap, bitmap.getWidth()*root.getIMAGE_SCALE(),bitmap.getHeight()*root.getIMAGE_SCALE());
		}else{
			resize_bitmap = bitmap ;
		}
		ImageView txt_iv = (ImageView)root_view.findViewById(R.id.imageView2);
		txt_iv.setImageBitmap(resize_bitmap);
		
		//グリッド
		GridView grid_view = (GridView)root_view.findViewById(R.id.gridView1);
			
			
		//グリッドを透明に
		if(Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN){
			grid_view.setBackgroundDrawable(null);
		}else{
			grid_view.setBackground(null); 
		}
		
		// Order fixes the position tags: tag "1" is choose_shop_08 and tag "8" is choose_shop_01,
		// which is why the listeners' ACCESS_IMG values match the drawable numbers.
		choiceList.add(R.drawable.choose_shop_08);
		choiceList.add(R.drawable.choose_shop_07);
		choiceList.add(R.drawable.choose_shop_02);
		choiceList.add(R.drawable.choose_shop_03);
		choiceList.add(R.drawable.choose_shop_04);
		choiceList.add(R.drawable.choose_shop_05);
		choiceList.add(R.drawable.choose_shop_06);
		choiceList.add(R.drawable.choose_shop_01);
	
		// The layout ID and list passed here are not stored by the constructor; the adapter reads
		// choiceList itself.
		grid_view.setAdapter(new GridAdapter(getActivity(), R.layout.grid_layout, choiceList));
		
		// 50 dp in pixels; on a density of 2.0 this is 100.
		int bottom_space = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resource.getDisplayMetrics());
		//高さ計算
		int row = 0 ;
		row = 4;
		
		// Each row is one button height (0.45 × 0.76 of device width) plus 10*scale, truncated,
		// then times the rows; e.g. width 1080 and scale 1 gives 369.36 + 10, truncated to 379,
		// times 4 = 1516.
		int margin_img = (int)((root.getDEVICE_WIDTH()*0.45)*0.76+10*scale) * row;
		// Adds 150 × IMAGE_SCALE to the row total (1666 px in the example above) with weight 1.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, margin_img + (int)(150*root.getIMAGE_SCALE()), 1);
		// The cast holds because params was created as LinearLayout.LayoutParams.
		LinearLayout.LayoutParams gParams = (LinearLayout.LayoutParams) params;
		gParams.bottomMargin = bottom_space;
		grid_view.setLayoutParams(params);
		
		//最後でスクロール位置を変更
		sc_view.post(new Runnable(){
			@Override
			public void run(){
				sc_view.fullScroll(ScrollView.FOCUS_UP);
			}});
	}
	
	//一覧
	class ViewHolder{
		ImageButton button;
        FrameLayout frame;
	}
	
	class GridAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		
		/**
		 * Only the inflater is kept; the other arguments are ignored.
		 */
		public GridAdapter (Context context, int textViewResourceId, List<Integer> objects){
			inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return choiceList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(final int pos, View cnvview, ViewGroup parent) {
			ViewHolder holder;
			View view = cnvview;
			try{
				int resouce = choiceList.get(pos);
				if(view == null){
					float scale = root.getWINDOW_SCALE()*root.getIMAGE_SCALE();
					
					// The root of timeline_layout is cast to ViewGroup below so the button can be
					// added to it.
					view = inflater.inflate(R.layout.timeline_layout, null);
					//holder生成
					holder = new ViewHolder();
					holder.frame = (FrameLayout)view.findViewById(R.id.timeline_detail_frame);

					//ボタン
					holder.button = new ImageButton(getActivity());
					
					// The listener is fixed when the cell is first created, from choice_id.
					if(choice_id == 1){ 
						holder.button.setOnClickListener(access_listener);
					}else{
						holder.button.setOnClickListener(tap_listener);
					}
					
					if(Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN){
						holder.button.setBackgroundDrawable(null);
					}else{
						holder.button.setBackground(null); 
					}
					
					//画像を設定しFIT_XYとする
					holder.button.setBackgroundResource(resouce);
					holder.button.setScaleType(ImageView.ScaleType.FIT_XY);
					
					//パラメータ設定
					FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(
							(int)((root.getDEVICE_WIDTH())*0.45), (int)((root.getDEVICE_WIDTH())*0.45*0.76));
					params.gravity = Gravity.CENTER;
					params.topMargin = params.bottomMargin = (int)(10*scale);
					// Even positions get a left margin and odd ones a right margin, each 5*scale
					// px.
					if(pos%2 == 0) params.leftMargin = (int)(5*scale);
					else params.rightMargin = (int)(5*scale);

					
					holder.button.setLayoutParams(params);
					((ViewGroup) view).addView(holder.button);
					//holderをviewにセット
					view.setTag(holder);
				}else{
					//すでにviewがある場合はtagを取得
					holder = (ViewHolder)view.getTag();
				}

				//タグ付与
				switch(pos){
					case 0:
						holder.button.setTag("1");
						break;
					case 1:
						holder.button.setTag("2");
						break;
					case 2:
						holder.button.setTag("3");
						break;
					case 3:
						holder.button.setTag("4");
						break;
					case 4:
						holder.button.setTag("5");
						break;
					case 5:
						holder.button.setTag("6");
						break;
					case 6:
						holder.button.setTag("7");
						break;
					case 7:
						holder.button.setTag("8");
						break;
				}
			}catch(Exception e){
				// Errors are only printed; the view returned may then be null if creation failed.
				e.printStackTrace();
			}
			return view;
		}
	}
	
    //タップ時アニメーション
    private View.OnClickListener tap_listener = new View.OnClickListener(){
    	// Navigation happens in onAnimationEnd, so it waits for the tap animation to finish.
    	public void onClick(final View v) {
    		Animation top_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_btn_anim);
   			top_anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					//URL取得
					String movie_url = null;
					if(v.getTag().equals("1")){
						movie_url = getActivity().getResources().getString(R.string.nagoya_kita_url);
					}else if(v.getTag().equals("2")){
						movie_url = getActivity().getResources().getString(R.string.musashimurayama_url);	
					}else if(v.getTag().equals("3")){
						movie_url = getActivity().getResources().getString(R.string.ebina_url);	
					}else if(v.getTag().equals("4")){
						movie_url = getActivity().getResources().getString(R.string.inzai_url);
	    			}else if(v.getTag().equals("5")){
	    				movie_url = getActivity().getResources().getString(R.string.inage_url);
	    			}else if(v.getTag().equals("6")){
	    				movie_url = getActivity().getResources().getString(R.string.fukuoka_url);
	    			}else if(v.getTag().equals("7")){
	    				movie_url = getActivity().getResources().getString(R.string.chikushino_url);
	    			}else if(v.getTag().equals("8")){
	    				movie_url = getActivity().getResources().getString(R.string.sapporo_url);
	    			}
					// A tag outside "1" to "8" or an empty URL string ends the tap without
					// navigating.
					if(movie_url == null || movie_url.length() == 0) return ;
					//Web画面へ遷移
					Bundle bundle = new Bundle();
					// The URL goes with ACCESS "1" to the base class listener under the "move_web"
					// action.
					bundle.putString("ACCESS", "1");
					bundle.putString("MOVE_URL", movie_url);
					listener.move_page(TAG,"move_web", bundle);
    			}
    		});
    		
    		v.startAnimation(top_anim);
    	}
    };
	
    //タップ時アニメーション
    private View.OnClickListener access_listener = new View.OnClickListener(){
    	public void onClick(final View v) {
    		Animation top_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_btn_anim);
   			top_anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					//店舗ID取得
					String shop_id = null;
					Bundle bundle = new Bundle();
					if(v.getTag().equals("1")){
						shop_id = getActivity().getResources().getString(R.string.nagoya_kita_shop_id);
						// ACCESS_IMG repeats the number in the drawable name at this position,
						// e.g. tag "1", position 0, choose_shop_08, gives 8.
						bundle.putInt("ACCESS_IMG", 8);
					}else if(v.getTag().equals("2")){
						shop_id = getActivity().getResources().getString(R.string.musashimurayama_shop_id);
						bundle.putInt("ACCESS_IMG", 7);
					}else if(v.getTag().equals("3")){
						shop_id = getActivity().getResources().getString(R.string.ebina_shop_id);  
						bundle.putInt("ACCESS_IMG", 2);
	    			}else if(v.getTag().equals("4")){
	    				shop_id = getActivity().getResources().getString(R.string.inzai_shop_id);
	    				bundle.putInt("ACCESS_IMG", 3);
	    			}else if(v.getTag().equals("5")){
	    				shop_id = getActivity().getResources().getString(R.string.inage_shop_id);
	    				bundle.putInt("ACCESS_IMG", 4);
	    			}else if(v.getTag().equals("6")){
	    				shop_id = getActivity().getResources().getString(R.string.fukuoka_shop_id);
	    				bundle.putInt("ACCESS_IMG", 5);
	    			}else if(v.getTag().equals("7")){
	    				shop_id = getActivity().getResources().getString(R.string.chikushino_shop_id);
	    				bundle.putInt("ACCESS_IMG", 6);
	    			}else if(v.getTag().equals("8")){
	    				shop_id = getActivity().getResources().getString(R.string.sapporo_shop_id); 
	    				bundle.putInt("ACCESS_IMG", 1);
	    			}
					// A tag outside "1" to "8" or an empty shop ID string ends the tap without
					// navigating.
					if(shop_id == null || shop_id.length() == 0) return ;
					
					// The shop ID string must be numeric; Integer.valueOf throws
					// NumberFormatException otherwise, and nothing here catches it.
					bundle.putInt("INFO_ID", Integer.valueOf(shop_id));
					
					listener.move_page(TAG,"move_access_branch", bundle);
    			}
    		});
    		
    		v.startAnimation(top_anim);
    	}
    };
}
