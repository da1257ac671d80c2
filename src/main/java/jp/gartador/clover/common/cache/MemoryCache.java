/*
 * Keeps one process-wide LRU map from string ids to bitmaps, weighed in kilobytes and shared by
 * all callers through static methods.
 */
package jp.gartador.clover.common.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class MemoryCache {
    private static LruCache<String, Bitmap> mMemoryCache;
    /**
     * Capacity of 6144 KB (6 MB), in the same units that sizeOf returns.
     */
    private static int cacheSize = 1024 * 6;
    // 画像1枚でこのサイズを超える場合、キャッシュしない

    static {
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(final String key, final Bitmap value) { // MEMO: Bitmapデータ量を返す
                // Entry weight in KB: a 1000x1000 ARGB_8888 bitmap has 4000 row bytes, so
                // 4000*1000/1024 = 3906.
                return value.getRowBytes() * value.getHeight() / 1024;
            }

            @Override
            protected void entryRemoved(final boolean evicted, final String key, final Bitmap oldValue, final Bitmap newValue) {
                if (oldValue != null) {
                    oldValue.isRecycled();
                }
            }
        };
    }

    public static Bitmap getImage(final String id) {
        Bitmap bitmap = mMemoryCache.get(id);

        if (bitmap != null && !bitmap.isRecycled()) {
            // Callers get a mutable ARGB_8888 copy, so drawing on the result leaves the cached
            // bitmap unchanged.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if(bitmap != null && bitmap.isRecycled()){
            return null;
        }
        return bitmap;
    }

    /**
     * Stores the bitmap only when it is non-null, non-empty, no larger than the whole cache, and
     * its id is not already cached; in every other case the call does nothing.
     */
    public static void setImage(final String id, final Bitmap bitmap) {
        int image_size = bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
        // キロバイト単位でキャッシュ上限と比較する
        if(image_size / 1024 > cacheSize){
            return;
        }
        if (!hasImage(id) && bitmap != null && image_size > 0) {
            mMemoryCache.put(id, bitmap);
        }
    }

    public static boolean hasImage(final String id) {
        return MemoryCache.getImage(id) != null;
    }

    // キャッシュクリア
    public static void clear(){
        if (mMemoryCache.size() > 0) {
            mMemoryCache.evictAll();
        }
    }
}
