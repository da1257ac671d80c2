// Stand-in for zxing-android-embedded's DecoratedBarcodeView (a camera device). There is no camera:
// decodeFrame(Bitmap) stands for one camera frame and decodes it with zxing core.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * バーコード読み取りビュー（スタンドイン）.
 * resume から pause までの間に decodeFrame で渡された画像を読み取り、読めたらコールバックに渡す.
 */
public class DecoratedBarcodeView extends FrameLayout {

    private BarcodeCallback callback;
    private boolean previewing;

    public DecoratedBarcodeView(Context context) {
        super(context);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 読み取るたびに callback を呼ぶ */
    public void decodeContinuous(BarcodeCallback callback) {
        // Only stores the callback. The library also starts continuous decoding of camera frames
        // here, while in this stub frames arrive only through decodeFrame.
        this.callback = callback;
    }

    /** カメラのプレビュー開始 */
    public void resume() {
        // Only a flag here. The library opens the camera and starts its preview at this point.
        previewing = true;
    }

    /** カメラのプレビュー停止 */
    public void pause() {
        previewing = false;
    }

    /** ライト点灯（カメラが無いので何もしない） */
    public void setTorchOn() {
    }

    /** ライト消灯（カメラが無いので何もしない） */
    public void setTorchOff() {
    }

    /**
     * カメラの1フレームの代わり. プレビュー中で読み取れたときだけ callback に結果を渡し、true を返す.
     */
    public boolean decodeFrame(Bitmap frame) {
        if (!previewing || callback == null) return false;
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result;
        try {
            result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (ReaderException e) {
            return false;
        }
        callback.barcodeResult(new BarcodeResult(result));
        return true;
    }
}
