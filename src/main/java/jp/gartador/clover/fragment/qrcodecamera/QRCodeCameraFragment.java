/*
 * QR stamp scanner: reads a QR code, checks its prefix against the app's id resource and, on a
 * match, sends a "qrcode_stamp" event carrying the part after the prefix; otherwise it shows an
 * error dialog. onCreateView inflates the layout and starts a thread whose only job is to post
 * do_layout to the main thread, where the decoder, torch button and reader start are set up and
 * the spinner shown in onCreate is hidden. onResume starts the reader through
 * setBarcodeViewActivate once camera permission is held, and onPause stops it. checkAppId is
 * static and parses the scanned text without touching fragment state.
 */
package jp.gartador.clover.fragment.qrcodecamera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.List;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.zxing.CustomDecoratedBarcodeView;

public class QRCodeCameraFragment extends AbstractCommonFragment implements Runnable{
    RootActivityImpl root;
    FrameLayout root_view;
    private CustomDecoratedBarcodeView mBarcodeView;
    private ImageButton mLightButton;

    /**
     * True while the reader runs between resume and pause, so setBarcodeViewActivate does nothing
     * when it is already running.
     */
    private boolean	isBarcodeActive = false;
    /**
     * Blocks further decode results once one is being handled; only the error dialog's button
     * clears it.
     */
    private boolean	isReading 	    = false;

    /**
     * Cleared in onStart and set on a first-time request, so that request is not repeated on every
     * onResume within one start cycle.
     */
    boolean	isPermission		= false;		// 퍼미션 프롬프트 실행여부

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "QRCodeCameraFragment";

        //Get RootActivityImpl Data
        root = (RootActivityImpl)getActivity();

        //Progress Dialog Show
        root.show_spinner(true);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Create View
        if(root_view != null){
            ViewGroup parent = (ViewGroup) root_view.getParent();
            if (parent != null) {
                parent.removeView(root_view);
            }

        }else{
            // With no kept view and with saved state, nothing is inflated and null is returned.
            if (savedInstanceState == null) {
                //Frame Layout
                root_view = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_qrcode,null);

                //레이아웃을 구성한다.
                new Thread(this).start();
            }
        }

        return root_view;
    }

    @Override
    public void onStart() {
        super.onStart();
        isPermission = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(root != null) {

            //Move Flag End
            root.move_end();

            //Navigation Setting
            if(root.fragment_navigation != null) {
                root.fragment_navigation.set_left(1);
                root.fragment_navigation.set_left_action(1);
                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }

            //Footer Setting
            if(root.fragment_footer != null) {
                root.fragment_footer.set_selected(4);

                //Show Footer
                root.show_footer(false);
            }

            // 카메라 권한을 체크해서 바코드 리더를 시작한다
            int sdkVersion = Integer.valueOf(Build.VERSION.SDK_INT);
            // Only Android M and later need the runtime grant; on older versions the reader starts
            // directly.
            if(sdkVersion >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS = {Manifest.permission.CAMERA};
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // 퍼미션을 받아오지 않았을 때의 처리 수행
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                        // 이전에 이미 요청한 적이 있었을 때의 처리를 작성
                        isPermission = true;
                        ActivityCompat.requestPermissions(getActivity(), PERMISSIONS,
                                1000);
                    } else {
                        if (!isPermission) {
                            // 처음 퍼미션 요청을 할 때
                            isPermission = true;
                            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS,
                                    1000);
                        }
                    }
                } else {
                    // 퍼미션을 받아온 상태
                    setBarcodeViewActivate();
                }
            }else {
                // Build.VERSION_CODES.M 미만의 SDK버전
                setBarcodeViewActivate();
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Bar code Reader Stop
        if (mBarcodeView != null) {
            // Releases the camera and clears isBarcodeActive so the next activation resumes it.
            mBarcodeView.pause();
            isBarcodeActive = false;
        }

    }


    @Override
    public void onDestroy() {
        if(root_view != null){
            root_view.removeAllViews();
            root_view = null;
        }
        super.onDestroy();
    }

    public void run(){
        try{
            // View work has to happen on the main thread, so the layout is built in a task posted
            // to the main looper rather than on this worker thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //레이아웃을 구성한다.
                    do_layout();

                    //Close Spinner Progress
                    root.show_spinner(false);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    private void do_layout(){
        // Bar code Reader View
        mBarcodeView = (CustomDecoratedBarcodeView) root_view.findViewById(R.id.zxing_barcode_scanner);
        mBarcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Decoding keeps running while a result is handled, so the isReading check drops
                // every callback until the current one is finished.
                final String strCard = result.getText();
                if(isReading == false) {
                    isReading = true;

                    // QRCODE 문자열에 APP_ID 값이 있는지 체크
                    final String app_id = QRCodeCameraFragment.checkAppId(getActivity(), strCard);
                    // checkAppId returns "-1" when the text does not carry the expected prefix;
                    // any other value is the code's id and goes out in the event bundle.
                    if (app_id.equals("-1") == false) {
                        Bundle param = new Bundle();
                        param.putString("QRCODE_ID", app_id);
                        listener.send_event(TAG, "qrcode_stamp", param);
                    } else {
                        String title = getActivity().getResources().getString(R.string.dialog_error_title);
                        String message = getActivity().getResources().getString(R.string.dialog_qrcode_exist_error);
                        String dialog_button = getActivity().getResources().getString(R.string.dialog_button_close);

                        AlertDialog alert = new AlertDialog.Builder(getActivity())
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(dialog_button,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                isReading = false;
                                            }
                                        }
                                ).show();
                        // Set so that back presses and outside taps cannot dismiss the dialog; its
                        // button is then the only way out and the only path that clears isReading
                        // and lets scanning continue.
                        alert.setCancelable(false);
                    }
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });

        // Button Layout
        mLightButton = (ImageButton) root_view.findViewById(R.id.lightButton);
        mLightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's activated state mirrors the torch: activated means on, so a press
                // turns the torch off and flips the state, and the reverse when it is not
                // activated.
                if (mLightButton.isActivated()) {
                    mBarcodeView.setTorchOff();
                }
                else {
                    mBarcodeView.setTorchOn();
                }
                mLightButton.setActivated(!mLightButton.isActivated());
            }
        });

        // Starts the reader without the permission check made in onResume.
        setBarcodeViewActivate();
    }

    /**
     * Only resumes the reader; isReading keeps its value across restarts.
     */
    private void setBarcodeViewActivate() {
        // Bar code Reader Start
        if (mBarcodeView != null && !isBarcodeActive) {
            isBarcodeActive = true;
            mBarcodeView.resume();
        }
    }

    /**
     * Commas are turned into dots, the text is split on dots, and the second piece is returned
     * only when the first equals the pallet_app_id string resource; any other input, including one
     * with fewer than two pieces, gives "-1". value must not be null.
     */
    public static String checkAppId(FragmentActivity activity, String value) {
        String result = "-1";
        String app_id = value;
        if(app_id.contains(",")){
            app_id = app_id.replaceAll(",", ".");
        }
        // split takes a regular expression, hence the escaped dot. Example: with the resource
        // equal to ABC, "ABC,42" becomes "ABC.42", splits into ABC and 42 and returns "42"; "ABC."
        // yields only ABC because trailing empty pieces are dropped, so it returns "-1".
        String spstr[] = app_id.split("\\.");

        if(spstr.length < 2)
            return result;

        if(activity.getResources().getString(R.string.pallet_app_id).equals(spstr[0])){
            result = spstr[1]; //QRCODE ID값
        }

        return result;

    }
}
