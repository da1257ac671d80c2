/*
 * Scroller whose scrolls all run for one adjustable duration, 100 ms unless Duration changes it,
 * whatever duration the caller passes to startScroll.
 */
package jp.gartador.clover.common.method;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * タッチしたときのスクロールアニメーションのスピードを調整
 *
 */
public class CustomScroller extends Scroller {
    /**
     * Duration in milliseconds for each scroll this instance starts.
     */
    private int mDuration = 100;
 
    // コンストラクタ
    public CustomScroller(Context context) {
        super(context);
    }

    // コンストラクタ
    public CustomScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    // コンストラクタ
    @SuppressLint("NewApi")
	public CustomScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }
 
    //mDurationにdurationを設定
    public void Duration(int duration){
    	//スクロールにかける時間
        mDuration = duration;
    }
 
    //startScroll
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {

    	// The duration argument is ignored, so callers cannot set the time per call.
    	super.startScroll(startX, startY, dx, dy, mDuration);
    }
 
    //startScroll
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
    	
    	// The overload without a duration also uses mDuration instead of the Scroller default.
    	super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
