// Stand-in for the touch-stamp SDK's StampBaseView (vendor SDK, in no registry). A stamp press is one
// touch event with STAMP_POINTS or more pointers down: the pattern becomes the pairs handed to onStamp,
// points=<n> and distances=<the sorted pairwise distances in whole mm, joined by "_">, e.g. 12_15_20.
// Whether that pattern is a registered stamp is the stamp server's to decide.
package com.nortadex.echosdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * スタンプを読み取るビュー. 押されたスタンプの点の配置を onStamp に渡す.
 */
public abstract class StampBaseView extends EchossLayout {

    /** スタンプとみなす同時タッチ数 */
    public static final int STAMP_POINTS = 3;

    /** 今のタッチ操作ですでにスタンプを読み取ったか. ACTION_DOWN / UP / CANCEL で戻す */
    private boolean stamped;

    public StampBaseView(Context context) {
        super(context);
    }

    public StampBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StampBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** スタンプが押された */
    public abstract void onStamp(ArrayList<NameValuePair> postData);

    public abstract void onLogData(String jsonString);

    public abstract void onError(String errorCode, String msg);

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) stamped = false;
        if (!stamped && displayMetrics != null && event.getPointerCount() >= STAMP_POINTS) {
            stamped = true;
            onStamp(readPattern(event));
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) stamped = false;
        return super.dispatchTouchEvent(event);
    }

    /** スタンプ面なので、中のビューが受け取らなかったタッチもすべて受け取る */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /** 点の数と、全ての2点間の距離（mm, 四捨五入）を昇順に並べたもの */
    private ArrayList<NameValuePair> readPattern(MotionEvent event) {
        int count = event.getPointerCount();
        ArrayList<Long> lengths = new ArrayList<Long>();
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                double dx = (event.getX(i) - event.getX(j)) / displayMetrics.xdpi * 25.4;
                double dy = (event.getY(i) - event.getY(j)) / displayMetrics.ydpi * 25.4;
                lengths.add(Math.round(Math.hypot(dx, dy)));
            }
        }
        Collections.sort(lengths);
        StringBuilder distances = new StringBuilder();
        for (Long length : lengths) {
            if (distances.length() > 0) distances.append('_');
            distances.append(length);
        }
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("points", String.valueOf(count)));
        pairs.add(new BasicNameValuePair("distances", distances.toString()));
        return pairs;
    }
}
