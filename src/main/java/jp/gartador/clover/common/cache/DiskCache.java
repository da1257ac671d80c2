/*
 * Saves bitmaps as files in a directory under the app's internal files area, named by the pref_key
 * string resource, and reads them back. The constructor creates that directory. saveCache and
 * getCachedBitmap both turn a caller's file name into a path through createFilePath, so the same
 * name must be used to read an image back. clearCache empties the directory.
 */
package jp.gartador.clover.common.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.gartador.clover.R;

// 画像をストレージに保存用クラス
public class DiskCache {
    // 保存ディレクトリパス
    private String chache_dir_path;
    private static final int IO_BUFFER_SIZE = 1024;
    private Context context;
    // 保存ディレクトリ
    private File cacheDir;

    public DiskCache(Context context) {
        // *****************
        // キャッシュするディレクトリパス生成
        // *****************
        // prefkeyの設定を取得
        this.context = context;
        String prefkey = context.getResources().getString(R.string.pref_key);
        // The directory sits one level below getFilesDir, so the single-level mkdir below is
        // enough to create it.
        chache_dir_path = context.getApplicationContext().getFilesDir() + "/" + prefkey + "/";
        // cacheディレクトリが存在しない場合、ディレクトリを生成する
        cacheDir = new File(chache_dir_path);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
    }

    // ファイル名からキーを生成する
    private String getKeyHashString(String text) {
        return String.valueOf(Math.abs(text.hashCode()));
    }

    // bitmapを拡張子に従って保存する
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    private int mCompressQuality = 100;

    /**
     * Writes to cacheDir/fileName and overwrites any file with that name. PNG is used when the
     * bitmap has an alpha channel, so transparency is kept, and JPEG otherwise, both at quality
     * 100. A FileNotFoundException from opening the stream reaches the caller before anything is
     * written.
     */
    public void saveCache(String fileName, Bitmap bitmap) throws FileNotFoundException {
        // 画像にアルファチェンネルが含まれているのを検知し、拡張子の設定
        if (bitmap.hasAlpha()) {
            mCompressFormat = Bitmap.CompressFormat.PNG;
        } else {
            mCompressFormat = Bitmap.CompressFormat.JPEG;
        }

        // ファイルパス生成
        String path = createFilePath(cacheDir, fileName);
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(path), IO_BUFFER_SIZE);
        try {
            bitmap.compress(mCompressFormat, mCompressQuality, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // close failure is ignored
            }
        }
    }

    /**
     * Returns null when no file exists at the path; BitmapFactory.decodeFile also returns null for
     * a file it cannot decode.
     */
    public Bitmap getCachedBitmap(String fileName) throws IOException {
        Bitmap bitmap = null;
        String path = createFilePath(cacheDir, fileName);
        //ストレージにファイルが存在している
        if (new File(path).exists()) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        return bitmap;
    }

    // 指定ディレクトリのキャッシュクリアする
    public void clearCache(){
        this.clearFiles(this.cacheDir.listFiles());
    }

    // 指定フォルダのファイル削除を再起的に繰り返す
    private void clearFiles(File[] files){
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if( file.isFile() ) {
                file.delete();
            } else if ( file.isDirectory() ) {
                clearFiles(file.listFiles());
            }
        }
    }

    public static String createFilePath(File cache_dir, String fileName) {
        return cache_dir.getAbsolutePath() + File.separator + fileName;
    }

}
