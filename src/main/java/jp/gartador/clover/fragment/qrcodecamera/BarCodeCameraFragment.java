/*
 * Camera screen that scans a barcode once and stores its text as the user's card number. onCreate
 * shows the spinner, and onCreateView inflates the layout and runs do_layout, which wires the
 * decoder and cancel button before the spinner is hidden. onResume sets up navigation and footer,
 * then starts the reader through setBarcodeViewActivate only once the camera permission is held,
 * and onPause stops it again. The isBarcodeActive and isReading flags keep resume calls and decode
 * callbacks from repeating while the reader runs.
 */
package jp.gartador.clover.fragment.qrcodecamera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.List;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.common.zxing.CustomDecoratedBarcodeView;

public class BarCodeCameraFragment extends AbstractCommonFragment {
    RootActivityImpl root;
    Resources resource;
    FrameLayout root_view;
    private ImageView mBackgroundView;
    private CustomDecoratedBarcodeView mBarcodeView;
    private ImageButton ButtonCancel;

    /**
     * Tracks whether mBarcodeView.resume() has been called since the last pause, so
     * setBarcodeViewActivate never resumes the reader twice.
     */
    private boolean	isBarcodeActive = false;
    /**
     * Set on the first decode so the continuous decoder's later results are ignored; cleared only
     * when the reader is restarted.
     */
    private boolean	isReading 	    = false;

    /**
     * Set when a permission request is made and cleared in onStart, so repeated onResume calls
     * within one start cycle, such as the one after the permission dialog closes, do not ask
     * again.
     */
    boolean	isPermission		= false;		// 퍼미션 프롬프트 실행여부

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "BarCodeCameraFragment";

        //Get RootActivityImpl Data
        resource = getActivity().getResources();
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
            if (savedInstanceState == null) {
                //Frame Layout
                root_view = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_barcode,null);

                //레이아웃을 구성한다.
                do_layout();

                //Close Spinner Progress
                root.show_spinner(false);
            }

        }

        return root_view;
    }


    @Override
    public void onResume() {
        super.onResume();

        if(root != null) {

            //Move Flag End
            root.move_end();

            //Navigation Setting
            if(root.fragment_navigation != null) {
                root.fragment_navigation.set_left(0);
                root.fragment_navigation.set_left_action(0);
                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }

            //Footer Setting
            if(root.fragment_footer != null) {
                root.pre_fragment = 11;

                //Show Footer
                root.show_footer(false);

            }

            // 카메라 권한을 체크해서 바코드 리더를 시작한다
            int sdkVersion = Integer.valueOf(Build.VERSION.SDK_INT);
            // Runtime permission checks exist only from Android M; below it the install-time grant
            // is enough, so the reader starts directly.
            if(sdkVersion >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS = {Manifest.permission.CAMERA};
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                // Without the grant the reader stays stopped; both branches send the same request
                // with code 1000, and the reader starts on a later onResume once this check
                // passes.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // 퍼미션을 받아오지 않았을 때의 처리 수행
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                        // 이전에 이미 요청한 적이 있었을 때의 처리를 작성
                        if(!isPermission){
                            isPermission = true;
                            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS,
                                    1000);
                        }
                    }else {
                        if(!isPermission){
                            // 처음 퍼미션 요청을 할 때
                            isPermission = true;
                            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS,
                                    1000);
                        }
                    }
                }else{
                    setBarcodeViewActivate();
                }
            }else {
                setBarcodeViewActivate();
            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        isPermission = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Bar code Reader Stop
        if (mBarcodeView != null) {
            mBarcodeView.pause();
            isBarcodeActive = false;
        }

    }


    @Override
    public void onDestroy() {
        // Clearing root_view means a later onCreateView on this instance inflates a new layout
        // instead of reusing the emptied one.
        if(root_view != null){
            root_view.removeAllViews();
            root_view = null;
        }
        super.onDestroy();
    }



    private void do_layout(){

        // Background Layout
        mBackgroundView = (ImageView)root_view.findViewById(R.id.barcode_background);
        mBackgroundView = new ImageView(this.getActivity());


        // Bar code Reader View
        mBarcodeView = (CustomDecoratedBarcodeView) root_view.findViewById(R.id.zxing_barcode_scanner);
        // decodeContinuous calls back for every decoded frame, so the callback relies on isReading
        // to act only once per activation.
        mBarcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                if (isReading) {
                    return;
                }
                // Stays true after a successful read, so no second card number is sent before the
                // reader is restarted.
                isReading = true;
                String strCard = result.getText();

                // 새로운 카드번호 설정
                root.user_data.setUser_Card_Number(strCard);

                // 숫자값으로 멤버쉽카드 번호 등록 요청
                send_event(TAG,"update_card_number",null);

                // 멤버쉽카드 화면으로 이동
                root.move_page(TAG,"move_member_card_new","");

                //Progress Dialog Show
                root.show_spinner(true);

            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });

        // Button Layout
        Bitmap bitmap_BtnOrg = BitmapFactory.decodeResource(resource, R.drawable.reader_cancel);

        /*****************************************************
         * 카메라 버튼 레이아웃 사이즈 조정
         * 1. 기준 디바이스 WIDTH 값 설정
         * 2. 기본 디바이스 WIDTH 값 / 리사이즈 할 WIDTH 값
         ****************************************************/
        int standard_width_size = (int)root.getDEVICE_WIDTH();
        // Picks the reference width for the cancel button image: 480 maps to 540, 768 to itself,
        // 1440 to 1240, and any other width to its own integer value. Example: at 480 the ratio is
        // 480/540 ≈ 0.889, so an image 90 px wide becomes 80 px.
        if(root.getDEVICE_WIDTH() == 480.0f){
            standard_width_size = 540;
        }else if(root.getDEVICE_WIDTH() == 768.0f){
            standard_width_size = 768;
        }else if(root.getDEVICE_WIDTH() == 1440.0f){
            standard_width_size = 1240;
        }
        float resizeRatio = root.getDEVICE_WIDTH() / standard_width_size;
        Bitmap mBitmap    = null;
        // A ratio of exactly 1, as at 768 or at unlisted whole-number widths, keeps the decoded
        // bitmap without rescaling.
        if(resizeRatio != 1.0f) {
            mBitmap = CommonMethod.img_resize(bitmap_BtnOrg, bitmap_BtnOrg.getWidth() * resizeRatio,
                                              bitmap_BtnOrg.getHeight() * resizeRatio);
        }else{
            mBitmap = bitmap_BtnOrg;
        }

        // Button
        ButtonCancel = (ImageButton)root_view.findViewById(R.id.cancel);
        ButtonCancel.setImageBitmap(mBitmap);

        ButtonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.send_event(null, "page_back", null);
            }
        });



        // Starts the reader as soon as the layout exists, without the permission check made in
        // onResume.
        setBarcodeViewActivate();
    }

    private void setBarcodeViewActivate() {
        // Bar code Reader Start
        if (mBarcodeView != null && !isBarcodeActive) {
            isBarcodeActive = true;
            // Reset so the first decode after each restart is handled again.
            isReading = false;
            mBarcodeView.resume();
        }
    }



}
