package jp.gartador.clover.common.custom_layout;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ピンチで拡大縮小、ドラッグで移動できるImageView
 * ischeckzoomがtrueの時だけ操作を受け付けます。
 */
public class TouchImageView extends ImageView {

	/** ズーム操作の可否 */
	public boolean ischeckzoom = false;

	private Matrix matrix = new Matrix();
	private ScaleGestureDetector detector;
	private float scale = 1f;
	private float last_x;
	private float last_y;

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;

	public TouchImageView(Context context) {
		super(context);

		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				//倍率をMIN_SCALE～MAX_SCALEに収める
				float factor = d.getScaleFactor();
				float next = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
				factor = next / scale;
				scale = next;
				matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!ischeckzoom) {
			return super.onTouchEvent(event);
		}

		//最初の操作で表示中の行列を引き継いで行列表示に切り替える
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}

		detector.onTouchEvent(event);

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last_x = event.getX();
				last_y = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				//拡大中の１本指ドラッグは画像の移動（ページ送りさせない）
				if (scale > MIN_SCALE && !detector.isInProgress()) {
					matrix.postTranslate(event.getX() - last_x, event.getY() - last_y);
					setImageMatrix(matrix);
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				last_x = event.getX();
				last_y = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				//離した指以外の指を基準位置にする
				int keep = (event.getActionIndex() == 0) ? 1 : 0;
				last_x = event.getX(keep);
				last_y = event.getY(keep);
				break;
		}
		return true;
	}

	/** ズームを解除して元の表示に戻す */
	public void resetZoom() {
		scale = 1f;
		matrix.reset();
		setScaleType(ScaleType.FIT_CENTER);
	}
}
