/*
 * Builds and runs a user settings screen: profile photo, birthday, name, member number, optional
 * attribute pickers, optional favorites, a notification switch, navigation rows and a help table.
 * onCreate reads feature flags from the host activity and shows its spinner. onCreateView inflates
 * the container once and starts a background thread that waits 400 ms, then posts do_layout to the
 * main thread, where every control is built in code with absolute margins scaled by the activity's
 * window and image scales. Each edit is written straight into the activity's shared user_data and
 * reported as an event through listener. The host later calls back into setImage, set_regist and
 * setBirthday, which need do_layout to have run first.
 */
package jp.gartador.clover.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.custom_layout.CustomSpinner;
import jp.gartador.clover.common.custom_layout.FavoriteChangeFrame;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.data.ShopInfoData;
import jp.gartador.clover.network.accessor.PalletImageData;

/**
 * Serves as the photo loader's callback, as the background task that delays layout, and as the
 * favorites frame's callback; every outgoing event goes through listener with this fragment's TAG.
 */
public class SettingFragment extends AbstractCommonFragment
        implements PalletImageData.OnPalletImageDataCallbackListener, Runnable, FavoriteChangeFrame.OnFavoriteChangeFrameCallbackListener{
	/**
	 * Host activity, cast in onCreate; it supplies the scale factors and the shared app_data and
	 * user_data that every handler reads and writes.
	 */
	RootActivityImpl root;
	/**
	 * These four spinners stay invisible; they only provide the choice dialog that the matching
	 * value TextView opens through performClick.
	 */
	CustomSpinner gender_spinner;
	CustomSpinner age_spinner;
	CustomSpinner attr1_spinner;
	CustomSpinner attr2_spinner;
	LinearLayout info_frame;
	/**
	 * Visible value boxes for the attribute spinners; they are created only inside the attribute
	 * block, so they stay null when isAttr is false.
	 */
	TextView gender;
	TextView age;
	TextView attr1;
	TextView attr2;
	EditText user_name;
	/**
	 * Set by setImage and returned by update_uri; null until the host supplies a photo.
	 */
	Uri user_photo_uri;
	/**
	 * Photo id recorded by set_regist and returned by get_photo_id; 0 until set_regist runs.
	 */
	int photo_idx;
	ShopInfoData info;
	ImageView user_photo;
	ImageView birth_arrow;
	ImageView gender_arrow;
	ImageView age_arrow;
	ImageView attr1_arrow;
	ImageView attr2_arrow;
	ImageView header_img;
	ImageView map;
	/**
	 * Cached root view: onCreateView returns it on later calls, onDestroy clears it, and the
	 * delayed layout task checks it before building.
	 */
	RelativeLayout root_view;
	/**
	 * Loads the saved profile photo; results come back through img_callback.
	 */
	PalletImageData img_get;
	boolean isAttr = false;
	boolean isFavorite = false;
	boolean isBranch = false;
	int info_id = 0;
	/**
	 * Set when no birthday is stored and the date picker is attached to text_birth.
	 */
	boolean isBirth = false;
	String year = "";
	String month = "";
	String day = "";
	/**
	 * Click flags: a value box sets its flag just before opening its spinner, and the first
	 * selection callback clears it. Selection events that arrive without a tap, such as the
	 * spinner's initial selection when it is laid out, therefore change nothing.
	 */
	boolean isGenderClick = false;
	boolean isAgeClick = false;
	boolean isAttr1Click = false;
	boolean isAttr2Click = false;
	boolean isIntroduction = false;
	boolean isRule = false;
	boolean isPrivacy = false;
	/**
	 * Cached in onCreate; metrics converts dp sizes to pixels in createSection2, SettingEditBox
	 * and the help table.
	 */
	Resources resource;
	private DisplayMetrics metrics;

	/**
	 * Kept as a field so setBirthday can restyle the birthday display after a date is chosen.
	 */
	public TextView text_birth;
	AlertDialog birth_dialog = null;

	/**
	 * Reads the feature flags once, so changing a flag takes effect only in a new fragment. The
	 * rule and privacy rows are enabled only when their string resources are exactly "1". The
	 * activity spinner shown here is hidden again by the delayed layout task.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "SettingFragment";
		root = (RootActivityImpl)getActivity();
		resource = getActivity().getResources();
		metrics = getActivity().getResources().getDisplayMetrics();
		isAttr = root.app_data.getApp_Attr_Use();
		isFavorite = root.app_data.getApp_Favorite_Use();
		isIntroduction = root.app_data.getApp_Introduction_Use();
		if(this.getActivity().getString(R.string.rule).equals("1")) isRule = true;
		if(this.getActivity().getString(R.string.privacy).equals("1")) isPrivacy = true;
		root.show_spinner(true);
	}

	/**
	 * After the first call this returns the same view tree each time, first detaching it from its
	 * previous parent, because a view can have only one parent. Only a fresh creation with no
	 * saved state inflates the layout and schedules the build; with saved state and no cached
	 * view, null is returned.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (root_view != null) {
			ViewGroup parent = (ViewGroup) root_view.getParent();
			if (parent != null)
				parent.removeView(root_view);
			return root_view;
		}

		if (savedInstanceState == null) {
			// Inflated with a null parent, so the fragment container supplies the layout params.
			root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_setting, null);
			root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

			// The loader must exist before the thread starts, because do_layout calls
			// img_get.request_data.
			img_get = new PalletImageData(getActivity());
			img_get.setOnPalletImageDataCallbackListener(this);
			// Runs this fragment's run(), which waits and then posts do_layout.
			Thread thread = new Thread(this);
			thread.start();
		}

		return root_view;
	}

	/**
	 * Guards on root because onCreate sets it. Each time the screen returns to the foreground, it
	 * marks itself in the activity's shared navigation state and sets the header buttons and the
	 * footer selection.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if (root == null ) return;
		root.move_end();
		root.pre_fragment = 10;

		if(root.fragment_navigation!=null){
			root.fragment_navigation.set_left(0);
			root.fragment_navigation.set_left_action(0);
			root.fragment_navigation.set_right(2);
			root.fragment_navigation.set_right_action(2);
		}
		if(root.fragment_footer!=null){
			root.fragment_footer.set_selected(4);
			root.show_footer(true);
		}
	}


	/**
	 * Clearing root_view also makes a layout task still waiting in run() return without building,
	 * through its null check.
	 */
	@Override
	public void onDestroy() {
		if(root_view!=null){
			root_view.removeAllViews();
			root_view = null;
		}
		super.onDestroy();

	}

	/**
	 * Runs on the worker thread started in onCreateView: it sleeps 400 ms, then posts to the main
	 * looper, because views may only be built on the UI thread. The posted task re-checks
	 * root_view and the activity, since the fragment may be destroyed or detached during the wait.
	 * Only then does it build the screen, hide the spinner and send the screen-view event.
	 */
	@Override
	public void run() {
		try {
			Thread.sleep(400);
			new Handler(Looper.getMainLooper()).post(new Runnable(){
				@Override
				public void run() {
					if (root_view == null || getActivity() == null) return;
					do_layout();
					root.show_spinner(false);
					root.send_ga_screen(getActivity().getString(R.string.ga_setting));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void do_layout(){
		// Multiplier for design coordinates: every hard-coded offset below is scaled by it. With a
		// window scale of 0.5 and an image scale of 1.5 the product is 0.75, so the photo frame's
		// 320 top margin becomes 240 px and the section at 530 lands at 397 px.
		float fit_height = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

		//★★★★★一般設定★★★★★
		Bitmap bmp;
		ScrollView scroll_view = (ScrollView)root_view.findViewById(R.id.scrollView1);
		FrameLayout setting_frame = (FrameLayout)scroll_view.findViewById(R.id.setting_frame);

		// The bitmap is decoded to learn its size and is resized only when IMAGE_SCALE is not 1.
		// For example, a 640x300 header at scale 1.5 is requested at 960x450, and those dimensions
		// size the view.
		bmp = BitmapFactory.decodeResource(resource, R.drawable.setting_header_img);
		if(root.getIMAGE_SCALE()!=1){
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
		}
		//ヘッダ画像
		ImageView header_img = new ImageView(getActivity());
		header_img.setImageBitmap(bmp);
		FrameLayout.LayoutParams header_params = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		header_img.setLayoutParams(header_params);
		setting_frame.addView(header_img);

		//プロフィール画像枠
		bmp = BitmapFactory.decodeResource(resource, R.drawable.setting_profile_icon);
		// Only this bitmap's scaled size is used; the frame draws the drawable as its background,
		// stretched to these params.
		if(root.getIMAGE_SCALE()!=1){
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
		}
		FrameLayout user_photo_img= new FrameLayout(getActivity());
		user_photo_img.setBackgroundResource(R.drawable.setting_profile_icon);
		// Tapping the frame only asks the host to pick a photo; the chosen image comes back
		// through setImage.
		user_photo_img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				  listener.send_event(TAG, "setting_img_get", null);
			}
		});
		FrameLayout.LayoutParams user_photo_img_params = new FrameLayout.LayoutParams(bmp.getWidth(),bmp.getHeight());
		user_photo_img_params.gravity = Gravity.TOP;
		user_photo_img_params.topMargin = (int)(320*fit_height);
		user_photo_img_params.leftMargin = (int)(17*fit_height);
		user_photo_img.setLayoutParams(user_photo_img_params);
		setting_frame.addView(user_photo_img);

		user_photo = new ImageView(getActivity());
		// A 2-unit inset on each side leaves the frame's border visible around the cropped photo.
		user_photo.setPadding(
				(int)(2  *fit_height),
				(int)(2*fit_height),
				(int)(2*fit_height),
				(int)(2*fit_height));
		user_photo.setScaleType(ScaleType.CENTER_CROP);
		// A stored image id above 0 starts a download that uses the id as its tag. img_callback
		// posts the result to the main thread, so it is applied after this method has finished and
		// user_photo is attached.
		if(root.user_data.getUser_Image_ID()>0){
			String now_id = String.valueOf(root.user_data.getUser_Image_ID());
			img_get.request_data(getActivity(), "id=" + now_id, now_id);
		}
		FrameLayout.LayoutParams user_photo_params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		user_photo.setLayoutParams(user_photo_params);
		user_photo_img.addView(user_photo);


		//生年月日の説明文を表示
        int fontSize = (int)(10*root.getIMAGE_SCALE());
        // The font size is truncated to int after scaling: 10 at image scale 1.5 gives 15, and at
        // 1.25 gives 12.
        String birthday_explain = resource.getString(R.string.birthday_explain);
		TextView birth_explain_text = new TextView(getActivity());
        birth_explain_text.setTextSize(fontSize);
        birth_explain_text.setLineSpacing(1.2f, 1.2f);
        birth_explain_text.setTextColor(Color.parseColor("#767573"));
        birth_explain_text.setTypeface(null, Typeface.BOLD);
        birth_explain_text.setPadding(
        		(int)(25*fit_height),
        		(int)(10*fit_height),
        		(int)(25*fit_height),
        		0);
        birth_explain_text.setText(birthday_explain);
        // The width is 70% of the device width, not scaled design units, while the margins use
        // fit_height.
        FrameLayout.LayoutParams birth_explain_text_param = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.7), LayoutParams.WRAP_CONTENT);
        birth_explain_text_param.gravity = Gravity.TOP;
        birth_explain_text_param.topMargin = (int)(380 * fit_height);
        birth_explain_text_param.leftMargin = (int)(200 * fit_height);
        birth_explain_text.setLayoutParams(birth_explain_text_param);
        setting_frame.addView(birth_explain_text);

		//変数に1行の縦幅のサイズを入れておく
		Bitmap section_bmp = BitmapFactory.decodeResource(resource, R.drawable.section_1);
		// meaca_flg selects the alternate section artwork, and the same flag selects the
		// background below, so the measured size matches the drawn image.
		if(root.meaca_flg) section_bmp = BitmapFactory.decodeResource(resource, R.drawable.section_1_meaca);
		if(root.getIMAGE_SCALE()!=1){
			section_bmp = CommonMethod.img_resize(section_bmp, section_bmp.getWidth()*root.getIMAGE_SCALE(), section_bmp.getHeight()*root.getIMAGE_SCALE());
		}
		// Height of the first section. It is added to em_3 to form the base from which the
		// attribute, favorite and lower blocks are stacked.
		int section_bmp_height = section_bmp.getHeight();
		ImageView section_img = new ImageView(getActivity());
		if(root.meaca_flg)	section_img.setBackgroundResource(R.drawable.section_1_meaca);
		else				section_img.setBackgroundResource(R.drawable.section_1);
		FrameLayout.LayoutParams section_img_params = new FrameLayout.LayoutParams(section_bmp.getWidth(),section_bmp.getHeight());
		// Top of the first section in design units. setBirthday repeats the value 530, so changing
		// one means changing the other.
		int em_3 = (int)(530*fit_height);
		section_img_params.gravity = Gravity.TOP;
		section_img_params.topMargin = em_3;
		section_img.setLayoutParams(section_img_params);
		setting_frame.addView(section_img);


		//矢印画像を表示

		/*       生年月日          */
		Bitmap arrow_bmp = BitmapFactory.decodeResource(resource, R.drawable.setting_icon_arrow);
		if(root.getIMAGE_SCALE()!=1){
			arrow_bmp = CommonMethod.img_resize(arrow_bmp, arrow_bmp.getWidth() * root.getIMAGE_SCALE(), arrow_bmp.getHeight() * root.getIMAGE_SCALE());
		}

		this.birth_arrow = new ImageView(getActivity());
		birth_arrow.setImageBitmap(arrow_bmp);
		FrameLayout.LayoutParams birth_arrow_params = new FrameLayout.LayoutParams(arrow_bmp.getWidth(), arrow_bmp.getHeight());
		// The arrow sits 30 design units below the section top.
		int em2 = (int) (560*fit_height);
		int em3 = (int) (40*fit_height);
		birth_arrow_params.gravity = Gravity.TOP;
		birth_arrow_params.topMargin = em2; //section_1からの高さ
		birth_arrow_params.rightMargin = em3;
		// This assignment replaces the TOP gravity set above, so the arrow's final gravity is
		// RIGHT alone.
		birth_arrow_params.gravity = Gravity.RIGHT;
		birth_arrow.setLayoutParams(birth_arrow_params);
		setting_frame.addView(birth_arrow);

		String birthday_hint = resource.getString(R.string.birthday_hint);
		text_birth = new TextView(getActivity());
		text_birth.setLines(1);
		text_birth.setMaxLines(1);
		text_birth.setHint(birthday_hint);
		// setBackground exists only from API 16, so older releases use setBackgroundDrawable;
		// either way the default background is cleared.
		if (Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN) {
			text_birth.setBackgroundDrawable(null);
		}else{
			text_birth.setBackground(null);
		}
		text_birth.setTextSize((int)(12*root.getIMAGE_SCALE()));
		text_birth.setGravity(Gravity.RIGHT);
		// Replaces the previous gravity call, so the text ends up right-aligned and vertically
		// centered.
		text_birth.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		//値の取得
		if(root.user_data.getUser_Birth()!=null && !root.user_data.getUser_Birth().equals("")){
			// A stored birthday is shown read-only: the field is disabled, the arrow is hidden and
			// no click listener is attached, so it cannot be changed here.
			text_birth.setText(root.user_data.getUser_Birth());
			text_birth.setTextColor(Color.BLACK);
			text_birth.setTypeface(null, Typeface.BOLD);
			text_birth.setTextSize(TypedValue.COMPLEX_UNIT_DIP,35);
			text_birth.setEnabled(false);
			birth_arrow.setVisibility(View.INVISIBLE);

	        CommonMethod.px2dip(getActivity(), 320);
	        FrameLayout.LayoutParams text_birth_params  = new FrameLayout.LayoutParams(
	        		(int)(400*fit_height),
                    (int)(90*fit_height));
	        text_birth_params.gravity = Gravity.TOP;
			text_birth_params.gravity = Gravity.RIGHT;
			// This branch positions the read-only value from the device width (82.5%) rather than
			// from design units, unlike the editable branch and setBirthday, which use em_3.
			text_birth_params.topMargin = (int)(root.getDEVICE_WIDTH()*0.825);
			text_birth_params.rightMargin = (int)(45*fit_height);
			text_birth.setLayoutParams(text_birth_params);
		}else{
			// With no birthday stored (null or empty), the field stays enabled, sits at the
			// section top and opens the date picker.
			isBirth = true;

	        FrameLayout.LayoutParams text_birth_params  = new FrameLayout.LayoutParams((int)(400*fit_height), (int)(90*fit_height));
	        text_birth_params.gravity = Gravity.TOP;
			text_birth_params.gravity = Gravity.RIGHT;
			text_birth_params.topMargin = em_3;
			text_birth_params.rightMargin = (int)(75*fit_height);
			text_birth.setLayoutParams(text_birth_params);

			// 生年月日を[未選択]の時だけclick有効
			text_birth.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Each tap shows the picker through a fresh transaction; setBirthday applies
					// the read-only look once a date is supplied.
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					DatePickerDialogFragment frg = DatePickerDialogFragment.newInstance();
					frg.show(transaction, "Tag" );
				}

			});
		}
		setting_frame.addView(text_birth);

		/*          名前                    */
		String username_hint = resource.getString(R.string.username_not_selected);
		// A name change is committed only on Enter; text that is typed and left without pressing
		// Enter is neither saved to user_data nor reported.
		user_name = new EditText(getActivity());
		 if (Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN) {
			 user_name.setBackgroundDrawable(null);
		 }else{
			 user_name.setBackground(null);
		 }
		 user_name.setInputType(InputType.TYPE_CLASS_TEXT);
		 user_name.setTextSize((int)(16*root.getIMAGE_SCALE()));
		 user_name.setHint(username_hint);
		 user_name.setGravity(Gravity.RIGHT);
		 user_name.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		 user_name.setLines(1);
		 // A null or empty stored name leaves the field blank so that the hint shows.
		 if(root.user_data.getUser_Name()!=null && !root.user_data.getUser_Name().equals("")){
			 user_name.setText(root.user_data.getUser_Name());
		 }

        FrameLayout.LayoutParams user_name_params  = new FrameLayout.LayoutParams((int)(400*fit_height), (int)(90*fit_height));
        user_name_params.gravity = Gravity.TOP;
        user_name_params.gravity = Gravity.RIGHT;
		user_name_params.topMargin = (int)(645*fit_height);
		user_name_params.rightMargin = (int)(25*fit_height);
         user_name.setLayoutParams(user_name_params);

         //名前変更
         user_name.setOnKeyListener(new View.OnKeyListener() {
         	@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
         		// Only a key-down Enter is handled, so one press saves once. Returning true
         		// consumes the key, so no newline or focus move follows; every other key returns
         		// false and is handled normally.
         		if (event.getAction() == KeyEvent.ACTION_DOWN) {
         			if (keyCode == KeyEvent.KEYCODE_ENTER) {

                 		//キーボードを隠す
                     	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                     	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                     	//ここに名前変更
                     	SpannableStringBuilder user_name_str = (SpannableStringBuilder)user_name.getText();
                     	// 再代入
                     	String new_name = user_name.getText().toString();
                     	// Writing the plain string back replaces the editable's spans with plain
                     	// text. The value is then saved and sent as NAME in update_name.
                     	user_name.setText(new_name);
                     	//userデータに名前を保存
                     	root.user_data.setUser_Name(new_name);

                     	//名前変更を通知
        		        Bundle extra = new Bundle();
        		        extra.putString("NAME", new_name);
        				listener.send_event(TAG, "update_name", extra);

                     	return true;
                 	}
         		}
         		return false;
         	}
         });

		setting_frame.addView(user_name);

        TextView user_id = new TextView(getActivity());
        user_id.setInputType(InputType.TYPE_CLASS_TEXT);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf");
        user_id.setTypeface(font);
        user_id.setTextSize(36*root.getIMAGE_SCALE());
        user_id.setTextColor(Color.BLACK);
        user_id.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

       	// Zero-pads the user id to at least seven digits: 42 becomes 0000042, and an id with more
       	// digits is shown in full.
       	user_id.setText(String.format("%1$07d", Integer.valueOf(root.user_data.getUser_ID())));

        FrameLayout.LayoutParams user_id_params  = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        user_id_params.gravity = Gravity.TOP | Gravity.RIGHT;
		user_id_params.topMargin = 	(int) (735*fit_height);
		user_id_params.rightMargin = 	(int) (25*fit_height);
		user_id.setLayoutParams(user_id_params);
		setting_frame.addView(user_id);


		// 属性ダイアログを表示
		//属性ダイアログ用変数----------------
		int attr_box_height = 0;
		//お気に入り枠の幅の基準画像
		Bitmap favorite_bmp = arrow_bmp;
		// attr_box_height collects the attribute block's height (title image plus its 55-unit
		// gap), and favorite_bmp takes the block's width. Without the block these stay 0 and the
		// arrow bitmap's width, so the favorites frame moves up and narrows.
		if(isAttr){
			//属性の見出し画像
			Bitmap attr_title_bmp = BitmapFactory.decodeResource(resource, R.drawable.attribute);
			String use_box_title = resource.getString(R.string.attribute_setting_selected);
			if(root.getIMAGE_SCALE()!=1){
				attr_title_bmp = CommonMethod.img_resize(attr_title_bmp, attr_title_bmp.getWidth() * root.getIMAGE_SCALE(), attr_title_bmp.getHeight() * root.getIMAGE_SCALE());
			}
			favorite_bmp = attr_title_bmp;
			ImageView attr_title_img = new ImageView(getActivity());
			attr_title_img.setBackgroundResource(R.drawable.attribute);
			FrameLayout.LayoutParams attr_title_img_params = new FrameLayout.LayoutParams(attr_title_bmp.getWidth(), attr_title_bmp.getHeight());
			attr_title_img_params.gravity = Gravity.TOP;
			int attr_toppmargin = (int) (55 * fit_height);
			// The attribute title starts 55 design units below the first section.
			attr_title_img_params.topMargin = em_3 + section_bmp_height + attr_toppmargin;
			attr_title_img.setLayoutParams(attr_title_img_params);
			setting_frame.addView(attr_title_img);
			attr_box_height += (attr_title_bmp.getHeight()+ attr_toppmargin);

			//属性のダイアログ用文字列----
			String dialog_title = resource.getString(R.string.dialog_attribute_title);

			//gender_spinnerの作成
			gender_spinner = CommonMethod.create_spinner(getActivity(), root.app_data.gender_attr);
			gender_spinner.set_title(dialog_title);	//タイトル
			gender_spinner.set_cancelable(true);	//キャンセルボタンを利用可能にする
			// The normal and the even-if-unchanged selection listeners run the same body. The
			// first to find isGenderClick set clears it, so at most one of them applies a choice
			// per tap.
			gender_spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> adpter, View Viwe, int position, long id) {
					if(!isGenderClick) return;
					isGenderClick = false;
					// The position indexes app_data.gender_attr, the list the spinner was built
					// from. The name is shown, saved to user_data and sent as GENDER in
					// update_gender.
					String name = root.app_data.gender_attr.get(position);
					gender.setText(name);
					root.user_data.setUser_Gender(name);
			        Bundle extra = new Bundle();
			        extra.putString("GENDER",name);
					listener.send_event(TAG, "update_gender", extra);

				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			gender_spinner.setOnItemSelectedEvenIfUnchangedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> adpter, View Viwe, int position, long id) {
					if(!isGenderClick) return;
					isGenderClick = false;
					String name = root.app_data.gender_attr.get(position);
					gender.setText(name);
					root.user_data.setUser_Gender(name);
			        Bundle extra = new Bundle();
			        extra.putString("GENDER",name);
					listener.send_event(TAG, "update_gender", extra);

				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			//性別の文字列をboxに表示させる
			this.gender = new TextView(getActivity());
			gender.setTextSize((int)(16*root.getIMAGE_SCALE()));
			gender.setTextColor(Color.BLACK);
			gender.setHint(use_box_title);
			gender.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			gender.setPadding(20, 0, 0, 0);
			String gender_str = root.user_data.getUser_Gender();
			// A stored value is shown only if it is non-empty and contains none of the three
			// unselected markers; otherwise the box stays empty and shows the hint.
			if(gender_str!=null && !gender_str.equals("") && !gender_str.contains("UnSelected") &&!gender_str.contains("ไม่ระบุ") && !gender_str.contains("未選択")){
				gender.setText(gender_str);
			}
			// Setting the flag before performClick lets the coming selection pass the guard in the
			// listeners.
			gender.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					isGenderClick = true;
					gender_spinner.performClick();
				}
			});
			// Each value box is 54.7% of the device width wide and 22% of the title image tall. It
			// is offset from the title's top by a fraction of the title's height: 0.104 for
			// gender, 0.327 for age, 0.5524 for attr1 and 0.7672 for attr2. With a 500 px title
			// image the boxes are 110 px tall and sit 52, 163, 276 and 383 px below its top.
			FrameLayout.LayoutParams gender_params = new FrameLayout.LayoutParams(
					(int)(root.getDEVICE_WIDTH()*0.547),
					(int)(attr_title_bmp.getHeight()*0.22));
			gender_params.gravity = Gravity.RIGHT;
			gender_params.rightMargin = (int)(25*fit_height);
			gender_params.topMargin = attr_title_img_params.topMargin + (int)(attr_title_bmp.getHeight()*0.104);
			// The spinner stays in the frame but invisible, so performClick can open its choice
			// dialog without the spinner itself being drawn.
			gender_spinner.setVisibility(View.INVISIBLE);
			setting_frame.addView(gender_spinner);
			gender.setLayoutParams(gender_params);
			setting_frame.addView(gender);


			//age_spinnerの作成
			age_spinner = CommonMethod.create_spinner(getActivity(), root.app_data.age_attr);
			age_spinner.set_title(dialog_title);	//タイトル
			age_spinner.set_cancelable(true);	//キャンセルボタンを利用可能にする
			age_spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> adpter, View Viwe, int position, long id) {
					if(!isAgeClick) return;
					isAgeClick = false;
					String name = root.app_data.age_attr.get(position);
					age.setText(name);
					root.user_data.setUser_Age(name);
			        Bundle extra = new Bundle();
			        extra.putString("AGE",name);
					listener.send_event(TAG, "update_age", extra);

				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			age_spinner.setOnItemSelectedEvenIfUnchangedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> adpter, View Viwe, int position, long id) {
					if(!isAgeClick) return;
					isAgeClick = false;
					String name = root.app_data.age_attr.get(position);
					age.setText(name);
					root.user_data.setUser_Age(name);
			        Bundle extra = new Bundle();
			        extra.putString("AGE",name);
					listener.send_event(TAG, "update_age", extra);

				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			//ageの文字列をboxに表示させる
			this.age = new TextView(getActivity());
			age.setTextColor(Color.BLACK);
			age.setTextSize((int)(16*root.getIMAGE_SCALE()));
			age.setHint(use_box_title);
			age.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			age.setPadding(20, 0, 0, 0);
			String age_str = root.user_data.getUser_Age();
			if(age_str!=null && !age_str.equals("") && !age_str.contains("UnSelected") && !age_str.contains("ไม่ระบุ") && !age_str.contains("未選択")){
				age.setText(age_str);
			}
			age.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					isAgeClick = true;
					age_spinner.performClick();
				}
			});
			FrameLayout.LayoutParams age_params = new FrameLayout.LayoutParams(
					(int)(root.getDEVICE_WIDTH()*0.547),
					(int)(attr_title_bmp.getHeight()*0.22));
			age_params.gravity = Gravity.RIGHT;
			age_params.rightMargin = (int)(25*fit_height);
			age_params.topMargin = attr_title_img_params.topMargin + (int)(attr_title_bmp.getHeight()*0.327);
			age_spinner.setVisibility(View.INVISIBLE);
			setting_frame.addView(age_spinner);
			age.setLayoutParams(age_params);
			setting_frame.addView(age);



			//attr1_spinnerの作成
			TextView attr1_title = new TextView(getActivity());
			attr1_title.setTextColor(Color.rgb(187, 187, 187));
			attr1_title.setTypeface(null, Typeface.BOLD);
			attr1_title.setTextSize((int)(14*root.getIMAGE_SCALE()));
			attr1_title.setGravity(Gravity.CENTER_VERTICAL);
			attr1_title.setLines(1);
			attr1_title.setText(root.app_data.getApp_Property_Title1());
			FrameLayout.LayoutParams attr1_title_params = new FrameLayout.LayoutParams(
					(int)(root.getDEVICE_WIDTH()*0.5),
					(int)(attr_title_bmp.getHeight()*0.22));
			attr1_title_params.gravity = Gravity.LEFT;
			attr1_title_params.leftMargin = (int)(root.getDEVICE_WIDTH()*0.039);
			// The grey title label on the left shares its top with attr1's value box on the right;
			// its text comes from app_data.
			attr1_title_params.topMargin = attr_title_img_params.topMargin + (int)(attr_title_bmp.getHeight()*0.5524);
			attr1_title.setLayoutParams(attr1_title_params);
			setting_frame.addView(attr1_title);

			// A missing choice list yields a spinner with no items, so its dialog offers nothing
			// to pick.
			if(root.app_data.getApp_Property_Choice1()!=null){
				attr1_spinner = CommonMethod.create_spinner(getActivity(), root.app_data.getApp_Property_Choice1());
			}else{
				attr1_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());
			}
			attr1_spinner.set_title(dialog_title);	//タイトル
			attr1_spinner.set_cancelable(true);	//キャンセルボタンを利用可能にする
			attr1_spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> adpter, View Viwe, int position, long id) {
					if(!isAttr1Click) return;
					isAttr1Click = false;
					// The list is fetched from app_data again on each selection, so it must still
					// match the list the spinner was built from.
					String name = root.app_data.getApp_Property_Choice1().get(position);
					attr1.setText(name);
					root.user_data.setUser_Attr1(name);
			        Bundle extra = new Bundle();
			        extra.putString("ATTR1",name);
					listener.send_event(TAG, "update_attr1", extra);

				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			attr1_spinner.setOnItemSelectedEvenIfUnchangedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> adpter, View Viwe, int position, long id) {
					if(!isAttr1Click) return;
					isAttr1Click = false;
					String name = root.app_data.getApp_Property_Choice1().get(position);
					attr1.setText(name);
					root.user_data.setUser_Attr1(name);
			        Bundle extra = new Bundle();
			        extra.putString("ATTR1",name);
					listener.send_event(TAG, "update_attr1", extra);

				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			//attr1の文字列をboxに表示させる
			this.attr1 = new TextView(getActivity());
			attr1.setTextColor(Color.BLACK);
			attr1.setTextSize((int)(16*root.getIMAGE_SCALE()));
			attr1.setHint(use_box_title);
			attr1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			attr1.setPadding(20, 0, 0, 0);
			String attr1_str = root.user_data.getUser_Attr1();
			if(attr1_str!=null && !attr1_str.equals("") && !attr1_str.contains("UnSelected") && !attr1_str.contains("ไม่ระบุ") && !attr1_str.contains("未選択")){
				attr1.setText(attr1_str);
			}
			attr1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					isAttr1Click = true;
					attr1_spinner.performClick();
				}
			});
			FrameLayout.LayoutParams attr1_params = new FrameLayout.LayoutParams(
					(int)(root.getDEVICE_WIDTH()*0.547),
					(int)(attr_title_bmp.getHeight()*0.22));
			attr1_params.gravity = Gravity.RIGHT;
			attr1_params.rightMargin = (int)(25*fit_height);
			attr1_params.topMargin = attr_title_img_params.topMargin + (int)(attr_title_bmp.getHeight()*0.5524);
			attr1_spinner.setVisibility(View.INVISIBLE);
			setting_frame.addView(attr1_spinner);
			attr1.setLayoutParams(attr1_params);
			setting_frame.addView(attr1);



			//attr2_spinnerの作成
			TextView attr2_title = new TextView(getActivity());
			attr2_title.setTextColor(Color.rgb(187, 187, 187));
			attr2_title.setTypeface(null, Typeface.BOLD);
			attr2_title.setTextSize((int)(14*root.getIMAGE_SCALE()));
			attr2_title.setGravity(Gravity.CENTER_VERTICAL);
			attr2_title.setLines(1);
			attr2_title.setText(root.app_data.getApp_Property_Title2());
			FrameLayout.LayoutParams attr2_title_params = new FrameLayout.LayoutParams(
					(int)(root.getDEVICE_WIDTH()*0.5),
					(int)(attr_title_bmp.getHeight()*0.22));
			attr2_title_params.gravity = Gravity.LEFT;
			attr2_title_params.leftMargin = (int)(root.getDEVICE_WIDTH()*0.039);
			attr2_title_params.topMargin = attr_title_img_params.topMargin + (int)(attr_title_bmp.getHeight()*0.7672);
			attr2_title.setLayoutParams(attr2_title_params);
			setting_frame.addView(attr2_title);

			// Attr2 repeats the attr1 pattern, using the second choice list, the 0.7672 offset and
			// the ATTR2 key.
			if(root.app_data.getApp_Property_Choice2()!=null){
				attr2_spinner = CommonMethod.create_spinner(getActivity(), root.app_data.getApp_Property_Choice2());
			}else{
				attr2_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());
			}
			attr2_spinner.set_title(dialog_title);	//タイトル
			attr2_spinner.set_cancelable(true);	//キャンセルボタンを利用可能にする
			attr2_spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> adpter, View Viwe, int position, long id) {
					if(!isAttr2Click) return;
					isAttr2Click = false;
					String name = root.app_data.getApp_Property_Choice2().get(position);
					attr2.setText(name);
					root.user_data.setUser_Attr2(name);
			        Bundle extra = new Bundle();
			        extra.putString("ATTR2",name);
					listener.send_event(TAG, "update_attr2", extra);

				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			attr2_spinner.setOnItemSelectedEvenIfUnchangedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> adpter, View Viwe, int position, long id) {
					if(!isAttr2Click) return;
					isAttr2Click = false;
					String name = root.app_data.getApp_Property_Choice2().get(position);
					attr2.setText(name);
					root.user_data.setUser_Attr2(name);
			        Bundle extra = new Bundle();
			        extra.putString("ATTR2",name);
					listener.send_event(TAG, "update_attr2", extra);

				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			//attr2の文字列をboxに表示させる
			this.attr2 = new TextView(getActivity());
			attr2.setTextSize((int)(16*root.getIMAGE_SCALE()));
			attr2.setTextColor(Color.BLACK);
			attr2.setHint(use_box_title);
			attr2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			attr2.setPadding(20, 0, 0, 0);
			String attr2_str = root.user_data.getUser_Attr2();
			if(attr2_str!=null && !attr2_str.equals("") && !attr2_str.contains("UnSelected") && !attr2_str.contains("ไม่ระบุ") && !attr2_str.contains("未選択")){
				attr2.setText(attr2_str);
			}
			attr2.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					isAttr2Click = true;
					attr2_spinner.performClick();
				}
			});
			FrameLayout.LayoutParams attr2_params = new FrameLayout.LayoutParams(
					(int)(root.getDEVICE_WIDTH()*0.547),
					(int)(attr_title_bmp.getHeight()*0.22));
			attr2_params.gravity = Gravity.RIGHT;
			attr2_params.rightMargin = (int)(25*fit_height);
			attr2_params.topMargin = attr_title_img_params.topMargin + (int)(attr_title_bmp.getHeight()*0.7672);
			attr2_spinner.setVisibility(View.INVISIBLE);
			setting_frame.addView(attr2_spinner);
			attr2.setLayoutParams(attr2_params);
			setting_frame.addView(attr2);
		}




		//お気に入りフレーム
		int favorite_box_height = 0;
		if(isFavorite){
			// The frame is built against the host activity and reports changes to change_favorite;
			// its frame_height, read after init_layout, sets its height.
			FavoriteChangeFrame favorite_frame = new FavoriteChangeFrame(getActivity());
			favorite_frame.init_layout(root);
			favorite_frame.setOnFavoriteChangeFrameCallbackListener(this);
			int ph = favorite_frame.frame_height;
			FrameLayout.LayoutParams favorite_frame_params = new FrameLayout.LayoutParams(favorite_bmp.getWidth(), ph);
			favorite_frame_params.gravity = Gravity.TOP;
			int em = (int) (55 * fit_height);
			// Placed 55 units below the attribute block, or below the first section when
			// attributes are off.
			favorite_frame_params.topMargin = em_3 + section_bmp_height + em + attr_box_height;
			favorite_frame.setLayoutParams(favorite_frame_params);
			setting_frame.addView(favorite_frame);
			// Counts the frame plus its gap, so that the lower section starts below it.
			favorite_box_height = favorite_frame.frame_height + em;
		}

		LinearLayout layout_setting_2 = createSection2();

		//createSection2のパラメータ
        FrameLayout.LayoutParams layout_setting_2_params  = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.WRAP_CONTENT);
        layout_setting_2_params.gravity = Gravity.TOP;
        // Worked stack: with fit 1, a 200 px section, a 500 px title image and a 400 px favorites
        // frame, the top is 530 + 200 + 55 + 555 + 455 = 1795 px.
        layout_setting_2_params.topMargin = em_3 + section_bmp_height + (int)(55 * fit_height) + attr_box_height +favorite_box_height;
        layout_setting_2.setLayoutParams(layout_setting_2_params);

		TableLayout table_layout = new TableLayout(getActivity());
		// Row order decides the backgrounds. FAQ (kind 0) uses the top cell image and License
		// (kind 3) the bottom one, so they must stay first and last; optional rows in between use
		// the center image. Each row is a new HelpTableRow, because create_table_row adds its
		// children to itself and returns itself.
		table_layout.addView(new HelpTableRow(getActivity()).create_table_row(0));
		table_layout.addView(new HelpTableRow(getActivity()).create_table_row(1));
		if(isIntroduction) 	table_layout.addView(new HelpTableRow(getActivity()).create_table_row(2));

		if(isRule)			table_layout.addView(new HelpTableRow(getActivity()).create_table_row(4));
		if(isPrivacy)		table_layout.addView(new HelpTableRow(getActivity()).create_table_row(5));

		table_layout.addView(new HelpTableRow(getActivity()).create_table_row(3));


		// 30 dp above the table is converted to pixels with the screen density; the 150-unit
		// bottom margin leaves space at the end of the scroll.
		int pxMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
		LinearLayout.LayoutParams cellTableParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cellTableParams.topMargin	= pxMargin;
		cellTableParams.bottomMargin = (int)(150 * fit_height);

		table_layout.setLayoutParams(cellTableParams);

		//layout_setting_2にヘルプテーブルを追加
		layout_setting_2.addView(table_layout);

        //layout_setting_2
		setting_frame.addView(layout_setting_2);

	}


	/*    通知設定・遷移ボタン    */
	private LinearLayout createSection2(){
		// Stacks the notification heading, the notification switch row and two navigation rows
		// vertically. do_layout positions the result and appends the help table to it.
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		int pxMargin = 0;
		int margin = 0;

        // Every row is 50 dp tall; this value is used as a height, not as a margin.
        margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics);

        String notif_tag = this.getResources().getString(R.string.setting_notif_tag);
        TextView notif_tag_text = new TextView(this.getContext());
        notif_tag_text.setTypeface(null, Typeface.BOLD);
        notif_tag_text.setTextColor(Color.rgb(63, 63, 63));
        notif_tag_text.setTextSize(20 * root.getIMAGE_SCALE());
        notif_tag_text.setText(notif_tag);

        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        pxMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
        layout_params.leftMargin = pxMargin;
        pxMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
        layout_params.bottomMargin = pxMargin;
        notif_tag_text.setLayoutParams(layout_params);
        layout.addView(notif_tag_text);

        //通知
        //タイトル
        String title = getResources().getString(R.string.setting_notif_placeholder);
        // Any non-zero mode builds the switch row. Its title is greyed, since the row itself has
        // no click action.
        SettingEditBox button_item = new SettingEditBox(getActivity());
        button_item.create_button_layout(title, 1);
        button_item.mainText.setTextColor(Color.rgb(187, 187, 187));

        // A 40 dp gap separates the switch row from the navigation rows.
        pxMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
        layout_params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                margin);
        layout_params.bottomMargin = pxMargin;
        button_item.setLayoutParams(layout_params);
        layout.addView(button_item);

            //タイトル
        title = getResources().getString(R.string.setting_transcode_change_tag);
        SettingEditBox set_transcode_change = new SettingEditBox(getActivity());
        set_transcode_change.create_button_layout(title, 0);
        set_transcode_change.mainText.setTextColor(Color.rgb(62, 62, 62));
        // These rows only request navigation; the host handles move_settingtrans and move_transfer
        // through listener.move_page.
        set_transcode_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.move_page(TAG, "move_settingtrans", null);
                }
            });
        layout_params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                margin);
        set_transcode_change.setLayoutParams(layout_params);
        layout.addView(set_transcode_change);



        //タイトル
        title = getResources().getString(R.string.setting_transcode_tag);
        SettingEditBox button_transcode = new SettingEditBox(getActivity());
        button_transcode.create_button_layout(title, 0);
        button_transcode.mainText.setTextColor(Color.rgb(62, 62, 62));
        button_transcode.setOnClickListener(
            new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.move_page(TAG, "move_transfer", null);
            }
        });
        layout_params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                margin);
        button_transcode.setLayoutParams(layout_params);
        layout.addView(button_transcode);

		return layout;
	}

	/**
	 * A settings row drawn on a table-cell background: a title on the left, plus either an arrow
	 * or a two-state switch on the right, as chosen by create_button_layout's mode. As an inner
	 * class it reads the fragment's root, metrics and listener.
	 */
	public class SettingEditBox extends FrameLayout {
		/**
		 * Assigned in create_button_layout, so that method must run before mainText is used, as
		 * createSection2 does.
		 */
		private TextView mainText;

		private SeekBar news_sw;
	    private Drawable d_setting_switch_bg;
	    private Drawable d_setting_switch_bg_off;

		public SettingEditBox(Context context) {
			super(context);
		}
		//ボタン行作成（0:矢印 それ以外:スイッチ）
		public void create_button_layout(String title, int set_value) {

			// Mode 0 adds the arrow; any other value adds the notification switch, which is wired
			// to user_data.
			float fit = root.getWINDOW_SCALE()*root.getIMAGE_SCALE();
			//変数
			int pxMargin = 0;

			//セルテーブル
			this.setBackgroundResource(R.drawable.favorite_table_bg);

			//タイトル
			mainText = new TextView(getContext());
			mainText.setTypeface(null, Typeface.BOLD);
			mainText.setTextColor(Color.rgb(239, 59, 50));
			mainText.setGravity(Gravity.LEFT | Gravity.CENTER);
			mainText.setTextSize(14 * root.getIMAGE_SCALE());
			mainText.setText(title);

			FrameLayout.LayoutParams mainTextParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The title inset is 3.9% of the device width, matching the help rows and attribute
			// titles.
			mainTextParams.leftMargin = (int)(root.getDEVICE_WIDTH()*0.039);

			mainText.setLayoutParams(mainTextParams);
			this.addView(mainText);


			//矢印
			if(set_value==0){
				Bitmap arrow_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.info_icon_arrow);
				ImageView arrowImg = new ImageView(getActivity());
				arrowImg.setImageBitmap(arrow_bmp);

				pxMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
				FrameLayout.LayoutParams arrowImgParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				arrowImgParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				arrowImgParams.rightMargin = (int) (25*fit);

				arrowImg.setLayoutParams(arrowImgParams);
				this.addView(arrowImg);
			}


			//コントロールスイッチ
			else{
				//スイッチバー
				Bitmap icon_switchbarImg_parent = BitmapFactory.decodeResource(getResources(), R.drawable.setting_switch_bg);
				if(root.getIMAGE_SCALE()!=1){
					icon_switchbarImg_parent = CommonMethod.img_resize(
							icon_switchbarImg_parent,
							icon_switchbarImg_parent.getWidth()*root.getIMAGE_SCALE(),
							icon_switchbarImg_parent.getHeight()*root.getIMAGE_SCALE());
				}

				d_setting_switch_bg = new BitmapDrawable(getResources(), icon_switchbarImg_parent);

				news_sw = new SeekBar(getActivity());


				// The switch is a SeekBar whose thumb is a square 11.5% of the device width wide,
				// for example 82 px on a 720 px screen.
				int s_size = (int)(root.getDEVICE_WIDTH()*0.115);
				Bitmap icon_switchImg = BitmapFactory.decodeResource(getResources(), R.drawable.setting_switch_thumb);
				icon_switchImg = CommonMethod.img_resize(icon_switchImg, s_size, s_size);

				// With the progress drawable removed, the on or off state shows only through the
				// swapped background and the thumb's end position.
				BitmapDrawable thumb = new BitmapDrawable(getResources(), icon_switchImg);
				news_sw.setThumb(thumb);

				//空の進行バー
				news_sw.setProgressDrawable(null);
				//スイッチバー背景
				news_sw.setBackground(d_setting_switch_bg);
				news_sw.setPadding(5,2,5,6);
				news_sw.setThumbOffset(10);


				// The off track is not rescaled like the on track; it is stretched into the same
				// params, which take their size from the on track.
				Bitmap icon_switchbarImg_off = BitmapFactory.decodeResource(getResources(), R.drawable.setting_switch_bg_off);
				d_setting_switch_bg_off = new BitmapDrawable(getResources(), icon_switchbarImg_off);



				// The start position mirrors the stored notice flag: full right with the on track,
				// or zero with the off track.
				if(root.user_data.getUser_Notice()) {
					// 起動時のスイッチの位置 ON -> 一番右
					news_sw.setProgress(news_sw.getMax());
					news_sw.setBackground(d_setting_switch_bg);
				}else {
					//起動時のスイッチの位置 OFF -> 一番左
					news_sw.setProgress(0);
					news_sw.setBackground(d_setting_switch_bg_off);
				}
				// SeekBar Event
				news_sw.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						Bundle bd = new Bundle();

						// 半分より左ならOFF、右ならONに寄せる
						if(news_sw.getProgress() < (news_sw.getMax()/2.0)) {
							root.user_data.setUser_Notice(false);
							news_sw.setProgress(0);
							bd.putInt("NEWS_PUBLISH", 0);

							news_sw.setBackground(d_setting_switch_bg_off);
						}else {
							root.user_data.setUser_Notice(true);
							news_sw.setProgress(news_sw.getMax());
							bd.putInt("NEWS_PUBLISH", 1);
							news_sw.setBackground(d_setting_switch_bg);
						}

						listener.send_event(TAG, "PUBLISH_UPDATE", bd);
					}
				});

				FrameLayout.LayoutParams news_swParams = new FrameLayout.LayoutParams(icon_switchbarImg_parent.getWidth(), icon_switchbarImg_parent.getHeight());
				news_swParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				// Right gravity places the switch against the row's right edge, 25 units in.
				news_swParams.leftMargin = (int)(450*fit);
				news_swParams.rightMargin = (int)(25*fit);
				news_sw.setLayoutParams(news_swParams);

				this.addView(news_sw);
			}
		}


	}

	/**
	 * A help-menu row whose icon, background and title depend on kind, and whose tap sends the
	 * matching move_page event.
	 */
	private class HelpTableRow extends TableRow {
		public HelpTableRow(Context context) {
		    super(context);
		}

		private TableRow create_table_row(final int kind){
			/*    表示データ    */
			Bitmap icon_bmp = null;	//アイコン画像
			String title = "";		//タイトル

			int margin;				//余白

			float fit = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

			LayoutParams iconParams;
			LayoutParams nameParams;
			// Titles for kinds 0 to 3 are fixed strings; the rule and privacy titles come from
			// resources.
			switch (kind) {
				case 0 ://よくある質問

					icon_bmp = BitmapFactory.decodeResource(resource, R.drawable.setting_icon_faq);
					this.setBackgroundResource(R.drawable.stting_cell_bg_top);
					title = "よくあるご質問";
					break;
				case 1 ://使い方

					icon_bmp = BitmapFactory.decodeResource(resource, R.drawable.setting_icon_howto);
					this.setBackgroundResource(R.drawable.stting_cell_bg_center);
					title = "アプリの使い方";
					break;
				case 2 ://アプリガイド


					icon_bmp = BitmapFactory.decodeResource(resource, R.drawable.setting_icon_guide);
					this.setBackgroundResource(R.drawable.stting_cell_bg_center);
					title = "アプリガイド";
					break;

				case 3 ://Licence


					icon_bmp = BitmapFactory.decodeResource(resource, R.drawable.setting_icon_license);
					this.setBackgroundResource(R.drawable.stting_cell_bg_bottom);
					title = "License";
					break;
				case 4 ://利用規約
					icon_bmp = BitmapFactory.decodeResource(resource, R.drawable.setting_icon_rules);
					this.setBackgroundResource(R.drawable.stting_cell_bg_center);
					title = resource.getString(R.string.setting_rule);
					break;
				case 5 ://プライバシー
					icon_bmp = BitmapFactory.decodeResource(resource, R.drawable.setting_icon_privacy);
					this.setBackgroundResource(R.drawable.stting_cell_bg_center);
					title = resource.getString(R.string.setting_privacy);
					break;
				default:
					icon_bmp = BitmapFactory.decodeResource(resource, 0);
					break;
			}

			// Icon padding is 15 scaled by IMAGE_SCALE only, not by the window scale.
			margin = (int)(15 * root.getIMAGE_SCALE());

			//■ アイコンImageView
			ImageView icon_img = new ImageView(getActivity());
			icon_img.setScaleType(ScaleType.CENTER_CROP);

			if(root.getIMAGE_SCALE()!=1){
				icon_bmp = CommonMethod.img_resize(
						icon_bmp,
						icon_bmp.getWidth() * root.getIMAGE_SCALE(),
						icon_bmp.getHeight() * root.getIMAGE_SCALE());
			}

			icon_img.setImageBitmap(icon_bmp);
			icon_img.setPadding(margin,margin,margin,margin);

			//■ 名前TextView
			//名前
			TextView name_text = new TextView(getActivity());
			name_text.setTextSize((int)(15 * root.getIMAGE_SCALE()));
			name_text.setTypeface(null, Typeface.BOLD);
			name_text.setGravity(Gravity.CENTER_VERTICAL);
			name_text.setTextColor(Color.parseColor("#5b5b5a"));
			name_text.setMaxLines(1);
			name_text.setText(title);

			//スタイル設定
			iconParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			iconParams.gravity = Gravity.CENTER_VERTICAL;
			this.addView(icon_img, iconParams);

			nameParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			nameParams.leftMargin = (int) (30 * fit);
			this.addView(name_text, nameParams);


			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Kind 3 and any kind not listed here both lead to move_license.
					if(kind == 0){
						listener.move_page(TAG, "move_faq",null);
					}else if(kind == 1){
						listener.move_page(TAG, "move_howto",null);
					}else if(kind == 2){
						listener.move_page(TAG, "move_guide",null);
					}else if(kind == 4){
						listener.move_page(TAG, "move_rule",null);
					}else if(kind == 5){
						listener.move_page(TAG, "move_privacy",null);
					}else{
						listener.move_page(TAG, "move_license",null);
					}


				}
			});

			return this;
		}
	}

	private TableLayout.LayoutParams createParam(int top, int left){
		return new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}



	/**
	 * The tag is the image id passed to request_data, except "maintenance", which is forwarded to
	 * the host instead of an image. The bitmap is scaled by IMAGE_SCALE on whatever thread
	 * delivers the callback, then handed to the main thread and applied only if the photo view has
	 * been built.
	 */
	@Override
	public void img_callback(final Bitmap user_bmp, String tag) {
		if(tag.equals("maintenance")){
			 listener.send_event(TAG, "maintenance", null);
			 return;
		}
		final Bitmap photo = CommonMethod.img_resize(user_bmp, user_bmp.getWidth() * root.getIMAGE_SCALE(), user_bmp.getHeight() * root.getIMAGE_SCALE());
		new Handler(Looper.getMainLooper()).post(new Runnable(){
		@Override
				public void run() {
			if (user_photo!=null)	user_photo.setImageBitmap(photo);
		}
		});
	}

	/**
	 * Fits the photo inside the screen in two passes, width first. A 1440x3000 photo on a 720x1280
	 * screen becomes 720x1500, then about 614x1280 after the height pass; a photo already smaller
	 * is kept as is and never enlarged. Requires do_layout to have created user_photo. The uri is
	 * stored for update_uri, and setting_img_regist is sent.
	 */
	public void setImage(Bitmap photo, Uri uri){
		//ここで画像を大きさを決める
		float new_scale = 1;
		float view_width = root.getDEVICE_WIDTH();
		float view_height = root.getDEVICE_HEIGHT();
		if(photo.getWidth()>view_width){
			new_scale = (view_width / photo.getWidth());
			photo = CommonMethod.img_resize(photo, photo.getWidth() * new_scale, photo.getHeight() * new_scale);
		}

		if(photo.getHeight()>view_height){
			new_scale = (view_height/photo.getHeight());
			photo = CommonMethod.img_resize(photo, photo.getWidth() * new_scale, photo.getHeight() * new_scale);
		}

		user_photo.setImageBitmap(photo);
		user_photo.invalidate();
		user_photo_uri = uri;
	    //画像登録を通知
		listener.send_event(TAG, "setting_img_regist", null);

	}

	/**
	 * Records the id the host registered in two places: in user_data, so a later layout reloads
	 * it, and locally for get_photo_id.
	 */
	public void set_regist(int photo_id){
		root.user_data.setUser_Image_ID(photo_id);
		this.photo_idx = photo_id;
	}

	/**
	 * Null until setImage has stored a uri.
	 */
	public Uri update_uri(){
		if (user_photo_uri!=null) return user_photo_uri;
		return null;
	}
	public int get_photo_id(){
		return photo_idx;
	}
	/**
	 * Forwards the favorites frame's change bundle unchanged as FAVORITE_CHANGE.
	 */
	@Override
	public void change_favorite(Bundle extra) {
		listener.send_event(TAG, "FAVORITE_CHANGE", extra);

	}


	//生年月日設定後の表示設定
	public void setBirthday(String birth){
		//tvに表示
		text_birth.setText(birth);
		// With the date shown, the field becomes read-only: it is disabled so the picker can no
		// longer open, and the arrow is hidden. It uses 30 dip text and the em_3 position, whereas
		// do_layout's stored-birthday branch uses 35 dip and a width-based top. It needs do_layout
		// to have run, because text_birth and birth_arrow are created there.
		text_birth.setTextColor(Color.BLACK);
		text_birth.setTypeface(null, Typeface.BOLD);
		text_birth.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
		text_birth.setEnabled(false);

		birth_arrow.setVisibility(View.INVISIBLE);

		float fit_height = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        CommonMethod.px2dip(getActivity(), 320);
        FrameLayout.LayoutParams birth_params  = new FrameLayout.LayoutParams(
        		(int)(400*fit_height),
        		(int)(90*fit_height));
        birth_params.gravity = Gravity.TOP;
		birth_params.gravity = Gravity.RIGHT;
		// 530 repeats em_3 from do_layout; keep the two equal.
		birth_params.topMargin = (int)(530*fit_height);
		birth_params.rightMargin = (int)(75*fit_height);
		text_birth.setLayoutParams(birth_params);
	}
}
