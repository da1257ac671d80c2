/*
 * TextView that installs a WrapFilter in every constructor and keeps the text as it was last set.
 * getText and length report that stored text rather than what the filter produced. A layout change
 * replays setText so the filter runs again with the new bounds.
 */
package jp.gartador.clover.common.method;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
	/**
	 * The last text passed to setText, before filtering; null until setText runs.
	 */
	private CharSequence mOrgText;
	private BufferType mOrgBufferType;

	/** コンストラクタ */
	public CustomTextView(Context context) {
		super(context);
		setFilters(new InputFilter[] { new WrapFilter(CustomTextView.this) });
	}
	/** コンストラクタ */
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { new WrapFilter(CustomTextView.this) });
	}
	/** コンストラクタ */
	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFilters(new InputFilter[] { new WrapFilter(CustomTextView.this) });
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Setting the stored text again when the layout changes makes the filter run again. super.onLayout
		// is not called.
		if (changed) {
			// Runs only when the bounds changed, so a layout pass with unchanged bounds does not
			// filter the text again.
			setText(mOrgText, mOrgBufferType);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		mOrgText = text;
		mOrgBufferType = type;
		
		super.setText(text, type);
	}

	@Override
	public CharSequence getText() {
		return mOrgText;
	}

	@Override
	public int length() {
		return mOrgText.length();
	}
}
