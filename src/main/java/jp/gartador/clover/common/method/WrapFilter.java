package jp.gartador.clover.common.method;

import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * TextViewの表示幅に合わせてテキストを改行するフィルター
 *
 * 英数字の連続は途中で切らずに、その先頭で改行する
 */
public class WrapFilter implements InputFilter{

	/**
	 * Only ASCII letters and digits count. A run of them is kept on one line where possible.
	 */
	private static final String WORDWRAP_LETTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	private final TextView view;// 適用するTextView

	/**		コンストラクタ
	 * コンストラクタの引数は対象となるTextViewを指す
	 */
	public WrapFilter(final TextView view)
	{
		this.view = view;
	}

	/**	文字列が入力・変更されるたびに呼び出される
	 *
	 * 表示幅を超える位置に改行を挿入する
	 */
	@Override
	public CharSequence filter
	(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend)
	{
		final TextPaint paint = view.getPaint();
		final int availableWidth =//					取得した幅 - PaddingLeft - PaddingRight
				view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
		// Before layout there is no width yet: the text is kept as it is, and the layout sets it again.
		if (availableWidth <= 0)
		{
			return null;
		}

		SpannableStringBuilder builder = new SpannableStringBuilder();
		int lineStart = start, longestRun = -1;
		for (int index = start;index < end;index++)// start～endまでの文字列を処理
		{
			// if there are letters we can wrap in, keep them
			// 英数字が連続している場合、その先頭位置を保持する
			if (isWrapLetter(source.charAt(index)))
			{
				if (longestRun < 0)
				{
					longestRun = index;
				}
			}
			else
			{
				longestRun = -1;
			}
			// we need one more character for this to work
			if (Layout.getDesiredWidth(source, lineStart, index + 1, paint) > availableWidth)
			{					// ↑　行頭からの文字列の幅が描画領域の幅を超えた場合
				// The break moves back to the start of the current letter run only if that run
				// began after lineStart and the next character is also a letter.
				if ((longestRun > lineStart) && (index + 1 < source.length())
						&& (isWrapLetter(source.charAt(index + 1))))
				{
					index = longestRun;
				}
				builder.append(source.subSequence(lineStart, index));
				builder.append("\n");
				// The character at index becomes the first character of the next line.
				lineStart = index;
			}
			else if (source.charAt(index) == '\n')
			{
				builder.append(source.subSequence(lineStart, index));
				// The '\n' is not appended here. It is carried as the first character of the next
				// segment.
				lineStart = index;
			}
		}
		if (lineStart < end)
		{
			builder.append(source.subSequence(lineStart, end));
		}
		return builder;
	}

	private boolean isWrapLetter(final char c)// 途中で改行しない文字かどうか
	{
		return WORDWRAP_LETTERS.indexOf(c) >= 0;
	}
}
