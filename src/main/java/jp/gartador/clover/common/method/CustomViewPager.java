/*
 * ViewPager whose touch handling can be switched off with isEnable. While enabled, it asks its
 * parent not to intercept touches. An optional GestureDetector sees every event before normal
 * dispatch.
 */
package jp.gartador.clover.common.method;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * メイン画像ViewPager
 * 
 */

public class CustomViewPager extends ViewPager {

	private GestureDetector mGestureDetector = null;

	/**
	 * When false, the pager neither intercepts nor consumes touches, so they pass on to other
	 * views.
	 */
	public boolean isEnable = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSimpleOnGestureListener(Activity activity,
			GestureDetector.SimpleOnGestureListener listener) {
		mGestureDetector = new GestureDetector(activity, listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!isEnable) {

			return false;
		}

		// The result of super is ignored; returning true keeps the pager receiving the rest of the
		// gesture.
		super.onTouchEvent(event);

		return true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		if (!isEnable) {

			return false;
		}

		// Keeps a scrolling ancestor from taking swipes away from the pager.
		getParent().requestDisallowInterceptTouchEvent(true);

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		if (mGestureDetector != null) {
			// This runs even when isEnable is false, so gestures are still detected.
			mGestureDetector.onTouchEvent(event);
		}

		return super.dispatchTouchEvent(event);
	}
}
