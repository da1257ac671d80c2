// Stand-in for zxing-android-embedded's BarcodeCallback (its view needs a camera and the library's R).
package com.journeyapps.barcodescanner;

import com.google.zxing.ResultPoint;

import java.util.List;

/**
 * 読み取り結果を受け取るコールバック.
 */
public interface BarcodeCallback {

    void barcodeResult(BarcodeResult result);

    void possibleResultPoints(List<ResultPoint> resultPoints);
}
