/*
 * Row of round indicator buttons that marks the selected page, with one button appended per
 * setPageControl call. Buttons get 1-based ids in the order they are added, and selected_index
 * holds the selected id. Clicks, setSelectedControl and the color setters all end in update_color,
 * which repaints every button in either the selected or the normal color. A click also reports the
 * chosen 1-based id to the OnPageControlListener.
 */
package jp.gartador.clover.common.method;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.gartador.clover.R;

/**
 * TOP画像表示に使用するPageControlクラス
 * 
 */
public class PageControl extends LinearLayout {

	private Context context;

	private ArrayList<Button> controller = new ArrayList<Button>();

	// controllerの色 PAGE IMAGE表示タブ Backgroud color
	private int color = Color.WHITE;

	public void setOnPageControlListener(OnPageControlListener listener) {
		_listener = listener;
	}

	// 選択スされた時の色
	private int selected_color = Color.DKGRAY;

	// 現在選択されている場所を管理
	private int selected_index = 1;

	public interface OnPageControlListener {

		public void page_selected(int page);
	}

	/**
	 * onClick calls this without a null check, so it must be set before any button can be clicked.
	 */
	private OnPageControlListener _listener;

	public PageControl(Context context) {

		super(context);

		this.context = context;
		this.setOrientation(HORIZONTAL);
	}

	public void setPageControl() {

		// Adds a button 8dp square with 2dp margins.
		setPageControl(8, 2);
	}

	public void setPageControl(int size, int margin) {
		Button button = new Button(context);

		button.setBackgroundColor(Color.BLACK);
		button.setBackgroundResource(R.drawable.pagecontrol_border);

		// Ids and tags run 1, 2, 3 in the order buttons are added, which is what selected_index is
		// compared against.
		button.setId(controller.size() + 1);
		button.setTag(controller.size() + 1);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// どのボタンが選択されているかを取得
				Button btn = (Button) v;
				selected_index = btn.getId();

				update_color();

				// Reports the 1-based id, while setSelectedControl takes a 0-based index.
				_listener.page_selected(selected_index);
			}
		});

		// For example, at density 2.0 the default 8dp size is 16 px and the 2dp margin is 4 px.
		int pixelSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, size, context.getResources()
						.getDisplayMetrics());
		int pixelmargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, margin, context.getResources()
						.getDisplayMetrics());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				pixelSize, pixelSize);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.setMargins(pixelmargin, pixelmargin, pixelmargin,
				pixelmargin);
		button.setLayoutParams(layoutParams);
		controller.add(button);
		addView(button);
		// Repaints all buttons so that the new one shows the current selection.
		update_color();
	}

	//現在選択されている場所を設定
	public void setSelectedControl(int index) {
		// Converts a 0-based page index into the 1-based button id, so index 0 selects the first
		// button.
		selected_index = index + 1;
		update_color();
	}

	//選択スされた時の色を設定
	public void setPageControlSelectedColor(int color) {
		this.selected_color = color;
		update_color();
	}

	//controllerの色を設定
	public void setPageControlColor(int color) {
		this.color = color;
		update_color();
	}

	//controllerの色を変更
	private void update_color() {

		try {
			for (Button button : controller) {

				// The layer list is loaded again for each button, and its controller layer is
				// tinted with SRC_IN, which keeps the shape and replaces its color.
				LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.pagecontrol_border);

				// layer-listに指定したdrawableを取得する
				Drawable drawable = layerDrawable
						.findDrawableByLayerId(R.id.controller);
				GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable
						.findDrawableByLayerId(R.id.controller);
				gradientDrawable.setCornerRadius(30);
				// A lone button is shown as selected whatever selected_index holds.
				if (button.getId() == selected_index || controller.size() == 1) {

					drawable.setColorFilter(selected_color, PorterDuff.Mode.SRC_IN);
					layerDrawable.setDrawableByLayerId(R.id.controller, drawable);
					layerDrawable.invalidateSelf();
					// setBackground exists only from API 16, so older versions use
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						button.setBackgroundDrawable(layerDrawable);
					} else {
						button.setBackground(layerDrawable);
					}
				} else {

					drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
					layerDrawable.setDrawableByLayerId(R.id.controller, drawable);
					layerDrawable.invalidateSelf();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						button.setBackgroundDrawable(layerDrawable);
					} else {
						button.setBackground(layerDrawable);
					}
				}
			}
		} catch (Exception e) {
			// A failed cast or a missing layer prints its trace and leaves the buttons after it
			// unpainted.
			e.printStackTrace();
		}
	}
}
