/*
 * Loads the optional asset appendUrls/appendUrlList.json once into a shared JSONObject. On first
 * use getInstance creates the single instance and calls onLoad. After that, isAppend reports
 * whether the file was read, and getAppendUrlList returns its parsed content.
 */
package jp.gartador.clover.data;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 追加配信情報JSONを処理する
 *
 */
public class AppendUrlsData {

	private static String	TAG = "AppendUrlsData";

	private static AppendUrlsData instance;

	/** JSONの有無 true:JSONあり false:JSONなし */
	private boolean isAppend = false;

	private JSONObject appendUrls;

	/**
	 * isAppendを取得する
	 *
	 * @return isAppend
	 */
	public boolean isAppend() {
		return isAppend;
	}

	/**
	 * appendUrlsを取得する
	 *
	 * @return AppendUrls
	 */
	public JSONObject getAppendUrlList() {
		return appendUrls;
	}

	/**
	 * インスタンスを取得する
	 */
	public static AppendUrlsData getInstance(final Context context)
	{
		try {
			if (instance == null) {
				instance = new AppendUrlsData();
				instance.onLoad(context);
			}
			return instance;

		} catch (Exception e) {
			// If onLoad throws, the instance already exists with isAppend false and a null JSON
			// object. Later calls return that instance without retrying the load.
			return instance;

		}
	}

	public boolean onLoad (Context context) throws IOException, JSONException
	{
		// assetsフォルダ内のファイル参照
		AssetManager assetManager	= context.getAssets();
		String filesList[]			= assetManager.list("appendUrls");

		// appendUrlList.jsonが無い場合
		// 処理終了
		if(Arrays.asList(filesList).contains("appendUrlList.json") == false) {
			return false;
		}

		StringBuilder builder = new StringBuilder();
		InputStream	stream = null;
		InputStreamReader reader = null;

		try {
			stream = context.getAssets().open("appendUrls/appendUrlList.json");
			reader = new InputStreamReader(stream);
			// Reads in 1024-char chunks until read returns -1 at the end of the stream.
			char[] buf = new char[1024];
			while(true)
			{
				int num = reader.read(buf);
				if(num < 0)
				{
					break;
				}
				builder.append(buf, 0, num);
			}
		}
		finally {
			if(stream != null)
			{
				stream.close();
			}
			if(reader != null)
			{
				reader.close();
			}
		}
		appendUrls = new JSONObject(builder.toString());

		isAppend = true;

		return isAppend;
	}
}
