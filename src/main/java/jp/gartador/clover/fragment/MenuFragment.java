/*
 * Shows one menu category as a paged table of eight rows per page, with back and next buttons and
 * a position caption at the bottom. onCreate reads the category from the arguments and shows the
 * spinner. onCreateView inflates the layout once and starts a thread that waits 400 ms, then on
 * the main thread runs do_layout and update_menu_list and hides the spinner. back_page and
 * next_page only move page_idx and then rerun update_menu_list and update_move_button, which all
 * read the shared list, table, page_idx and button fields. Each row is a MenuTableRow that fetches
 * its own image through PalletImageData, scales it on a worker thread and posts it back to its
 * ImageView.
 */
package jp.gartador.clover.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.data.ShopMenuDataList;
import jp.gartador.clover.network.accessor.PalletImageData;

public class MenuFragment extends AbstractCommonFragment implements Runnable {
	
	/**
	 * FP and WC both hold -1, the value Android layout params read as MATCH_PARENT.
	 */
	private final int WC = -1;
	private final int FP = -1;
	
	/**
	 * Host activity cast in onCreate; every method here assumes the activity is a
	 * RootActivityImpl.
	 */
	RootActivityImpl root;
	RelativeLayout root_view;
	Resources resource;
	
	/**
	 * Set to false in onStart and true in onPause; img_callback drops images that arrive while the
	 * fragment is paused.
	 */
	boolean isPause = false;
	
	//メニューリスト関係
	ArrayList<ShopMenuDataList.ShopMenuData> list;
	/**
	 * Created by do_layout; update_menu_list clears and refills it for each page, so it must exist
	 * before any paging call.
	 */
	TableLayout table;
	
	/**
	 * Zero-based page; page p shows list indexes p*8 through p*8+7, e.g. page 1 shows indexes 8 to
	 * 15.
	 */
	int page_idx=0;//要求しているページ数
	
	int category_id=0;
	String category_name="";

	/**
	 * 10dp in pixels, set in onCreate and used for the category caption padding.
	 */
	int padding=0;
	
	/**
	 * Needs arguments holding CATEGORY_ID and CATEGORY_NAME; a missing id reads as 0, and null
	 * arguments would throw at getInt. The spinner shown here is hidden only by the layout
	 * runnable posted from run.
	 */
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TAG = "MenuFragment";
		
		root = (RootActivityImpl)getActivity();
		root.move_end();
		
		this.resource = getActivity().getResources();
		
		//最初に表示が終わるまでスピナーを表示させる
		root.show_spinner(true);

		//カテゴリーID取得
		Bundle bundle = getArguments();
		this.category_id = bundle.getInt("CATEGORY_ID");
		this.category_name = bundle.getString("CATEGORY_NAME");

		// At a display density of 2.0, 10dp becomes 20 px.
		padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());
		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//既存のroot_viewがあれば親から外して再利用する
		if (root_view != null) {
			// A view can have only one parent, so the cached root_view is detached before being
			// returned; it keeps its existing rows and no new layout thread starts.
			ViewGroup parent = (ViewGroup) root_view.getParent();
			if (parent != null) {
				parent.removeView(root_view);
			}
			return root_view;
		}

		// Only the first creation inflates the layout and starts the layout thread; with saved
		// state and no cached view, nothing is inflated here.
		if( savedInstanceState == null ){
			
			RootActivityImpl mainActivity = (RootActivityImpl) getActivity();
			
			//位置参照レイアウト取得
			root_view = (RelativeLayout) (mainActivity.getLayoutInflater()).inflate(R.layout.fragment_news, null);
			
			//背景色を白に
			root_view.setBackgroundColor(Color.WHITE);

			// run sleeps and then posts the layout to the main thread, so do_layout never runs
			// synchronously inside onCreateView.
			new Thread(this).start();
		}
		
		return root_view;
	}
	
	public void onStart() {
		super.onStart();
		isPause = false;
	}

	public void onResume() {
		//必ず呼び出さなければならない。
		super.onResume();

		// root is set in onCreate; the navigation and footer settings are applied on every resume,
		// not only at creation.
		if( this.root != null ){
			root.move_end();
			
			// 遷移前画面情報を設定。
			if(root.s2me_flg){
				root.pre_fragment = 2;
			}else{
				root.pre_fragment = 5;
			}

			if (root.fragment_navigation != null) {
				root.fragment_navigation.set_left(1);
				root.fragment_navigation.set_left_action(1);
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}

			if( root.fragment_footer != null ){
				root.fragment_footer.set_selected(3);
				root.show_footer(false);
			}

		}
	}

	public void onPause() {
		//必ず呼び出さなければならない。
		super.onPause();

		isPause = true;

	}

	/**
	 * Clearing root_view also makes a still-pending layout runnable from run return without
	 * building anything.
	 */
	@Override
	public void onDestroy() {
		
		if( list != null )
			list = null;
		
		if( root_view != null ){
			root_view.removeAllViews();
			root_view = null;
		}

		super.onDestroy();
	}
	
	@Override
	public void run() {
		/* 画面を構成する処理 */
		try {
			// The 400 ms delay happens on the worker thread; all view work is then posted to the
			// main looper, because views may only be touched there.
			Thread.sleep(400L);
		
			Handler handler = new Handler( Looper.getMainLooper() );

			handler.post( new Runnable(){			
				@Override
				public void run() {

					// The fragment may have been destroyed or detached during the delay.
					if( root_view == null || getActivity() == null )
						return;

					// Order matters: do_layout creates table, loads list and builds the buttons
					// and page_txt, all of which update_menu_list and update_move_button use.
					do_layout();
					update_menu_list();

					root.show_spinner(false);
					
					//GA送信
					root.send_ga_screen( getActivity().getString( R.string.ga_menu ) );
					
				}
			});

		} catch (Exception e ){
		    e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds the fixed frame around the list: a category caption across the top tenth of the
	 * screen, the table inside the layout's scroll frame, a footer background, and back and next
	 * buttons with the page caption. It also loads list for category_id and ends with
	 * update_move_button, so it must run once before any paging method.
	 */
	private void do_layout() {
		
		RelativeLayout.LayoutParams rparam;
		
		View news_frame = (ScrollView)root_view.findViewById( R.id.scrollView1 );
		
		FrameLayout newsframe = (FrameLayout)news_frame.findViewById( R.id.news_frame );

		// Combined window and image scale, used for the page caption's bottom margin.
		float scale = root.getWINDOW_SCALE()*root.getIMAGE_SCALE();
		
		//テーブル作成
		table = new TableLayout(getActivity());
		
		Bitmap bitmap;
		ImageView header_footer;
		FrameLayout.LayoutParams fparam;

		// A tenth of the screen height, e.g. 192 px on a 1920 px tall device; the caption uses the
		// same height and the table's top margin skips past it.
		int header_height = (int)(root.getDEVICE_HEIGHT()*0.1);

		// カテゴリ名
		final TextView category_name_txt = new TextView(getActivity());
		rparam = new RelativeLayout.LayoutParams(FP, (int)(root.getDEVICE_HEIGHT()*0.1));
		rparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		category_name_txt.setLayoutParams(rparam);
		category_name_txt.setPadding(padding,padding,padding/2,padding);
		category_name_txt.setTextSize((int)(15.0f*root.getIMAGE_SCALE()));
		category_name_txt.setTypeface(null, Typeface.BOLD);
		category_name_txt.setGravity(Gravity.CENTER_VERTICAL);

		// Ellipsizing needs the measured layout, so it waits for the first global layout and
		// unregisters itself, limiting the name to two lines.
		category_name_txt.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener(){
					@Override
					public void onGlobalLayout() {
						category_name_txt.getViewTreeObserver().removeGlobalOnLayoutListener(this);

						CommonMethod.setMultilineEllipsize(category_name_txt, 2, TextUtils.TruncateAt.END);
					}
				});

		category_name_txt.setBackgroundColor( Color.parseColor("#1C0303") );
		category_name_txt.setText( this.category_name );
		root_view.addView( category_name_txt );
		category_name_txt.invalidate();

		//とりあえず、全部のリストを取得(表示時の想定数)
		list = root.menu_list.getShopMenuDataList( this.category_id );
		
		int cnt_start=(page_idx*8)+1;
		int cnt_end=(page_idx*8)+8;
		
		//一覧の最後の場合(表示数)の修正
		if( (cnt_end) > list.size() )
			cnt_end = list.size();
		
		//垂直方向
		fparam = new FrameLayout.LayoutParams(FP, ViewGroup.LayoutParams.WRAP_CONTENT);
		fparam.gravity = Gravity.TOP;
		fparam.topMargin = header_height;

		//ボタンの位置の余白
		bitmap = BitmapFactory.decodeResource(this.resource, R.drawable.news_footer_bg);
		//リサイズ処理
		if( root.getIMAGE_SCALE() != 1.0f )
			bitmap = CommonMethod.img_resize( bitmap, bitmap.getWidth()*root.getIMAGE_SCALE(), bitmap.getHeight()*root.getIMAGE_SCALE() );

		// The table's bottom margin equals the footer image height, leaving room at the bottom for
		// the footer built from this same bitmap.
		fparam.bottomMargin = bitmap.getHeight(); 

		table.setLayoutParams(fparam);

		//テーブルをフレームに設置
		newsframe.addView(table);

		// フッタ背景
		header_footer = new ImageView(getActivity());
		
		header_footer.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Scaled only when IMAGE_SCALE differs from 1; at scale 1.5, for example, a 100 x 40
		// source becomes 150 x 60.
		header_footer.setImageBitmap( bitmap );
		rparam = new RelativeLayout.LayoutParams(FP, ViewGroup.LayoutParams.WRAP_CONTENT);
		rparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		header_footer.setLayoutParams(rparam);
		root_view.addView( header_footer );

		//前ページに戻るボタンの作成
		bitmap = BitmapFactory.decodeResource(this.resource, R.drawable.news_controll_back);
		//リサイズ処理
		if( root.getIMAGE_SCALE() != 1.0f )
			bitmap = CommonMethod.img_resize( bitmap, bitmap.getWidth()*root.getIMAGE_SCALE(), bitmap.getHeight()*root.getIMAGE_SCALE() );

		//ボタン設置
		menu_back = new ImageButton(getActivity());

		//ImageButtonの背景を明示的に透明に!!
		if( Integer.valueOf(Build.VERSION.SDK_INT) >= Build.VERSION_CODES.JELLY_BEAN ){
			// Clearing the ImageButton's default background leaves only the bitmap; setBackground
			// exists only from API 16, so older versions use the deprecated setter.
			menu_back.setBackground(null);
		}else{
			menu_back.setBackgroundDrawable(null);
		}

		menu_back.setImageBitmap( bitmap );
		
		//ボタン登録
		menu_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// Clicks do nothing while the button is disabled; update_move_button disables it
				// on page 0.
				back_page();
			}
		});
		
		//表示位置
		rparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		menu_back.setLayoutParams(rparam);

		
		root_view.addView( menu_back );
		
		//ページ位置の文言の表示	
		page_txt = new TextView(getActivity());

		//背景を明示的に透明に!!
		if( Integer.valueOf(Build.VERSION.SDK_INT) >= Build.VERSION_CODES.JELLY_BEAN ){
			page_txt.setBackground(null);
		}else{
			page_txt.setBackgroundDrawable(null);
		}

		page_txt.setTextColor(Color.BLACK);
		page_txt.setTextSize( (int)(15.0f*root.getIMAGE_SCALE()) );
		page_txt.setGravity(Gravity.CENTER);
		// Placeholder text; update_move_button, called at the end of do_layout, replaces it.
		page_txt.setText( "text" );
		
		//表示位置
		rparam = new RelativeLayout.LayoutParams(FP, ViewGroup.LayoutParams.WRAP_CONTENT);
		rparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Bottom margin of 30 times the combined scale, e.g. 45 px at scale 1.5, lifts the caption
		// above the bottom edge.
		rparam.setMargins(0, 0, 0, (int)(30.0f*scale));
		page_txt.setLayoutParams(rparam);
		root_view.addView( page_txt );

		//次ページに行くボタンの作成
		bitmap = BitmapFactory.decodeResource(this.resource, R.drawable.news_controll_next_disabled);
		//リサイズ処理
		if( root.getIMAGE_SCALE() != 1.0f )
			bitmap = CommonMethod.img_resize( bitmap, bitmap.getWidth()*root.getIMAGE_SCALE(), bitmap.getHeight()*root.getIMAGE_SCALE() );

		//ボタン設置
		menu_next = new ImageButton(getActivity());

		//ImageButtonの背景を明示的に透明に!!
		if( Integer.valueOf(Build.VERSION.SDK_INT) >= Build.VERSION_CODES.JELLY_BEAN ){
			menu_next.setBackground(null);
		}else{
			menu_next.setBackgroundDrawable(null);
		}

		// Starts with the disabled image; update_move_button picks the real image and enabled
		// state once the list size is known.
		menu_next.setImageBitmap( bitmap );
		
		//ボタン登録
		menu_next.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				next_page();
			}
		});
		
		//表示位置
		rparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		menu_next.setLayoutParams(rparam);
		root_view.addView( menu_next );
		
		// Sets the caption and both buttons for page_idx, which needs list already loaded above.
		update_move_button();
		
	}


	/*****************************************************************************************
	 * カテゴリに合わせてリスト全体を更新する処理
	 * 
	 ****************************************************************************************/
	private void change_category(){
		// Reloads list for the current category_id and returns to the first page before redrawing
		// the rows and buttons.
		list = null;
		
		//とりあえず、全部のリストを取得
		list = root.menu_list.getShopMenuDataList( this.category_id );

		//1ページ目にリセット
		page_idx = 0;

		update_menu_list();
		update_move_button();

	}

	/*****************************************************************************************
	 * ページ送りを戻す処理
	 * 1ページ分戻る
	 ****************************************************************************************/
	private void back_page(){

		// Stays at 0 on the first page, where the back button is disabled as well.
		if( page_idx > 0 )
			page_idx--;
		
		//移動後のページを表示させる準備
		update_menu_list();
		update_move_button();
	}
	
	/*****************************************************************************************
	 * ページ送りを進める処理
	 * 1ページ分先に送る
	 ****************************************************************************************/
	private void next_page(){
		// cnt_start is the 1-based number of this page's first item, so cnt_start + 8 is the first
		// item of the next page. With 17 items, page 0 gives 9 and page 1 gives 17, both allowed;
		// page 2 gives 25, which exceeds 17, so it returns, and page 2 holds only item 17.
		int cnt_start=(page_idx*8)+1;
		int list_num = list.size();
		
		if( (cnt_start + 8) > list_num )
			return;

		
		//全表示終わるまではページを進める
		if( cnt_start < list_num )
			page_idx++;
		
				
		update_menu_list();
		update_move_button();
	}

	/*****************************************************************************************
	 * 現在読み込まれている内容メニューをリストに表示させる処理
	 * 
	 ****************************************************************************************/
	private void update_menu_list(){
		
		//前のtableの中身を削除
		table.removeAllViews();
		
		//ガベージコレクションを呼び出す
		System.gc();

		//リストの表示数を切り替える処理
		//表示開始ポイント（index0からスタートなので-1必要
		int cnt_start=(page_idx*8)+1;

		//表示最終ポイント
		int cnt_end=(page_idx*8)+8;
				
		//表示最終ポイントが総リスト数を超えている場合はそれを最終リストに指定
		int list_num = list.size();
		if( cnt_end > list_num )
			cnt_end = list_num;
		
		//スタートとエンドが同じでも0じゃないなら、一つだけ表示
		int display_num;

		// An empty list makes cnt_end 0, so cnt_start drops to 0 as well.
		if( cnt_start > cnt_end )
			cnt_start = cnt_end;
		
		// display_num ends up as the exclusive end index. With 17 items on page 2, start and end
		// are both 17, so it becomes 1 and then 1 + 16 = 17, drawing only index 16. On page 0 it
		// is 8 - 1 + 1 + 0 = 8, drawing indexes 0 to 7.
		display_num = cnt_end-cnt_start;

		if(cnt_end == cnt_start && cnt_start != 0)
			display_num = 1;
		else if( cnt_start != 0 )
			display_num += 1;
		
		display_num += 8*page_idx;
		
		MenuTableRow menu_tablerow;
		// For an empty list the loop starts at -1 with display_num 0, and the i<0 check skips that
		// single pass, leaving the table empty.
		for(int i=cnt_start-1 ;i < display_num;i++){
			if(i<0)
				continue;
				
			menu_tablerow = new MenuTableRow(getActivity()); 
			// Each row is a new MenuTableRow that starts its own image request for item i.
			table.addView(menu_tablerow.create_table_row(i), createParam( FP, WC ) );
		}

		
		table.invalidate();

	}
	
	
	/*****************************************************************************************
	 * ページ送りのボタンと表示文言を切り換える処理
	 ****************************************************************************************/
	private void update_move_button(){
		// Repeats the start and end clamping from update_menu_list as 1-based item numbers for the
		// caption; 17 items on page 1 give 9, 16 and a total of 17.
		int cnt_start=(page_idx*8)+1;
		int cnt_end=(page_idx*8)+8;
		
		//表示最終ポイントが総リスト数を超えている場合はそれを最終リストに指定
		int list_num = list.size();
		if( cnt_end > list_num )
			cnt_end = list_num;
		
		if( cnt_start > cnt_end )
			cnt_start = cnt_end;
		
		Bitmap bitmap = null;
		
		String before = resource.getString(R.string.table_unit_before);
		String after = resource.getString(R.string.table_unit_after);		

		// The caption is start, a separator, end, then the total wrapped in the before and after
		// resource strings inside brackets; an empty list shows 0 for all three numbers.
		String ps = String.valueOf(cnt_start)+"\uff5e"+String.valueOf(cnt_end)+"\uff08"+before+String.valueOf(list_num)+after+"\uff09";
		page_txt.setText(ps);
		
		int img_id;
		
		//ページ戻るボタンの処理と画像の切り替え
		if( page_idx == 0 ){
			img_id = R.drawable.news_controll_back_disabled;	//back非アクティブ画像
			menu_back.setEnabled( false );
		}else{
			img_id = R.drawable.news_controll_back;				//back表示画像
			menu_back.setEnabled( true );
		}

		bitmap = BitmapFactory.decodeResource(this.resource, img_id);
		if( root.getIMAGE_SCALE() != 1.0f )
			bitmap = CommonMethod.img_resize( bitmap, bitmap.getWidth()*root.getIMAGE_SCALE(), bitmap.getHeight()*root.getIMAGE_SCALE() );

		menu_back.setImageBitmap( bitmap );

		//ページ送りボタンの処理と画像の切り替え
		if( cnt_end == list_num ){
			img_id = R.drawable.news_controll_next_disabled;	//next非アクティブ画像
			menu_next.setEnabled( false );
		}else{
			img_id = R.drawable.news_controll_next;				//next表示画像
			menu_next.setEnabled( true );
		}

		bitmap = BitmapFactory.decodeResource(this.resource, img_id);
		if( root.getIMAGE_SCALE() != 1.0f )
			bitmap = CommonMethod.img_resize( bitmap, bitmap.getWidth()*root.getIMAGE_SCALE(), bitmap.getHeight()*root.getIMAGE_SCALE() );
		menu_next.setImageBitmap( bitmap );
		
	}
	
	
    //TableLayoutに設置するためのLayoutParams生成
    private TableLayout.LayoutParams createParam(int width, int height) {
        // The width and height arguments are not read; every row gets FP by FP, that is
        // MATCH_PARENT in both directions.
        return new TableLayout.LayoutParams(FP, FP);
    }
	
	
    //メニューのTableRow生成プログラム
    private class MenuTableRow extends TableRow implements PalletImageData.OnPalletImageDataCallbackListener,Runnable {

    	/**
    	 * Each row owns one image loader with this row registered as its callback in the
    	 * constructor, so responses land in the img_callback of the row that asked.
    	 */
    	private PalletImageData img_get;
		/**
		 * Latest loaded bitmap; run replaces it with its scaled copy and finalize recycles it.
		 */
		Bitmap bmp;

		/**
		 * Image cell built in create_table_row; run posts the scaled bitmap into it.
		 */
		ImageView image;    	
    	
		public MenuTableRow( Context context ){
			super( context );
			
			img_get = new PalletImageData( getActivity() );

			img_get.setOnPalletImageDataCallbackListener( this );
		}

		/************************************************************************************************
		 * 終了処理
		 ***********************************************************************************************/
		@Override
		protected void finalize() throws Throwable {
			// When the row is garbage collected, the loader callback is detached, the ImageView is
			// emptied and the held bitmap is recycled, after the superclass finalizer runs, even
			// if it throws.
			try{
				super.finalize();
			}finally{
				img_get.setOnPalletImageDataCallbackListener( null );

				if( image != null ){
					if( Integer.valueOf(Build.VERSION.SDK_INT) >= Build.VERSION_CODES.JELLY_BEAN ){
						image.setBackground( null );
					}else{
						image.setBackgroundDrawable( null );
					}
	
					image.setImageBitmap( null );
					image = null;
				}

				if( bmp != null ){
					bmp.recycle();
					bmp = null;
				}

			}

		}

    	//テーブル行情報作成
    	private TableRow create_table_row(int j){
    		
    		//リスト要素の取得
    		final ShopMenuDataList.ShopMenuData data = list.get(j);
    		
    		LinearLayout cell;

    	    // Same 10dp value as the fragment's padding field, recomputed inside the row.
    	    int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());

    		//メニュー画像の表示
			image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);

			TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics());
			
			//比率の修正
			int left_view_width = (int)(root.getDEVICE_WIDTH()*0.281);
			// Square image cell of 28.1% of the screen width, e.g. 303 x 303 px on a 1080 px wide
			// device.
			int left_view_height = left_view_width;
				    		
    		// Positive image ids are fetched asynchronously with the id in both the query and the
    		// tag; the ImageView stays empty until img_callback and run fill it. Other ids get the
    		// bundled no-image picture, sized to the cell only when IMAGE_SCALE is not 1.
    		if( data.getMenu_Img_ID() > 0 ){
    			
    			String imgid = String.valueOf( data.getMenu_Img_ID() );
    			img_get.request_data(getActivity(), "id="+imgid, imgid);		    			
    		
			}else{
				Bitmap bitmap = BitmapFactory.decodeResource(resource, R.drawable.news_list_no_img );

				//リサイズ処理
				if( root.getIMAGE_SCALE() != 1.0f )
					bitmap = CommonMethod.img_resize( bitmap, left_view_width, left_view_height );

				image.setImageBitmap( bitmap );
			}

    		//テキストセル
    		cell = create_text_cell(j);

    		//行へ追加
    		//横幅を画面の28.1%にするので、以下を利用
    		TableRow.LayoutParams col3_param = new TableRow.LayoutParams(
    				left_view_width,
    				left_view_height);

    		// Column order is image, text, then the optional arrow, as set by the order of the
    		// addView calls.
    		col3_param.setMargins( padding,  padding,  padding/2,  padding);
    		this.addView( image, col3_param ); 

    		//テキストセル幅を画面の53%にするので、以下を利用
    		//行へ追加
    		TableRow.LayoutParams col1_param = new TableRow.LayoutParams(
    				(int)(root.getDEVICE_WIDTH()*0.53),
    				LayoutParams.MATCH_PARENT);
    		// The text column is 53% of the screen width, e.g. 572 px at 1080 px, at full row
    		// height with half padding.
    		col1_param.setMargins(padding/2,  padding/2,  0,  padding/2);
    		this.addView( cell, col1_param );

    		//次へ進むボタンの追加    		
    		if( data.getMenu_Detail() ){
    		
    			// Only rows whose item has a detail page get this arrow image and the click
    			// handler below.
    			Bitmap next_btn_bitmap = BitmapFactory.decodeResource(resource, R.drawable.news_controll_next_disabled );
	
    			//リサイズ処理
				if( root.getIMAGE_SCALE() != 1.0f )
					next_btn_bitmap = CommonMethod.img_resize( next_btn_bitmap, next_btn_bitmap.getWidth()*root.getIMAGE_SCALE(), next_btn_bitmap.getHeight()*root.getIMAGE_SCALE() );
	
				
				ImageView next_btn_view = new ImageView(getActivity());
				next_btn_view.setImageBitmap( next_btn_bitmap );
	
				TableRow.LayoutParams next_param = new TableRow.LayoutParams(next_btn_bitmap.getWidth(), next_btn_bitmap.getHeight());
				// Right margin of 3% of the screen width, e.g. 32 px at 1080 px, with the arrow
				// centred vertically.
				next_param.rightMargin = (int)(root.getDEVICE_WIDTH()*0.03); 
				next_param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				
				this.addView( next_btn_view, next_param );
    		
    		}

			//偶数のときで背景色を変更
			if( j%2 == 0 )
				this.setBackgroundResource( R.drawable.news_list_bg_white );
			else
				this.setBackgroundResource( R.drawable.news_list_bg_gray );
    		
			//イベント登録のために一度
			//final変数に乗せ替え作業
			final int menu_id = data.getMenu_ID();			
			
			// The parity check above gives even indexes a white background and odd ones gray, so
			// index 0 is white. Only detail rows open the detail page, passing MENU_ID and this
			// fragment's CATEGORY_ID with the move_menu_detail action.
			if( data.getMenu_Detail() ){
    			
				this.setOnClickListener(new OnClickListener(){
    				@Override
					public void onClick( View view ){

    					Bundle bundle = new Bundle();

    					bundle.putInt("MENU_ID", menu_id);
    					bundle.putInt("CATEGORY_ID", category_id );
    					listener.move_page( TAG, "move_menu_detail", bundle );
    				}
    			});
    		
			}
			    		
    		// Returns the row itself, now filled, for update_menu_list to add to the table.
    		return this;
    	}

    	
    	//テーブル行内のテキスト用セル生成
    	private LinearLayout create_text_cell(int j){

    		//リスト要素の取得
    		final ShopMenuDataList.ShopMenuData data = list.get(j);

    		// Used only for the vertical margins between the cell's lines, e.g. 10 * 1.5 = 15 px.
    		float scale = root.getWINDOW_SCALE()*root.getIMAGE_SCALE();
    	
    		LinearLayout.LayoutParams lparam;
    	
    		//メインセル生成
    		LinearLayout cell = new LinearLayout(getActivity());
    		cell.setOrientation(LinearLayout.VERTICAL);
    	
    		//タイトル用テキストボックス
    		final TextView title_txt = new TextView(getActivity());
    		title_txt.setTextSize( (int)(12.0f*root.getIMAGE_SCALE()) );
    		title_txt.setTypeface(null, Typeface.BOLD);
    		title_txt.setTextColor( Color.rgb(0x40, 0x40, 0x40) );

    		// The title is cut to three lines after its first layout, using the same once-only
    		// listener pattern as the category caption.
    		title_txt.getViewTreeObserver().addOnGlobalLayoutListener(
    				new ViewTreeObserver.OnGlobalLayoutListener(){
    					@Override
    					public void onGlobalLayout() {
    						title_txt.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    						CommonMethod.setMultilineEllipsize(title_txt, 3, TextUtils.TruncateAt.END);
    					}
    				});

    		title_txt.setText( data.getMenu_Title() );

    		lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		lparam.topMargin = (int)(10.0f*scale); 
    		title_txt.setLayoutParams(lparam);
    		cell.addView(title_txt);
    		title_txt.invalidate();

    		//詳細用テキストボックス
    		final TextView txt = new TextView(getActivity());
    	
    		txt.setTextSize( (int)(10.0f*root.getIMAGE_SCALE()) );
    		txt.setTextColor( Color.rgb(0x5d,0x5d,0x5d) );

    		// The description is limited to two lines once measured.
    		txt.getViewTreeObserver().addOnGlobalLayoutListener(
    				new ViewTreeObserver.OnGlobalLayoutListener(){
    					@Override
    					public void onGlobalLayout() {
    						txt.getViewTreeObserver().removeGlobalOnLayoutListener(this);

    						CommonMethod.setMultilineEllipsize(txt, 2, TextUtils.TruncateAt.END);
    					}
    				});

    		txt.setText( data.getMenu_Text() );

    		lparam =  new LinearLayout.LayoutParams((int)(0.6 * root.getDEVICE_WIDTH()), ViewGroup.LayoutParams.WRAP_CONTENT);

    		lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		lparam.topMargin = (int)(10.0f*scale);
    		
    		txt.setLayoutParams(lparam);
    		cell.addView(txt);
    	
    		final String menu_Phone_Number1;
    		
    		//メニュー関連電話番号
    		String[] arr;
    		// Only the first comma-separated number is shown, so "a,b" shows a, while "," splits
    		// to an empty array, which the length check catches. The phone row also requires the
    		// app-wide menu phone setting.
    		arr = data.getMENU_PHONE_NUMBER().split(",");
    		if( root.app_data.isAPP_MENU_PHONE() && arr.length != 0 && !arr[0].equals("") ){

    			menu_Phone_Number1 = arr[0];

        		LinearLayout.LayoutParams param;
        	
        		//電話関連要素コンテナ
        		LinearLayout tel_cell = new LinearLayout(getActivity());
    		
        		tel_cell.setOrientation( LinearLayout.HORIZONTAL );

    			param = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    			param.topMargin = (int)(10.0f*scale);
    			tel_cell.setLayoutParams(param);
    		
        		//電話アイコン
    			Bitmap tmp_bmp = BitmapFactory.decodeResource(resource, R.drawable.menu_list_tel );

    			//リサイズ処理
    			if( root.getIMAGE_SCALE() != 1.0f )
    				tmp_bmp = CommonMethod.img_resize( tmp_bmp, tmp_bmp.getWidth()*root.getIMAGE_SCALE(), tmp_bmp.getHeight()*root.getIMAGE_SCALE() );

    			ImageView tel_view = new ImageView(getActivity());
    			tel_view.setImageBitmap(tmp_bmp);
    			
    			//電話アイコンの位置調整
    			param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    			// The icon's top margin is 0.8% of the screen width, about 8 px at 1080 px, to
    			// line it up with the number text.
    			param.topMargin = (int)(0.008*root.getDEVICE_WIDTH());
    			
    			tel_view.setLayoutParams(param);
    			tel_cell.addView(tel_view);
    		    		

        		//電話番号1つ目
        		final TextView telto1= new TextView(getActivity());
        		telto1.setText( " " + menu_Phone_Number1 );

        		telto1.setTextColor( Color.rgb(0x40,0x40,0x40) );
        		
        		tel_cell.addView(telto1);

        		// The whole icon-and-number row is the tap target and hands the first number to
        		// root.callingNumber.
        		tel_cell.setOnClickListener(new OnClickListener(){
                	public void onClick(View view) {
                		if(!menu_Phone_Number1.equals("")){    			
                			root.callingNumber(menu_Phone_Number1);
                		}
                	}
                });

    			cell.addView( tel_cell );
	    		
    		}
    	
    		return cell;
    	
    	}


		@Override
		public void img_callback(Bitmap bmp, String tag) {
			// A maintenance tag is forwarded to the listener as a maintenance event instead of
			// being treated as an image.
			if(tag.equals("maintenance")){
				listener.send_event( TAG, "maintenance", null );
				return;
			}

			if( bmp == null ){
				return;
			}

			// Images that arrive while paused are dropped, so that row keeps an empty image cell.
			if( isPause )
				return;
			
			this.bmp = bmp;
			// Scaling runs on a new thread through this row's run.
			new Thread(this).start();
			
		}

		@Override
		public void run() {

			try {

				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics());
				
				//比率の修正
				float left_view_width = (int)(root.getDEVICE_WIDTH()*0.281);
				float left_view_height = left_view_width;
				
				// Taking the smaller ratio keeps the aspect ratio while fitting the square cell: a
				// 600 x 400 image in a 303 px cell gives 0.505 and 0.7575, so it becomes 303 x
				// 202.
				float wscale = left_view_width/(float)bmp.getWidth();
				float hscale = left_view_height/(float)bmp.getHeight();
				
				float min = Math.min(wscale, hscale);

				// A zero scale, which comes from a zero cell width, leaves the bitmap unscaled.
				if( min != 0 )
					bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*min, bmp.getHeight()*min);
				
				// The ImageView may only be changed on the main thread, so the result is posted
				// there; image is checked because finalize can clear it.
				Handler handlr = new Handler( Looper.getMainLooper() );
				
				Runnable run = new Runnable(){

					@Override
					public void run() {

						if( image != null )
							image.setImageBitmap( bmp );

					}
					
				};
				
				
				handlr.post(run);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
    	
    }

    Button header;
    /**
     * Created in do_layout and updated by update_move_button, which therefore must not run before
     * do_layout.
     */
    ImageButton menu_back;
    ImageButton menu_next;
    TextView page_txt;
}
