// Stand-in for the touch-stamp SDK's EchossLayout (vendor SDK, in no registry): the stamp surface.
// It keeps the screen's DisplayMetrics for measuring a stamp; there is no stamp image or effect to draw.
package com.nortadex.echosdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

/**
 * スタンプを押すレイアウト.
 */
public class EchossLayout extends FrameLayout {

    /** 押されたスタンプの点の間隔を mm に直すための画面情報. init まで null */
    protected DisplayMetrics displayMetrics;

    public EchossLayout(Context context) {
        super(context);
    }

    public EchossLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EchossLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 画面の物理サイズを設定する. これ以降スタンプを読み取る */
    public void init(DisplayMetrics metrics) {
        displayMetrics = metrics;
    }

    /** マルチタッチ操作の有効・無効（スタンプの読み取りには影響しない） */
    public void enableMultiTouch(boolean enable) {
    }

    /** 刻印エフェクトの有無（描画するスタンプ画像が無いので何もしない） */
    public void applyStampingEffect(boolean apply) {
    }

    /** マルチタッチ時のズーム無効化（ズームする画像が無いので何もしない） */
    public void ignoreMultitouchZoomAction(boolean ignore) {
    }

    /** 刻印エフェクトを止め、終わったことを listener に知らせる */
    public void stopStampingEffect(StampEffectListener listener) {
        listener.finishedStampingEffect();
    }

    public interface StampEffectListener {
        void finishedStampingEffect();
    }
}
