package jp.gartador.clover;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import jp.gartador.clover.beacon.iBeacon;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.data.AppBeaconAd;
import jp.gartador.clover.data.AppData;
import jp.gartador.clover.data.DialogAdList;
import jp.gartador.clover.data.ThemaData;
import jp.gartador.clover.data.UserData;
import jp.gartador.clover.fragment.BeaconAdDialogFragment;
import jp.gartador.clover.fragment.FooterFragment;
import jp.gartador.clover.fragment.NavigationFragment;
import jp.gartador.clover.fragment.TopFragment;
import jp.gartador.clover.fragment.registration.RegistrationTopFragment;
import jp.gartador.clover.network.accessor.NetworkClient;

public class RootActivityImpl extends FragmentActivity
		implements
			AbstractCommonFragment.OnCommonFragmentCallbackListener,
			NetworkClient.OnNetworkCallbackListener,
			iBeacon.OniBeaconListener,
			BeaconAdDialogFragment.OnBeaconAdDialogCallbackListener {
	/**
	 * These static fields outlive any single activity instance and are shared with other classes.
	 */
	public static UserData user_data;
	private Resources resources;
	private FragmentManager manager;
	public static ThemaData thema = new ThemaData();
	public static AppData app_data = new AppData();
	private FragmentTransaction transaction;
	private String LOGIN_TAG;
	public float Scale_Display;
	private RegistrationTopFragment fragment_registration_top;
	private TopFragment fragment_top;
	public FooterFragment fragment_footer;
	public NavigationFragment fragment_navigation;
	public float DEVICE_WIDTH;
	private float DEVICE_HEIGHT;
	DrawerLayout mDrawer;

	public CustomAdapter customAdapater;


	public static DialogAdList dialog_list = new DialogAdList();

	private boolean isInitialize;
	private boolean isOpenAd;
	private String open_ad_id;

	/** アプリの初期レイアウト生成 */
	private void init_layout() {
		/* UIThreadで実行 */
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			// Posted to the main looper because the fragment and view calls below must run on the
			// UI thread.
			@Override
			public void run() {
				// Any exception is printed and swallowed, and the remaining steps in this block
				// are skipped.
				try {
					init_drawer();

					// ナビゲーションフラグメントの生成
					if (manager.findFragmentByTag("fragment_navigation") == null) {
						// Each fragment is guarded by its tag and gets its own transaction and
						// back stack entry, so running this again does not add duplicates.
						transaction = manager.beginTransaction();
						// ナビゲーションフラグメントの設定
						fragment_navigation = new NavigationFragment();
						// ルートフラグメントで動く為、ルートアクティビティにコールバックを移行
						fragment_navigation.setOnCommonFragmentCallbackListener(RootActivityImpl.this);
						// フラグメントの追加
						transaction.add(R.id.header, fragment_navigation, "fragment_navigation");
						// バックスタック
						transaction.addToBackStack("fragment_navigation");
						transaction.commit();
					}

					ImageView shadow_iv = (ImageView)mDrawer.findViewById(R.id.root_shadow);
					if( thema.NAVIGATION_NO_SHADOW ){
						shadow_iv.setVisibility(View.INVISIBLE);
					}else{
						shadow_iv.setVisibility(View.VISIBLE);
					}

					// フッターフラグメントの生成
					if (manager.findFragmentByTag("fragment_footer") == null) {
						transaction = manager.beginTransaction();
						// フッターフラグメントの設定
						fragment_footer = new FooterFragment();
						// ルートフラグメントで動く為、ルートアクティビティにコールバックを移行
						fragment_footer.setOnCommonFragmentCallbackListener(RootActivityImpl.this);
						// フラグメントの追加
						transaction.add(R.id.footer, fragment_footer,
								"fragment_footer");
						// バックスタック
						transaction.addToBackStack("fragment_footer");
						transaction.commit();
					}

					// トップのフラグメントの生成
					if (manager.findFragmentByTag("fragment_top") == null) {
						transaction = manager.beginTransaction();
						// トップフラグメントの設定
						fragment_top = new TopFragment();
						// ルートフラグメントで動く為、ルートアクティビティにコールバックを移行
						fragment_top.setOnCommonFragmentCallbackListener(RootActivityImpl.this);
						// フラグメントの追加
						transaction.add(R.id.container, fragment_top,
								"fragment_top");
						// バックスタック
						transaction.addToBackStack("fragment_top");
						transaction.commit();
					}

					// プリファレンス
					final String PREF_NAME = resources
							.getString(R.string.pref_key)
							+ "_"
							+ resources.getString(R.string.pallet_app_id);
					// The preference file name is pref_key, then "_", then pallet_app_id.
					SharedPreferences sp = getSharedPreferences(PREF_NAME,
							Context.MODE_PRIVATE);
					// 仮登録後か確認
					if (LOGIN_TAG.equals("INSTALL_END")
							&& !user_data.getUser_ID().equals("")) {

						if(isOpenAd){
							open_ad(open_ad_id);

						}else {
							//BEACON広告表示
							if (app_data.getApp_iBeacon_Use()) {
								//広告表示有無の確認
								if (dialog_list.check_dialog_stamp(RootActivityImpl.this)) {

									// Only the first ad whose display flag is set is opened, and
									// isOpenAd is set before open_ad runs.
									for (AppBeaconAd dialog_data : dialog_list.getApp_Dialog_Datas()) {
										if (dialog_data.getAd_Display_Flg()) {
											isOpenAd = true;
											open_ad("-1", String.valueOf(dialog_data.getAd_ID()));
											break;
										}
									}
								} else {
									// When check_dialog_stamp refuses, this return also skips
									// update_badge_all at the end of the runnable.
									return;
								}
							}else{
								isOpenAd = false;
							}

						}


					} else {
						// フッター非表示
						getSupportFragmentManager().beginTransaction()
								.hide(fragment_footer).commit();

						// A user who is not yet registered has INSTALL_TAG cleared from
						// preferences.
						SharedPreferences.Editor editor = sp.edit();
						editor.remove("INSTALL_TAG");
						editor.apply();

						// 仮会員登録画面の生成
						transaction = manager.beginTransaction();
						// replace removes whatever is in the container, including the top fragment
						// added above, so registration is the only screen shown.
						if (manager.findFragmentByTag("fragment_registration") == null) {
							fragment_registration_top = new RegistrationTopFragment();
							// ルートフラグメントで動く為、ルートアクティビティにコールバックを移行
							fragment_registration_top.setOnCommonFragmentCallbackListener(RootActivityImpl.this);
							// フラグメントの追加
							transaction.replace(R.id.container, fragment_registration_top, "fragment_registration");
							// バックスタック
							transaction.addToBackStack("fragment_registration");
							transaction.commit();
						}
					}

					update_badge_all();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// This flag turns true as soon as the layout work is queued, before the posted runnable
		// has run, so it only means initialisation was requested.
		isInitialize = true;
	}
	
	/** 背景に下部パターンを表示する処理 */
	public void show_palace_footer( boolean isShow ){

		ImageView footer_layout  = (ImageView) mDrawer.findViewById(R.id.imageView1);
		if( thema.APP_UNDER_PATTERN != 0 ){

			Bitmap bitmap = BitmapFactory.decodeResource(resources,
					thema.APP_UNDER_PATTERN);
			BitmapDrawable bmd = new BitmapDrawable(resources,
					bitmap);
			bmd.mutate();
			bmd.setTileModeX(Shader.TileMode.REPEAT);
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
				footer_layout.setBackgroundDrawable(bmd);
			} else {
				footer_layout.setBackground(bmd);
			}
			footer_layout.setVisibility(View.VISIBLE);

		}else{
			footer_layout.setVisibility(View.INVISIBLE);
		}

		// isShow has the last word on visibility. With no pattern and isShow true, the view is
		// shown with whatever background it already has. With a pattern and isShow false, the
		// tiled background is still set but hidden.
		if (isShow) {
			footer_layout.setVisibility(View.VISIBLE);
		} else {
			footer_layout.setVisibility(View.INVISIBLE);
		}
	}

	private void init_drawer(){

		try{

			mDrawer = (DrawerLayout)findViewById(R.id.drawer_layout);
			mDrawer.isDrawerOpen(Gravity.LEFT);
			mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			final ListView root_drawer = (ListView) mDrawer.findViewById(R.id.left_drawer);
			root_drawer.setBackgroundColor(thema.DRAWER_COLOR);
			root_drawer.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The list is redrawn whenever its scroll state changes.
					view.invalidate();
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				}
			});

            /* draw-ListItem間の罫線の色 */
			if( thema.DRAWER_SEPARATOR_COLOR != 0 ) {
				// A nonzero theme colour draws a 1px divider. Zero gives a transparent divider of
				// height 0.
				root_drawer.setDivider(new ColorDrawable(thema.DRAWER_SEPARATOR_COLOR));
				root_drawer.setDividerHeight(1);
			}else{
				root_drawer.setDivider(new ColorDrawable(0));
				root_drawer.setDividerHeight(0);
			}

            /* drawer幅変更 */
			DrawerLayout.LayoutParams param = new DrawerLayout.LayoutParams(
					(int) DEVICE_WIDTH, (int) DEVICE_HEIGHT);
			// The drawer is sized to the full stored device width and height.
			param.gravity = Gravity.LEFT;
			root_drawer.setLayoutParams(param);

			// There are 11 placeholder rows, or 12 when Scale_Display is above 1.0. Each row holds
			// a new Button with no image or text set.
			int list_count = 11;
            /* 表示倍率が1より大きい場合はリストを一つ増やす */
			if( Scale_Display > 1.0f ) list_count++;
			List <CustomData> items = new ArrayList<RootActivityImpl.CustomData>();

			for( int i = 0 ; i < list_count ; i++ ){
				CustomData it = new CustomData();
				it.setButton(new Button(this));
				items.add(it);
			}

			customAdapater = new CustomAdapter(this, 0, items);

			root_drawer.setAdapter(customAdapater);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holds the button, image and text for one drawer row. It is an inner class, so each instance
	 * keeps a reference to the activity.
	 */
	public class CustomData{

		/* ボタン定義 */
		private Button button_;

		/* イメージデータ */
		private Bitmap imageData_;

		/* テキストデータ */
		private String textData_;

		/**
		 * Button
		 *
		 */
		public void setButton( Button b ){
			button_ = b;
		}
		public Button getButton(){
			return button_;
		}

		/**
		 * イメージデータ
		 *
		 */
		public void setImagaData( Bitmap i ){
			imageData_ = i;
		}
		public Bitmap getImageData(){
			return imageData_;
		}

		/**
		 * テキストデータ
		 *
		 */
		public void setTextData( String text ){
			textData_ = text;
		}
		public String getTextData(){
			return textData_;
		}


	}

}
