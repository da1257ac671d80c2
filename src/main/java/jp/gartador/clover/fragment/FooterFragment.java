/*
 * Builds a 48dp-high bar of five equal-width buttons in code, colored and iconed from the static
 * theme on RootActivityImpl, and passes each tap to move_page with the action string at the same
 * index of MOVE_ACTIONS. The selected index lives in a field, so set_selected may be called before
 * the view exists, and onCreateView applies it once the buttons are built. Only the coupon cell
 * gets a red round badge, whose number update_badge reads from the unread coupon list on
 * RootActivityImpl.user_data. set_selected, show_self and update_badge change no view until
 * onCreateView has run.
 */
package jp.gartador.clover.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.data.ThemaData;

/**
 * フッター
 * ホーム・クーポン・アクセス・メニュー・設定のボタンを並べ、押されたボタンの画面へ
 * move_page("FooterFragment", …)で遷移します。ボタンの番号はset_selectedの番号です。
 * 色とアイコンはテーマ(ドロワーの色とナビゲーションメニューのアイコン)を使います。
 */
public class FooterFragment extends AbstractCommonFragment {

	/** ボタンの遷移先 0:ホーム 1:クーポン 2:アクセス 3:メニュー 4:設定 */
	public static final String[] MOVE_ACTIONS = {
			"move_home", "move_coupon", "move_access", "move_menu_category", "move_setting" };

	/**
	 * Host activity, cast in onCreate, so the fragment must be attached to a RootActivityImpl or
	 * the cast throws.
	 */
	RootActivityImpl root;
	LinearLayout root_view;
	/**
	 * Indexed like MOVE_ACTIONS, icons and texts; null until onCreateView, which set_selected
	 * checks before touching it.
	 */
	Button[] buttons;
	TextView badge;	//クーポン未読数

	/** 選択中のボタン（-1:なし） */
	private int selected = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "FooterFragment";
		root = (RootActivityImpl) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ThemaData thema = RootActivityImpl.thema;

		root_view = new LinearLayout(getActivity());
		root_view.setOrientation(LinearLayout.HORIZONTAL);
		// Fixed height of 48dp converted to pixels through dp().
		root_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		root_view.setBackgroundColor(thema.DRAWER_COLOR);

		// Each row holds {normal, selected} drawable ids in MOVE_ACTIONS order, because the same i
		// indexes this array, texts and MOVE_ACTIONS.
		int[][] icons = {
				{ thema.BTN_NAVIGATION_MENU_HOME, thema.BTN_NAVIGATION_MENU_HOME_SELECTED },
				{ thema.BTN_NAVIGATION_MENU_COUPON, thema.BTN_NAVIGATION_MENU_COUPON_SELECTED },
				{ thema.BTN_NAVIGATION_MENU_ACCESS, thema.BTN_NAVIGATION_MENU_ACCESS_SELECTED },
				{ thema.BTN_NAVIGATION_MENU_MENU, thema.BTN_NAVIGATION_MENU_MENU_SELECTED },
				{ thema.BTN_NAVIGATION_MENU_SETTING, thema.BTN_NAVIGATION_MENU_SETTING_SELECTED } };
		String[] texts = {
				thema.BTN_NAVIGATION_MENU_HOME_TXT, thema.BTN_NAVIGATION_MENU_COUPON_TXT,
				thema.BTN_NAVIGATION_MENU_ACCESS_TXT, thema.BTN_NAVIGATION_MENU_MENU_TXT,
				thema.BTN_NAVIGATION_MENU_SETTING_TXT };

		// Sized from MOVE_ACTIONS, so icons and texts must each have at least as many entries or
		// the loop throws ArrayIndexOutOfBoundsException.
		buttons = new Button[MOVE_ACTIONS.length];
		for (int i = 0; i < MOVE_ACTIONS.length; i++) {
			final String action = MOVE_ACTIONS[i];

			FrameLayout cell = new FrameLayout(getActivity());
			// Width 0 with weight 1 splits the bar evenly: on a 360dp-wide screen each of the five
			// cells gets 72dp.
			root_view.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

			Button button = new Button(getActivity());
			//アイコン（選択時は_SELECTEDの画像）
			if (icons[i][0] != 0) {
				StateListDrawable states = new StateListDrawable();
				// The selected entry is added before the empty state set because StateListDrawable
				// uses the first entry that matches; the empty set matches every state, so putting
				// it first would hide the selected image.
				states.addState(new int[]{ android.R.attr.state_selected }, getResources().getDrawable(icons[i][1]));
				states.addState(new int[]{}, getResources().getDrawable(icons[i][0]));
				// setCompoundDrawables draws with the bounds the drawable already has, so they
				// must be set here, 22dp square above the text.
				states.setBounds(0, 0, dp(22), dp(22));
				button.setCompoundDrawables(null, states, null, null);
			}
			button.setText(texts[i]);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
			button.setPadding(0, dp(4), 0, dp(2));
			button.setGravity(Gravity.CENTER);
			//文字色・背景（選択・押下時はテーマの選択色）
			button.setTextColor(new ColorStateList(
					new int[][]{ new int[]{ android.R.attr.state_selected }, new int[]{} },
					new int[]{ Color.WHITE, thema.DRAWER_TEXT_COLOR }));
			// Selected and pressed both use the theme's selected color; the empty set comes last
			// for the same first-match reason as the icon.
			StateListDrawable back = new StateListDrawable();
			back.addState(new int[]{ android.R.attr.state_selected }, new ColorDrawable(thema.DRAWER_SELECTED_COLOR));
			back.addState(new int[]{ android.R.attr.state_pressed }, new ColorDrawable(thema.DRAWER_SELECTED_COLOR));
			back.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
			button.setBackground(back);
			// The listener captures the final copy of this iteration's action, so each button
			// sends its own string.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					move_page(action);
				}
			});
			cell.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			buttons[i] = button;

			//クーポンの未読バッジ
			if (action.equals("move_coupon")) {
				// Created only for the move_coupon cell; if no action has that value, badge stays
				// null and update_badge does nothing.
				badge = new TextView(getActivity());
				badge.setTextColor(Color.WHITE);
				badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
				badge.setGravity(Gravity.CENTER);
				GradientDrawable circle = new GradientDrawable();
				circle.setColor(Color.RED);
				// An 8dp corner radius on the 16dp-square view turns the background into a full
				// circle.
				circle.setCornerRadius(dp(8));
				badge.setBackground(circle);
				// Hidden until update_badge finds at least one unread coupon.
				badge.setVisibility(View.INVISIBLE);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(16), dp(16), Gravity.TOP | Gravity.RIGHT);
				// Sits 2dp below the top and 6dp in from the right edge of the coupon cell.
				lp.setMargins(0, dp(2), dp(6), 0);
				cell.addView(badge, lp);
			}
		}

		// Applies a selection stored before the view existed; for example set_selected(1) called
		// earlier now highlights the coupon button.
		set_selected(selected);
		update_badge();
		return root_view;
	}

	/** 指定番号のボタンを選択状態にする（0:ホーム 1:クーポン 2:アクセス 3:メニュー 4:設定） */
	public void set_selected(int n) {
		// Stored first so the value survives while buttons is still null.
		selected = n;
		if (buttons == null) return;
		for (int i = 0; i < buttons.length; i++) {
			// Any n outside 0..4, such as -1 from reset_state, leaves every button unselected.
			buttons[i].setSelected(i == n);
		}
	}

	/** どのボタンも選択していない状態に戻す */
	public void reset_state() {
		set_selected(-1);
	}

	/** フッター自身の表示・非表示 */
	public void show_self(boolean show) {
		if (root_view == null) return;
		// GONE, unlike INVISIBLE, also frees the 48dp the bar takes in its parent.
		root_view.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** クーポンの未読数を表示する */
	public void update_badge() {
		if (badge == null) return;
		int count = 0;
		// A null user_data or null list counts as zero, which hides the badge.
		if (RootActivityImpl.user_data != null && RootActivityImpl.user_data.getUnread_Coupon_List() != null) {
			count = RootActivityImpl.user_data.getUnread_Coupon_List().size();
		}
		// The count is shown as a plain number, so 12 unread coupons shows "12" inside the 16dp
		// circle.
		badge.setText(String.valueOf(count));
		badge.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	private int dp(float value) {
		// Multiplies by the display density and truncates: at density 2.0, dp(48) gives 96 pixels,
		// at 1.5 dp(22) gives 33.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
