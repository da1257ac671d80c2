package jp.gartador.clover.common.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * QRコード/バーコード読み取り画面のスキャナービュー
 * レイアウト(fragment_qrcode / fragment_barcode)の@id/zxing_barcode_scannerとして配置します。
 * 読み取り(decodeContinuous)、pause/resume、ライト(setTorchOn/Off)はDecoratedBarcodeViewのものを使います。
 */
public class CustomDecoratedBarcodeView extends DecoratedBarcodeView {

    public CustomDecoratedBarcodeView(Context context) {
        super(context);
    }

    public CustomDecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
