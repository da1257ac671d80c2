// Stand-in for zxing-android-embedded's BarcodeResult: wraps a zxing core Result.
package com.journeyapps.barcodescanner;

import com.google.zxing.Result;

/**
 * 読み取り結果.
 */
public class BarcodeResult {

    private final Result result;

    public BarcodeResult(Result result) {
        this.result = result;
    }

    /** 読み取った文字列 */
    public String getText() {
        return result.getText();
    }
}
