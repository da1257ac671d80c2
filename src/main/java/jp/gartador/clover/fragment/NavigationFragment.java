/*
 * Builds a 48dp header in code: the app name centered between 84dp side margins, an 80dp
 * transparent button at each side, and a small red dot near the left button. Each side keeps two
 * separate values, what the button shows (left/right, set by set_left/set_right) and the number
 * sent when it is tapped (left_action/right_action), so label and meaning are set independently.
 * The setters store their value even before onCreateView, which then applies the stored left and
 * right. The dot shows only while the left button is in its menu state and
 * RootActivityImpl.user_data has any unread news, coupons or timeline entries.
 */
package jp.gartador.clover.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.data.ThemaData;

/**
 * ヘッダー（ナビゲーション）
 * 左右のボタンを押すとsend_event("NavigationFragment", "navigation_left"/"navigation_right", アクション番号)を送ります。
 * 左の表示 0:メニュー 1:戻る 2:キャンセル 3:なし
 * 右の表示 0:会員証 1:編集 2:ホーム 3:保存 4:なし
 * アクション番号はset_left_action/set_right_actionで指定し、RootActivityImplのsend_eventが処理します。
 */
public class NavigationFragment extends AbstractCommonFragment {

	RootActivityImpl root;
	FrameLayout root_view;
	Button btn_left;
	Button btn_right;
	TextView badge;	//メニューの未読マーク

	/**
	 * Defaults give a menu button on the left and the members-card button on the right, each
	 * sending action 0.
	 */
	private int left = 0;
	private int right = 0;
	private int left_action = 0;
	private int right_action = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "NavigationFragment";
		root = (RootActivityImpl) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ThemaData thema = RootActivityImpl.thema;

		root_view = new FrameLayout(getActivity());
		root_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		root_view.setBackgroundColor(thema.DRAWER_COLOR);

		//タイトル（アプリ名）
		TextView title = new TextView(getActivity());
		title.setText(getResources().getString(R.string.app_name));
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		title.setTypeface(null, Typeface.BOLD);
		title.setGravity(Gravity.CENTER);
		title.setSingleLine(true);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 84dp margins keep the title clear of the 80dp buttons on both sides.
		lp.setMargins(dp(84), 0, dp(84), 0);
		root_view.addView(title, lp);

		// create_button adds the button to root_view, so root_view must exist first; added after
		// the title, the buttons draw on top of it.
		btn_left = create_button(Gravity.LEFT);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// left_action is read at tap time, so a later set_left_action changes what is sent
				// without a new listener.
				send_event(TAG, "navigation_left", left_action);
			}
		});

		btn_right = create_button(Gravity.RIGHT);
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send_event(TAG, "navigation_right", right_action);
			}
		});

		// Created on every build, then given its first visibility by update_badge through set_left
		// below; until then a new TextView is visible.
		badge = new TextView(getActivity());
		GradientDrawable circle = new GradientDrawable();
		circle.setColor(Color.RED);
		circle.setCornerRadius(dp(5));
		badge.setBackground(circle);
		FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(dp(10), dp(10), Gravity.TOP | Gravity.LEFT);
		// 68dp from the left and 8dp from the top puts the 10dp dot inside the 80dp area of the
		// left button.
		blp.setMargins(dp(68), dp(8), 0, 0);
		root_view.addView(badge, blp);

		// Applies any label chosen before the view existed, and through set_left also sets the
		// dot's visibility.
		set_left(left);
		set_right(right);
		return root_view;
	}

	private Button create_button(int gravity) {
		Button button = new Button(getActivity());
		button.setTextColor(RootActivityImpl.thema.DRAWER_TEXT_COLOR);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setPadding(dp(8), 0, dp(8), 0);
		// Horizontal side comes from the caller, combined with vertical centering in the 48dp bar.
		root_view.addView(button, new FrameLayout.LayoutParams(dp(80), ViewGroup.LayoutParams.MATCH_PARENT, gravity | Gravity.CENTER_VERTICAL));
		return button;
	}

	/** 左ボタンの表示（0:メニュー 1:戻る 2:キャンセル 3:なし） */
	public void set_left(int n) {
		left = n;
		if (btn_left == null) return;
		// Index 3, or any value outside 0..2, hides the button; INVISIBLE keeps its place, so the
		// title does not shift.
		String[] texts = { "≡ メニュー", "＜ 戻る", "キャンセル" };
		if (n >= 0 && n < texts.length) {
			btn_left.setText(texts[n]);
			btn_left.setVisibility(View.VISIBLE);
		} else {
			btn_left.setVisibility(View.INVISIBLE);
		}
		// The dot depends on left, so it is recomputed whenever the left label changes.
		update_badge();
	}

	/** 左ボタンを押した時に送るアクション番号 */
	public void set_left_action(int n) {
		left_action = n;
	}

	/** 右ボタンの表示（0:会員証 1:編集 2:ホーム 3:保存 4:なし） */
	public void set_right(int n) {
		right = n;
		if (btn_right == null) return;
		ThemaData thema = RootActivityImpl.thema;
		// Index 4, or any value outside 0..3, hides the right button the same way.
		String[] texts = { thema.BTN_NAVIGATION_MENU_MEMBERS_TXT, "編集", thema.BTN_NAVIGATION_MENU_HOME_TXT, "保存" };
		if (n >= 0 && n < texts.length) {
			btn_right.setText(texts[n]);
			btn_right.setVisibility(View.VISIBLE);
		} else {
			btn_right.setVisibility(View.INVISIBLE);
		}
	}

	/** 右ボタンを押した時に送るアクション番号 */
	public void set_right_action(int n) {
		right_action = n;
	}

	/** メニューボタンに未読（お知らせ・クーポン・タイムライン）の印を付ける */
	public void update_badge() {
		if (badge == null) return;
		int count = 0;
		// Any left other than 0 keeps count at 0 and hides the dot; otherwise 2 unread news plus 1
		// coupon gives 3, and only count > 0 matters, the number itself is not shown.
		if (left == 0 && RootActivityImpl.user_data != null) {
			if (RootActivityImpl.user_data.getUnread_News_List() != null) count += RootActivityImpl.user_data.getUnread_News_List().size();
			if (RootActivityImpl.user_data.getUnread_Coupon_List() != null) count += RootActivityImpl.user_data.getUnread_Coupon_List().size();
			if (RootActivityImpl.user_data.getUnread_Timeline_List() != null) count += RootActivityImpl.user_data.getUnread_Timeline_List().size();
		}
		badge.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	private int dp(float value) {
		// Same density conversion as the footer: at density 3.0, dp(80) gives 240 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
