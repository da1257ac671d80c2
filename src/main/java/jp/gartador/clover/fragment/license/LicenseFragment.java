/*
 * Shows the third-party license list on a settings-table page with a header image on top. onCreate
 * shows the root activity's spinner, and onCreateView inflates fragment_setting_table once and
 * starts a thread that only posts the build to the main looper. There do_layout_header adds the
 * scaled header and records its height in shift_top, which do_layout needs as the list's top
 * margin, so the header must be built first; the spinner is hidden last. Each license panel lists
 * library names and then the text read from the asset file <folder>/license.
 */
package jp.gartador.clover.fragment.license;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.fragment.SettingTableFragment;

public class LicenseFragment extends SettingTableFragment implements Runnable {

    private Resources resource;				//リソース
    private RootActivityImpl root;
    /**
     * Kept across onCreateView calls so the built views are reused instead of rebuilt.
     */
    private RelativeLayout root_view;
    private int setting_id = 0;
    private int shift_top;		//テーブル表示開始座標

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "LicenseFragment";

        // The spinner shown at the end of onCreate stays until the posted layout work in run has
        // finished.
        root = (RootActivityImpl) getActivity();
        resource = getActivity().getResources();

        //スピナー表示
        this.root.show_spinner(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A kept view is detached from its old parent first, since a view can belong to only one
        // parent.
        if(root_view != null){
            ViewGroup parent = (ViewGroup) root_view.getParent();
            if(parent != null) {
                parent.removeView(root_view);
            }
            return root_view;
        }

        if (savedInstanceState == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getLayoutInflater();
            root_view = (RelativeLayout) layoutInflater.inflate(R.layout.fragment_setting_table, null);
            root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

            //レイアウト作成
            new Thread(this).start();
        }
        return root_view;
    }

    /**
     * Runs on the worker thread and only posts to the main looper; the header must come before the
     * list because do_layout reads shift_top. Exceptions while posting are ignored.
     */
    public void run() {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {

                    //ヘッダー
                    do_layout_header();

                    //ライセンス一覧
                    do_layout();

                    //スピナー消去（遅延表示処理が完了したので）
                    root.show_spinner(false);

                }
            });
        } catch (Exception e) {
            //異常時
        }
    }

    //ヘッダー部分のレイアウト
    private void do_layout_header() {
        //ScrollViewを制御できるように
        ScrollView sView = (ScrollView) root_view.findViewById(R.id.scrollView1);
        //全体レイアウト
        FrameLayout frameLayout = (FrameLayout) sView.findViewById(R.id.setting_table_frame);

        //ヘッダーイメージ
        Bitmap header_bmp = BitmapFactory.decodeResource(resource, R.drawable.setting_table_header_img);
        // The bitmap is resized only when the image scale is not 1.0, e.g. a 640×200 image at
        // scale 1.5 gets a target of 960×300.
        if (root.getIMAGE_SCALE() != 1.0f) {
            header_bmp = CommonMethod.img_resize(header_bmp, header_bmp.getWidth() * root.getIMAGE_SCALE(), header_bmp.getHeight() * root.getIMAGE_SCALE());
        }
        ImageView photo = new ImageView(getActivity());
        photo.setImageBitmap(header_bmp);

        //ヘッダー設置
        root_view.addView(photo);

        //ヘッダー下に白のフレーム開始座標設定
        shift_top = header_bmp.getHeight();
    }

    //遅延表示レイアウト設定
    private void do_layout() {

        //ScrollViewを制御できるように
        ScrollView sView = (ScrollView) root_view.findViewById(R.id.scrollView1);
        //全体レイアウト
        FrameLayout frameLayout = (FrameLayout) sView.findViewById(R.id.setting_table_frame);

        //縮尺
        float scale = this.root.getWINDOW_SCALE() * this.root.getIMAGE_SCALE();

        CommonMethod.px2dip(getActivity(), 80);

        //フラグメントタイトル
        TextView textView = new TextView(getActivity());
        //色
        textView.setTextColor(Color.parseColor("#41413f"));
        //文字サイズ
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        //フォント：ボールド
        textView.setTypeface(null, Typeface.BOLD);
        //表示文言
        textView.setText("License");
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins grow with the combined window and image scale, e.g. scale 1.5 gives 37px top and
        // 33px left.
        rp.topMargin = (int) (25.0f * scale);
        rp.leftMargin = (int) (22.0f * scale);
        textView.setLayoutParams(rp);
        root_view.addView(textView);

        //リスト
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        //外部ライブラリの記載形式
        try {
            // Each call builds one panel from library names and an asset folder, here
            // apache/license and then zxing/license; an IOException ends the whole block, so if
            // the first read fails the second panel is not added either.
            linearLayout.addView(onCreateLicense(new String[] {
                    "Zip4j","zxing", "zxing-android-embedded",

            }, "apache"));
            linearLayout.addView(onCreateLicense(new String[]{
                    "zxing",

            }, "zxing"));
        }catch (IOException ex){}

        // The list is 90% of the device width, starts shift_top pixels down so it sits below the
        // header, and leaves 150 × scale pixels at the bottom.
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.9), LinearLayout.LayoutParams.MATCH_PARENT);
        fp.topMargin = shift_top;
        fp.bottomMargin = (int) (150.0f * scale);
        fp.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.setLayoutParams(fp);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        frameLayout.addView(linearLayout);
    }

    /**
     * Builds a vertical panel with one TextView per name, then adds the license text if the asset
     * is not empty; an IOException from opening or reading goes to the caller.
     */
    private LinearLayout onCreateLicense(String[] name, String file) throws IOException {
        InputStream inputStream = null;
        InputStreamReader reader = null;
        try {
            //縮尺
            float scale = this.root.getWINDOW_SCALE() * this.root.getIMAGE_SCALE();
            LinearLayout panel = new LinearLayout(getActivity());
            panel.setOrientation(LinearLayout.VERTICAL);
            boolean firstName = false;
            for (String text : name) {
                TextView textView = new TextView(getActivity());
                textView.setText(text);
                //色
                textView.setTextColor(Color.parseColor("#5b5b5a"));
                textView.setBackgroundColor(Color.TRANSPARENT);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only the first name gets the 20 × scale top margin, which separates this panel
                // from the one above.
                if (!firstName) {
                    p.topMargin = (int) (20.0f * scale);
                    firstName = true;
                }
                textView.setLayoutParams(p);
                panel.addView(textView);
            }

            StringBuilder sb = new StringBuilder();
            inputStream = getActivity().getAssets().open(file+"/license");
            reader = new InputStreamReader(inputStream);
            // Reads in 1024-character chunks until read returns -1, appending only the characters
            // actually read.
            char[] chars = new char[1024];
            while (true) {
                int readSize = reader.read(chars);
                if (readSize < 0) {
                    break;
                }
                sb.append(chars, 0, readSize);
            }

            // An empty license file adds no text block, leaving only the names.
            if (sb.length() > 0) {
                TextView textView = new TextView(getActivity());
                //背景線
                textView.setBackgroundResource(R.drawable.frame_border);

                textView.setText(sb.toString());
                //色
                textView.setTextColor(Color.parseColor("#5b5b5a"));
                textView.setBackgroundColor(Color.WHITE);
                int padding = (int)(10.0f * scale);
                textView.setPadding(padding, padding, padding, 0);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p.topMargin = (int) (30.0f * scale);
                textView.setLayoutParams(p);
                panel.addView(textView);
            }

            return panel;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
    }

}
