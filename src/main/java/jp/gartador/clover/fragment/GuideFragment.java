/*
 * Shows a four-page swipeable guide of tutorial images with a row of page-indicator dots and a
 * single skip/start button underneath. onCreate reads GUIDE_ID and shows the spinner, and
 * onCreateView inflates the layout and starts a background thread. That thread waits 400 ms and
 * then posts set_layout to the main thread, which builds the pager, the indicator and the button
 * before hiding the spinner. The pager listener and page_selected keep the pager position, the
 * selected dot and the button image in step.
 */
package jp.gartador.clover.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.custom_layout.FavoriteChangeFrame;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.common.method.CustomFragmentPagerAdapter;
import jp.gartador.clover.common.method.PageControl;

/***************************************************************************
 * ＜簡易説明＞
 * ガイドにて使用されるFragmentクラス.
 *
 **************************************************************************/

public class GuideFragment extends AbstractCommonFragment implements PageControl.OnPageControlListener, Runnable, FavoriteChangeFrame.OnFavoriteChangeFrameCallbackListener{

    /**
     * Only assigned in onCreate on a fresh start and again in create_image_area, so it stays null
     * after a state restore until the layout is built.
     */
    RootActivityImpl root                               ; //ルートクラス
    Resources resource                                  ; //リソース

    /**
     * Inflated once in onCreateView and cleared in onDestroy; every create_* method looks up the
     * pager frame inside it.
     */
    RelativeLayout root_view                            ;
    private CustomFragmentPagerAdapter adapter          ;
    private PageControl control                         ;

    Animation animation;

    /**
     * Number of guide pages; it must match the four drawables added to the adapter, which puts the
     * last page at index 3.
     */
    private final int PAGE_SIZE = 4                     ;

    private ImageButton button                          ;
    /**
     * Read from the GUIDE_ID argument. It selects the navigation buttons in onResume and the
     * button action, and is switched from 0 to 1 after the first press.
     */
    int guide_id                                        ; //判定

    /**
     * Pixel size of the first tutorial image after scaling, filled by set_layout. The dots and the
     * button are placed below it.
     */
    private int image_width = 0                         ;
    private int image_height = 0                        ;
    /**
     * Set in create_image_area, so it is null until the delayed layout step has run.
     */
    private ViewPager _viewpager = null                 ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = "GuideFragment"                           ;

        // Root, resources and guide_id are only read on a fresh creation, not when restoring from
        // saved state.
        if (savedInstanceState == null) {
            root = (RootActivityImpl) this.getActivity();
            resource = this.getActivity().getResources();

            // Spinner stays visible until the posted set_layout finishes in run().
            root.show_spinner(true);

            Bundle args = this.getArguments();
            guide_id = args.getInt("GUIDE_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // The view and the delayed build happen only on a fresh start; the thread's run() does the
        // actual layout work.
        if (savedInstanceState == null) {

            Activity activity = this.getActivity();
            root_view = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.fragment_guide, null);
            root_view.setBackgroundColor(Color.rgb(241, 240, 235));

            //ローディングスタートトリガー
            new Thread(this).start();
        }

        return root_view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // With guide_id 1 the navigation gets left 1 and right 2; any other id, including 0, gets
        // left 3 and right 4.
        if (root != null) {
            root.move_end();
            root.pre_fragment = 1;

            if( root.fragment_navigation != null ) {
                if( guide_id == 1 ){
                    root.fragment_navigation.set_left( 1 );
                    root.fragment_navigation.set_left_action( 1 );
                    root.fragment_navigation.set_right( 2 );
                    root.fragment_navigation.set_right_action( 2 );
                }else {
                    root.fragment_navigation.set_left(3);
                    root.fragment_navigation.set_left_action(3);
                    root.fragment_navigation.set_right(4);
                    root.fragment_navigation.set_right_action(4);
                }
            }

            if( root.fragment_footer != null ) {
                //initialize status
                root.fragment_footer.reset_state();

                root.show_footer(false);
            }
        }

        // On the first resume the adapter is still null because set_layout runs about 400 ms
        // later. It is only refilled when it already exists but holds no pages, and then all four
        // images are restored.
        if (adapter!=null && adapter.getCount()==0){

            adapter.destroyAllItem(_viewpager);
            adapter.add(R.drawable.tutorial_01);
            adapter.add(R.drawable.tutorial_02);
            adapter.add(R.drawable.tutorial_03);
            adapter.add(R.drawable.tutorial_04);

            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Removes child views and drops the reference so the inflated hierarchy is not held after
        // destruction.
        if( root_view != null ) {
            root_view.removeAllViews();
            root_view = null;
        }

        super.onDestroy();
    }

    @Override
    public void run() {

        try {

            // Delays the build so the spinner can show first; an interrupt lands in the catch and
            // skips the layout.
            Thread.sleep(400);

            Handler mainHandler = new Handler(Looper.getMainLooper());
            // View creation must happen on the UI thread, so the work is posted to the main looper
            // rather than run on this background thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    set_layout();

                    //ローディング終了
                    root.show_spinner(false);
                }
            });
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public void set_layout(){

        try {

            //調整に必要とする画像を解像度調整分を加味した上で取得する
            Bitmap client_bitmap = BitmapFactory.decodeResource(this.getActivity().getResources(), R.drawable.tutorial_01);
            // Scales the bitmap only when IMAGE_SCALE differs from 1, so the measured size matches
            // what is drawn on screen.
            if (root.getIMAGE_SCALE() != 1) {
                client_bitmap = CommonMethod.img_resize(client_bitmap, client_bitmap.getWidth() * root.getIMAGE_SCALE(), client_bitmap.getHeight() * root.getIMAGE_SCALE());
            }

            //画像の縦横のピクセルを獲得
            image_width = client_bitmap.getWidth();
            image_height = client_bitmap.getHeight();

            //画像エリアを生成
            create_image_area();

            //ページコントロールを生成
            create_page_control();

            //ボタンエリアを生成
            create_button_area();

            // Must follow create_button_area, since button is null before it.
            set_button_action();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void create_image_area() {

        root = (RootActivityImpl) this.getActivity();
        resource = this.getActivity().getResources();

        ScrollView background = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout content = (FrameLayout)background.findViewById(R.id.guide_frame);
        _viewpager = (ViewPager) content.findViewById(R.id.viewPager);
        _viewpager.setOnPageChangeListener(pageListener);

        // Each page is added by drawable id; setPagerId passes the pager's view id to the adapter
        // before it is attached.
        adapter = new CustomFragmentPagerAdapter(this.getActivity().getSupportFragmentManager());
        adapter.setPagerId(_viewpager.getId());
        adapter.add(R.drawable.tutorial_01);
        adapter.add(R.drawable.tutorial_02);
        adapter.add(R.drawable.tutorial_03);
        adapter.add(R.drawable.tutorial_04);
        _viewpager.setAdapter(adapter);

    }

    /**
     * Handles page changes: onPageSelected moves the dot, and when scrolling settles the button
     * image is also switched.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE: {

                    // Index 3 is the last of the four pages. The button is deselected there, which
                    // shows tutorial_btn_start instead of tutorial_btn_skip.
                    if( _viewpager.getCurrentItem() == 3 ){
                        button.setSelected( false );
                    }else {
                        button.setSelected( true );
                    }

                    //selectedControl変更
                    control.setSelectedControl(_viewpager.getCurrentItem());

                    break;
                }
                default: {

                    break;
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            //selectedControl変更
            control.setSelectedControl(_viewpager.getCurrentItem());
        }
    };

    private void create_page_control(){

        // Combined scale applied to the fixed margins. For example, WINDOW_SCALE 1.5 and
        // IMAGE_SCALE 1 give mScale 1.5.
        float mScale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();


        ScrollView background = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout content = (FrameLayout)background.findViewById(R.id.guide_frame);

        control = new PageControl(this.getActivity());
        control.setOnPageControlListener(this);

        control.setPageControlSelectedColor(Color.rgb(192, 20, 66));  // 選択された点の色
        control.setPageControlColor(Color.rgb(204, 204, 204));      // 選択されていない点の色

        // Runs PAGE_SIZE times, once per pager page, each time with a diameter of 10 and a spacing
        // of 5.
        for (int i = 0; i < PAGE_SIZE; ++i){
            control.setPageControl(10, 5);                          //点の直径・間隔
        }

        // LayoutParamsにアクセスするためにFrameLayout.LayoutParams型に。
        FrameLayout.LayoutParams Params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        // Places the dots 15 scaled units under the image. With image_height 600 and mScale 1.5
        // this gives 600 + 22.5, which is truncated to 622.
        Params.topMargin = (int) (image_height + (15*mScale));                          //ParamsのtopMarginには値を渡す
        control.setLayoutParams(Params);
        content.addView(control);
    }

    private void create_button_area(){

        float mScale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        ScrollView background = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout content = (FrameLayout)background.findViewById(R.id.guide_frame);

        button = new ImageButton(this.getActivity());
        // Starts selected so the first page shows the skip image. The state list maps selected to
        // tutorial_btn_skip and unselected to tutorial_btn_start.
        button.setSelected( true );
        Drawable enableImage = this.getActivity().getResources().getDrawable( R.drawable.tutorial_btn_skip );
        Drawable disableImage = this.getActivity().getResources().getDrawable( R.drawable.tutorial_btn_start );

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_selected}, enableImage); // 状態が変化可者
        states.addState(new int[] {-android.R.attr.state_selected}, disableImage);  // 状態が変化不可の時

        // ImageButton に適応
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
            button.setBackgroundDrawable(states);
        }else{
            button.setBackground(states);
        }

        // LayoutParamsにアクセスするためにFrameLayout.LayoutParams型に。
        FrameLayout.LayoutParams Params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        // Button sits 55 scaled units under the image, below the dots. With the same numbers this
        // gives 600 + 82.5, truncated to 682.
        Params.topMargin = (int) (image_height + (55*mScale));                          //ParamsのtopMarginには値を渡す
        button.setLayoutParams(Params);
        content.addView(button);
    }

    private void set_button_action(){

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When guide_id is 0, the first press sets it to 1 before moving home, so the home
                // move and the first-guide handling happen only once. Any other id only logs a
                // page_back event.
                if( guide_id == 0 )
                {
                    guide_id = 1 ;
                    move_page("move_home");

                    if(root != null) {
                        // Clears the first-guide flag before check_first_ad runs.
                        root.isFirstGuide = false;
                        root.check_first_ad();
                    }
                }else{

                    //analyusis_log
                    send_event(TAG, "page_back", null);
                }
            }
        });
    }

    public int getGuideId() {
        // チュートリアルor説明
        return guide_id;
    }

    @Override
    public void page_selected(int i) {
        // The page control reports pages starting at 1, while the pager starts at 0, so 1 is
        // subtracted.
        _viewpager.setCurrentItem(i-1);

        if( button != null ) {
            // Page 4 is the last page in this 1-based numbering and matches pager index 3 in the
            // scroll listener.
            if ( i == 4 ) {
                button.setSelected( false );
            } else {
                button.setSelected( true );
            }
        }
    }

    // インタフェース
    @Override
    public void change_favorite( Bundle bundle ) {

    }
}
