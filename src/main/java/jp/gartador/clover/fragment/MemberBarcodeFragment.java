/*
 * Builds a member-card screen in code on top of the fragment_member_scan layout. It shows a header
 * card image with a back control and title text, a tappable row that opens the barcode page, and a
 * numeric card-number field with a register button. onCreate caches the activity, resources and
 * display metrics, onCreateView inflates the layout and calls set_layout, and onResume sets up the
 * activity's navigation and hides its footer. Sizes come from the device width, the activity's
 * image scale and Scale_Display, so set_layout needs root to be set first. Typed card numbers are
 * written into root.user_data and announced through send_event.
 */
package jp.gartador.clover.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;

/**
 * 会員バーコードフラグメント用クラス
 *
 */
public class MemberBarcodeFragment extends AbstractCommonFragment {

	/* アクティビティクラス */
	RootActivityImpl root;

	/* リソース */
	Resources resource;
	/* ディスプレイメトリクス */
    DisplayMetrics metrics;
	/* ルートビュー */
	RelativeLayout root_view;
	/* ヒントテキスト */
	String hint;
	String str = null;
	String rank;
	PointDialogFragment dialog_point;
	/* EditTextオブジェクト */
	EditText card_number;
	EditText user_name;

	/**
	 * TAG is the source identifier passed with the move_page and send_event calls from this
	 * screen. root, resource and metrics are assigned only when there is no saved state, and
	 * set_layout reads all three, so it must run after this.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//フラグメント名
		TAG = "MemberCardNewFragment";

		//初回のみすること
		if( savedInstanceState == null ){
			//クラス取得
			root = (RootActivityImpl)getActivity();
			//リソースの取得
			resource = getActivity().getResources();
			// metrics is used later to convert the arrow's 5 dp margin to pixels.
			metrics = getActivity().getResources().getDisplayMetrics();
			//親クラスから渡されたパラメータ取得
			getArguments();
		}
	}

	/**
	 * The view tree is built only when there is no saved state; in that case set_layout fills the
	 * inflated layout before it is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//一度しか実行しない処理
		if( savedInstanceState == null ){
			//ルートビューを生成
			root_view = (RelativeLayout)getActivity()
					.getLayoutInflater()
					.inflate( R.layout.fragment_member_scan, null);
			//背景色セット
			root_view.setBackgroundColor(Color.rgb(243,240,235));
			//基本レイアウト設定
			this.set_layout();
		}

		return root_view;
	}

	@Override
	public void onResume(){
		super.onResume();

		//フッダーを非表示に
		 if( root != null ){
			  // This runs on every resume, so coming back to this screen reapplies these
			  // navigation settings and sets pre_fragment to 1 again.
			  root.move_end();
			  root.pre_fragment = 1;
			  if(root.fragment_navigation != null){
				  if(root.fragment_navigation != null) {
					  // Both the icon and the action on the left get 0, and both on the right get
					  // 2.
					  root.fragment_navigation.set_left(0);
					  root.fragment_navigation.set_left_action(0);
					  root.fragment_navigation.set_right(2);
					  root.fragment_navigation.set_right_action(2);
				  }
			  }
			  if(root.fragment_footer != null){
				  // The footer is reset and then hidden, but only when the activity has a footer
				  // fragment.
				  root.fragment_footer.reset_state();
				  root.show_footer(false);
			  }
		 }

	}

	/**
	 * 破棄時にビューをクリアする
	 */
	@Override
	public void onDestroy() {
		if(root_view != null){
			// Detaches the generated child views and drops the reference, so the tree built in
			// set_layout is not kept after destruction.
			root_view.removeAllViews();
			root_view = null;
		}
		super.onDestroy();
	}

	//■メンバ関数

	/** 基本レイアウト設定
	 */
	public void set_layout(){
		//倍率適用
		root.getWINDOW_SCALE();

		// image_scale only decides whether the table-cell bitmap is resized; the other
		// measurements come from the device width.
		float image_scale = root.getIMAGE_SCALE();

		//メインコンテナ設定
		ScrollView contentView = (ScrollView)root_view.findViewById(R.id.scrollView1);
		LinearLayout linear = (LinearLayout)contentView.findViewById(R.id.member_scan_frame);
		linear.setOrientation(LinearLayout.VERTICAL);

		FrameLayout cardframe = new FrameLayout(getContext());
		float deviceWidth = root.getDEVICE_WIDTH();
		// The header frame is 80% of the device width tall, e.g. 864 px on a 1080-px-wide device.
		// The card, back button and title frame are stacked inside it by top margins.
		cardframe.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(deviceWidth *0.8)));
		//戻るボタン
		TextView yesbutton = new TextView(getActivity());
		yesbutton.setText(R.string.title_button_yes);
		yesbutton.setTextSize((12.0f) / root.Scale_Display);
		yesbutton.setTextColor(Color.parseColor("#000000"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP;
		// On a 1080-px width this puts the back control 950 px from the left and 32 px from the
		// top.
		params.leftMargin = (int)(deviceWidth*0.88);
		params.topMargin = (int)(deviceWidth*0.03);
		yesbutton.setLayoutParams(params);
		yesbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap asks the activity to go back with the "page_back" event and no source tag.
				root.send_event(null, "page_back", null);
			}
		});
		cardframe.addView(yesbutton);


		Bitmap card_cell = BitmapFactory.decodeResource(resource, R.drawable.card_illust);

		float width_scale = 1.0f;
		int standard_device_width = (int) root.getDEVICE_WIDTH();

		// Reference widths: 480 is measured against 540 and 1440 against 1240. For 768 and any
		// other whole-number width, the reference equals the width itself.
		if (root.getDEVICE_WIDTH() == 480) {
			standard_device_width = 540;
		} else if (root.getDEVICE_WIDTH() == 768) {
			standard_device_width = 768;
		} else if (root.getDEVICE_WIDTH() == 1440) {
			standard_device_width = 1240;
		}


		// The ratio differs from 1 only for the 480 and 1440 cases. Then the card image and the
		// register button bitmap are resized by it and also divided by Scale_Display.
		width_scale = root.getDEVICE_WIDTH() / standard_device_width;

		if (width_scale != 1.0f) {
			card_cell = CommonMethod.img_resize(
					card_cell,
					card_cell.getWidth() * width_scale / root.Scale_Display,
					card_cell.getHeight() * width_scale / root.Scale_Display);
		}

		ImageView btn_frame = new ImageView(getActivity());
		btn_frame.setImageBitmap(card_cell);

		// The view is sized to the bitmap after any resize, so its layout box matches the drawn
		// pixels.
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(
				card_cell.getWidth(),
				card_cell.getHeight());
		params3.gravity = Gravity.CENTER_HORIZONTAL;
		params3.topMargin = (int)(deviceWidth*0.05);
		btn_frame.setLayoutParams(params3);
		cardframe.addView(btn_frame);

		//タイトル
		FrameLayout titleframe = new FrameLayout(getActivity());
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int)(deviceWidth*0.35));
		params2.gravity = Gravity.TOP;
		// The title frame starts at 45% of the width and is 35% of the width tall. On a 1080-px
		// width it spans 486 to 864 px, ending at the header's bottom edge.
		params2.topMargin = (int)(deviceWidth*0.45);
		titleframe.setLayoutParams(params2);

		TextView title = new TextView(getActivity());
		title.setTextColor(Color.parseColor("#000000"));
		title.setTextSize((20.0f) / root.Scale_Display);
		title.setText(R.string.member_title);

		FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params4.gravity = Gravity.CENTER_HORIZONTAL;
		title.setLayoutParams(params4);

		titleframe.addView(title);

		TextView member_content = new TextView(getActivity());
		member_content.setText(R.string.member_content);
		member_content.setTextColor(Color.parseColor("#000000"));
		member_content.setTextSize((12.0f) / root.Scale_Display);

		FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params5.gravity = Gravity.LEFT;
		params5.leftMargin = (int)(deviceWidth*0.02);
		// The body text sits 9% of the width below the title frame's top, about 97 px on a 1080-px
		// width, leaving room for the larger title above it.
		params5.topMargin = (int)(deviceWidth*0.09);
		member_content.setLayoutParams(params5);

		titleframe.addView(member_content);


		cardframe.addView(titleframe);

		linear.addView(cardframe);


		//カードセル
		Bitmap cell_normal_bitmap = BitmapFactory.decodeResource(resource, R.drawable.setting_table_history_cell);
		// The cell is resized only when the image scale is not 1. Its final size sets the barcode
		// row, the height of the input box and the EditText's box.
		if( image_scale != 1.0f ){
			cell_normal_bitmap = CommonMethod.img_resize(
					cell_normal_bitmap,
					cell_normal_bitmap.getWidth() * root.getIMAGE_SCALE(),
					cell_normal_bitmap.getHeight() * root.getIMAGE_SCALE()
			);
		}
		BitmapDrawable bg_btn_nomal = new BitmapDrawable(getResources(), cell_normal_bitmap);

		FrameLayout barcodeframe = new FrameLayout(getActivity());
		FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(
				cell_normal_bitmap.getWidth(),
				cell_normal_bitmap.getHeight());
		barcodeframe.setLayoutParams(params6);
		barcodeframe.setBackground(bg_btn_nomal);
		//バーコード取得ページ遷移
		barcodeframe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// A tap asks the listener to open the barcode page, tagged with this
					// fragment's TAG.
					listener.move_page(TAG,"move_barcode",null);
			}
		});

		Bitmap arrow = BitmapFactory.decodeResource(getResources(), R.drawable.info_icon_arrow);
		ImageView arrowimage = new ImageView(getActivity());
		arrowimage.setImageBitmap(arrow);
		// 5 dp converted with the cached metrics, e.g. 15 px at density 3, keeps the arrow the
		// same physical distance from the right edge.
		int px5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
		FrameLayout.LayoutParams params8 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params8.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		params8.rightMargin = px5;
		arrowimage.setLayoutParams(params8);

		barcodeframe.addView(arrowimage);

		//ヒントテキスト取得
		hint = resource.getString(R.string.member_barcode_camenra);

		TextView hint_number = new TextView(getActivity());
		hint_number.setText(hint);
		// 16 times the image scale is truncated to a whole number before the division by
		// Scale_Display, e.g. scale 1.5 gives 24.
		hint_number.setTextSize((int) (16 * root.getIMAGE_SCALE()) / root.Scale_Display);
		hint_number.setTextColor(Color.parseColor("#000000"));

		//位置調整
		FrameLayout.LayoutParams textlayout = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		textlayout.gravity = Gravity.TOP;
		// The hint starts a quarter of the cell height down, e.g. 50 px in a 200-px cell.
		textlayout.topMargin = cell_normal_bitmap.getHeight()/4;
		textlayout.leftMargin = (int)(deviceWidth*0.04);
		hint_number.setLayoutParams(textlayout);

		barcodeframe.addView(hint_number);

		linear.addView(barcodeframe);



		//カード番号入力
		FrameLayout cardnumberframe = new FrameLayout(getActivity());
		cardnumberframe.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int)(deviceWidth*0.5/root.Scale_Display)));

		FrameLayout inputcard_frame = new FrameLayout(getActivity());

		inputcard_frame.setBackgroundResource(R.drawable.layout_border);

		Bitmap btn_card_register = BitmapFactory.decodeResource(resource, R.drawable.card_btn_register);

		if (width_scale != 1.0f) {
			btn_card_register = CommonMethod.img_resize(
					btn_card_register,
					btn_card_register.getWidth() * width_scale / root.Scale_Display,
					btn_card_register.getHeight() * width_scale / root.Scale_Display);
		}



		// The box width follows the register button bitmap and its height follows the table-cell
		// bitmap, so both resize steps above affect it.
		FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams(
				btn_card_register.getWidth(),
				cell_normal_bitmap.getHeight());
		params7.gravity = Gravity.CENTER_HORIZONTAL;
		params7.topMargin = (int)(deviceWidth*0.05);
		inputcard_frame.setLayoutParams(params7);

		card_number = new EditText(getActivity());
		// setBackground exists only from API 16 (JELLY_BEAN), so older versions use
		// setBackgroundDrawable. Either way the EditText's own background is removed and the
		// border comes from the enclosing frame.
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			card_number.setBackgroundDrawable(null);
		} else {
			card_number.setBackground(null);
		}
		//ヒントテキスト取得
		hint = resource.getString(R.string.member_barcode_input);

		card_number.bringToFront();
		card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
		card_number.setGravity(Gravity.LEFT | Gravity.CENTER);
		card_number.setTextSize((int) (16 * root.getIMAGE_SCALE()) / root.Scale_Display);
		card_number.setSingleLine();
		card_number.setHint(hint);
		card_number.setEnabled(true);
		card_number.setMaxLines(1);
		// Digits only on one line; the length filter drops anything past 20 characters.
		int maxLength = 20;
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(maxLength);
		card_number.setFilters(filterArray);
		// The font is loaded from the app's assets each time set_layout runs.
		Typeface myCustomFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf");
		card_number.setTypeface(myCustomFont);
		//表示変更
		card_number.addTextChangedListener(new TextWatcher() {
			// Each edit overwrites the stored card number in root.user_data with the full current
			// text, an empty string after everything is deleted, and then raises
			// "update_card_number".
			@Override
			public void afterTextChanged(Editable s) {

				//入力されたカード番号を保存
				SpannableStringBuilder string_input = ((SpannableStringBuilder)card_number.getText());
				String number_input = string_input.toString();
				root.user_data.setUser_Card_Number(number_input);

				send_event(TAG,"update_card_number",null);

				card_number.setTextSize((int) (32 * root.getIMAGE_SCALE()) / root.Scale_Display);

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				// During one edit the size goes to 16 here, then to 32 in onTextChanged and
				// afterTextChanged. So after any edit, even one that empties the field, text shows
				// at twice the initial size.
				card_number.setTextSize((int) (16 * root.getIMAGE_SCALE()) / root.Scale_Display);

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				card_number.setTextSize((int) (32 * root.getIMAGE_SCALE()) / root.Scale_Display);

			}
		});

		//位置調整
		FrameLayout.LayoutParams textlayout2 = new FrameLayout.LayoutParams(
				cell_normal_bitmap.getWidth(),
				cell_normal_bitmap.getHeight());
		// This box is sized to the cell bitmap, so the EditText can be wider than the bordered
		// frame, which takes its width from the register button.
		textlayout2.gravity =  Gravity.LEFT|Gravity.CENTER;
		textlayout2.leftMargin = (int)(deviceWidth*0.02);
		textlayout2.topMargin = (int)(deviceWidth*0.01);
		card_number.setLayoutParams(textlayout2);

		inputcard_frame.addView(card_number);

		cardnumberframe.addView(inputcard_frame);

		ImageView btn_register = new ImageView(getActivity());
		btn_register.setImageBitmap(btn_card_register);

		FrameLayout.LayoutParams params9 = new FrameLayout.LayoutParams(
				btn_card_register.getWidth(),
				btn_card_register.getHeight());
		params9.gravity = Gravity.CENTER_HORIZONTAL;
		// The register button sits 22% of the width below the top of the input area, under the
		// bordered box that starts at 5%.
		params9.topMargin = (int)(deviceWidth*0.22);
		btn_register.setLayoutParams(params9);
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order: navigate to the member-card-new page, show the spinner, then refresh that
				// fragment's layout through the activity's reference to it.
				root.move_page(TAG,"move_member_card_new","");
				root.show_spinner(true);
				root.fragment_member_card_new.refeshLayout();

			}
		});

		cardnumberframe.addView(btn_register);


		linear.addView(cardnumberframe);
	}
}
