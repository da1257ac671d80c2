/*
 * Builds a settings block for marking shops as favorites. It holds a title image, then a table
 * with one row for the shop in RootActivityImpl.info_list and one row for each of its branches,
 * then an explanatory image outside install mode. Each row has a SeekBar drawn as an on/off
 * switch, starting in the state given by RootActivityImpl.favorite_list. Releasing a switch snaps
 * it fully on or off and passes the shop id and the new state to the callback. init_layout is
 * called once after construction; frame_height then holds the pixel height of the block.
 */
package jp.gartador.clover.common.custom_layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.data.ShopInfoData;

public class FavoriteChangeFrame extends FrameLayout {

    protected String TAG;
    private Context context;
    private float DEVICE_WIDTH = 0;
    private float IMAGE_SCALE = 0;
    private Resources resource;

    /**
     * Receives a Bundle with FAVORITE_ID (the int shop id) and FAVORITE_REGIST (a boolean) each
     * time a switch is released. It must be set before the user touches a switch, because the row
     * calls it without a null check.
     */
    protected OnFavoriteChangeFrameCallbackListener listener;

    public interface OnFavoriteChangeFrameCallbackListener {
        public void change_favorite(Bundle bundle);
    }

    // インターフェースを設定するメソッド
    public void setOnFavoriteChangeFrameCallbackListener(OnFavoriteChangeFrameCallbackListener listener) {
        this.listener = listener;
    }

    public FavoriteChangeFrame(Context context) {
        super(context);
        this.context = context;
        resource = context.getResources();
    }

    public void init_layout(RootActivityImpl root) {
        // Uses the settings-screen layout, the one that is not install mode.
        init_layout(root, false);
    }
    /**
     * Adds its views directly to this frame, so a second call stacks another copy. Sizes are
     * fractions of the device width, and margins are multiplied by root's image scale.
     */
    public void init_layout(RootActivityImpl root, boolean is_install) {
        // *****************
        // メインフレーム設定
        // *****************
        // デバイスのwidth,heightを取得し、画面サイズの違いはscaleをかけて吸収する
        DEVICE_WIDTH = root.getDEVICE_WIDTH();
        IMAGE_SCALE = root.getIMAGE_SCALE();

        // お気に入り店舗グラフィック挿入
        Bitmap favorite_title = BitmapFactory.decodeResource(resource, R.drawable.setting_attribute_favtitle);

        // Install mode uses a larger title image, 80.3% of the device width, and leaves out the
        // explanatory image at the end. The settings title is 20.7% of the width.
        if(is_install){
            favorite_title = BitmapFactory.decodeResource(resource, R.drawable.install_attribute_favtitle);
            int favorite_title_width = (int) (DEVICE_WIDTH * 0.803);
            int favorite_title_height = (int) (DEVICE_WIDTH * 0.1031);
            favorite_title = CommonMethod.img_resize(favorite_title, favorite_title_width, favorite_title_height);
        } else {
            int favorite_title_width = (int) (DEVICE_WIDTH * 0.207);
            int favorite_title_height = (int) (DEVICE_WIDTH * 0.042);
            favorite_title = CommonMethod.img_resize(favorite_title, favorite_title_width, favorite_title_height);
        }
        // 画像を表示する
        ImageView favorite_title_image = new ImageView(context);
        favorite_title_image.setImageBitmap(favorite_title);
        FrameLayout.LayoutParams favorite_title_param = new FrameLayout.LayoutParams(favorite_title.getWidth(), favorite_title.getHeight());
        favorite_title_param.leftMargin = (int) (25 * IMAGE_SCALE);
        favorite_title_image.setLayoutParams(favorite_title_param);
        this.addView(favorite_title_image);

        // *****************
        //  テーブル生成
        // *****************
        TableLayout tableLayout = new TableLayout(context);
        // テーブル表示範囲
        int table_top_margin = (int) (favorite_title.getHeight() + (15 * IMAGE_SCALE));

        // *****************
        //  親店舗行
        // *****************
        FavoriteTableRow favorite_row = new FavoriteTableRow(context);
        boolean is_favorite = false;
        // A shop counts as a favorite only when the favorite id list is non-null, non-empty and
        // contains its id.
        if (RootActivityImpl.favorite_list.getFavorite_Ids() != null && RootActivityImpl.favorite_list.getFavorite_Ids().size() != 0) {
            is_favorite = RootActivityImpl.favorite_list.getFavorite_Ids().contains(RootActivityImpl.info_list.getShop_ID());
        }
        tableLayout.addView(favorite_row.create_table_row(RootActivityImpl.info_list, is_favorite));

        // *****************
        //  子店舗行
        // *****************
        for (ShopInfoData child_shop : RootActivityImpl.info_list.getShop_Branch()) {
            favorite_row = new FavoriteTableRow(context);
            is_favorite = false;
            if (RootActivityImpl.favorite_list.getFavorite_Ids() != null && RootActivityImpl.favorite_list.getFavorite_Ids().size() != 0)
                is_favorite = RootActivityImpl.favorite_list.getFavorite_Ids().contains(child_shop.getShop_ID());

            tableLayout.addView(favorite_row.create_table_row(child_shop, is_favorite));
        }

        // *****************
        //  テーブル配置
        // *****************
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        param.topMargin = table_top_margin;
        tableLayout.setLayoutParams(param);

        this.addView(tableLayout);
        tableLayout.invalidate();

        // *****************
        //  フレーム＆テーブルの高さをセット
        // *****************

        // フレームtopMargin + タイトル(favorite_title)の高さを足して次のフレーム開始高さを設定する
        int g_top = table_top_margin + ((RootActivityImpl.info_list.getShop_Branch().size() + 1) * favorite_row.cell_size + (int)(15 * IMAGE_SCALE));
        frame_height = g_top;

        // *****************
        //  お気に入り説明テキストのグラフィック挿入
        // *****************
        if (!is_install) {
            Bitmap favorite_title_end = BitmapFactory.decodeResource(resource, R.drawable.setting_attribute_favtxt);
            int favorite_title_end_width = (int) (DEVICE_WIDTH * 0.801);
            int favorite_title_end_height = (int) (DEVICE_WIDTH * 0.032);
            favorite_title_end = CommonMethod.img_resize(favorite_title_end, favorite_title_end_width, favorite_title_end_height);

            // 画像を表示する ------------------------------------------------------------------------
            ImageView favorite_title_end_image = new ImageView(context);
            favorite_title_end_image.setImageBitmap(favorite_title_end);
            FrameLayout.LayoutParams favorite_title_end_param = new FrameLayout.LayoutParams(favorite_title_end.getWidth(), favorite_title_end.getHeight());
            favorite_title_end_param.topMargin = g_top;
            favorite_title_end_param.leftMargin = (int) (25 * IMAGE_SCALE);
            favorite_title_end_image.setLayoutParams(favorite_title_end_param);
            this.addView(favorite_title_end_image);

            // フレームtopMargin + タイトル(favorite_title)の高さを足して次のフレーム開始高さを設定する
            frame_height = (g_top + favorite_title_end.getHeight());
        }
    }

    /**
     * Pixel height of the built content, set by init_layout and 0 before it runs.
     */
    public int frame_height;

    private TableLayout.LayoutParams createParam(int width, int height) {
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

        return layoutParams;
    }

    // ----------------------------------------
    //  TableRow作成
    // ----------------------------------------
    private class FavoriteTableRow extends TableRow {
        private int cell_size;
        private float sw_width, sw_height;
        private int shop_id;
        private SeekBar favorite_sw;

        public FavoriteTableRow(Context context) {
            super(context);
        }

        // -------------------------------------------------
        //  TableRow作成処理
        // -------------------------------------------------
        private TableRow create_table_row(ShopInfoData shop_data, boolean is_favorite) {
            setBackgroundResource(R.drawable.favorite_table_bg);

            CommonMethod.px2dip(context, 60);
            CommonMethod.px2dip(context, 0);

            shop_id = shop_data.getShop_ID();

            // ----------------------------------------
            //  店舗名
            // ----------------------------------------
            final TextView shop_name = new TextView(context);
            shop_name.setTextColor(Color.rgb(187, 187, 187));
            shop_name.setTypeface(null, Typeface.BOLD);
            shop_name.setTextSize((int)(14 * IMAGE_SCALE));
            shop_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            shop_name.setMaxLines(2);
            shop_name.setText(shop_data.getShop_Name());
            // The row height is fixed at 15% of the device width, and the name may wrap to two
            // lines within it.
            cell_size = (int)(DEVICE_WIDTH * 0.15);
            // The name cell has weight 2 against the switch frame's weight 1, so it gets the
            // larger share of any spare width.
            TableRow.LayoutParams shop_name_param = new TableRow.LayoutParams((int)(DEVICE_WIDTH * 0.6303), cell_size, (float)2.0);
            shop_name_param.gravity = Gravity.LEFT;
            shop_name_param.leftMargin = (int)(25 * IMAGE_SCALE);
            this.addView(shop_name, shop_name_param);

            // ----------------------------------------
            //  seekbar作成
            // ----------------------------------------
            create_seekbar(is_favorite);

            // ----------------------------------------
            //  seekbarを右寄せにする
            // ----------------------------------------
            final FrameLayout sw_frame_layout = new FrameLayout(context);
            // The switch takes the size of the scaled background measured in create_seekbar. It is
            // right-aligned inside its own frame so it sits at the right edge of the row.
            FrameLayout.LayoutParams sw_param = new FrameLayout.LayoutParams((int) sw_width, (int) sw_height, 1);
            sw_param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

            favorite_sw.setLayoutParams(sw_param);

            sw_frame_layout.addView(favorite_sw);

            TableRow.LayoutParams sw_frame_param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1);
            sw_frame_param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            // The negative left margin lets the switch frame start 32 scaled units into the name
            // cell. The right margin keeps it 25 scaled units from the row edge, the same inset
            // the title uses on the left.
            sw_frame_param.leftMargin = -(int) (32 * IMAGE_SCALE);
            sw_frame_param.rightMargin = (int)(25 * IMAGE_SCALE);
            this.addView(sw_frame_layout, sw_frame_param);
            return this;
        }

        /**
         * Creates favorite_sw and sets sw_width and sw_height; create_table_row needs all three to
         * be set by this call.
         */
        private void create_seekbar(boolean is_favorite) {
            Bitmap sw_bg = BitmapFactory.decodeResource(resource, R.drawable.setting_switch_bg);
            // The scaled copy is used only to measure the size; the SeekBar itself gets the
            // background resource directly.
            if (IMAGE_SCALE != 1) {
                Bitmap bg_temp = sw_bg;
                sw_bg = CommonMethod.img_resize(bg_temp, bg_temp.getWidth() * IMAGE_SCALE, bg_temp.getHeight() * IMAGE_SCALE);
            }
            sw_width = sw_bg.getWidth();
            sw_height = sw_bg.getHeight();

            favorite_sw = new SeekBar(context);
            // The thumb is a square whose side is 11.5% of the device width.
            int sw_thumb_width = (int) (DEVICE_WIDTH * 0.115);
            int sw_thumb_height = (int) (DEVICE_WIDTH * 0.115);
            Bitmap thumb = BitmapFactory.decodeResource(resource, R.drawable.setting_switch_thumb);
            thumb = CommonMethod.img_resize(thumb, sw_thumb_width, sw_thumb_height);
            BitmapDrawable sw_thumb = new BitmapDrawable(getResources(), thumb);

            //つまみをドロアブルから設定
            favorite_sw.setThumb(sw_thumb);
            //進行状況バーに背景をドロアブルから設定
            favorite_sw.setBackgroundResource(R.drawable.setting_switch_bg);
            //進行状況バーの表示をなくします
            favorite_sw.setProgressDrawable(null);
            favorite_sw.setPadding(5, -4, 5, 0);
            favorite_sw.setThumbOffset(10);
            // A favorite starts at full progress with the on background; any other shop starts at
            // zero with the off background.
            if (is_favorite) {
                favorite_sw.setProgress(favorite_sw.getMax());
                favorite_sw.setBackgroundResource(R.drawable.setting_switch_bg);
            } else {
                favorite_sw.setProgress(0);
                favorite_sw.setBackgroundResource(R.drawable.setting_switch_bg_off);
            }

            favorite_sw.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Bundle bundle = new Bundle();
                    boolean favorite_flag;

                    // Snaps to the nearer end. With SeekBar's default max of 100, a release at 49
                    // turns the favorite off and a release at 50 turns it on. The callback fires
                    // on every release, even when the state has not changed.
                    if (favorite_sw.getProgress() < (favorite_sw.getMax() / 2.0)) {
                        favorite_sw.setProgress(0);
                        // 左半分で離された場合は登録解除
                        favorite_flag = false;
                        bundle.putBoolean("FAVORITE_REGIST", favorite_flag);

                        favorite_sw.setBackgroundResource(R.drawable.setting_switch_bg_off);


                    } else {
                        favorite_sw.setProgress(favorite_sw.getMax());
                        // 右半分で離された場合は登録
                        favorite_flag = true;
                        bundle.putBoolean("FAVORITE_REGIST", favorite_flag);

                        favorite_sw.setBackgroundResource(R.drawable.setting_switch_bg);
                    }

                    bundle.putInt("FAVORITE_ID", shop_id);
                    listener.change_favorite(bundle);
                }
            });
        }
    }
}
