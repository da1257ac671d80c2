/*
 * Builds the access page for one shop, either the main shop held by the root activity or one of
 * its branches, chosen in onCreate from the INFO_ID argument. onCreateView inflates the base
 * layout, registers this fragment as the image loader's callback and starts a thread that waits
 * 400 ms and then runs do_layout on the main thread. do_layout adds, in order, the header image,
 * the call and map buttons, the detail frame (address, phone, hours, holiday, link rows, static
 * map image) and, for the main shop, a list of branch rows. Header and map bitmaps arrive later
 * through img_callback, which puts them into the views do_layout created. A call goes through a
 * confirmation dialog built on tap and shown by requestCallPermission once CALL_PHONE is granted,
 * and isCalling makes onResume retry after the permission prompt.
 */
package jp.gartador.clover.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.data.AppData;
import jp.gartador.clover.data.ShopInfoData;
import jp.gartador.clover.network.accessor.PalletImageData;

public class AccessFragment extends AbstractCommonFragment implements PalletImageData.OnPalletImageDataCallbackListener, Runnable {

	/**
	 * Parent activity, cast in onCreate; its shop list, scale factors, navigation and footer are
	 * read and driven throughout the fragment.
	 */
	RootActivityImpl root = null;													//親アクティビティ
	/**
	 * Shop whose details are shown: the main shop, or the branch whose ID matched INFO_ID. Every
	 * view and click handler in do_layout reads from it.
	 */
	ShopInfoData info = null;														//店舗情報
	ImageView header_img = null;													//ヘッダ画像
	ImageView map = null;															//マップ画像
	/**
	 * Created in onCreateView with this fragment as its listener, so the header and map requests
	 * made in do_layout come back through img_callback.
	 */
	PalletImageData img_get = null;													//画像取得クラス
	/**
	 * True only when INFO_ID matched a branch; it suppresses the network header image and the
	 * branch list, and changes the left navigation setting.
	 */
	boolean isBranch = false;														//支店・支部フラグ
	/**
	 * Detail frame; when no branch list follows it, its layout params are replaced at the end of
	 * do_layout to add the bottom margin.
	 */
	LinearLayout info_frame = null;													//部分レイアウト
	Resources resource = null;														//リソース
	RelativeLayout root_view = null;												//親レイアウト
	/**
	 * Shop ID from the INFO_ID argument. -1 or the main shop's ID selects the main shop, and
	 * Bundle.getInt yields 0 when the key is absent.
	 */
	int info_id = 0;																//詳細表示ID
	/**
	 * Drawable resource for a bundled header image chosen from ACCESS_IMG, or -1 when there is
	 * none; with -1 the header is loaded over the network.
	 */
	int info_img = -1;																//画像判定

	/* 電話発信待ちフラグ */
	private boolean isCalling = false;
	/**
	 * Either the call confirmation or the no-number alert, built in the call button handler.
	 * requestCallPermission shows it, so it must exist before that method runs. This holds because
	 * the only other route into that method, onResume, depends on isCalling, which is set only
	 * inside requestCallPermission.
	 */
	private AlertDialog callAlert = null;									//電話確認アラート
	/**
	 * Set once a CALL_PHONE request has been made, so repeated onResume retries do not request
	 * again; onStart clears it.
	 */
	private boolean isPermission = false;									//パーミッション許可済

	/**
	 * 初期化
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		TAG = "AccessFragment";
		// root must be assigned first because the spinner call and every later step use it. The
		// spinner stays visible until the task posted from run has built the layout.
		root =  (RootActivityImpl)getActivity();
		resource = getActivity().getResources();
		//プログレス表示
		root.show_spinner(true);
		
		/* 引数受け取り */
		Bundle bundle = getArguments();
		info_id = bundle.getInt("INFO_ID");
		// ACCESS_IMG values 1 to 8 pick one of the bundled access drawables; any other value, or a
		// missing key, leaves info_img at -1. Example: ACCESS_IMG 3 sets info_img to
		// R.drawable.access_03.
		if(bundle.containsKey("ACCESS_IMG")){
			switch(bundle.getInt("ACCESS_IMG")){
				case 1:
					info_img = R.drawable.access_01;
					break;
				case 2:
					info_img = R.drawable.access_02;
					break;
				case 3:
					info_img = R.drawable.access_03;
					break;
				case 4:
					info_img = R.drawable.access_04;
					break;
				case 5:
					info_img = R.drawable.access_05;
					break;
				case 6:
					info_img = R.drawable.access_06;
					break;
				case 7:
					info_img = R.drawable.access_07;
					break;
				case 8:
					info_img = R.drawable.access_08;
					break;
				default:
					break;
			}
		}

		/* 店舗情報の設定 */
		if(info_id == root.info_list.getShop_ID() || info_id == -1){
			// INFO_ID -1, or an ID equal to the main shop's, shows the main shop itself, and
			// isBranch stays false.
			info = root.info_list;
		}else if(info_id != -1){
			// Otherwise the first branch with a matching ID is shown and isBranch is set.
			for(ShopInfoData data:root.info_list.getShop_Branch()){
				if(data.getShop_ID() == info_id){
					isBranch = true;
					info = data;
					break;
				}
			}
		}
    }

	/**
	 * レイアウト生成
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh create builds the layout and starts loading. When saved state is present neither
		// happens, and the current root_view field is returned unchanged.
		if(savedInstanceState == null){
			root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_access, null);
			root_view.setBackgroundResource(R.drawable.base_wood_bg);
			//画像取得処理
			img_get = new PalletImageData(getActivity());
			img_get.setOnPalletImageDataCallbackListener(this);
			// run sleeps off the main thread, then posts do_layout back to it.
			new Thread(this).start();
		}
		return root_view;
	}

	@Override
	public void onStart(){
		super.onStart();
		// Clears the permission-request guard so that a call attempt after the fragment restarts
		// may prompt again.
		isPermission = false;
	}

	/**
	 * 画面再表示
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Everything here goes through root, which onCreate sets; the block is skipped if it is
		// null.
		if(root != null){
			//UIイベントを再開
			root.move_end();
			root.pre_fragment = 7;

			//ナビゲーションの設定
			if(root.fragment_navigation != null){
				// Branch pages and pages with a bundled header use left setting 1, and the main
				// shop page with a network header uses 0. The right side is set to 2 in every
				// case.
				if(isBranch || info_img != -1){
					root.fragment_navigation.set_left(1);
					root.fragment_navigation.set_left_action(1);
				}else {
					root.fragment_navigation.set_left(0);
					root.fragment_navigation.set_left_action(0);
				}
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}

			//フッターの選択
			if(root.fragment_footer != null ) {
				root.fragment_footer.set_selected(2);
				root.show_footer(true);
			}

			// isCalling is still set when the user tapped the call button and the flow did not
			// finish, for example when the permission prompt returns. Retrying shows the dialog
			// once CALL_PHONE is granted.
			if(isCalling){
				requestCallPermission();
			}
		}
	}

	/**
	 * 画面消去
	 */
	@Override
	public void onDestroy() {
		// Removing the children and nulling root_view also makes a still-pending layout task from
		// run return without building anything.
		if(root_view != null){
			root_view.removeAllViews();
			root_view = null;
		}
		super.onDestroy();
	}

	/**
	 * スレッド処理
	 */
	@Override
	public void run() {
			try{
				// The 400 ms delay runs on the worker thread. View work must happen on the main
				// looper, hence the post.
				Thread.sleep(400);
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been destroyed or detached during the delay.
						// onDestroy nulls root_view, so this check stops do_layout from touching a
						// dead view.
						if(root_view == null || getActivity() == null){
							return;
						}
						// The spinner is hidden and the screen is reported only after the layout
						// has been built.
						do_layout();
						root.show_spinner(false);
						//GA計測
						root.send_ga_screen(getActivity().getString(R.string.ga_access));
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
	}

	/**
	 * 表示処理
	 */
	private void do_layout(){

		// scale multiplies the window and image scales and is used for paddings and margins, while
		// text sizes use the image scale alone. For example, window scale 1.0 and image scale 1.5
		// turn a 20-unit margin into 30 px.
		float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
		/* スクロールエリアを設定 */
		ScrollView scr = (ScrollView)root_view.findViewById(R.id.scrollView1);
		LinearLayout access_frame = (LinearLayout)scr.findViewById(R.id.access_frame);
		
		/* 画像 */
		if(!isBranch || info_img != -1){
			// A header appears on the main shop page, or whenever a bundled image was chosen; a
			// branch without ACCESS_IMG gets none.
			header_img = new ImageView(getActivity());
			// Network header: the view is sized now and filled later by img_callback. Its height
			// is 74% of the device width, so a 1080 px wide device gives 1080 x 799.
			if(info_img == -1){
				header_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if(root.app_data.getTop_Images_Data() != null && root.app_data.getTop_Images_Data().size() > 0){
					// Only the first top image is used. Its ID serves as both the request query
					// and the tag, and img_callback treats that tag as the header. Without top
					// images the header view stays empty.
					String head_image_url = String.valueOf(root.app_data.getTop_Images_Data().get(0).getTop_Image_ID());
					img_get.request_data(getActivity(), "id=" + head_image_url, head_image_url);
				}
				LinearLayout.LayoutParams head_image_params = new LinearLayout.LayoutParams((int)root.getDEVICE_WIDTH(), (int)(root.getDEVICE_WIDTH() * 0.74));
				head_image_params.gravity = Gravity.TOP;
				header_img.setLayoutParams(head_image_params);
			}else{
				// Bundled header: decoded, scaled by the image scale when that scale is not 1, and
				// sized to the bitmap's own dimensions.
				Bitmap header_bitmap = BitmapFactory.decodeResource(resource, info_img);
				if(root.getIMAGE_SCALE() != 1.0f) {
					header_bitmap = CommonMethod.img_resize(header_bitmap, header_bitmap.getWidth() * root.getIMAGE_SCALE(), header_bitmap.getHeight() * root.getIMAGE_SCALE());
				}
				header_img.setImageBitmap(header_bitmap);
				LinearLayout.LayoutParams head_image_params = new LinearLayout.LayoutParams(header_bitmap.getWidth(), header_bitmap.getHeight());
				head_image_params.gravity = Gravity.TOP;
				header_img.setLayoutParams(head_image_params);
			}
			access_frame.addView(header_img);
		}

		LinearLayout button_area = new LinearLayout(getActivity());
		button_area.setOrientation(LinearLayout.HORIZONTAL);

		// Call button bitmap; like every bitmap here, it is resized by the image scale only when
		// that scale differs from 1.
		Bitmap btn_image = BitmapFactory.decodeResource(resource, R.drawable.info_btn_call);
		if(root.getIMAGE_SCALE() != 1.0f) {
			btn_image = CommonMethod.img_resize(btn_image, btn_image.getWidth() * root.getIMAGE_SCALE(), btn_image.getHeight() * root.getIMAGE_SCALE());
		}

		ImageButton call_btn = new ImageButton(getActivity());
		// Clearing the background leaves just the bitmap. setBackground needs API 16, so older
		// versions use the deprecated setter.
		if(Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN){
			call_btn.setBackgroundDrawable(null);
		}else{
			call_btn.setBackground(null);
		}

		call_btn.setImageBitmap(btn_image);
		call_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 電話番号の存在判定 */
				if(info.getShop_Tlephone() != null && !info.getShop_Tlephone().equals("")) {

					// With a phone number, a confirmation dialog showing that number is built, and
					// requestCallPermission decides whether to show it or first ask for
					// CALL_PHONE.
					String title = resource.getString(R.string.dialog_confirm_title);
					String message = resource.getString(R.string.dialog_call_confirm);
					String yes_btn = resource.getString(R.string.dialog_button_yes);
					String no_btn = resource.getString(R.string.dialog_button_no);
					callAlert = new AlertDialog.Builder(getActivity())
							.setTitle(title)
							.setMessage(message + info.getShop_Tlephone())
							.setPositiveButton(yes_btn, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									/* 電話発信処理へ */
									listener.send_event(TAG, "CALLING", info.getShop_Tlephone());
									isCalling = false;
								}
							})
							.setNegativeButton(no_btn, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									/* アラートを閉じる */
									isCalling = false;
								}
							})
							.create();
					// The dialog is not cancelable, so the flow ends only through a button, and
					// each button clears isCalling.
					callAlert.setCancelable(false);
					requestCallPermission();
				}else{

					// Without a number, an error alert is shown directly, with no permission step.
					String title = resource.getString(R.string.dialog_confirm_title);
					String message = resource.getString(R.string.dialog_call_error);
					String close = resource.getString(R.string.dialog_button_close);
					callAlert = new AlertDialog.Builder(getActivity())
							.setTitle(title)
							.setMessage(message)
							.setPositiveButton(close, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									/* アラートを閉じる */
									isCalling = false;
								}
							}).create();
					callAlert.setCancelable(false);
					callAlert.show();
				}
			}
		});

		// Both buttons get weight 1 so they split the row evenly; the call button takes the left
		// margin and the map button the right one.
		LinearLayout.LayoutParams call_btn_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		call_btn_param.leftMargin = (int)(20.0f * scale);
		call_btn.setLayoutParams(call_btn_param);
		button_area.addView(call_btn);

		btn_image = BitmapFactory.decodeResource(resource, R.drawable.info_btn_map);
		if(root.getIMAGE_SCALE() != 1.0f) {
			btn_image = CommonMethod.img_resize(btn_image, btn_image.getWidth() * root.getIMAGE_SCALE(), btn_image.getHeight() * root.getIMAGE_SCALE());
		}

		ImageButton map_btn = new ImageButton(getActivity());
		if(Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN){
			map_btn.setBackgroundDrawable(null);
		}else{
			map_btn.setBackground(null);
		}
		map_btn.setImageBitmap(btn_image);
		map_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 緯度経度をまとめてフラグメントへ渡す */
				Bundle bundle = new Bundle();
				// Latitude and longitude are joined as "lat,lng" and sent with the shop name in
				// the open_map event; the map image below sends the same bundle.
				bundle.putString("LOCATION", String.valueOf(info.getShop_Latitude()) + "," + String.valueOf(info.getShop_Longitude()));
				bundle.putString("SHOP_NAME", info.getShop_Name());
				listener.send_event(TAG, "open_map", bundle);
			}
		});

		LinearLayout.LayoutParams map_btn_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		map_btn_param.rightMargin = (int)(20.0f * scale);
		map_btn.setLayoutParams(map_btn_param);

		button_area.addView(map_btn);
		access_frame.addView(button_area);

		info_frame = new LinearLayout(getActivity());
		info_frame.setOrientation(LinearLayout.VERTICAL);
		info_frame.setBackgroundResource(R.drawable.frame_border);
		// Frame width is the device width less 17 units of image scale per side, centred
		// horizontally. For example, 1080 - 34 x 1.5 = 1029 px.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH() - (17 * 2) * root.getIMAGE_SCALE()), LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		param.gravity = Gravity.CENTER_HORIZONTAL;
		info_frame.setLayoutParams(param);

		//店舗名
		TextView info_title = new TextView(getActivity());
		info_title.setText(info.getShop_Name());
		info_title.setTextSize(20.0f * root.getIMAGE_SCALE());
		info_title.setTextColor(Color.BLACK);
		info_title.setTypeface(Typeface.SERIF, Typeface.BOLD);
		info_title.setPadding((int)(25.0f * scale), (int)(10.0f * scale), (int)(25.0f * scale), 0);
		info_frame.addView(info_title);

		//区切り線
		btn_image = BitmapFactory.decodeResource(resource, R.drawable.common_dot_line);
		if(root.getIMAGE_SCALE() != 1.0f) {
			// When the image scale is not 1, the dot line is stretched to the full device width;
			// it is drawn FIT_XY in a MATCH_PARENT view.
			btn_image = CommonMethod.img_resize(btn_image, root.getDEVICE_WIDTH(), btn_image.getHeight() * root.getIMAGE_SCALE());
		}

		ImageView line = new ImageView(getActivity());
		line.setScaleType(ImageView.ScaleType.FIT_XY);
		line.setImageBitmap(btn_image);
		LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, btn_image.getHeight());
		line_param.topMargin = (int)(10.0f * root.getIMAGE_SCALE());
		line.setLayoutParams(line_param);
		info_frame.addView(line);


		//紹介文
		TextView info_explain = new TextView(getActivity());
		info_explain.setText(info.getShop_Explain());
		info_explain.setTextSize(14.0f * root.getIMAGE_SCALE());
		info_explain.setTextColor(Color.parseColor("#b5b4b2"));
		info_explain.setPadding((int)(25.0f * scale), (int)(10.0f * scale), (int)(25.0f * scale), 0);
		info_frame.addView(info_explain);

		// Each detail row pairs a grey label cell 20% of the device width wide (216 px at 1080)
		// with a value cell that fills the rest. The phone, hours and holiday rows below repeat
		// this pattern.
		LinearLayout address_frame = new LinearLayout(getActivity());
		address_frame.setOrientation(LinearLayout.HORIZONTAL);
		// Literal fallback label, replaced by the string resource whenever resources are
		// available.
		String address_title = "住所";
		if(resource != null) {
			address_title = resource.getString(R.string.access_address);
		}
		TextView address_title_t = new TextView(getActivity());
		address_title_t.setText(address_title);
		address_title_t.setTextSize(12.0f * root.getIMAGE_SCALE());
		address_title_t.setTextColor(Color.parseColor("#b5b4b2"));
		address_title_t.setBackgroundColor(Color.parseColor("#f0efed"));
		address_title_t.setLayoutParams(new LinearLayout.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.2), LinearLayout.LayoutParams.MATCH_PARENT));
		address_title_t.setPadding((int) (15.0f * scale), (int) (10.0f * scale), (int) (15.0f * scale), (int) (10.0f * scale));
		address_frame.addView(address_title_t);

		TextView address_text = new TextView(getActivity());
		address_text.setGravity(Gravity.CENTER_VERTICAL);
		address_text.setTextSize(14.0f * root.getIMAGE_SCALE());
		address_text.setTextColor(Color.parseColor("#b5b4b2"));
		// The address shows "-" unless both the address and the postal code are non-empty.
		// Otherwise the postal code goes on the first line and the address on the second.
		if (info.getShop_Address() == null || info.getShop_Address().isEmpty() || info.getShop_Address().equals("")
				|| info.getShop_Postal() == null || info.getShop_Postal().isEmpty() || info.getShop_Postal().equals("")) {
			address_text.setText("-");
		} else {
			address_text.setText(info.getShop_Postal() + "\n" + info.getShop_Address());
		}
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param2.bottomMargin = (int) (20.0f * root.getIMAGE_SCALE());
		address_text.setLayoutParams(param2);
		address_text.setPadding((int) (25.0f * scale), 0, (int) (25.0f * scale), 0);
		address_frame.addView(address_text);

		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param3.topMargin = (int) (10.0f * scale);
		param3.leftMargin = (int) (17.0f * scale);
		param3.rightMargin = (int) (17.0f * scale);
		address_frame.setLayoutParams(param3);
		info_frame.addView(address_frame);

		LinearLayout telephone_frame = new LinearLayout(getActivity());
		telephone_frame.setOrientation(LinearLayout.HORIZONTAL);
		String telephone_title = "電話番号";
		if(resource != null) {
			telephone_title = resource.getString(R.string.access_telephone);
		}
		TextView telephone_title_t = new TextView(getActivity());
		telephone_title_t.setText(telephone_title);
		telephone_title_t.setTextSize(12.0f * root.getIMAGE_SCALE());
		telephone_title_t.setTextColor(Color.parseColor("#b5b4b2"));
		telephone_title_t.setBackgroundColor(Color.parseColor("#f0efed"));
		telephone_title_t.setLayoutParams(new LinearLayout.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.2), LinearLayout.LayoutParams.MATCH_PARENT));
		telephone_title_t.setPadding((int) (15.0f * scale), (int) (10.0f * scale), (int) (15.0f * scale), (int) (10.0f * scale));
		telephone_frame.addView(telephone_title_t);

		TextView telephone_text = new TextView(getActivity());
		telephone_text.setGravity(Gravity.CENTER_VERTICAL);
		telephone_text.setTextSize(14.0f * root.getIMAGE_SCALE());
		telephone_text.setTextColor(Color.parseColor("#b5b4b2"));
		// A missing or empty number shows "-". The call button checks the same field and shows an
		// error alert in that case.
		if (info.getShop_Tlephone() == null || info.getShop_Tlephone().isEmpty() || info.getShop_Tlephone().equals("")) {
			telephone_text.setText("-");
		} else {
			telephone_text.setText(info.getShop_Tlephone());
		}

		LinearLayout.LayoutParams param21 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param21.bottomMargin = (int) (20.0f * root.getIMAGE_SCALE());
		telephone_text.setLayoutParams(param21);
		telephone_text.setPadding((int) (25.0f * scale), 0, (int) (25.0f * scale), 0);
		telephone_frame.addView(telephone_text);

		LinearLayout.LayoutParams param31 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param31.topMargin = (int) (2.0f * scale);
		param31.leftMargin = (int) (17.0f * scale);
		param31.rightMargin = (int) (17.0f * scale);
		telephone_frame.setLayoutParams(param31);
		info_frame.addView(telephone_frame);

		LinearLayout office_hour_frame = new LinearLayout(getActivity());
		office_hour_frame.setOrientation(LinearLayout.HORIZONTAL);
		String hour_title = "営業時間";
		if(resource != null) {
			hour_title = resource.getString(R.string.access_officehour);
		}
		TextView hour_title_t = new TextView(getActivity());
		hour_title_t.setText(hour_title);
		hour_title_t.setTextSize(12.0f * root.getIMAGE_SCALE());
		hour_title_t.setTextColor(Color.parseColor("#b5b4b2"));
		hour_title_t.setBackgroundColor(Color.parseColor("#f0efed"));
		hour_title_t.setLayoutParams(new LinearLayout.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.2), LinearLayout.LayoutParams.MATCH_PARENT));
		hour_title_t.setPadding((int) (15.0f * scale), (int) (10.0f * scale), (int) (15.0f * scale), (int) (10.0f * scale));
		office_hour_frame.addView(hour_title_t);

		TextView hour_text = new TextView(getActivity());
		hour_text.setGravity(Gravity.CENTER_VERTICAL);
		hour_text.setTextSize(14.0f * root.getIMAGE_SCALE());
		hour_text.setTextColor(Color.parseColor("#b5b4b2"));
		// Office hours follow the same rule: a missing or empty value shows "-".
		if (info.getShop_OfficeHours() == null || info.getShop_OfficeHours().isEmpty() || info.getShop_OfficeHours().equals("")) {
			hour_text.setText("-");
		} else {
			hour_text.setText(info.getShop_OfficeHours());
		}
		LinearLayout.LayoutParams param41 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param41.bottomMargin = (int) (20.0f * scale);
		hour_text.setLayoutParams(param41);
		hour_text.setPadding((int) (25.0f * scale), 0, (int) (25.0f * scale), 0);
		office_hour_frame.addView(hour_text);


		LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param4.topMargin = (int) (2.0f * scale);
		param4.leftMargin = (int) (17.0f * scale);
		param4.rightMargin = (int) (17.0f * scale);
		office_hour_frame.setLayoutParams(param4);
		info_frame.addView(office_hour_frame);

		LinearLayout holiday_frame = new LinearLayout(getActivity());
		holiday_frame.setOrientation(LinearLayout.HORIZONTAL);
		String holiday = "定休日";
		if(resource != null) {
			holiday = resource.getString(R.string.access_holiday);
		}
		TextView holiday_title = new TextView(getActivity());
		holiday_title.setText(holiday);
		holiday_title.setTextSize(12.0f * root.getIMAGE_SCALE());
		holiday_title.setTextColor(Color.parseColor("#b5b4b2"));
		holiday_title.setBackgroundColor(Color.parseColor("#f0efed"));
		LinearLayout.LayoutParams param5;
		param5 = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.2), LinearLayout.LayoutParams.MATCH_PARENT);
		param5.bottomMargin = (int)(10.0f * scale);
		holiday_title.setLayoutParams(param5);
		holiday_title.setPadding((int)(15.0f * scale), (int)(10.0f * scale), (int)(15.0f * scale), (int)(10.0f * scale));
		holiday_frame.addView(holiday_title);

		TextView holiday_text = new TextView(getActivity());
		holiday_text.setGravity(Gravity.CENTER_VERTICAL);
		holiday_text.setTextSize(14.0f * root.getIMAGE_SCALE());
		holiday_text.setTextColor(Color.parseColor("#b5b4b2"));
		// The holiday row uses the same "-" rule. As the last detail row, it carries a 30-unit
		// bottom margin that separates it from the link table.
		if(info.getShop_Holliday() == null || info.getShop_Holliday().isEmpty() || info.getShop_Holliday().equals("")) {
			holiday_text.setText("-");
		}else{
			holiday_text.setText(info.getShop_Holliday());
		}
		LinearLayout.LayoutParams param50 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param50.bottomMargin = (int)(30.0f * scale);
		holiday_text.setLayoutParams(param50);
		holiday_text.setPadding((int)(25.0f * scale), 0, (int)(25.0f * scale), 0);
		holiday_frame.addView(holiday_text);

		LinearLayout.LayoutParams param51 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param51.topMargin = (int) (2.0f * scale);
		param51.leftMargin = (int) (17.0f * scale);
		param51.rightMargin = (int) (17.0f * scale);
		param51.bottomMargin = (int) (30.0f * scale);
		holiday_frame.setLayoutParams(param51);
		info_frame.addView(holiday_frame);


		// Link rows are added in a fixed order: web, mail, LINE, Twitter, Facebook, blog, each
		// only when its value is present. The web row needs only a non-null URL; the others also
		// reject empty strings.
		TableLayout info_table = new TableLayout(getActivity());

		//店舗HP
		AccessTableRow url_table = new AccessTableRow(getActivity());
		if(info.getShop_Url() != null){
			// create_table_row fills and returns the same row object, so the listener set next
			// applies to the row that was just added.
			info_table.addView(url_table.create_table_row(0));
			//タッチイベントの設定
			url_table.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle move_bundle = new Bundle();
					move_bundle.putString("MOVE_URL", info.getShop_Url());
					move_bundle.putString("ACCESS", "1");
					// Web-type links open through move_page with the target URL and ACCESS "1";
					// mail goes through send_event as open_mail instead.
					listener.move_page(TAG, "move_web", move_bundle);
				}
			});
		}

		//メール
		AccessTableRow mail_table = new AccessTableRow(getActivity());
		if(info.getShop_Mail() != null && !info.getShop_Mail().isEmpty() && !info.getShop_Mail().equals("")){
			info_table.addView(mail_table.create_table_row(1));
			//タッチイベントの設定
			mail_table.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle mail_bundle = new Bundle();
					mail_bundle.putString("SHOP_MAIL", info.getShop_Mail());
					mail_bundle.putString("ACCESS", "1");
					listener.send_event(TAG, "open_mail", mail_bundle);
				}
			});
		}

		//LINE
		AccessTableRow line_table = new AccessTableRow(getActivity());
		if(info.getShop_Line_Url() != null && !info.getShop_Line_Url().isEmpty() && !info.getShop_Line_Url().equals("")){
			info_table.addView(line_table.create_table_row(2));
			//タッチイベントの設定
			line_table.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle move_bundle = new Bundle();
					move_bundle.putString("MOVE_URL", info.getShop_Line_Url());
					move_bundle.putString("ACCESS", "1");
					listener.move_page(TAG, "move_web", move_bundle);
				}
			});
		}

		//TWITTER
		AccessTableRow twitter_table = new AccessTableRow(getActivity());
		if(info.getShop_Twitter_Url() != null && !info.getShop_Twitter_Url().isEmpty() && !info.getShop_Twitter_Url().equals("")){
			info_table.addView(twitter_table.create_table_row(3));
			//タッチイベントの設定
			twitter_table.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle move_bundle = new Bundle();
					move_bundle.putString("MOVE_URL", info.getShop_Twitter_Url());
					move_bundle.putString("ACCESS", "1");
					listener.move_page(TAG, "move_web", move_bundle);
				}
			});
		}

		//FACEBOOK
		AccessTableRow facebook_table = new AccessTableRow(getActivity());
		if(info.getShop_FB_Url() != null && !info.getShop_FB_Url().isEmpty() && !info.getShop_FB_Url().equals("")){
			info_table.addView(facebook_table.create_table_row(4));
			//タッチイベントの設定
			facebook_table.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle move_bundle = new Bundle();
					move_bundle.putString("MOVE_URL", info.getShop_FB_Url());
					move_bundle.putString("ACCESS", "1");
					listener.move_page(TAG, "move_web", move_bundle);
				}
			});
		}

		//BLOG
		AccessTableRow blog_table = new AccessTableRow(getActivity());
		if(info.getShop_Blog_Url() != null && !info.getShop_Blog_Url().isEmpty() && !info.getShop_Blog_Url().equals("")){
			info_table.addView(blog_table.create_table_row(5));
			//タッチイベントの設定
			blog_table.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle move_bundle = new Bundle();
					move_bundle.putString("MOVE_URL", info.getShop_Blog_Url());
					move_bundle.putString("ACCESS", "1");
					listener.move_page(TAG, "move_web", move_bundle);
				}
			});
		}

		info_frame.addView(info_table);

		//マップ表示
		map = new ImageView(getActivity());
		// Static map request: the shop's "lat,lng" is both the centre and the marker, with zoom
		// 15, a fixed 300x300 image size, and the key from resources.
		String url = resource.getString(R.string.google_map);

		String key = resource.getString(R.string.map_key);
		String param_position = String.valueOf(info.getShop_Latitude()) + "," + String.valueOf(info.getShop_Longitude());
		// The map view is a square of the device width less 25 units of image scale per side, e.g.
		// 1080 - 50 x 1.5 = 1005 px. img_callback resizes the downloaded image to the same size.
		String image_size = String.valueOf((int)(root.getDEVICE_WIDTH() - (25 * 2) * root.getIMAGE_SCALE()));
		url = url + "?center=" + param_position + "&zoom=15&size=300x300&sensor=false&maptype=roadmap&markers=color:%7Clabel:%7C" + param_position + "&sensor=false&language=ja&key=" + key;
		// The current root.request_map value is passed with the request and then incremented, so
		// each map request made here carries the next value.
		img_get.request_map(getActivity(), url, root.request_map);
		root.request_map++;

		/* -----------------------------------
		 * View のレイアウトを設定（Map上）
		 * ----------------------------------- */
		LinearLayout.LayoutParams param_map;
		param_map = new LinearLayout.LayoutParams(Integer.valueOf(image_size), Integer.valueOf(image_size));
		param_map.gravity = Gravity.CENTER_HORIZONTAL;
		map.setLayoutParams(param_map);
		map.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
					/* 緯度経度をまとめてフラグメントへ渡す */
					Bundle bundle = new Bundle();
					bundle.putString("LOCATION", String.valueOf(info.getShop_Latitude()) + "," + String.valueOf(info.getShop_Longitude()));
					bundle.putString("SHOP_NAME", info.getShop_Name());
				  listener.send_event(TAG, "open_map", bundle);
			  }
		});
		info_frame.addView(map);
		// Children are clipped to the frame's bounds and padding.
		info_frame.setClipToPadding(true);
		info_frame.setClipChildren(true);
		access_frame.addView(info_frame);
		
		//支店・支部
		if(!isBranch && info.getShop_Branch().size() > 0 && info_img == -1){

			// The branch list appears only on the main shop page, with at least one branch and no
			// bundled header. btn_wdith is the width of the dot-line bitmap decoded last for the
			// detail frame, which equals the device width whenever the image scale is not 1.
			float btn_wdith = btn_image.getWidth();
			btn_image = BitmapFactory.decodeResource(resource, R.drawable.info_icon_arrow);
			if(root.getIMAGE_SCALE() != 1.0f) {
				btn_image = CommonMethod.img_resize(btn_image, btn_image.getWidth() * root.getIMAGE_SCALE(), btn_image.getHeight() * root.getIMAGE_SCALE());
			}

			// The first branch row is built outside the loop so that no divider sits above it; the
			// loop adds a divider before each later row.
			ShopInfoData branch = info.getShop_Branch().get(0);
			LinearLayout access_frame_parent = new LinearLayout(getActivity());
			access_frame_parent.setOrientation(LinearLayout.VERTICAL);
			access_frame_parent.setBackgroundResource(R.drawable.frame_border);

			/* 本店テーブル */
			FrameLayout branch_table = new FrameLayout(getActivity());
			TextView btn_text = new TextView(getActivity());
			btn_text.setTextColor(Color.BLACK);
			btn_text.setGravity(Gravity.CENTER_VERTICAL);
			btn_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			btn_text.setText(branch.getShop_Name());
			btn_text.setPadding((int)(20 * scale), 0, (int)(20 * scale), 0);

			// Text width is the line width less the arrow width and 25 units of image scale per
			// side, which leaves room for the arrow at the right edge. For example, 1080 - 60 - 75
			// = 945 px for a 60 px arrow at scale 1.5.
			FrameLayout.LayoutParams btn_text_param = new FrameLayout.LayoutParams((int)btn_wdith - btn_image.getWidth() - (int)(25 * 2 * root.getIMAGE_SCALE()), FrameLayout.LayoutParams.MATCH_PARENT);
			btn_text_param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			btn_text_param.topMargin = (int)(10 * scale);
			btn_text_param.bottomMargin = (int)(10 * scale);
			btn_text.setLayoutParams(btn_text_param);
			branch_table.addView(btn_text);

			Bitmap btn_arrow = BitmapFactory.decodeResource(resource, R.drawable.info_icon_arrow);
			if(root.getIMAGE_SCALE() != 1.0f) {
				btn_arrow = CommonMethod.img_resize(btn_arrow, btn_arrow.getWidth() * root.getIMAGE_SCALE(), btn_arrow.getHeight() * root.getIMAGE_SCALE());
			}
			ImageView btn_arrow_img = new ImageView(getActivity());
			btn_arrow_img.setImageBitmap(btn_arrow);
			FrameLayout.LayoutParams btn_arrow_param = new FrameLayout.LayoutParams(btn_arrow.getWidth(), btn_arrow.getHeight());
			btn_arrow_param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			btn_arrow_param.rightMargin = (int)(20 * scale);
			btn_arrow_img.setLayoutParams(btn_arrow_param);
			branch_table.addView(btn_arrow_img);
			branch_table.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  // The branch is looked up again at click time, so the tap opens whatever is
					  // first in the list at that moment. move_branch receives its ID under
					  // INFO_ID, the same key onCreate reads here.
					  ShopInfoData branch = info.getShop_Branch().get(0);
					  /* 本店・支店に関する情報へ */
					  Bundle bundle = new Bundle();
					  bundle.putInt("INFO_ID", branch.getShop_ID());
					  listener.move_page(TAG, "move_branch", bundle);
				  }
			});
			access_frame_parent.addView(branch_table);

			// Rows for branches 1 onward; with a single branch the loop does not run.
			for(int j = 1; j < info.getShop_Branch().size(); j ++) {

				/* 区切り線 */
				btn_image = BitmapFactory.decodeResource(resource, R.drawable.common_line);
				if(root.getIMAGE_SCALE() != 1.0f) {
					btn_image = CommonMethod.img_resize(btn_image, root.getDEVICE_WIDTH(), btn_image.getHeight() * root.getIMAGE_SCALE());
				}
				// currentWdith plays the role btn_wdith did for the first row, taken here from the
				// divider bitmap.
				float currentWdith = btn_image.getWidth();
				ImageView img_line = new ImageView(getActivity());
				img_line.setImageBitmap(btn_image);
				param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				img_line.setLayoutParams(param);
				access_frame_parent.addView(img_line);

				btn_image = BitmapFactory.decodeResource(resource, R.drawable.info_icon_arrow);
				if(root.getIMAGE_SCALE() != 1.0f) {
					btn_image = CommonMethod.img_resize(btn_image, btn_image.getWidth() * root.getIMAGE_SCALE(), btn_image.getHeight() * root.getIMAGE_SCALE());
				}
								
				final ShopInfoData data = info.getShop_Branch().get(j);
				FrameLayout btn = new FrameLayout(getActivity());
				TextView btn_text2 = new TextView(getActivity());
				btn_text2.setTextColor(Color.BLACK);
				btn_text2.setGravity(Gravity.CENTER_VERTICAL);
				btn_text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				btn_text2.setText(data.getShop_Name());
				btn_text2.setPadding((int)(20 * scale), 0, (int)(20 * scale), 0);
				FrameLayout.LayoutParams btn_arrow_param2 = new FrameLayout.LayoutParams((int)currentWdith - btn_image.getWidth() - (int)(25 * 2 * root.getIMAGE_SCALE()), FrameLayout.LayoutParams.MATCH_PARENT);
				btn_arrow_param2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				btn_arrow_param2.topMargin = (int)(10 * scale);
				btn_arrow_param2.bottomMargin = (int)(10 * scale);
				btn_text2.setLayoutParams(btn_arrow_param2);
				btn.addView(btn_text2);

				ImageView img_arrow2 = new ImageView(getActivity());
				img_arrow2.setImageBitmap(btn_image);
				FrameLayout.LayoutParams btn_arrow_param3 = new FrameLayout.LayoutParams(btn_image.getWidth(), btn_image.getHeight());
				btn_arrow_param3.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				btn_arrow_param3.rightMargin = (int)(20 * scale);
				img_arrow2.setLayoutParams(btn_arrow_param3);
				btn.addView(img_arrow2);
				// index is copied to a final local so the click handler reads the branch at this
				// position when tapped.
				final int index = j;
				btn.setOnClickListener(new View.OnClickListener() {
					  @Override
					  public void onClick(View v) {
						  final ShopInfoData data = info.getShop_Branch().get(index);
						  
						  /* 本店・支店に関する情報へ */
						  Bundle bundle = new Bundle();
						  bundle.putInt("INFO_ID", data.getShop_ID());
						  listener.move_page(TAG, "move_branch", bundle);
					  }
				});

				access_frame_parent.addView(btn);
			}

			int top_margin = CommonMethod.px2dip(getActivity(), 30);
			LinearLayout.LayoutParams parent_param = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH() - (17 * 2) * root.getIMAGE_SCALE()), LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			parent_param.gravity = Gravity.CENTER_HORIZONTAL;
			parent_param.topMargin = top_margin;
			// The branch list is the last block, so it carries the 110-unit bottom margin.
			parent_param.bottomMargin = (int)(110.0f * scale);
			access_frame_parent.setLayoutParams(parent_param);
			access_frame.addView(access_frame_parent);

		}else{

			// Without a branch list, the detail frame is the last block and gets the 110-unit
			// bottom margin instead; its width and gravity match the earlier params.
			param = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH() - (17 * 2) * root.getIMAGE_SCALE()), LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			param.gravity = Gravity.CENTER_HORIZONTAL;
			param.bottomMargin = (int)(110.0f * scale);
			info_frame.setLayoutParams(param);
		}
	}

	/**
	 * テーブル用レイアウト生成
	 */
	private TableLayout.LayoutParams createParam(int width, int height) {
		return new TableLayout.LayoutParams(
			TableLayout.LayoutParams.MATCH_PARENT,
			TableLayout.LayoutParams.MATCH_PARENT
		);
	}

	/**
	 * 画像リサイズ
	 */
	@Override
	public void img_callback(Bitmap org, String tag) {
		// Any tag other than "request_map" or "maintenance" is treated as the header image. The map
		// result arrives with the tag "request_map".
		if(tag != null && !tag.equals("request_map") && !tag.equals("maintenance")) {

			// Header path: the image is scaled by the image scale when that scale is not 1.
			// header_img exists only when do_layout created a header view, hence the null check.
			if(root.getIMAGE_SCALE() != 1.0f) {
				org = CommonMethod.img_resize(org, org.getWidth() * root.getIMAGE_SCALE(), org.getHeight() * root.getIMAGE_SCALE());
			}

			//画像表示
			if(header_img != null) {
				header_img.setImageBitmap(org);
			}

		}else{

			// A maintenance result is forwarded to the listener, and nothing is drawn.
			if("maintenance".equals(tag)){
				listener.send_event(TAG, "maintenance", null);
				return;
			}
			if(org == null) {
				return;
			}

			Bitmap bitmap = null;
			//画像リサイズ
			float width = (int)(root.getDEVICE_WIDTH() - (25 * 2) * root.getIMAGE_SCALE());
			float height = (int)(root.getDEVICE_WIDTH() - (25 * 2) * root.getIMAGE_SCALE());
			bitmap = CommonMethod.img_resize(org, width, height);

			// Corner radius is the bitmap side divided by 24 with integer division, e.g. 41 px for
			// a 1005 px side.
			int round = 24;
			Rect canvasRect  = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect baseRect  = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() - 5);
			//base
			RectF backRectF  = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

			/*-----------------------------------
			 * 加工する画像のサイズと同じにする
			 * -----------------------------------*/
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			// Drawing happens on a transparent bitmap of the same size. The opaque rounded
			// rectangle drawn first acts as the mask for the SRC_IN draw.
			Canvas canvas = new Canvas(output);

			Paint paint = new Paint();
			/*-----------------------------------
			 * 角丸み追加
			 * -----------------------------------*/
			canvas.drawRoundRect(backRectF, bitmap.getWidth() / round, bitmap.getHeight() / round, paint);
			/*-----------------------------------
			 * 画像に対して基本となる画像を表示
			 * -----------------------------------*/
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, canvasRect, canvasRect, paint);

			/*-----------------------------------
			 * 画像に対して一部を削る
			 * -----------------------------------*/
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
			// DST_ATOP with an opaque paint makes every pixel inside baseRect opaque while keeping
			// the existing colour, so the next SRC_IN draw covers that whole rectangle with the
			// map. Only the 5-pixel strip below baseRect keeps the rounded mask.
			canvas.drawRect(baseRect, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			//画像表示
			canvas.drawBitmap(bitmap, canvasRect, canvasRect, paint);

			//画像表示
			if(map != null) {
				map.setImageBitmap(output);
			}
		}
	}

	/**
	 *
	 * テーブルレイアウトクラス
	 *
	 */
	private class AccessTableRow extends TableRow{

		/**
		 * コンストラクタ
		 */
		public AccessTableRow(Context context) {
			super(context);
		}

		/**
		 * レイアウト生成
		 */
		private TableRow create_table_row(int type){

			//背景枠線
			setBackgroundResource(R.drawable.info_table_bg);
			// Type 0 to 5 selects the icon and label; web and mail use string resources when
			// available, the others use fixed names. The icon is scaled to a square 10% of the
			// device width and the label is 15% of it tall, e.g. 108 px and 162 px at 1080. The
			// row returns itself so the caller can add it and then attach a listener.
			String menu_text = "";
			int image_resource = 0;
			switch(type){
				case 0:
					image_resource = R.drawable.info_icon_web;
					menu_text = "ホームページ";
					if(resource != null) {
						menu_text = resource.getString(R.string.access_homepage);
					}
					break;
				case 1:
					image_resource = R.drawable.info_icon_mail;
					menu_text = "メールを送る";
					if(resource != null) {
						menu_text = resource.getString(R.string.access_mail);
					}
					break;
				case 2:
					image_resource = R.drawable.info_icon_line;
					menu_text = "LINE";
					break;
				case 3:
					image_resource = R.drawable.info_icon_twitter;
					menu_text = "Twitter";
					break;
				case 4:
					image_resource = R.drawable.info_icon_facebook;
					menu_text = "Facebook";
					break;
				case 5:
					image_resource = R.drawable.info_icon_blog;
					menu_text = "Blog";
					break;
			}

			int padding_x = CommonMethod.px2dip(getActivity(), 60);
			int padding_y = CommonMethod.px2dip(getActivity(), 0);

			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			Bitmap bitmap = BitmapFactory.decodeResource(resource, image_resource);

			float width = (int)(root.getDEVICE_WIDTH() * 0.1);
			float height = (int)(root.getDEVICE_WIDTH() * 0.1);
			bitmap = CommonMethod.img_resize(bitmap, width, height);
			image.setImageBitmap(bitmap);

			TextView text = new TextView(getActivity());
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			text.setTypeface(null, Typeface.BOLD);
			text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			text.setTextColor(Color.parseColor("#5b5b5a"));
			text.setMaxLines(1);
			text.setText(menu_text);

			LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			param.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			param.leftMargin = padding_x;
			param.topMargin = padding_y;
			param.bottomMargin = padding_y;
			addView(image, param);

			float text_height = (int)(root.getDEVICE_WIDTH() * 0.15);
			LayoutParams param2 = new LayoutParams(LayoutParams.MATCH_PARENT, (int)text_height);
			param2.gravity = Gravity.LEFT;
			addView(text, param2);
			return this;
		}
	}

	/**
	 * 電話発信 パーミッション許可
	 */
	private void requestCallPermission() {

		// isCalling is set first so that onResume can repeat this method if the flow is
		// interrupted.
		isCalling = true;
		// Runtime permission exists from API 23. Below that, the permission is taken as granted
		// and the dialog is shown at once.
		if(Integer.valueOf(Build.VERSION.SDK_INT)  >= Build.VERSION_CODES.M){

			String[] permissions = new String[] {Manifest.permission.CALL_PHONE};

			//権限の確認
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				//権限を許可してもらえなかったことがある場合【shouldShowRequestPermissionRationaleを呼び出してtrueが返ってくる】
				if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE) && !isPermission) {
					// Both branches send the same request with code 1001. Either way, isPermission
					// limits it to one request until onStart clears the flag.
					isPermission = true;
					ActivityCompat.requestPermissions(getActivity(), permissions, 1001);
					//初めてリクエストする場合もfalseが返ってくるので、既にリクエストしたことがないかを確認しなければならない。
				}else if(!isPermission){
					isPermission = true;
					ActivityCompat.requestPermissions(getActivity(), permissions, 1001);
				}
			}else{
				//すでに許可されている場合は確認ダイアログを表示
				callAlert.show();
			}
		}else{
			//Android API23以前　すでに許可されていた場合
			callAlert.show();
		}
	}
}
