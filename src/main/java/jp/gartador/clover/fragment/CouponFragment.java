/*
 * Shows the coupon list as pages of four rows, each built from a coupon in root.coupon_list and
 * its coupon base. onCreateView inflates the root view once and starts this fragment as a thread.
 * run waits 400 ms, then posts do_layout and update_coupon_list to the main thread. That order
 * matters: do_layout creates the table, the page text and the Back/Next buttons that every later
 * call uses. page_idx is the shared state: back_page and next_page change it, then rebuild the
 * rows and the pager. Each CouponTableRow picks an icon by coupon type and shows the remaining
 * days. Tapping a row opens the coupon's detail page through listener.move_page.
 */
package jp.gartador.clover.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.common.method.EnhancedLinkMovementMethod;
import jp.gartador.clover.data.CouponDataList;
import jp.gartador.clover.data.CouponDataList.COUPON_TYPE;
import jp.gartador.clover.network.accessor.PalletImageData;
import jp.gartador.clover.utils.ScreenPreference;

//クーポン一覧画面
public class CouponFragment extends AbstractCommonFragment implements Runnable, EnhancedLinkMovementMethod.OnUrlClickListener {
	/**
	 * Kept across onCreateView calls so the tree built by do_layout is reused; onDestroy nulls it
	 * so the next instance inflates a fresh one.
	 */
	RelativeLayout root_view;
	private final int WC = -1;
	private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	TableLayout table;//お知らせ表示用テーブル
	Resources resource;
	RootActivityImpl root;
	ImageButton coupon_back, coupon_next;
	TextView page_txt;//ページンネーションテキスト
	int page_idx=0;//ページ（０スタート）
    /**
     * Corrected current time of the row built last; create_table_row overwrites it for each row
     * that shows a day count.
     */
    long time_abc;
	/**
	 * Set per row in create_table_row and read later in the same call to choose the birthday
	 * start-of-count rule.
	 */
	boolean isbirtday;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TAG = "CouponFragment";
		// The hosting activity must be a RootActivityImpl, or this cast throws; every page later
		// reads coupon_list and scale factors from it.
		root = ((RootActivityImpl) getActivity());
    	resource = getActivity().getResources();
    	// The spinner stays visible until the runnable posted from run has built the layout and
    	// hides it.
    	root.show_spinner(true);//スピナー表示
	}
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		//２回目以降の表示（ライフサイクル管理のため必要）
		if(root_view != null){
			 
			// A View can have only one parent, so the cached root view is detached from its old
			// container before it is returned again.
			ViewGroup group = (ViewGroup) root_view.getParent();
			if (group != null)
			{
				group.removeView(root_view);
			}
		}
		else{
		    //初回のみViewをつくる
			if (savedInstanceState == null) {

		    	// Only reached when root_view is null and there is no saved state; with saved
		    	// state and no cached view, this method returns null.
		    	root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_news,null);

				root_view.setBackgroundColor(Color.WHITE);

				(new Thread(this)).start();//レイアウトは別スレッド経由で作成
			}
		}
		return root_view;
	}
	
	@Override
    public void onStart() {
        super.onStart();
        

    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        if(root != null){
			// Runs before the posted layout exists on first display, so table is still null then
			// and the list refresh below is skipped.
			root.move_end();	//画面遷移後の処理
        	/****** 画面遷移情報の保存 ******/
        	root.pre_fragment = 9;
        	
	    	/****** Navigationbar情報の保存 ******/
			if(root.fragment_navigation != null){
				root.fragment_navigation.set_left(0);
	    		root.fragment_navigation.set_left_action(0);//遷移先のFragmentも書く
	    		root.fragment_navigation.set_right(2);
	    		root.fragment_navigation.set_right_action(2);
			}
			
			//Footerの処理
			if(root.fragment_footer != null){
				root.fragment_footer.reset_state();//初期化
				root.fragment_footer.set_selected(1);
				root.show_footer(false);
			}
			
			//ページ遷移へ
			if(table != null){
				// Rebuilds the current page when returning to this screen, for example from the
				// detail page, so rows reflect the current coupon_list.
				if(table.getChildCount() != 0){
					update_coupon_list();
				}
			}
			
			
	   }
    }
    
    
	@Override
	public void onDestroy() {
	    // Clearing root_view here is what makes the next onCreateView take the inflate path
	    // instead of reusing a destroyed tree.
	    if(root_view != null){
	    	root_view.removeAllViews();
	    	root_view = null;
	    }


		super.onDestroy();
	}

	
	@Override
	public void run() {
		try {
			// This sleep runs on the worker thread started in onCreateView, so the UI thread is
			// not blocked while the spinner shows.
			Thread.sleep(400);
			// Views may only be touched on the main thread, so all layout work is posted to the
			// main looper.
			Handler mainHandler = new Handler(Looper.getMainLooper());
		    mainHandler.post(new Runnable(){

				@Override
				public void run() {
					// The fragment can be destroyed or detached during the 400 ms wait; then
					// root_view or getActivity() is null and nothing is built.
					if (root_view == null || getActivity() == null) return;
					do_layout();//レイアウトの作成

					update_coupon_list();//お知らせ一覧を更新する
					
					root.show_spinner(false);//スピナー非表示
			        root.send_ga_screen(getActivity().getString(R.string.ga_coupon));//GA 画面表示
					
				}
		    });	
			
			
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}

	
	//部品をはる
	private void do_layout(){

		//スクロールﾋﾞｭｰを取得
		ScrollView scrollView = (ScrollView) root_view.findViewById(R.id.scrollView1);
		//スクロールﾋﾞｭｰ上に乗っかってる親フレームを取得
		FrameLayout base_frame = (FrameLayout) scrollView.findViewById(R.id.news_frame);

		/****** レイアウトサイズ処理 ******/
    	float layout_iconf = (root.getWINDOW_SCALE() * root.getIMAGE_SCALE());//画像サイズに掛ける倍率を指定
		
		//TABLE作成
		table = new TableLayout(getActivity());
		int start_no, end_no;
		start_no = (page_idx * 4) + 1;//0スタート前提
		end_no = start_no + 3;//0スタート前提
		int data_count = root.coupon_list.getCoupon_Data_List().size();
		if (end_no > data_count){
			end_no = data_count;
		}
		
		//テーブルへのマージンを指定
		Bitmap bmp2;
		// The footer bar image is decoded first because its height sets the table's bottom margin,
		// so the last row is not hidden behind the footer.
		bmp2 = BitmapFactory.decodeResource(resource, R.drawable.news_footer_bg);
		if (root.getIMAGE_SCALE()!=1) bmp2 = CommonMethod.img_resize(bmp2, bmp2.getWidth() * root.getIMAGE_SCALE(), bmp2.getHeight() * root.getIMAGE_SCALE());
		
		FrameLayout.LayoutParams  fp_new = 
				new FrameLayout.LayoutParams(FP, FP);

		fp_new.bottomMargin = bmp2.getHeight();
		table.setLayoutParams(fp_new);
		base_frame.addView(table);//親フレームに追加
		
		
		//フッター用マージンへ、ボタンをRelative上にいれるために使う
		/******** 初期化処理 ********/
		ImageView rimg_tmp = null;
		RelativeLayout.LayoutParams rlp = null;

       	/****** フッター用マージンを作成 **********/
		rimg_tmp = new ImageView(getActivity());
		
		rimg_tmp.setImageBitmap(bmp2);
					
		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
    	rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    	rimg_tmp.setLayoutParams(rlp);
    	
		root_view.addView(rimg_tmp);
		
		//Backボタン
		Bitmap bmp;

		bmp = BitmapFactory.decodeResource(resource, R.drawable.news_controll_back);
		if (root.getIMAGE_SCALE()!=1) bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());

		coupon_back = new ImageButton(getActivity());
		// setBackground exists only from Jelly Bean on, so older devices use setBackgroundDrawable
		// to remove the button background.
		if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) <android.os.Build.VERSION_CODES.JELLY_BEAN){
			coupon_back.setBackgroundDrawable(null);//ボタン背景なし（背景つきだと画像に）
		}
		else{
			coupon_back.setBackground(null);//ボタン背景なし（背景つきだと画像に）
		}
		coupon_back.setImageBitmap(bmp);

		coupon_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        back_page();//前ページへ
			}
        });

		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		coupon_back.setLayoutParams(rlp);
	
		root_view.addView(coupon_back);

		//中央テキスト(例)1～5（13件中）
		page_txt = new TextView(getActivity());
		if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) <android.os.Build.VERSION_CODES.JELLY_BEAN){
			page_txt.setBackgroundDrawable(null);//ボタン背景なし（背景つきだと画像に）
		}
		else{
			page_txt.setBackground(null);//ボタン背景なし（背景つきだと画像に）
		}
		page_txt.setTextColor(Color.BLACK);
		page_txt.setTextSize((int)(15 * root.getIMAGE_SCALE()));
		page_txt.setGravity(Gravity.CENTER);
		page_txt.setText("text");
		

		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Lifts the page text above the bottom edge by 30 scaled pixels so it sits between the two
		// buttons on the footer image.
		rlp.setMargins(0, 0, 0, (int)(30 * layout_iconf));
		page_txt.setLayoutParams(rlp);
		
		root_view.addView(page_txt);

		//Next
		bmp = BitmapFactory.decodeResource(resource, R.drawable.news_controll_next_disabled);
		if (root.getIMAGE_SCALE()!=1) bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
		coupon_next = new ImageButton(getActivity());
		if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) <android.os.Build.VERSION_CODES.JELLY_BEAN){
			coupon_next.setBackgroundDrawable(null);//ボタン背景なし（背景つきだと画像に）
		}
		else{
			coupon_next.setBackground(null);//ボタン背景なし（背景つきだと画像に）
		}
		coupon_next.setImageBitmap(bmp);
		coupon_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        next_page();//次ページへ
			}
        });

		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		coupon_next.setLayoutParams(rlp);
		
		// The Next button is added with its disabled image; the update_move_button call that
		// follows sets the real images and enabled states.
		root_view.addView(coupon_next);
		
		//すべてのボタンのenableを判定
		update_move_button();

	}
	
	//前ページへ　Backボタン処理
	private void back_page(){
		
		//前ページへ
		if(page_idx > 0)	page_idx--;
		
		//データ更新
		update_coupon_list();
		
		//前ページボタンの状態を判定
		update_move_button();
	}
	
	//次ページへ　Nextボタン処理
	private void next_page(){

		//すべてのデータを表示しきれているかcheck
		int start_no = (page_idx * 4) + 1;//0スタート前提
		// Next is refused when the following page would start past the data. With page_idx 0 and 4
		// coupons, 1+4=5>4 and it returns; with 5 coupons, 5>5 is false, so page_idx becomes 1.
		int data_count = root.coupon_list.getCoupon_Data_List().size();
		
		//今のページでクーポンを最大まで表示して
		//なお次ボタン押すと、空白ページができてしまうので、return;
		if (start_no + 4 > data_count) return;

		//空白ページができないことが決まったら、次ページへ
		if (start_no < data_count)	page_idx++;
		//データ更新
		update_coupon_list();
		//次ページボタンの状態を判定
		update_move_button();
	}
	
	/**
	 * Rebuilds the table with the rows for page_idx by clearing it and adding new CouponTableRow
	 * instances; needs do_layout to have created table.
	 */
	private void update_coupon_list(){
		//スクロール
		//単にtableを繰り返し追加して表現
		table.removeAllViews();
		System.gc();//GCをはしらせる
		
		//再び追加
		int start_no, end_no;
		start_no = (page_idx * 4) + 1;//0スタート前提
		end_no = start_no + 3;//0スタート前提
		int data_count = root.coupon_list.getCoupon_Data_List().size();
		if (end_no > data_count){
			end_no = data_count;
		}
		// With an empty list, start_no 1 and end_no 0 become 0 and 0, which marks the no-data case
		// below.
		if (start_no > end_no){
			start_no = end_no;
		}
		
		//一覧表示
		//このページに表示する件数
		int row_count = end_no - start_no;
		// Row count is end_no-start_no+1. Example: page_idx 1 with 6 coupons gives start 5, end 6,
		// count 2; with 5 coupons, start and end are 5, so count is 1.
		if(row_count == 0 && start_no != 0){
			row_count = 1;//最後のページに1件だけ残っている場合
		}else if(start_no == 0){
			//データなし
		}else{
			row_count = row_count + 1;
		}
		
		// Indexes are zero-based: for page_idx 1 and 2 rows the loop runs i=4 and 5. With no data
		// it starts at -1 and stops before 0, so the i>=0 check skips it.
		for(int i=start_no-1; i<row_count + page_idx*4; i++){
			if(i>=0){
				CouponTableRow crow = new CouponTableRow(getActivity());
				table.addView(crow.create_table_row(i), createParam(FP,FP));
			}

		}
		table.invalidate();//再描画
	}
	
	//moveボタンのenableを判定
	private void update_move_button(){
		int start_no, end_no;
		start_no = (page_idx * 4) + 1;//0スタート前提
		// Same range as update_coupon_list but the end is written as page_idx*4+4; for page 1 of 6
		// coupons that gives 5 and 6.
		end_no = (page_idx * 4) + 4;//0スタート前提
		int data_count = root.coupon_list.getCoupon_Data_List().size();
		if (end_no > data_count){
			end_no = data_count;
		}
		if (start_no > end_no){
			start_no = end_no;
		}
		
		String page_str = "";
		String tmp_str_before = resource.getString(R.string.table_unit_before);
		String tmp_str_after = resource.getString(R.string.table_unit_after);
		// Builds the pager text as start, a fullwidth tilde, end, then the total inside fullwidth
		// parentheses with the resource unit strings; an empty list shows 0 and 0.
		page_str = String.valueOf(start_no) + "\uff5e"
				+ String.valueOf(end_no) + "\uff08" + tmp_str_before + String.valueOf(data_count)
				+ tmp_str_after + "\uff09";
		page_txt.setText(page_str);//ページングテキストを更新
		
		int rsid = 0;
		Bitmap tmp_bmp = null;
		
		// Back is disabled only on the first page; its image is swapped with the state.
		if(page_idx == 0){
			rsid = R.drawable.news_controll_back_disabled;
			coupon_back.setEnabled(false);//disable
		}
		else{
			rsid = R.drawable.news_controll_back;
			coupon_back.setEnabled(true);//enable
		}

		tmp_bmp = BitmapFactory.decodeResource(resource, rsid);
		if (root.getIMAGE_SCALE()!=1) tmp_bmp = CommonMethod.img_resize(tmp_bmp, tmp_bmp.getWidth() * root.getIMAGE_SCALE(), tmp_bmp.getHeight() * root.getIMAGE_SCALE());
		coupon_back.setImageBitmap(tmp_bmp);
		
		// Next is disabled when this page already ends at the last coupon. This also covers a
		// count that is an exact multiple of four and an empty list.
		if(end_no == data_count){
			rsid = R.drawable.news_controll_next_disabled;
			coupon_next.setEnabled(false);//disable（記事が4の倍数の可能性もある）
		}
		else{
			rsid = R.drawable.news_controll_next;
			coupon_next.setEnabled(true);//enable
		}
		
		tmp_bmp = BitmapFactory.decodeResource(resource, rsid);
		if (root.getIMAGE_SCALE()!=1) tmp_bmp = CommonMethod.img_resize(tmp_bmp, tmp_bmp.getWidth() * root.getIMAGE_SCALE(), tmp_bmp.getHeight() * root.getIMAGE_SCALE());
		coupon_next.setImageBitmap(tmp_bmp);

		return;
	}
	
	/**
	 * Both arguments are ignored; every row gets FILL_PARENT width and height.
	 */
	private TableLayout.LayoutParams createParam(int fp_w, int fp_h) {
		return new TableLayout.LayoutParams(FP,FP);
	}
	
	
	//クーポン画像・クーポンリストをつくる
	private class CouponTableRow extends TableRow implements PalletImageData.OnPalletImageDataCallbackListener{
		
		//セル・メイン
        public CouponTableRow(Context context) {
            // img_get is a field initializer, so it is already built when this constructor body
            // registers the row as its callback listener.
            super(context);

            img_get.setOnPalletImageDataCallbackListener(this);
        }
        
        //メインロジック
        ImageView image;
        CouponDataList.CouponData coupon;
        CouponDataList.CouponBase base = null;
        
		/**
		 * Fills this row for coupon index i and returns the row itself. The row holds an icon
		 * frame with an expiry label and a text cell, and it takes the tap handler.
		 */
		private TableRow create_table_row(int i) {
			
	    	float layout_iconw = root.getWINDOW_SCALE();
	    	float layout_iconh = root.getIMAGE_SCALE();
			
	    	//クーポンリストからクーポンデータ+クーポンベースデータの生成 
	    	coupon = root.coupon_list.getCoupon_Data_List().get(i);
	    	// The coupon may carry its base directly; otherwise the base is found in the base list
	    	// by matching the coupon's base ID, and the first match wins.
	    	base = coupon.getCoupon_Base();
	    	if (base == null){
	        	for(CouponDataList.CouponBase base_data : root.coupon_list.getCoupon_Base_List()){
	        		if (base_data.getCoupon_ID() == coupon.getCoupon_Base_Id()){
	        			base = base_data; 
	        			break;
	        		}	
	        	}
	        }
    		// Without a matching base the row is returned empty, but it is still added to the
    		// table by update_coupon_list.
    		if(base == null){
    			return this;
    		}
 
        	//マージンを作成
    		int tmp_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
    				10, getActivity().getResources().getDisplayMetrics());
    		int tmp_margin_small = tmp_margin/2;
    		float tmp_size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
    				100, getActivity().getResources().getDisplayMetrics());
 	
    		//枠作成
    		FrameLayout.LayoutParams flp;
    		FrameLayout fl;
    		fl = new FrameLayout(getActivity());

	        //クーポン画像
    		//コンポーネント作成
    		image = new ImageView(getActivity());
    		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    		// The icon frame is a square 28.1% of the device width; the text cell below takes 64%.
    		int img_width = (int) (root.getDEVICE_WIDTH() * 0.281);//画面幅の約28.1%
    		int img_iw_int = 0;//画像の実サイズ（渡された画像によって変化）

    		Bitmap tmp_bmp = null;//画像
			int rsid = 0;//リソースID
			
			//種別ごとメニュー画像を変更
			int type = 0;
			// type 0 counts the period from the coupon base dates (normal and promotion); type 1
			// uses the coupon's own dates (birthday, stamp, install, introduce).
			isbirtday = false;
			
			//期限の算出に使う
			//0:クーポンベースの期間を使う
			//1:クーポン個別の期間を使う
			if(base.getCoupon_Type() == COUPON_TYPE.COUPON_NORMAL){
				//ノーマルクーポン
				type = 0;
				rsid = R.drawable.coupon_icon_normal;
				
			}else if(base.getCoupon_Type() == COUPON_TYPE.COUPON_BIRTH){
				//誕生日クーポン
				isbirtday = true;
				// isbirtday is a fragment field. It is cleared before each row's type check.
				type = 1;
				rsid = R.drawable.coupon_icon_present;

			}else if(base.getCoupon_Type() == COUPON_TYPE.COUPON_PROMOTION){
				
				type = 0;
				if(!coupon.getCoupon_Scratch()){
					//スクラッチ前の画像
					rsid = R.drawable.coupon_icon_scratch;
				}else{
					//スクラッチ後の画像
					rsid = R.drawable.coupon_icon_product;
				}

			}else if(base.getCoupon_Type() == COUPON_TYPE.COUPON_STAMP){

				type = 1;
				rsid = R.drawable.coupon_icon_complete;

			}else if(base.getCoupon_Type() == COUPON_TYPE.COUPON_INSTALL){
				//新規流入クーポン
				type = 1;
				rsid = R.drawable.coupon_icon_install;
			}
			else if(base.getCoupon_Type() == COUPON_TYPE.COUPON_INTRODUCE){
				//友達紹介クーポン
				type =1;
				rsid = R.drawable.coupon_listicon_friends;
			}
			
			// rsid stays 0 only for a type none of the branches match; then no icon bitmap is
			// decoded.
			if(rsid != 0){
		        tmp_bmp = BitmapFactory.decodeResource(resource, rsid);
		        //listするはサムネイルをつくる
		        if (root.getIMAGE_SCALE()!=1) tmp_bmp = CommonMethod.img_resize(tmp_bmp, tmp_bmp.getWidth() * root.getIMAGE_SCALE(), tmp_bmp.getHeight() * root.getIMAGE_SCALE());
		        	
				image.setImageBitmap(tmp_bmp);
		        
		        
		        img_iw_int = tmp_bmp.getWidth();
			}

			fl.addView(image);

			//期限表示ラベル
			TextView tv_limit = new TextView(getActivity());
			tv_limit.setGravity(Gravity.CENTER_HORIZONTAL);
			tv_limit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);//14DP
			tv_limit.setTextColor(Color.parseColor("#686866"));
			
			//有効期限・受け取り期限
			long time_s = 0, time_e = 0;//起算開始日時・終了日時
			//サーバー取得日時
			Date get_date = coupon.getCoupon_Date_Sever();
    			
			// A zero time_s selects the not-yet-started label and a zero time_e the no-limit
			// label, so each branch leaves them at 0 when that case applies.
			if(type == 0){
				//クーポンベースの開始日時・終了日時を使う
				if(base.getCoupon_Start_Date().getTime() < get_date.getTime()){
					// Counting starts only when the base start is earlier than the server time
					// recorded on the coupon; that server time is used as the start value.
					time_s = get_date.getTime();
				}
				if(base.getCoupon_End_Date() != null){
					time_e = base.getCoupon_End_Date().getTime();
				}
			}else if(type == 1 && coupon.getCoupon_End_Date() != null){
				//クーポン個別の開始日時・終了日時を使う
				long coupon_start_time = coupon.getCoupon_Start_Date().getTime();
				// For type 1 a null coupon end date skips this block, leaving time_s 0 and showing
				// the not-yet-started label.
				long coupon_end_time = coupon.getCoupon_End_Date().getTime();
				if(coupon_start_time < get_date.getTime()){
					time_s = get_date.getTime();
				}
				// For birthday coupons the creation time replaces the start used in the no-limit
				// check. While the end date is after the server time, counting starts at the first
				// day of the current month, 00:00:00 in the device calendar.
				if(isbirtday){
					//誕生日クーポンは発行日時と比較し、期限内なら当月1日0時を起算日時にする
					Calendar cal = Calendar.getInstance();
					coupon_start_time = coupon.getCoupon_Created().getTime();
					if(coupon_end_time > get_date.getTime()){
						cal.set(Calendar.DAY_OF_MONTH, 1);
						cal.set(Calendar.HOUR_OF_DAY, 0);
						cal.set(Calendar.MINUTE, 0);
						cal.set(Calendar.SECOND, 0);
						time_s = cal.getTime().getTime();
					}
				}
				if(coupon.getCoupon_End_Date() != null){
					// An end equal to the start (or to the creation time for birthday coupons) is
					// stored as 0, so the row shows the no-limit label.
					time_e = coupon.getCoupon_End_Date().getTime();
					//終了日時が起算日時と同じなら無期限扱い
					if(time_e == coupon_start_time){
						time_e = 0;
					}
				}
			}

			//ラベルの表示
			if (time_s == 0){//開始前のパターン
				// Labels are mutually exclusive; time_s is tested first, so a coupon with no start
				// and no end shows the not-yet-started text.
				tv_limit.setText(resource.getString(R.string.coupon_limit_before));
			}else if (time_e == 0){//時間的に無制限のパターン
				tv_limit.setText(resource.getString(R.string.coupon_limit_without));
			}else{
				//（あと　日）の表示
				String tmp_text="", tmp_before, tmp_next;
		    	tmp_before = resource.getString(R.string.term_unit_before);
		    	tmp_next = resource.getString(R.string.term_unit_after);
		    	
		    	//リターンサーバー時刻と応答時間からクライアントのズレ時間を求めて
		    	long return_time = coupon.getCoupon_Date_Sever().getTime();
		    	// time_abc is the device time shifted back by the stored app time minus the
		    	// coupon's server time.
		    	ScreenPreference pref = ScreenPreference.getInstance(root.getApplicationContext());	//ScreenPreferenceインスタンス取得
		    	long nt2 = pref.getTimeApp();
		    	Date now_date = new Date();
		    	long delay = nt2 - return_time;
		    	time_abc = now_date.getTime() - delay;

				// Whole days left, truncated by integer division: if time_e-time_abc is
				// 216,000,000 ms, that is 216,000 s and 2 days.
				tmp_text = tmp_before + String.valueOf((int) (((time_e - time_abc ) / 1000)/86400)) + tmp_next;
	    		tv_limit.setText(tmp_text);

			}
			
			//クーポンにポジションが合うようにずらす
    		flp =  new FrameLayout.LayoutParams(FP,ViewGroup.LayoutParams.WRAP_CONTENT);
    		// Places the label at 70% of the icon height, 64% for introduce coupons, so it
    		// overlaps the lower part of the icon; it relies on tmp_bmp having been decoded above.
    		flp.topMargin = (int) (tmp_bmp.getHeight()*0.7);
    		if(base.getCoupon_Type() == COUPON_TYPE.COUPON_INTRODUCE){
    			flp.topMargin = (int) (tmp_bmp.getHeight()*0.64);
    		}
    		tv_limit.setLayoutParams(flp);
    		fl.addView(tv_limit);
    		

    		//contentテキスト
			LinearLayout ll_temp = create_text_cell(i);//CouponTableCell
			
			
    		//img
    		TableRow.LayoutParams tlp = new TableRow.LayoutParams(img_width, img_width);
    		// 10 dp outer margins with a 5 dp gap toward the text cell; the text cell mirrors
    		// this.
    		tlp.setMargins(tmp_margin, tmp_margin, tmp_margin_small, tmp_margin);
    		addView(fl,tlp);
    		
    		//text
    		tlp = new TableRow.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.64), -1);
    		tlp.setMargins(tmp_margin_small, tmp_margin_small, tmp_margin, tmp_margin_small);
    		addView(ll_temp,tlp);

    		//０は白 基準は０スタートであることに注意
    		//偶数の場合は白にする
    		if(i%2==0){
    			// Colour alternates on the absolute coupon index, not the row's position on the
    			// page; index 0 is white.
    			setBackgroundResource(R.drawable.news_list_bg_white);//背景
    		}
    		else{
    			//奇数はグレー
    			setBackgroundResource(R.drawable.news_list_bg_gray);//背景
    		}

       		//タップイベント
    		setOnClickListener( new OnClickListener() {
    			public void onClick(View v) {
	    			//詳細画面へクーポンIDを送る
					Bundle tmp_ba = new Bundle();

		    		// The click reads this row's coupon field, so each row sends its own coupon ID
		    		// to the detail page.
		    		tmp_ba.putInt("COUPON_ID",coupon.getCoupon_Id());
					listener.move_page(TAG,"move_coupon_detail",tmp_ba);
				}
            });
    		
    		return this;
		}
		
		//セルをつくる
		private LinearLayout create_text_cell(int i){
			
			
	    	// Builds the right-hand cell as a vertical stack of the title, a two-line validity
	    	// period and a bottom-right frame with the detail link text and an arrow.
	    	float layout_iconw = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

    		Bitmap img;
        	
    		//マージンを作成
    		int tmp_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
    				10, getActivity().getResources().getDisplayMetrics());
			
    		//linear作成
    		LinearLayout linear;
    		LinearLayout.LayoutParams linear_p;

    		linear = new LinearLayout(getActivity());
    		linear.setOrientation(LinearLayout.VERTICAL);//縦並び
			img = BitmapFactory.decodeResource(resource, R.drawable.news_list_bg_white);
			if (root.getIMAGE_SCALE()!=1) img = CommonMethod.img_resize(img, img.getWidth() * root.getIMAGE_SCALE(), img.getHeight() * root.getIMAGE_SCALE());

			//タイトル
			final TextView title;
			title = new TextView(getActivity());
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			title.setTypeface(null, Typeface.BOLD);//太字
			title.setEllipsize(TextUtils.TruncateAt.END);//リミットオーバーをいれると自動でつく
			title.setTextColor(Color.parseColor("#646464"));
			title.setText(base.getCoupon_Title());
			linear_p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			linear_p.topMargin=(int) (10*layout_iconw);
			//レイアウト後に3行で省略表示する
			title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				// Runs once after the first layout, when the title width is known, then removes
				// itself and ellipsizes the title to three lines.
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					int mLines = 3;//3行を最大とする
					
					//一度だけ実行するためリスナーを削除する
			        title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			        //表示しきれない文字を3点リーダー変換
			        CommonMethod.setMultilineEllipsize(title,mLines, TextUtils.TruncateAt.END);//3行表示
				}
			});
			
			linear.addView(title);
			title.invalidate();//再描画
			
			//本文
			TextView text;
			text = new TextView(getActivity());
			text.setTextSize((int)(11 * root.getIMAGE_SCALE()));

			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setTextColor(Color.parseColor("#9b9b9b"));
    		text.setMaxLines(2);
			
    		String detail1 = "", detail2 = "";
			try {

				// Normal and promotion coupons show the base dates; birthday, stamp, install and
				// introduce coupons show their own dates, matching the type split in
				// create_table_row.
				if(base.getCoupon_Type()!=COUPON_TYPE.COUPON_BIRTH&&
						base.getCoupon_Type()!=COUPON_TYPE.COUPON_STAMP&&
						base.getCoupon_Type()!=COUPON_TYPE.COUPON_INSTALL&&
						base.getCoupon_Type()!=COUPON_TYPE.COUPON_INTRODUCE
						){
					//クーポンベースの開始日時と終了日時をフォーマット
					SimpleDateFormat sdf;
			    	//日付の部分は各言語対応
					String day_year = resource.getString(R.string.date_year);
					String day_month = resource.getString(R.string.date_month);
					String day_day = resource.getString(R.string.date_day);
			    	String day_hour = resource.getString(R.string.date_hour);
			    	String day_minute = resource.getString(R.string.date_minute);
					// The pattern joins date fields with localized unit strings from resources, so
					// the order year, month, day, hour, minute is fixed while the units follow the
					// language.
					String str1_sdf = "yyyy"+ day_year +"MM"+ day_month +"dd"+ day_day+"HH" + day_hour+ "mm" + day_minute;
					sdf = new SimpleDateFormat(str1_sdf);
					
					//strに一時保管
					//それぞれ異なるnullレンジに存在するので、空白はemptyに統一
					detail1 = sdf.format(base.getCoupon_Start_Date());
					// A null base end date leaves detail2 empty so the period text below is not
					// shown.
					if(base.getCoupon_End_Date() != null){
						detail2 = sdf.format(base.getCoupon_End_Date());
					}
					else{
						detail2 = "";
					}
				}
				else{
					//クーポン個別の開始日時と終了日時をフォーマット
					String str1_sdf = "yyyy" + resource.getString(R.string.date_year) +   "MM" + resource.getString(R.string.date_month) +  "dd" + resource.getString(R.string.date_day) + "HH" + resource.getString(R.string.date_hour) + "mm" + resource.getString(R.string.date_minute);
					SimpleDateFormat sdf = new SimpleDateFormat(str1_sdf);
					
					detail1 = sdf.format(coupon.getCoupon_Start_Date());
					// For coupon dates the end is also dropped when it equals the start, matching
					// the no-limit rule in create_table_row.
					if(coupon.getCoupon_End_Date() != null && coupon.getCoupon_Start_Date().compareTo(coupon.getCoupon_End_Date()) != 0){
						detail2 = sdf.format(coupon.getCoupon_End_Date());
					}
					else{
						detail2 = "";
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//文言を変える
			if(!detail2.isEmpty() && !detail2.equals("")){
				//開始と終了を表示
				String tmp_start = resource.getString(R.string.coupon_limit_start);
				String tmp_end = resource.getString(R.string.coupon_limit_end);
				// The period text is set only when an end date exists; otherwise the text view is
				// added with no text.
				text.setText(tmp_start + ":" + detail1 + "\n" + tmp_end + ":" + detail2);
			}
			else if(!detail1.isEmpty() && !detail1.equals("")){
				String tmp_start = resource.getString(R.string.coupon_limit_start);
			}
			
    		int limit_w = (int) (root.getDEVICE_WIDTH() * 0.67);
			linear_p = new LinearLayout.LayoutParams(limit_w,ViewGroup.LayoutParams.WRAP_CONTENT);
			linear_p.topMargin = (int) (10*layout_iconw);
			text.setLayoutParams(linear_p);
			linear.addView(text);
				
			
			FrameLayout fl = new FrameLayout(getActivity());
			// The link frame is 62% of the device width, narrower than the 67% body text, and
			// keeps the link and arrow at its bottom-right.
			limit_w = (int) (root.getDEVICE_WIDTH() * 0.62);
			fl.setLayoutParams(new LinearLayout.LayoutParams(limit_w,FP));
			
				
			//詳細へのリンク文言
			TextView next_text;
			next_text = new TextView(getActivity());
			next_text.setTextColor(Color.parseColor("#fa3c3e"));
			next_text.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			next_text.setText(resource.getString(R.string.coupon_page_move));
				
			FrameLayout.LayoutParams flp = 
					new FrameLayout.LayoutParams(
							FP,ViewGroup.LayoutParams.WRAP_CONTENT);
			flp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			// Scaled 20 pixels plus 1% of the width are kept to the right of the link text so it
			// clears the arrow image placed in the same corner.
			flp.bottomMargin = (int) (root.getDEVICE_WIDTH() * 0.01);
			flp.rightMargin = (int) (20*layout_iconw + root.getDEVICE_WIDTH() * 0.01);
			next_text.setLayoutParams(flp);
			fl.addView(next_text);
			
	 		//矢印画像
			img = BitmapFactory.decodeResource(resource, R.drawable.coupon_list_icon_arrow);
			if (root.getIMAGE_SCALE()!=1) img = CommonMethod.img_resize(img, img.getWidth() * root.getIMAGE_SCALE(), img.getHeight() * root.getIMAGE_SCALE());
	 		
			ImageView img_v = new ImageView(getActivity());
			img_v.setImageBitmap(img);
	 		int img_width = img.getWidth();
	 		int img_height = img.getHeight();
			flp = new FrameLayout.LayoutParams(img_width, img_height);
			
			flp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			flp.bottomMargin = tmp_margin/2;
			flp.rightMargin = (int) (root.getDEVICE_WIDTH() * 0.01);
			img_v.setLayoutParams(flp);
			
			fl.addView(img_v);
	 		
			linear.addView(fl);
			
			return linear;
		}
		
		PalletImageData img_get = new PalletImageData(CouponFragment.this.getActivity());
		@Override
		public void img_callback(Bitmap mImg, String img_url_str) {
			// Loaded images are scaled to a 175-pixel square times the image scale and replace
			// this row's icon.
			if (root.getIMAGE_SCALE()!=1) mImg = CommonMethod.img_resize(mImg, (int)(root.getIMAGE_SCALE() * (float) 175), (int)((float) 175 * root.getIMAGE_SCALE()));
			image.setImageBitmap(mImg);
			return;
		}

	}
	

	@Override
	public void onUrlClick(TextView v, Uri uri) {
		// Opens the tapped link on the web page screen, passing the URL with ACCESS set to "1".
		Bundle tmp_ba = new Bundle();
		tmp_ba.putString("MOVE_URL", uri.toString());
		tmp_ba.putString("ACCESS", "1");
		
		listener.move_page(TAG,"move_web", tmp_ba);
	}

    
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
