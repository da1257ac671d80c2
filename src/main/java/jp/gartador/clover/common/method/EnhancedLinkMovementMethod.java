/*
 * LinkMovementMethod that works out which character a touch lands on and handles links itself. A
 * tap on a URLSpan goes to the OnUrlClickListener when one is set, other clickable spans run their
 * own onClick, and a press highlights the link's range. getCharIndexAt turns the touch into a text
 * offset by walking the measured character widths of the touched line, allowing for leading
 * margins and AbsoluteSizeSpan sizes. Touches that miss text or links fall through to the parent
 * class.
 */
package jp.gartador.clover.common.method;

import android.graphics.Rect;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * リンク処理に使うLinkMovementMethod
 * 
 */
public class EnhancedLinkMovementMethod extends LinkMovementMethod {

	// リンクをタップした場合のCallBackイベント発行
	public interface OnUrlClickListener {

		void onUrlClick(TextView text, Uri url);
	}

	// Callbackイベント
	OnUrlClickListener listener = null;

	/**
	 * getInstance hands out one shared object, so a listener set on it applies to every TextView
	 * that uses that instance.
	 */
	public void setOnUrlClickListener(OnUrlClickListener listener) {

		this.listener = listener;
	}
	
	public static MovementMethod getInstance() {
		// Created lazily on the first call, with no locking.
		if (sInstance == null)
			sInstance = new EnhancedLinkMovementMethod();

		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int index = getCharIndexAt(textView, event);
			// The touch is outside any text, so the highlight is cleared and the parent class
			// handles the event.
			if (index == -1) {
				Selection.removeSelection(spannable);
				return super.onTouchEvent(textView, spannable, event);
			}

			ClickableSpan[] links = spannable.getSpans(index, index, ClickableSpan.class);

			if (links.length != 0) {

				if (action == MotionEvent.ACTION_UP) {

					if (links[0] instanceof URLSpan && listener != null) {

						Uri uri = Uri.parse(((URLSpan) links[0]).getURL());

						listener.onUrlClick(textView, uri);
					} else {

						links[0].onClick(textView);
					}
				} else if (action == MotionEvent.ACTION_DOWN) {

					Selection.setSelection(spannable, spannable.getSpanStart(links[0]),
							spannable.getSpanEnd(links[0]));
				}
				// Once a link is handled, false is returned without passing the event to the
				// parent class.
				return false;
			}
		}
		return super.onTouchEvent(textView, spannable, event);
	}

	private int getCharIndexAt(TextView textView, MotionEvent event) {

		int x = (int) event.getX();
		int y = (int) event.getY();

		// Converts view coordinates into layout coordinates by removing the padding and adding the
		// scroll offset.
		x -= textView.getTotalPaddingLeft();
		y -= textView.getTotalPaddingTop();

		x += textView.getScrollX();
		y += textView.getScrollY();

		Layout layout = textView.getLayout();
		int line = layout.getLineForVertical(y);
		// sLineBounds is one static Rect shared by all instances, so it is filled and read under
		// its own lock.
		synchronized (sLineBounds) {
			layout.getLineBounds(line, sLineBounds);
			if (!sLineBounds.contains(x, y))
				return -1;
		}

		Spanned spannedText = (Spanned) textView.getText();
		int start = layout.getLineStart(line);
		int end = layout.getLineEnd(line);
		int lineLength = end - start;
		if (lineLength == 0)
			return -1;
		Spanned subSpannedText = (Spanned) spannedText.subSequence(start, end);

		int leadingMargin = 0;
		// Leading margins shift where the glyphs start, so their total is subtracted from x.
		LeadingMarginSpan[] leadingMarginSpans = subSpannedText.getSpans(0, lineLength,
				LeadingMarginSpan.class);
		if (leadingMarginSpans != null) {
			for (LeadingMarginSpan span : leadingMarginSpans)
				leadingMargin += span.getLeadingMargin(true);
		}
		x -= leadingMargin;

		float[] widths = new float[lineLength];
		textView.getPaint().getTextWidths(subSpannedText, 0, lineLength, widths);
		float textSize = textView.getTextSize();
		AbsoluteSizeSpan[] absoluteSizeSpans = subSpannedText.getSpans(0, lineLength,
				AbsoluteSizeSpan.class);
		if (absoluteSizeSpans != null) {
			for (AbsoluteSizeSpan span : absoluteSizeSpans) {
				// スパン位置は行内の相対位置
				int spanStart = subSpannedText.getSpanStart(span);
				int spanEnd = subSpannedText.getSpanEnd(span);
				// Characters inside an AbsoluteSizeSpan were measured at the base size, so their
				// widths are scaled; a 30 px span in 15 px text doubles them. The loop bounds keep
				// indices inside the widths array.
				float spanScale = span.getSize() / textSize;
				for (int i = Math.max(0, spanStart); i < Math.min(lineLength, spanEnd); i++)
					widths[i] *= spanScale;
			}
		}

		float widthSum = 0;
		for (int i = 0; i < lineLength; i++) {
			widthSum += widths[i];
			if (widthSum >= x) {
				// Picks the nearer character boundary. With widths 10, 10, 10 and x = 14, the sum
				// first reaches x at i = 1 (sum 20); since 14 - 10 = 4 is less than 20 - 14 = 6,
				// start + 1 is returned.
				if (x - (widthSum - widths[i]) < widthSum - x)
					return start + i;
				else
					return start + i + 1;
			}
		}

		// x lies beyond the last character of the line.
		return -1;
	}

	private static EnhancedLinkMovementMethod sInstance;
	private static Rect sLineBounds = new Rect();

}
