/*
 * Static helpers for files in the app's private storage: bitmaps are stored as PNG bytes and text
 * as UTF-8. Text saves and loads synchronize on one static lock, so within the process a load
 * never overlaps a save; the image helpers take no lock. Failures are printed or ignored instead
 * of reported, so callers see them only as a null bitmap or an empty string.
 */
package jp.gartador.clover.common.data.accessor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class DataFileAccessor {

	/**
	 * Set by the constructor, but every helper is static and uses the context passed to it
	 * instead.
	 */
	private Context context;
	private static Object lock = new Object();

	public DataFileAccessor(Context context){
		this.context		= context;
	}

	public static void onImageSave(Context context, String filename, Bitmap bitmap){
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
			byte[] byteArray = byteArrayOutputStream.toByteArray();

			// MODE_PRIVATE replaces any existing file of that name.
			FileOutputStream fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				fileOutputStream.write(byteArray);
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}
		} catch (Exception e) {
		}
	}

	public static Bitmap onImageLoad(Context context, String filename) {
		Bitmap bitmap = null;
		try {
			File exists_chk = context.getFileStreamPath(filename);

			// A missing file returns null at once; a file that cannot be decoded also ends in
			// null, because decodeStream returns null for it.
			if (exists_chk.exists()) {
				FileInputStream fileInputStream = context.openFileInput(filename);
				bitmap = BitmapFactory.decodeStream(fileInputStream);

				fileInputStream.close();
			}else {
				return null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

	    return bitmap;
	}

	public static boolean onImageDelete(Context context, String filename) {
		File file = context.getFileStreamPath(filename);
		if(!file.exists()){
			return false;
		}

		// true means only that the file existed; the result of delete is not checked.
		file.delete();
		return true;
	}

	/**
	 * ファイルセーブ
	 */
	public static void onFileSave(Context context, String filename, String contents){
		// Shares lock with onFileLoad, so a read cannot run while a write is partway through.
		synchronized (lock) {
			FileOutputStream fileOutputStream;
			try {
				fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
				writer.append(contents);
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * ファイルロード
	 */
	public static String onFileLoad(Context context, String filename){
		synchronized (lock) {

	        FileInputStream fileInputStream;

	        String bufferString = "";
	        try {
	            fileInputStream = context.openFileInput(filename);
	            try {
	                // available() is taken as the whole file size, and a single read fills the
	                // array; a zero-length file gives an empty string.
	                byte[] bytes = new byte[fileInputStream.available()];

	                fileInputStream.read(bytes);

	                // Decoded with the platform default charset, which on Android is UTF-8 and
	                // matches onFileSave.
	                bufferString = new String(bytes);
	            } finally {
	                fileInputStream.close();
	            }
			} catch (FileNotFoundException exception) {
			} catch (IOException e) {
			} catch (Throwable e) {
				// Errors such as OutOfMemoryError are rethrown; every other failure, including a
				// missing file, returns the empty string.
				if (e instanceof Error) {
					throw (Error) e;
				}
			}

	        return bufferString;
		}
	}
}
