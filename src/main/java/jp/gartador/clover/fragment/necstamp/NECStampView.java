/*
 * Custom view for the stamp SDK that passes its events to NECStampService. onStartService creates
 * the service with a listener that forwards both results to this view's listener, and starts
 * registration. onStamp joins the SDK's post data into a query string, sends it as a stamp
 * request, and ends the stamping effect after a fixed delay. Error and message toasts appear only
 * while isActive is true. onStartService must be called before onStamp, because necStampService
 * stays null until then.
 */
package jp.gartador.clover.fragment.necstamp;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.widget.Toast;

import com.nortadex.echosdk.EchossLayout;
import com.nortadex.echosdk.StampBaseView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class NECStampView extends StampBaseView {

    NECStampService necStampService;
    protected OnNECStampViewCallbackListener listener;
    /**
     * Starts as false, so toasts are hidden until onSetIsActive(true) is called.
     */
    private boolean isActive;

    public NECStampView(Context context) {
        super(context);
    }

    public NECStampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NECStampView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * NECスタンプの初期化
     */
    public boolean onStartService(FragmentActivity fa, OnNECStampViewCallbackListener listener) {
        this.listener = listener;

        // The inner listener reads this.listener each time it is called, so a later onStartService
        // call also redirects callbacks from earlier services.
        necStampService = new NECStampService(fa, new NECStampService.OnNECStampServiceCallbackListener() {
            @Override
            public void onNECServiceResult(boolean status) {
                NECStampView.this.listener.onInitResult(status);
            }

            @Override
            public void onStampResult(String result, boolean status) {
                NECStampView.this.listener.onPushStampResult(result, status);
            }

        });

        // サービス開始
        boolean status = necStampService.onStartService();

        // False usually means a registration request is still running, not that it failed; the
        // final result comes through onInitResult.
        return status;
    }

    @Override
    public void onStamp(ArrayList<NameValuePair> postData) {
        // 打刻実行
        String deList = "";
        // Joins the pairs with '&' and no encoding; for example (a,1),(b,2) becomes "a=1&b=2".
        for (int i = 0; i < postData.size(); i++) {
            NameValuePair param = postData.get(i);
            if (i == 0) {
                deList += param.getName() + "=" + param.getValue();
            } else {
                deList += "&" + param.getName() + "=" + param.getValue();
            }
        }

        necStampService.onCheckPushStamp(deList);

        // The Handler binds to the calling thread's Looper. The 2-second stop does not wait for
        // the stamp reply.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopStampingEffect(new EchossLayout.StampEffectListener() {

                    @Override
                    public void finishedStampingEffect() {

                    }
                });
            }
        }, 2000);
    }

    @Override
    public void onLogData(String jsonString) {
    }

    @Override
    public void onError(String errorCode, String msg) {
        if (isActive)
            Toast.makeText(getContext(), "[" + errorCode + "]" + msg, Toast.LENGTH_SHORT).show();
    }

    public void onMessage(String msg) {
        if (isActive) Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void onSetIsActive(boolean status) {
        this.isActive = status;
    }

    public interface OnNECStampViewCallbackListener {
        public void onInitResult(boolean status);

        public void onPushStampResult(String result, boolean status);
    }
}
