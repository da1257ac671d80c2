/*
 * Shows a two-button dialog for a bitmap and, once the user confirms, writes the bitmap into the
 * shared image store through the content resolver. showDialog builds the dialog and sizes both
 * buttons from the device size and the activity's scale factors. The save button's handler closes
 * the dialog and then calls saveImage. saveImage picks PNG or JPEG by transparency, finds the
 * first unused numbered title with checkImageName, inserts a media row and streams the compressed
 * pixels into it. If writing fails, the inserted row is deleted and a short failure message is
 * shown.
 */
package jp.gartador.clover.common.custom_layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;

// 画像保存用ダイアログ
public class SaveImageDialog {
    Activity activity;
    RootActivityImpl root;
    public SaveImageDialog(Activity activity){
        this.activity = activity;
        // The cast throws ClassCastException unless the activity is a RootActivityImpl, whose
        // window-size and scale getters the layout code below depends on.
        root = (RootActivityImpl)activity;
    }

    public void showDialog(final Bitmap bitmap){
        // Combined factor applied to the fixed pixel offsets below, so the button positions follow
        // both the window scale and the image scale.
        final float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        //******** custom dialog　start ********
        final Dialog dialog = new Dialog(this.root);

        // カスタムタイムラインダイアログ表示
        LayoutInflater inflater = this.root.getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_dialog_timeline, null);

        dialog.setContentView(view);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches do not close the dialog; only the two buttons do.
        dialog.setCancelable(false);

        // ★ 保存ボタン /////////////////////////////////////////////////
        Button btn_save_image = (Button)view.findViewById(R.id.btn_save_image);

        RelativeLayout.LayoutParams btn_save_image_params =
                new RelativeLayout.LayoutParams((int)((double)root.getDEVICE_WIDTH() * 0.98), (int)((double)root.getDEVICE_HEIGHT() * 0.085));

        // With a combined scale of 1.5 the top margin is 1110 px; the bottom margin truncates to 0
        // for any scale below about 33.
        btn_save_image_params.setMargins(0, (int)(scale * 740F), 0, (int)(scale * 0.03));
        btn_save_image.setGravity(Gravity.CENTER);

        btn_save_image.setLayoutParams(btn_save_image_params);
        // saveImage runs on the UI thread inside this click handler, and that includes its name
        // search over the whole image store.
        btn_save_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存をクリックしたら
                dialog.dismiss();
                // 画像保存
                saveImage(bitmap);
            }
        });
        // ★ ここまで 保存ボタン /////////////////////////////////////////////////

        // ★ キャンセルボタン /////////////////////////////////////////////////
        Button btn_cancel = (Button)view.findViewById(R.id.btn_cancel);

        RelativeLayout.LayoutParams btn_cancel_params =
                new RelativeLayout.LayoutParams((int)((double)root.getDEVICE_WIDTH() * 0.98), (int)((double)root.getDEVICE_HEIGHT() * 0.08));

        // The cancel button's top margin adds 8% of the device height to 774 scaled units. For
        // example, scale 1.5 on a 2000 px tall device gives 1161 + 160 = 1321 px, past the save
        // button's bottom edge at 1110 + 170 = 1280 px.
        btn_cancel_params.setMargins(0, (int)(scale * 774F) + (int)((double)root.getDEVICE_HEIGHT() * 0.08), 0, (int)(scale * 0.03));
        btn_cancel.setGravity(Gravity.CENTER);

        btn_cancel.setLayoutParams(btn_cancel_params);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // キャンセルをクリックしたら
                dialog.dismiss();
            }
        });
        // ★ ここまで キャンセルボタン /////////////////////////////////////////////////

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(10);
        drawable.setColor(Color.WHITE);

        // Both buttons get the same white rounded-rectangle drawable instance, with a 10 px corner
        // radius.
        btn_save_image.setBackgroundDrawable(drawable);
        btn_cancel.setBackgroundDrawable(drawable);

        dialog.show();
    }

    //画像保存メソッド
    public void saveImage(Bitmap bitmap){

        ContentValues contentValues = new ContentValues();
        String ext = ".jpg";
        // Transparency decides the format: bitmaps with an alpha channel are saved as PNG so the
        // alpha survives, and others as JPEG. ext is checked again when compressing, so the MIME
        // type and the encoding agree.
        if(bitmap.hasAlpha()) {
            ext = ".png";
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        }else{
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        }

        //共通の名前を決める
        String filenmae = "timeline_img_0001";

        // Starts at timeline_img_0001 and increments cnt until checkImageName finds no match,
        // zero-padding to four digits. For example, cnt 12 gives timeline_img_0012, and cnt 1000
        // gives timeline_img_1000 with no padding. Each try runs a full query over the image
        // store.
        int cnt = 1;
        while(SaveImageDialog.checkImageName(root, filenmae)){
            cnt += 1;
            if((cnt>=2)&&(cnt<=9)){
                filenmae = "timeline_img_000"+cnt;
            }else if((cnt>=10)&&(cnt<=99)){
                filenmae = "timeline_img_00"+cnt;
            }else if((cnt>=100)&&(cnt<=999)){
                filenmae = "timeline_img_0"+cnt;
            }else if((cnt>999)){
                filenmae = "timeline_img_"+cnt;
            }
        }

        // TITLE carries the extension, and that is the column checkImageName searches on later
        // saves; DISPLAY_NAME gets the bare name.
        contentValues.put(MediaStore.Images.Media.TITLE, filenmae+ext);
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filenmae);

        // If insert returns null, nothing is written and no message is shown.
        Uri uri = root.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI ,contentValues);
        if(bitmap != null && uri != null){
            try{
                OutputStream os = root.getContentResolver().openOutputStream(uri);
                // PNG ignores the quality argument, so 0 still encodes losslessly; JPEG uses the
                // highest quality, 100.
                if(ext.equals(".png"))
                    bitmap.compress(Bitmap.CompressFormat.PNG , 0, os);
                else
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                if(os != null)
                    os.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Deleting the row inserted above keeps an entry without image data out of the
                // store.
                onSaveFailed(uri);
            } catch (IOException e) {
                e.printStackTrace();
                onSaveFailed(uri);
            }
        }
    }

    // 保存失敗時: 空の行を削除して通知
    private void onSaveFailed(Uri uri){
        root.getContentResolver().delete(uri, null, null);
        Toast.makeText(root, "画像の保存に失敗しました", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true when any stored image TITLE contains filename as a substring, so
     * timeline_img_0001.jpg counts as a match for timeline_img_0001. A null cursor counts as no
     * match.
     */
    public static boolean checkImageName(Activity activity, String filename){
        boolean isContain = false;
        List<String> memories  = new ArrayList<String>();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[] { MediaStore.Images.Media.TITLE };

        Cursor cursor =
                activity.getContentResolver().query(collection, projection, null, null, null);
        if (cursor == null) {
            return false;
        }
        int fileNameColumn =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
        while (cursor.moveToNext()) {
            String filnameBuf= cursor.getString(fileNameColumn);
            memories.add(filnameBuf);
            if (filnameBuf.contains(filename)) {
                isContain = true;
                break;
            }
        }
        cursor.close();
        if(isContain){
            return true;
        }else{
            return false;
        }
    }
}
