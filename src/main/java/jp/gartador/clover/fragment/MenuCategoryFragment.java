/*
 * Shows the shop's menu categories from the host activity's menu_list as a paged table of ten
 * rows, with back and next buttons and a range label below it. onCreateView inflates the page once
 * and starts a background thread that waits 400 ms and then posts do_layout to the main thread,
 * which builds the table and the footer controls. Paging goes through page_idx: next_page and
 * back_page change it, then update_menu_list_category_big rebuilds the rows and
 * update_move_button_big refreshes the label and button states. Each MenuTableRow loads its
 * category image in the background, resizes it on a worker thread and sets it on the main thread,
 * and a click passes the category position and name to listener.move_page. isPause, set by onPause
 * and cleared by onStart, makes image callbacks that arrive while paused be dropped.
 */
package jp.gartador.clover.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.network.accessor.PalletImageData;

public class MenuCategoryFragment extends AbstractCommonFragment implements Runnable {
    /**
     * Inflated page kept across onCreateView calls so the built table survives view recreation;
     * onDestroy clears it.
     */
    RelativeLayout root_view;
    private final int WC = -1;
    private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    FrameLayout layout;
    TextView page_txt;
    ImageButton menu_back;
    ImageButton menu_next;
    RootActivityImpl root;
    Resources resource;
    TableLayout table;
    /**
     * True between onPause and the next onStart; img_callback ignores downloaded images while it
     * is set.
     */
    boolean isPause = false;
    /**
     * Zero-based page number; page n covers list positions n*10 to n*10+9, shown to the user as
     * n*10+1 onward.
     */
    int page_idx = 0;
    /**
     * Position of the last clicked row in the category list, sent as CATEGORY_ID.
     */
    int category_id = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "MenuCategoryFragment";

        // NOTE:親となるActivityを取得
        root = (RootActivityImpl)getActivity();
        root.move_end();

        resource = getActivity().getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing page is detached from its previous parent before being returned, because
        // Android refuses to add a view that still has a parent.
        if(root_view != null) {
            ViewGroup parent = (ViewGroup) root_view.getParent();
            if(parent != null) {
                parent.removeView(root_view);
            }
            return root_view;
        }
        // NOTE:大分類を生成する
        if (savedInstanceState == null) {
            root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_news, null);
            root_view.setBackgroundColor(Color.WHITE);
            Thread thread = new Thread(this);
            thread.start();
        }

        return root_view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Cleared here so image callbacks are applied again once the fragment is started.
        isPause = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // NOTE:Rootに操作を記憶する
        if(root != null) {
            root.move_end();
            if(root.s2me_flg){
                root.pre_fragment = 2;
            }
            else{
                root.pre_fragment = 5;
            }

            if(root.fragment_navigation != null) {
                root.fragment_navigation.set_left(0);
                root.fragment_navigation.set_left_action(0);
                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }

            if(root.fragment_footer != null) {
                root.fragment_footer.set_selected(3);
                root.show_footer(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        isPause = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Empties and drops the cached page, so a later onCreateView inflates a new one and a
        // pending layout runnable sees null and stops.
        if (root_view != null) {
            root_view.removeAllViews();
            root_view = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void run()
    {
        try {
            // Runs on the worker thread started in onCreateView, so do_layout runs at least 400 ms
            // after that thread starts; the layout itself is posted to the main looper because
            // views may only be changed on the main thread.
            Thread.sleep(400);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    // The fragment may have been destroyed or detached during the wait, so nothing
                    // is built when the page or the activity is gone.
                    if (root_view == null || getActivity() == null) {
                        return;
                    }
                    do_layout();
                    // The spinner is hidden only after the table has been built.
                    root.show_spinner(false);
                    // send analytics.
                    root.send_ga_screen(getActivity().getString(R.string.ga_menu));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the table inside news_frame and adds the footer image, back button, range label and
     * next button along the bottom of root_view, then sets the button states for page 0.
     */
    private void do_layout() {
        // NOTE:スクロールできるようにページに載せる
        ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
        layout = (FrameLayout)scroll.findViewById(R.id.news_frame);
        // Combined scale for margins: WINDOW_SCALE 1.2 and IMAGE_SCALE 1.5 give 1.8, so the
        // label's bottom margin becomes 30*1.8 = 54 px.
        float text_scale = root.getWINDOW_SCALE()*root.getIMAGE_SCALE();

        // These first views exist because change_category_big below calls update_move_button_big,
        // which writes to page_txt, menu_back and menu_next; they are replaced by the real
        // controls further down, which are refreshed again at the end.
        page_txt = new TextView(getActivity());
        menu_back = new ImageButton(getActivity());
        menu_next = new ImageButton(getActivity());

        // NOTE:下のマージンを生成
        Bitmap bitmap = BitmapFactory.decodeResource(resource, R.drawable.news_footer_bg);
        float size_x, size_y;
        // Bitmaps are scaled by IMAGE_SCALE only when it differs from 1; at scale 1.5 a 640x100
        // bitmap becomes 960x150.
        if(root.getIMAGE_SCALE() != 1.0f) {
            size_x = bitmap.getWidth()*root.getIMAGE_SCALE();
            size_y = bitmap.getHeight()*root.getIMAGE_SCALE();
            bitmap = CommonMethod.img_resize(bitmap, size_x, size_y);
        }

        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(FP, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        // The bottom margin equals the footer image height so the last rows are not hidden behind
        // the footer, which is aligned to the bottom of root_view.
        params.bottomMargin = bitmap.getHeight();

        table = new TableLayout(getActivity());
        table.setLayoutParams(params);

        // Fills the table with page 0 before it is attached to the frame.
        change_category_big();
        layout.addView(table);

        RelativeLayout.LayoutParams rel_params = new RelativeLayout.LayoutParams(FP, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView img = new ImageView(getActivity());
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img.setImageBitmap(bitmap);
        rel_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        img.setLayoutParams(rel_params);

        root_view.addView(img);

        bitmap = BitmapFactory.decodeResource(resource, R.drawable.news_controll_back);
        if(root.getIMAGE_SCALE() != 1.0f) {
            size_x = bitmap.getWidth()*root.getIMAGE_SCALE();
            size_y = bitmap.getHeight()*root.getIMAGE_SCALE();
            bitmap = CommonMethod.img_resize(bitmap, size_x, size_y);
        }

        menu_back = new ImageButton(getActivity());
        // NOTE:画像を透過に
        if (Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN) {
            menu_back.setBackgroundDrawable(null);
        } else {
            menu_back.setBackground(null);
        }
        menu_back.setImageBitmap(bitmap);

        menu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_page();
            }
        });
        rel_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rel_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rel_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        menu_back.setLayoutParams(rel_params);
        root_view.addView(menu_back);

        page_txt = new TextView(getActivity());
        page_txt.setBackground(null);
        page_txt.setTextColor(Color.BLACK);
        // The size is truncated to a whole number, so scale 1.5 gives 22 rather than 22.5.
        page_txt.setTextSize((int)(15*root.getIMAGE_SCALE()));
        page_txt.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        // This text is replaced by update_move_button_big at the end of do_layout.
        page_txt.setText("text");
        rel_params = new RelativeLayout.LayoutParams(FP, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rel_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rel_params.setMargins(0, 0, 0, (int)(30*text_scale));
        page_txt.setLayoutParams(rel_params);
        root_view.addView(page_txt);

        // The next button starts with the disabled image; update_move_button_big sets the final
        // image and enabled state.
        bitmap = BitmapFactory.decodeResource(resource, R.drawable.news_controll_next_disabled);
        if(root.getIMAGE_SCALE() != 1.0f) {
            size_x = bitmap.getWidth()*root.getIMAGE_SCALE();
            size_y = bitmap.getHeight()*root.getIMAGE_SCALE();
            bitmap = CommonMethod.img_resize(bitmap, size_x, size_y);
        }

        menu_next = new ImageButton(getActivity());
        // NOTE:画像を透過に
        if (Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN) {
            menu_next.setBackgroundDrawable(null);
        } else {
            menu_next.setBackground(null);
        }
        menu_next.setImageBitmap(bitmap);

        menu_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next_page();
            }
        });
        rel_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rel_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rel_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menu_next.setLayoutParams(rel_params);
        root_view.addView(menu_next);

        // NOTE:移動ボタンの更新
        update_move_button_big();
    }

    // NOTE:大分類に変更
    private void change_category_big() {
        page_idx = 0;

        // NOTE:一覧を更新
        update_menu_list_category_big();

        // NOTE:移動ボタンを更新
        update_move_button_big();
    }

    // NOTE:ページを次に進める(大分類)
    private void next_page() {
        // Advances only when position (page_idx+1)*10+1 exists: with 23 categories, page 0 gives
        // page_top 1 and page_end 11, so it moves to page 1, while page 2 gives page_end 31 > 23
        // and returns. This is the same condition under which update_move_button_big enables the
        // next button.
        int page_top = (page_idx * 10)+1;

        int maxlist = root.menu_list.getShopMenuCategoryList().size();

        int page_end = page_top + 10;

        if(page_end > maxlist) {
            return;
        }

        // 情報が残っているなら次のページへ進める
        if(page_top < maxlist) {
            // NOTE:情報を更新
            page_idx++;
        }
        // NOTE:一覧を更新
        update_menu_list_category_big();

        // NOTE:移動ボタンを更新
        update_move_button_big();
    }

    // NOTE:ページを上に戻す
    private void back_page() {
        // page_idx never drops below 0; on page 0 the list and controls are still redrawn.
        if(page_idx > 0) {
            page_idx--;
        }
        // NOTE:一覧を更新
        update_menu_list_category_big();

        // NOTE:移動ボタンを更新
        update_move_button_big();
    }

    // NOTE:移動ボタンを更新
    private void update_move_button_big() {
        // Computes the 1-based range for the label: 23 categories on page 2 give 21 to 23; an
        // empty list pulls page_end down to 0 and page_top is clamped to it, giving 0 to 0.
        int page_top = (page_idx * 10)+1;
        int page_end = ((page_idx+1) * 10);
        int maxlist = root.menu_list.getShopMenuCategoryList().size();
        int bitmapID;
        // ページ終了位置の補正
        if(page_end > maxlist) {
            page_end = maxlist;
        }
        if(page_top > (page_end)) {
            page_top = page_end;
        }
        String before_str = resource.getString(R.string.table_unit_before);
        String after_str = resource.getString(R.string.table_unit_after);
        // The label reads start～end followed by the total in parentheses, wrapped in the unit
        // strings from resources.
        page_txt.setText(String.valueOf(page_top)+"～"+String.valueOf(page_end)+"（"+before_str+String.valueOf(maxlist)+after_str+"）");

        // 前ボタン
        if(page_idx == 0) {
            bitmapID = R.drawable.news_controll_back_disabled;
            menu_back.setEnabled(false);
        }
        else {
            bitmapID = R.drawable.news_controll_back;
            menu_back.setEnabled(true);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(resource, bitmapID);
        if(root.getIMAGE_SCALE() != 1.0f) {
            float size_x = bitmap.getWidth()*root.getIMAGE_SCALE();
            float size_y = bitmap.getHeight()*root.getIMAGE_SCALE();
            bitmap = CommonMethod.img_resize(bitmap, size_x, size_y);
        }

        menu_back.setImageBitmap(bitmap);

        // 次ボタン
        if(page_end == maxlist) {
            bitmapID = R.drawable.news_controll_next_disabled;
            menu_next.setEnabled(false);
        }
        else {
            bitmapID = R.drawable.news_controll_next;
            menu_next.setEnabled(true);
        }
        bitmap = BitmapFactory.decodeResource(resource, bitmapID);
        if(root.getIMAGE_SCALE() != 1.0f) {
            float size_x = bitmap.getWidth()*root.getIMAGE_SCALE();
            float size_y = bitmap.getHeight()*root.getIMAGE_SCALE();
            bitmap = CommonMethod.img_resize(bitmap, size_x, size_y);
        }

        menu_next.setImageBitmap(bitmap);
    }
    // NOTE:メニューを更新(大分類)
    private void update_menu_list_category_big() {
        // Old rows are removed before the current page is rebuilt.
        table.removeAllViews();

        System.gc();

        // Same range calculation and clamping as in update_move_button_big.
        int page_top = (page_idx * 10)+1;
        int page_end = ((page_idx+1) * 10);
        int maxlist = root.menu_list.getShopMenuCategoryList().size();

        int last_line_index;
        // ページ終了位置の補正
        if(page_end > maxlist) {
            page_end = maxlist;
        }
        if(page_top > (page_end)) {
            page_top = (page_end);
        }
        // last_line_index is the number of rows to show: 23 categories on page 2 give page_top 21
        // and page_end 23, so 3 rows; 21 categories give page_top = page_end = 21 and 1 row; an
        // empty list gives page_top 0 and 0 rows.
        if(page_end-page_top == 0) {
            last_line_index = (page_top != 0) ? 1 : 0;
        }
        else if(page_top != 0) {
            last_line_index = page_end-page_top+1;
        }
        else {
            last_line_index = page_end-page_top;
        }

        int index_top = page_idx * 10;
        int index_end = index_top + last_line_index;
        // Loops over zero-based positions from page_top-1 up to index_top+last_line_index; for an
        // empty list it starts at -1, which the i >= 0 check skips.
        for (int i = page_top-1; i < index_end; i++) {
            if (i >= 0) {
                MenuTableRow menu_row = new MenuTableRow(getContext());
                // Each position gets a new MenuTableRow that builds its own cells for that index.
                table.addView(menu_row.create_table_row_category_big(i), createParam(FP, FP));
            }
        }

        table.invalidate();
    }

    private TableLayout.LayoutParams createParam(int width, int height) {
        return new TableLayout.LayoutParams(FP, FP);
    }

    // NOTE:テーブル行
    public class MenuTableRow extends TableRow implements PalletImageData.OnPalletImageDataCallbackListener,Runnable{
        ImageView image;
        /**
         * Each row owns a loader and issues its own image request.
         */
        PalletImageData img_get = new PalletImageData(getActivity());
        Bitmap bmp;

        public MenuTableRow(Context context) {
            super(context);

            // NOTE:画像受信に対するコールバック設定
            img_get.setOnPalletImageDataCallbackListener(this);
        }

        @Override
        protected void finalize() throws Throwable {
            try {
                super.finalize();
            } finally {
                // When the row is collected it detaches itself from the loader and releases its
                // image view and bitmap.
                img_get.setOnPalletImageDataCallbackListener(null);
                if (image != null){
                    if (Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN) {
                        image.setBackgroundDrawable(null);
                    } else {
                        image.setBackground(null);
                    }
                    image.setImageBitmap(null);
                    image = null;
                }
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }
            }
        }

        // NOTE:大分類テーブル行生成
        private TableRow create_table_row_category_big(final int index) {

            // gap is 10 dp converted to pixels, used for the margins around the image and the
            // cell.
            int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());

            image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics());
            // The image is a square 17% of the device width; a 720 px wide device gives (int)122.4
            // = 122 px.
            size = (int) (root.getDEVICE_WIDTH()*0.17);
            // An image ID above 0 starts a download with the query id=<ID> and the ID as tag,
            // answered in img_callback; otherwise the bundled no-image picture is shown, resized
            // to the square only when IMAGE_SCALE is not 1.
            if(root.menu_list.getShopMenuCategoryImageID().get(index) > 0){
                String image_id = String.valueOf(root.menu_list.getShopMenuCategoryImageID().get(index));
                // NOTE:とりあえずReqestDataをそのまま使う
                img_get.request_data(getActivity(), "id=" + image_id, image_id);
            }
            else{
                Bitmap bmp = BitmapFactory.decodeResource(resource, R.drawable.news_list_no_img);
                // NOTE:リサイズ
                if (root.getIMAGE_SCALE() != 1.0f) {
                    bmp = CommonMethod.img_resize(bmp, (double) size, (double) size);
                }
                image.setImageBitmap(bmp);
            }
            LinearLayout cell = create_text_cell_category_big(index);

            // テーブルに追加
            LayoutParams img_params = new LayoutParams(size, size);
            img_params.setMargins(gap, gap, gap/2, gap);
            this.addView(image, img_params);

            // The text cell takes 67% of the device width, beside the 17% image and the arrow.
            LayoutParams params = new LayoutParams((int)(root.getDEVICE_WIDTH()*0.67), LayoutParams.WRAP_CONTENT);
            params.setMargins(gap/2, gap/2, 0, gap/2);
            this.addView(cell, params);

            // NOTE:次ボタン
            Bitmap bitmap = BitmapFactory.decodeResource(resource, R.drawable.news_controll_next_disabled);
            if(root.getIMAGE_SCALE() != 1.0f) {
                float size_x = bitmap.getWidth()*root.getIMAGE_SCALE();
                float size_y = bitmap.getHeight()*root.getIMAGE_SCALE();
                bitmap = CommonMethod.img_resize(bitmap, size_x, size_y);
            }
            ImageView next = new ImageView(getActivity());
            next.setImageBitmap(bitmap);

            LayoutParams next_params = new LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            next_params.rightMargin = (int)(root.getDEVICE_WIDTH()*0.01);
            // The arrow sits at the right end, centred vertically, with a right margin of 1% of
            // the device width.
            next_params.gravity =  Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            addView(next, next_params);

            // 背景の変更
            setBackground(getResources().getDrawable(R.drawable.bg_category_row));

            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    root.send_ga_action(getActivity().getString(R.string.ga_menu),
                            getActivity().getString(R.string.ga_menu_category_act),
                            getActivity().getString(R.string.ga_menu_category));
                    // The row's zero-based position in the category list is stored and sent as
                    // CATEGORY_ID, together with the name at the same position.
                    category_id = index;
                    Bundle args = new Bundle();
                    args.putInt("CATEGORY_ID", category_id);
                    args.putString("CATEGORY_NAME", root.menu_list.getShopMenuCategory(category_id));
                    listener.move_page(TAG, "move_menu", args);
                }
            });

            return this;
        }

        // カットをセルにセットする(大分類)
        private LinearLayout create_text_cell_category_big(int index) {
            String news_txt;
            news_txt = root.menu_list.getShopMenuCategory(index);
            float text_scale = root.getWINDOW_SCALE()*root.getIMAGE_SCALE();

            // テキスト領域
            LinearLayout cell = new LinearLayout(getActivity());
            cell.setOrientation(LinearLayout.VERTICAL);

            final TextView text = new TextView(getActivity());
            text.setTextSize((int)(12*root.getIMAGE_SCALE()));
            text.setTypeface(null, Typeface.BOLD);
            text.setTextColor(Color.rgb( 64, 64, 64));
            // The listener removes itself on the first layout pass and then cuts the name to two
            // lines ending in an ellipsis, which needs the TextView to have been laid out and
            // measured.
            text.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            text.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                            CommonMethod.setMultilineEllipsize(text, 2, TextUtils.TruncateAt.END);
                        }
                    });
            text.setText(news_txt);
            LinearLayout.LayoutParams params;
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A top margin of 40*text_scale moves the name down inside the cell.
            params.topMargin = (int)(40*text_scale);
            text.setLayoutParams(params);
            cell.addView(text);

            text.invalidate();

            return cell;
        }

        @Override
        public void img_callback(Bitmap bmp, String imgid) {
            // NOTE:メンテナンス中
            if(imgid.equals("maintenance")){
                listener.send_event(TAG, "maintenance", null);
                return;
            }
            // NOTE:データ取得失敗
            if(bmp == null) {
                return;
            }
            // NOTE:既に他のFragmentように表示済み
            if(isPause) {
                return;
            }

            // The bitmap is kept for run(), which resizes it on a new worker thread.
            this.bmp = bmp;

            Thread thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run(){
            try{
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics());
                size = (int) (root.getDEVICE_WIDTH()*0.17);
                // NOTE:リサイズ
                float scale = Math.min((float) size / bmp.getWidth(), (float) size / bmp.getHeight());
                // The scale is 0 only when size is 0, and then the resize is skipped.
                if (scale != 0) {
                    bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * scale, bmp.getHeight() * scale);
                }
                // Views may only change on the main thread, so the resized bitmap is applied
                // through a runnable posted to the main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (image != null){
                            // NOTE:画像更新
                            image.setImageBitmap(bmp);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
