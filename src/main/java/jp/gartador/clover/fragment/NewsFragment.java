/*
 * Builds a paged news list screen. onCreate shows a spinner, and onCreateView inflates the root
 * view once and starts a thread that waits 400 ms before posting do_layout and update_news_list to
 * the main thread. do_layout adds the table, the footer, the page buttons, the page label, the
 * read-all button and, when favorites are enabled, a tab strip. update_news_list and
 * update_move_button then fill eight rows per page from root.news_list and refresh the label and
 * button states. page_idx, and favorite.favorite_category when favorites are on, must be set
 * before those two are called. Each row is a NewsTableRow that requests its image on its own,
 * scales it on a worker thread and posts it back.
 */
package jp.gartador.clover.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.data.ShopNewsDataList;
import jp.gartador.clover.network.accessor.PalletImageData;

/**
 * run() is the delayed UI build started from onCreateView. The nested row and tab classes read
 * this fragment's fields (root, resource, page_idx, favorite, isPause) and the inherited listener
 * and TAG directly.
 */
public class NewsFragment extends AbstractCommonFragment implements Runnable {
    private final int WC = -1;
    /**
     * Fill-parent size, used for the table height and for every row's TableLayout params.
     */
    private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    /**
     * Hosting activity, cast in onCreate. It supplies news_list, app_data, user_data, the scale
     * factors, the navigation bar and do_request.
     */
    RootActivityImpl root;
    Resources resource;
    RelativeLayout root_view;
    /**
     * Set true in onPause and false in onStart. img_callback drops any image that arrives while it
     * is true.
     */
    boolean isPause = false;
    ScrollView scroll;
    FrameLayout layout;
    /**
     * Created in do_layout. update_move_button needs news_back, news_next and page_txt to exist
     * before it runs.
     */
    ImageButton news_back, news_next, read_all_news;
    TextView page_txt;
    TableLayout table;
    /**
     * Created only when root.app_data.getApp_Favorite_Use() is true. Every read of
     * favorite.favorite_category sits behind that same check, so favorite may stay null when
     * favorites are off.
     */
    FavoriteFrame    favorite;
    int page_idx = 0; //0始まりのページ番号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TAG identifies this screen in listener.move_page and listener.send_event calls.
        TAG = "NewsFragment";

        root = (RootActivityImpl) getActivity();
        resource = getActivity().getResources();

        // The spinner stays visible until the posted build block in run() has laid out the list.
        root.show_spinner(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //2回目以降の画面遷移は、取り除き
        if (root_view != null) {
            // A cached root_view already holds its built UI. A view can have only one parent, so
            // it is detached from the old container and returned without being rebuilt.
            ViewGroup parent = (ViewGroup) root_view.getParent();
            if (parent != null) {
                parent.removeView(root_view);
            }
            return root_view;
        }

        // The UI is built only on a fresh creation. Building it is deferred to run() through the
        // new thread, so the view is returned empty at first.
        if (savedInstanceState == null) {
            // Inflated with no parent; the white background shows while the delayed build is
            // pending.
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_news, null);
            root_view.setBackgroundColor(Color.WHITE);
            //UIの生成をスレッドにより遅らせる
            new Thread(this).start();
        }
        return root_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the pause flag so image replies are accepted again after the screen returns.
        isPause = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // root is set in onCreate, so this guard only skips the navigation setup if that cast
        // produced null.
        if(root != null){

            root.move_end();

            // pre_fragment becomes 2 when s2n_flg is set and 4 otherwise.
            if(root.s2n_flg){
                root.pre_fragment = 2;
            }else{
                root.pre_fragment = 4;
            }

            // Sets the navigation bar's left item and action to 0 and its right item and action to
            // 2 while this screen is shown.
            if(root.fragment_navigation != null){
                //ナビゲーション
                root.fragment_navigation.set_left(0);
                root.fragment_navigation.set_left_action(0);
                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }


            if(root.fragment_footer != null){
                root.show_footer(false);
            }

            // Rows are rebuilt only after the delayed build has filled the table. On the first
            // resume run() has not posted yet, so table is null and is skipped; later resumes
            // redraw the rows from the current data.
            if(table != null && table.getChildCount()!= 0  ) {

                update_news_list();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the screen paused so row image callbacks stop updating views.
        isPause = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removing the children and nulling root_view makes the posted block in run() return early
        // if it has not yet run.
        if (root_view != null) {
            root_view.removeAllViews();
            root_view = null;
        }

        super.onDestroy();
    }

    @Override
    public void run() {
        // Runs on the thread started in onCreateView. It sleeps 400 ms off the main thread, then
        // posts the build to the main looper, because views may only be touched there.
        try {
            Thread.sleep(400);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been destroyed or detached during the sleep; either
                    // case ends the build here.
                    if (root_view == null || getActivity() == null) {
                        return;
                    }
                    //各Viewを生成
                    do_layout();
                    // Must follow do_layout, which creates table and favorite that
                    // update_news_list reads.
                    update_news_list();
                    //spinner停止
                    root.show_spinner(false);
                    //GA送信
                    root.send_ga_screen(getActivity().getString(R.string.ga_news));
                }
            });

        } catch (Exception e) {
            // Any exception, including an interrupted sleep, is printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Builds every fixed view once on the main thread. It ends with update_move_button because
     * that method reads page_txt, news_back and news_next, which must be created first.
     */
    private void do_layout() {
        //ScrollView
        scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        // The table is placed inside this FrameLayout within the ScrollView, so only the rows
        // scroll. The footer, buttons, label and tabs are added to root_view and stay fixed.
        this.layout = (FrameLayout)scroll.findViewById(R.id.news_frame);


        // Combined window and image scale. Design-pixel margins below are multiplied by it; for
        // example, 100 at ratio 0.75 gives a 75 px back-button margin.
        float ratio = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        //テーブル
        table = new TableLayout(getActivity());
        int sp_index = page_idx * 8 + 1;
        int ep_index = page_idx * 8 + 8;
        if(ep_index > root.news_list.getNewsListData().size()) {
        }
        float Top_size = 0;
        // The tab strip is added straight to root_view, where create_favorite_frame's own params
        // pin it to the top. Its frame_height becomes the table's top margin so the first row
        // starts below the tabs.
        if(root.app_data.getApp_Favorite_Use()) {
            //お気に入りタブ
            favorite = new FavoriteFrame(getActivity());
            favorite.create_favorite_frame();
            root_view.addView(favorite);
            RelativeLayout.LayoutParams rlpr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlpr.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            Top_size = favorite.frame_height;

        }
        //背景
        Bitmap bg_bitmap_base = BitmapFactory.decodeResource(resource, R.drawable.news_footer_bg);
        Bitmap bg_bitmap      = bg_bitmap_base;
        if(root.getIMAGE_SCALE() != 1.0f){
            bg_bitmap      = CommonMethod.img_resize(bg_bitmap_base, bg_bitmap_base.getWidth()*root.getIMAGE_SCALE(), bg_bitmap_base.getHeight()*root.getIMAGE_SCALE());
        }
        // The table is as wide as the device. Its bottom margin equals the footer image height so
        // the last row can scroll clear of the footer that overlays the bottom of root_view.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams((int)root.getDEVICE_WIDTH(), FP);
        flp.topMargin = (int)Top_size; //ヘッダー分
        flp.bottomMargin = bg_bitmap.getHeight();
        table.setLayoutParams(flp);
        layout.addView(table);

        //ImageViewを作成
        ImageView footer_bg = new ImageView(getActivity());
        footer_bg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        footer_bg.setImageBitmap(bg_bitmap);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footer_bg.setLayoutParams(lp);

        root_view.addView(footer_bg);

        //前ページボタン画像
        Bitmap back_bitmap_base = BitmapFactory.decodeResource(resource, R.drawable.news_controll_back);
        Bitmap back_bitmap      = back_bitmap_base;

        if(root.getIMAGE_SCALE()!= 1.0f){
            back_bitmap      = CommonMethod.img_resize(back_bitmap_base, back_bitmap_base.getWidth()*root.getIMAGE_SCALE(),back_bitmap_base.getHeight()*root.getIMAGE_SCALE());
        }

        // backボタンを作成
        news_back = new ImageButton(getActivity());
        // Removes the button background so only the bitmap shows. setBackgroundDrawable is used
        // below API 16 (Jelly Bean) and setBackground from 16 on.
        if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN){
            news_back.setBackgroundDrawable(null);
        }else{
            news_back.setBackground(null);
        }
        news_back.setImageBitmap(back_bitmap);
        news_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_page();
            }
        });
        RelativeLayout.LayoutParams back_rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        back_rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The same margin_back is reused as the next button's right margin, so the back and next
        // buttons sit symmetrically.
        int margin_back = (int)(100 * ratio);
        back_rp.setMargins(margin_back, 0, 0, 0);
        news_back.setLayoutParams(back_rp);
        root_view.addView(news_back);


        // ページ表示テキストを作成
        page_txt = new TextView(getActivity());
        if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN){
            page_txt.setBackgroundDrawable(null);
        }else{
            page_txt.setBackground(null);
        }
        page_txt.setTextColor(Color.BLACK);
        page_txt.setTextSize((int)(15*root.getIMAGE_SCALE()));
        page_txt.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        // Placeholder text, replaced by the range label in update_move_button at the end of
        // do_layout.
        page_txt.setText("text");


        RelativeLayout.LayoutParams text_rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        text_rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        text_rp.setMargins(0, 0, 0,(int)(37*ratio));
        page_txt.setLayoutParams(text_rp);
        root_view.addView(page_txt);

        //次ページボタン画像
        Bitmap next_bitmap_base = BitmapFactory.decodeResource(resource, R.drawable.news_controll_next_disabled);
        Bitmap next_bitmap      = next_bitmap_base;

        if(root.getIMAGE_SCALE()!= 1.0f){
            next_bitmap      = CommonMethod.img_resize(next_bitmap_base, next_bitmap_base.getWidth()*root.getIMAGE_SCALE(),next_bitmap_base.getHeight()*root.getIMAGE_SCALE());
        }

        // nextボタンを作成
        news_next = new ImageButton(getActivity());
        if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN){
            news_next.setBackgroundDrawable(null);
        }else{
            news_next.setBackground(null);
        }
        news_next.setImageBitmap(next_bitmap);
        news_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next_page();
            }
        });
        RelativeLayout.LayoutParams next_rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        next_rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        next_rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        next_rp.setMargins(0, 0, margin_back, 0);
        news_next.setLayoutParams(next_rp);
        root_view.addView(news_next);

        //すべて読むボタン画像
        Bitmap read_bitmap_base = BitmapFactory.decodeResource(resource, R.drawable.news_btn_read);
        Bitmap read_bitmap      = read_bitmap_base;

        if(root.getIMAGE_SCALE()!= 1.0f){
            read_bitmap      = CommonMethod.img_resize(read_bitmap_base, read_bitmap_base.getWidth()*root.getIMAGE_SCALE(),read_bitmap_base.getHeight()*root.getIMAGE_SCALE());
        }

        // すべて読むボタンを作成
        read_all_news = new ImageButton(getActivity());
        if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN){
            read_all_news.setBackgroundDrawable(null);
        }else{
            read_all_news.setBackground(null);
        }

        read_all_news.setImageBitmap(read_bitmap);

        // The button is enabled only while the unread list has entries.
        if(root.user_data.UNREAD_NEWS_LIST.size()>0){
            read_all_news.setEnabled(true);
        }else{
            read_all_news.setEnabled(false);
        }

        read_all_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //カスタムダイアログ
                final Dialog dialog = new Dialog(getContext());
                // カスタムダイアログのレイアウトを設定
                final View customlayout = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_read_all_news, null);
                dialog.setContentView(customlayout);
                //ダイアログのサイズをデバイス幅の3分の2にする
                dialog.getWindow().setLayout( (int)(root.getDEVICE_WIDTH()*2.0f)/3, WindowManager.LayoutParams.WRAP_CONTENT);
                // 背景の黒い部分を透明にする
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false); //他の場所をタッチしてもキャンセル出来ないようにする

                // Inflated once per dialog opening. Whichever of Yes or No is pressed fills its
                // title and message and shows it as a centered short toast.
                final View custom_toast_layout = getActivity().getLayoutInflater().inflate(R.layout.custom_toast_read_all_news, null);
                Button button_yes = (Button)customlayout.findViewById(R.id.btn_dialog_yes);
                button_yes.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Clears the local unread list before redrawing, so rows are
                                // redrawn from the cleared state. The server update request
                                // follows without waiting for a reply.
                                root.user_data.UNREAD_NEWS_LIST = null;
                                update_news_list();
                                root.fragment_navigation.set_left(0);
                                // Posts the user id, an empty UNREAD_NEWS_LIST and the current
                                // UNREAD_NEWS_ADDNUM under the request name
                                // UPDATE_UNREAD_NEWS_START.
                                String postdata = "id=" + root.user_data.getUser_ID() + "&UNREAD_NEWS_LIST=&UNREAD_NEWS_ADDNUM=" + String.valueOf(root.user_data.UNREAD_NEWS_ADDNUM);

                                root.do_request("UPDATE_UNREAD_NEWS_START", postdata);

                                //未読お知らせボタンを無効にする
                                read_all_news.setEnabled(false);
                                //カスタムトーストで自力表示
                                TextView toast_title =(TextView)custom_toast_layout.findViewById(R.id.tv_title_toast);
                                toast_title.setText(getResources().getString(R.string.title_button_yes));
                                TextView toast_message =(TextView)custom_toast_layout.findViewById(R.id.tv_message_toast);
                                toast_message.setText(getResources().getString(R.string.message_button_yes));

                                Toast toast = new Toast(getContext());
                                toast.setView(custom_toast_layout);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });

                Button button_no = (Button)customlayout.findViewById(R.id.btn_dialog_no);
                button_no.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // No only closes the dialog and shows the "no" toast; unread state
                                // and the button stay as they were.
                                dialog.dismiss();
                                //カスタムトーストで自力表示
                                TextView toast_title =(TextView)custom_toast_layout.findViewById(R.id.tv_title_toast);
                                toast_title.setText(getResources().getString(R.string.title_button_no));
                                TextView toast_message =(TextView)custom_toast_layout.findViewById(R.id.tv_message_toast);
                                toast_message.setText(getResources().getString(R.string.message_button_no));

                                Toast toast = new Toast(getContext());
                                toast.setView(custom_toast_layout);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });

                // カスタムダイアログを表示
                dialog.show();
            }
        });

        // Aligned to the bottom-right corner of root_view with no margin.
        RelativeLayout.LayoutParams read_rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        read_rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        read_rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        read_all_news.setLayoutParams(read_rp);
        root_view.addView(read_all_news);

        update_move_button();
    }

    /**
     * page_idx never goes below 0. The list and buttons are redrawn even when already on page 0.
     */
    private void back_page(){
        if(page_idx >0){
            --page_idx;
        }
        update_news_list();
        update_move_button();
    }
    /**
     * Moves forward one page only when at least one item lies beyond the current page. The active
     * list is the favorites list when favorite_category is 2, otherwise the full list.
     */
    private void next_page(){

        // sp_index is the 1-based number of the first item on the current page, and ep_index is
        // the total item count of the active list.
        int sp_index = page_idx*8+1;
        int ep_index = root.news_list.getNewsListData().size();

        if(root.app_data.getApp_Favorite_Use()) {
            //カテゴリ指定
            if(favorite.favorite_category ==2) {
                ep_index = root.news_list.getNewsFavoriteListData().size();
            }
        }

        // The next page starts at item sp_index+8. With 16 items, page 0 gives 9 > 16, which is
        // false, so page 1 opens; on page 1, 17 > 16 returns, and the index stays.
        if((sp_index + 8) > ep_index){
            return;
        }

        if(sp_index < ep_index){
            ++page_idx;
        }

        update_news_list();
        update_move_button();
    }


    /**
     * Rebuilds the table rows for the current page of the active list. Each item becomes a new
     * NewsTableRow that fetches its own image.
     */
    private void update_news_list(){

        table.removeAllViews();
        // Only asks the VM to collect. Removed rows release their views and bitmaps in finalize if
        // and when they are collected.
        System.gc();

        // 1-based inclusive range of the page: 8 items per page, so page_idx 2 covers items 17 to
        // 24 before clamping.
        int sp_index = page_idx*8+1;
        int ep_index = page_idx*8+8;
        int all_index = root.news_list.getNewsListData().size();

        if(root.app_data.getApp_Favorite_Use()) {
            //カテゴリ指定
            if(favorite.favorite_category ==2) {
                all_index = root.news_list.getNewsFavoriteListData().size();
            }
        }
        if(ep_index>all_index) {
            ep_index = all_index;
        }

        // On an empty list ep_index is clamped to 0, so sp_index drops to 0 too.
        if(sp_index > ep_index) {
            sp_index = ep_index;
        }

        // With 20 items, page 0 gives 8-1+1 = 8 and page 2 gives 20-17+1 = 4. A single item on the
        // page (ep == sp, nonzero) gives 1, and an empty list stays 0.
        int table_row_cnt = ep_index-sp_index;
        if(ep_index == sp_index && sp_index != 0){
            table_row_cnt  = 1;
        }else{
            if(sp_index!=0){
                table_row_cnt += 1;
            }
        }
        // Turns the count into the exclusive end of the 0-based loop below. Page 2 with 20 items
        // gives 4+16 = 20, so rows 16 to 19 are built.
        table_row_cnt = table_row_cnt + 8*page_idx;


        // Runs from the 0-based index of the first item. On an empty list it starts at -1 and ends
        // before 0, so the i >= 0 check leaves the table empty.
        for (int i = sp_index -1; i < table_row_cnt; ++i) {
            if(i >= 0){
                NewsTableRow item = new NewsTableRow(getActivity());
                table.addView(item.create_table_row(i), createParam(FP, FP));
            }
        }
        table.invalidate();
    }

    /**
     * Recomputes the same clamped range as update_news_list for the label, then enables or
     * disables each page button and swaps its image to match.
     */
    private void update_move_button(){


        int sp_index = page_idx*8+1;
        int ep_index = page_idx*8+8;
        int all_index = root.news_list.getNewsListData().size();
        if(root.app_data.getApp_Favorite_Use()) {
            //カテゴリ指定
            if(favorite.favorite_category ==2) {
                all_index = root.news_list.getNewsFavoriteListData().size();
            }
        }
        if(ep_index>all_index){
            ep_index = all_index;
        }

        if(sp_index>ep_index){
            sp_index = ep_index;
        }

        // Builds a label such as 1～8 followed by the total wrapped in the unit strings in
        // full-width parentheses. An empty list shows 0～0 with a total of 0.
        String now_show = String.valueOf(sp_index)+"～"+String.valueOf(ep_index);

        String before_unit = resource.getString(R.string.table_unit_before);
        String after_unit = resource.getString(R.string.table_unit_after);

        now_show +="（" + before_unit+ all_index + after_unit +"）";

        page_txt.setText(now_show);

        int id = 0;

        //前ページボタン
        if(page_idx ==0){
            id = R.drawable.news_controll_back_disabled;
            news_back.setEnabled(false);
        }else{
            id = R.drawable.news_controll_back;
            news_back.setEnabled(true);
        }

        // The button bitmap is decoded and rescaled on every call because the image differs
        // between enabled and disabled.
        Bitmap back_bitmap_base = BitmapFactory.decodeResource(resource, id);
        Bitmap back_bitmap = back_bitmap_base;

        if (root.getIMAGE_SCALE() != 1.0f) {
            back_bitmap      = CommonMethod.img_resize(back_bitmap_base, back_bitmap_base.getWidth()*root.getIMAGE_SCALE(),back_bitmap_base.getHeight()*root.getIMAGE_SCALE());
        }

        news_back.setImageBitmap(back_bitmap);

        //次ページボタン
        if(ep_index == all_index){
            id = R.drawable.news_controll_next_disabled;
            news_next.setEnabled(false);
        }else{
            id = R.drawable.news_controll_next;
            news_next.setEnabled(true);
        }

        Bitmap next_bitmap_base = BitmapFactory.decodeResource(resource, id);
        Bitmap next_bitmap = next_bitmap_base;

        if (root.getIMAGE_SCALE() != 1.0f) {
            next_bitmap      = CommonMethod.img_resize(next_bitmap_base, next_bitmap_base.getWidth()*root.getIMAGE_SCALE(),next_bitmap_base.getHeight()*root.getIMAGE_SCALE());
        }

        news_next.setImageBitmap(next_bitmap);
    }


    /**
     * Returns fill-parent width and height whatever values are passed in.
     */
    private TableLayout.LayoutParams createParam(int width,int height){
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(FP, FP);

        return params;
    }
    /************************
     * ニュース
     ************************
     */
    private class NewsTableRow extends TableRow implements PalletImageData.OnPalletImageDataCallbackListener,Runnable{
        /**
         * Each row has its own PalletImageData and registers itself as its callback listener, so
         * an image reply returns to the row that requested it.
         */
        PalletImageData img_get;
        /**
         * Set in create_table_row and cleared in finalize. The posted image setter checks it for
         * null before use.
         */
        ImageView image;
        /**
         * Holds the downloaded bitmap, then the scaled copy made in run(); finalize recycles it.
         */
        Bitmap bmp;

        public NewsTableRow(Context context){
            super(context);
            img_get = new PalletImageData(getActivity());
            img_get.setOnPalletImageDataCallbackListener(this);
        }

        /**
         * Runs when a removed row is garbage-collected. It detaches the image listener, clears the
         * ImageView and recycles the held bitmap.
         */
        @Override
        protected void finalize() throws Throwable {
            try{
                super.finalize();
            }finally{
                img_get.setOnPalletImageDataCallbackListener(null);
                if(image != null){
                    if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN){
                        image.setBackgroundDrawable(null);
                    }else{
                        image.setBackground(null);
                    }
                    image.setImageBitmap(null);
                    image = null;
                }
                if(this.bmp!=null){
                    this.bmp.recycle();
                    this.bmp = null;
                }
            }
        }
        /**
         * Fills this row for the 0-based position in the active list and returns the row itself.
         * It adds an image cell, a text cell, a background chosen by unread state, and a click
         * handler that opens the detail screen.
         */
        private TableRow create_table_row(final int position) {
            final int FP = ViewGroup.LayoutParams.FILL_PARENT;
            ShopNewsDataList.ShopNewsData item;

            if(root.app_data.getApp_Favorite_Use()) {
                //カテゴリ指定
                if(favorite.favorite_category ==2) {
                    item = root.news_list.getNewsFavoriteListData().get(position);
                }else {
                    item = root.news_list.getNewsListData().get(position);
                }
            }else{
                item = root.news_list.getNewsListData().get(position);
            }

            // A null entry returns the row with no children and no click handler.
            if(item==null){
                return this;
            }

            TableRow row = this;
            int img_padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());
            // Padding is 2% of the device width; for example, 1080 px gives 21 px.
            img_padding = (int)(root.getDEVICE_WIDTH()*0.02);

            image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            //Imageのpadding余白を取った幅分
            int img_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics());
            // The image cell is a square 28.1% of the device width; for example, 1080 px gives 303
            // px.
            img_size = (int)(root.getDEVICE_WIDTH()*0.281);
            //画像
            if(item.getNews_Img_ID()>0){
                String tag = String.valueOf( item.getNews_Img_ID());
                String postdata = "id=" + tag  ;
                img_get.request_data(getActivity(),postdata, tag);
            }else if(item.getNews_Img_ID2()>0){
                String tag = String.valueOf( item.getNews_Img_ID2());
                String postdata = "id=" + tag  ;
                img_get.request_data(getActivity(),postdata, tag);
            }else if(item.getNews_Img_ID3()>0){
                String tag = String.valueOf( item.getNews_Img_ID3());
                String postdata = "id=" + tag  ;
                img_get.request_data(getActivity(),postdata, tag);
            }else if(item.getNews_Img_ID4()>0){
                String tag = String.valueOf( item.getNews_Img_ID4());
                String postdata = "id=" + tag  ;
                img_get.request_data(getActivity(),postdata, tag);
            }else{
                //画像が無い場合においての暫定画像
                Bitmap bitmap_base = BitmapFactory.decodeResource(resource, R.drawable.news_list_no_img);
                Bitmap resize_bmp      = bitmap_base;
                // The placeholder is resized to the img_size square only when IMAGE_SCALE differs
                // from 1.0; otherwise it shows at resource size, centered inside the cell.
                if(root.getIMAGE_SCALE()!= 1.0f){
                    resize_bmp      = CommonMethod.img_resize(bitmap_base, img_size,img_size);
                }
                image.setImageBitmap(null);
                image.setImageBitmap(resize_bmp);
            }

            LinearLayout text_cell = create_text_cell(position);
            TableRow.LayoutParams image_param = new TableRow.LayoutParams(img_size, img_size);
            // Image margins are the full padding on the left, top and bottom and half on the
            // right. The text cell then takes 67% of the width with half padding toward the image.
            image_param.setMargins(img_padding, img_padding, img_padding / 2, img_padding);
            row.addView(image,image_param);
            TableRow.LayoutParams text_param = new TableRow.LayoutParams((int)(root.getDEVICE_WIDTH()* 0.67), FP);
            text_param.setMargins(img_padding / 2, img_padding / 2, img_padding , img_padding / 2);
            row.addView(text_cell,text_param);

            // 背景
            if(!root.user_data.check_unread_news(item.getNews_ID())) {
            if(position %2 ==0){
                row.setBackgroundResource(R.drawable.news_list_bg_white);
            }else{
                row.setBackgroundResource(R.drawable.news_list_bg_gray);
            }
            }else {//未読お知らせ背景指定
                row.setBackgroundResource(R.drawable.news_list_bg_pink);
            }

            // Captured as finals for the click handler; the date is the three reserve fields
            // joined by slashes.
            final String date = item.getNews_Reserve_Year()+"/"+item.getNews_Reserve_Month()+"/"+item.getNews_Reserve_Day();
            final int news_id = item.getNews_ID();

            //画面遷移
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle =new Bundle();
                    bundle.putString("NEWS_DATE",date);
                    bundle.putInt("NEWS_ID",news_id);
                    if(root.app_data.getApp_Favorite_Use()){
                        bundle.putInt("NEWS_CATEGORY",favorite.favorite_category);
                    }
                    // Passes the date, the news id and, when favorites are on, the current
                    // category to the host under the action move_news_detail.
                    listener.move_page(TAG, "move_news_detail", bundle);
                }
            });
            return row;
        }

        /**
         * Builds a vertical cell: a bold title trimmed to three lines, a message trimmed to two,
         * and a bottom row holding the date with an arrow icon at the right.
         */
        private LinearLayout create_text_cell(int position) {
            final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
            final int FP = ViewGroup.LayoutParams.FILL_PARENT;
            int dp_padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());
            ShopNewsDataList.ShopNewsData item;

            if(root.app_data.getApp_Favorite_Use()) {
                //カテゴリ指定
                if(favorite.favorite_category ==2) {
                    item = root.news_list.getNewsFavoriteListData().get(position);
                }else {
                    item = root.news_list.getNewsListData().get(position);
                }
            }else{
                item = root.news_list.getNewsListData().get(position);
            }

            if(item==null){
                return this;
            }

            // The same window times image scale used in do_layout; the text margins here are
            // 10*ratio.
            float ratio = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

            //cell 全体
            LinearLayout cell = new LinearLayout(getActivity());
            LinearLayout.LayoutParams ALP = null;
            cell.setOrientation(LinearLayout.VERTICAL);

            //タイトル
            final TextView title_tv = new TextView(getActivity());
            title_tv.setTextSize((int)(12 * root.getIMAGE_SCALE()));
            title_tv.setTypeface(null, Typeface.BOLD);
            title_tv.setEllipsize(TextUtils.TruncateAt.END);
            title_tv.setTextColor(Color.BLACK);

            //Viewツリーの書き換え監視に対応
            ViewTreeObserver.OnGlobalLayoutListener title_listener = new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout () {
                    title_tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    CommonMethod.setMultilineEllipsize(title_tv , 3 , TextUtils.TruncateAt.END);
                }
            };
            title_tv.getViewTreeObserver().addOnGlobalLayoutListener(title_listener);

            title_tv.setText(item.getNews_Title());
            ALP = new
                    LinearLayout.LayoutParams(WC, WC);
            int padding = (int) (10 * ratio);
            ALP.topMargin = padding;
            title_tv.setLayoutParams(ALP);
            cell.addView(title_tv);
            title_tv.invalidate();


            //内容
            final TextView message_tv= new TextView(getActivity());
            message_tv.setTextSize((int)(10*root.getIMAGE_SCALE()));
            message_tv.setSingleLine(false);
            // Two lines at most; the same one-time layout listener below also trims the text to
            // two lines.
            message_tv.setMaxLines(2);
            message_tv.setEllipsize(TextUtils.TruncateAt.END);
            message_tv.setTextColor(Color.BLACK);
            message_tv.setText(item.getNews_Text());
            //メッセージ用
            ViewTreeObserver.OnGlobalLayoutListener msg_listener = new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout () {
                    message_tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    CommonMethod.setMultilineEllipsize(message_tv , 2 , TextUtils.TruncateAt.END);
                }
            };
            message_tv.getViewTreeObserver().addOnGlobalLayoutListener(msg_listener);
            ALP = new
                    LinearLayout.LayoutParams(WC, WC);
            ALP.topMargin = padding;
            message_tv.setLayoutParams(ALP);
            cell.addView(message_tv);
            message_tv.invalidate();

            //日付wrapper
            FrameLayout wrapper = new FrameLayout(getActivity());
            LinearLayout.LayoutParams FLP_wrapper= new LinearLayout.LayoutParams(FP, FP);
            // The wrapper is 67% of the device width, the same width as the text cell in the row.
            wrapper.setLayoutParams( new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH()* 0.67), FP));

            //itemの日付文言
            final TextView item_date = new TextView(getActivity());
            item_date.setTextColor(Color.BLACK);
            item_date.setGravity(Gravity.RIGHT|Gravity.BOTTOM);

            //表示用文字列の組み立て
            String card_date_str = item.getNews_Reserve_Year()+"/"+item.getNews_Reserve_Month()+"/"+item.getNews_Reserve_Day();

            item_date.setText(card_date_str);


            FrameLayout.LayoutParams FLP = new
                    FrameLayout.LayoutParams(FP,WC);

            FLP.gravity = Gravity.RIGHT|Gravity.BOTTOM;
            FLP.bottomMargin = (int)(root.getDEVICE_WIDTH()*0.01) ;
            // The date's right margin is 20*ratio plus 1% of the width. At ratio 1 and 1080 px
            // that is 30 px, against the arrow icon's 10 px, so the date stays to the left of the
            // icon.
            FLP.rightMargin = (int)(20*ratio + root.getDEVICE_WIDTH()*0.01) ;
            item_date.setLayoutParams(FLP);

            wrapper.addView(item_date);

            cell.addView(wrapper);

            //各種アイコン
            Bitmap news_icon_base = BitmapFactory.decodeResource(resource, R.drawable.news_listarrow);

            Bitmap news_icon      = news_icon_base;
            //dpi縮小
            if(root.getIMAGE_SCALE()!= 1.0f){
                news_icon      = CommonMethod.img_resize(news_icon_base, news_icon_base.getWidth()*root.getIMAGE_SCALE(),news_icon_base.getHeight()*root.getIMAGE_SCALE());
            }
            ImageView news_iconView= new ImageView(getActivity());
            news_iconView.setImageBitmap(null);
            news_iconView.setImageBitmap(news_icon);

            // Sized to the scaled bitmap so the icon shows at its decoded size, pinned
            // bottom-right.
            FrameLayout.LayoutParams rbte_layoutParams = new FrameLayout.LayoutParams(news_icon.getWidth(),news_icon.getHeight());

            rbte_layoutParams.gravity = Gravity.RIGHT|Gravity.BOTTOM;
            rbte_layoutParams.bottomMargin = dp_padding/2 ;
            rbte_layoutParams.rightMargin = (int)(root.getDEVICE_WIDTH() * 0.01)  ;
            news_iconView.setLayoutParams(rbte_layoutParams);

            wrapper.addView(news_iconView);

            return cell;
        }

        @Override
        public void img_callback(Bitmap bmp, String img_id) {
            if(img_id.equals("maintenance")){
                listener.send_event(TAG, "maintenance", null);
                return;
            }

            if(bmp==null){
                return;
            }
            //終了処理を通った場合
            if(isPause){
                return;
            }

            this.bmp = bmp;

            new Thread(this).start();
        }

        @Override
        public void run() {
            try{
                //画像サイズ
                int img_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics());
                img_size = (int)(root.getDEVICE_WIDTH()*0.281);

                Bitmap resize_bmp      = this.bmp;
                // The smaller of the two ratios fits the bitmap inside the img_size square while
                // keeping its aspect. For example, 600x400 into 303 gives min(0.505, 0.7575) =
                // 0.505, which yields 303x202.
                float scale = Math.min(img_size/(float)resize_bmp.getWidth(), img_size/(float)resize_bmp.getHeight());
                // The scale is 0 only when img_size truncates to 0, and then the bitmap is kept
                // unscaled.
                if(scale != 0.0f) {
                    resize_bmp = CommonMethod.img_resize(resize_bmp, resize_bmp.getWidth() * scale, resize_bmp.getHeight() * scale);
                }
                this.bmp = resize_bmp;

                // The ImageView is updated on the main looper. image is checked because finalize
                // may have cleared it by the time this runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(image != null){
                            image.setImageBitmap(null);
                            image.setImageBitmap(bmp);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /************************
     * お気に入りタブ
     ************************
     */
    private class FavoriteFrame
            extends LinearLayout {
        /**
         * Tab buttons whose enabled state doubles as selection: the disabled tab is the selected
         * one.
         */
        ImageButton btn_favorite;
        ImageButton btn_news;
        /**
         * The tab image height minus 3% of the device width; do_layout uses it as the table's top
         * margin.
         */
        float frame_height = 0 ;
        /**
         * 1 shows the full news list and 2 the favorites list; all list lookups and paging in the
         * fragment branch on this value.
         */
        int favorite_category = 1;

        public FavoriteFrame(Context context) {
            super(context);
        }

        /**
         * Builds the two-tab strip, with the news tab selected and category 1, and sets its own
         * params to stick to the top of a RelativeLayout. It returns itself for do_layout to add.
         */
        public LinearLayout create_favorite_frame() {
            //New
            //New用タブの画像をつくる
            Bitmap news_topic_bmp = BitmapFactory.decodeResource(resource, R.drawable.news_tab_new_selected);
            if(root.getIMAGE_SCALE() != 1.0f){
                news_topic_bmp = CommonMethod.img_resize(news_topic_bmp, news_topic_bmp.getWidth()*root.getIMAGE_SCALE(),news_topic_bmp.getHeight()*root.getIMAGE_SCALE());
            }

            //Y座標
            frame_height = (float)(news_topic_bmp.getHeight()- (root.getDEVICE_WIDTH()/2) * 0.06);

            btn_news = new ImageButton(getActivity());
            // Looks the drawables up by name in the app package. getIdentifier returns 0 when a
            // name is not found.
            int newsTab  = getResources().getIdentifier("news_tab_new_selected", "drawable", getActivity().getPackageName());
            int newsTabCancel = getResources().getIdentifier("news_tab_new", "drawable", getActivity().getPackageName());

            Drawable newsTabDrawable = resource.getDrawable(newsTab);
            Drawable newsTabCancelDrawable = resource.getDrawable(newsTabCancel);

            StateListDrawable my_draw = new StateListDrawable();

            // The enabled state shows the unselected image and the disabled state the selected
            // one, so the current tab shows as selected and does not respond to taps.
            my_draw.addState(new int[]{android.R.attr.state_enabled},newsTabCancelDrawable);   //有効
            my_draw.addState(new int[]{-android.R.attr.state_enabled},newsTabDrawable);  //無効

            //お知らせタブ画像を設定
            if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN){
                btn_news.setBackgroundDrawable(my_draw);
            }else{
                btn_news.setBackground(my_draw);
            }

            LinearLayout.LayoutParams ALP = new
                    LinearLayout.LayoutParams(news_topic_bmp.getWidth(), news_topic_bmp.getHeight());
            btn_news.setLayoutParams(ALP);

            // The news tab starts selected, matching favorite_category 1.
            btn_news.setEnabled(false); //お知らせタブを選択状態にする
            btn_news.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Switching tabs swaps the enabled states, sets category 1 and resets to page
                    // 0, since the other list may have fewer pages. It then rebuilds the rows and
                    // the label.
                    btn_favorite.setEnabled(true);
                    btn_news.setEnabled(false);
                    favorite_category = 1;
                    page_idx = 0;
                    update_news_list();
                    update_move_button();
                }
            });

            addView(btn_news);

            //お気に入りタブ
            Bitmap favorite_bmp = BitmapFactory.decodeResource(resource, R.drawable.news_tab_favo);
            if(root.getIMAGE_SCALE() != 1.0f){
                favorite_bmp = CommonMethod.img_resize(favorite_bmp, favorite_bmp.getWidth()*root.getIMAGE_SCALE(),favorite_bmp.getHeight()*root.getIMAGE_SCALE());
            }

            btn_favorite = new ImageButton(getActivity());
            int favoriteTab  = getResources().getIdentifier("news_tab_favo_selected", "drawable", getActivity().getPackageName());
            int favoriteTabCancel = getResources().getIdentifier("news_tab_favo", "drawable", getActivity().getPackageName());

            Drawable favoriteTabDrawable = resource.getDrawable(favoriteTab);
            Drawable favoriteTabCancelDrawable = resource.getDrawable(favoriteTabCancel);

            StateListDrawable my_draw2 = new StateListDrawable();

            my_draw2.addState(new int[]{android.R.attr.state_enabled},favoriteTabCancelDrawable);   //有効
            my_draw2.addState(new int[]{-android.R.attr.state_enabled},favoriteTabDrawable);  //無効
            //お気に入り画像を設定
            if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN){
                btn_favorite.setBackgroundDrawable(my_draw2);
            }else{
                btn_favorite.setBackground(my_draw2);
            }

            LinearLayout.LayoutParams ALP2 = new
                    LinearLayout.LayoutParams(favorite_bmp.getWidth(), favorite_bmp.getHeight());
            btn_favorite.setLayoutParams(ALP2);

            btn_favorite.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Same switch toward the favorites list: category 2, page 0, then the rows and
                    // label are rebuilt from getNewsFavoriteListData.
                    btn_favorite.setEnabled(false);
                    btn_news.setEnabled(true);
                    favorite_category = 2;
                    page_idx = 0;
                    update_news_list();
                    update_move_button();
                }
            });

            addView(btn_favorite);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Pins the strip to the top of root_view, which do_layout adds it to.
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            setLayoutParams(lp);

            return this;
        }


    }

}
