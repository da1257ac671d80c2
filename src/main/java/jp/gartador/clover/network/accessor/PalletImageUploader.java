/*
 * Reads the image behind the content Uri into memory in full, then POSTs those bytes as
 * application/octet-stream with a Basic Authorization header built from id and pass, and returns
 * the response body read as text. Any IOException while reading, connecting, sending or receiving
 * is printed and turned into an empty string, so callers test for "" rather than null.
 * onStartLoading starts the work only on the first start, so one loader instance sends its upload
 * at most once.
 */
package jp.gartador.clover.network.accessor;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 画像アップロード用ローダー
 * 選択した画像(content Uri)のバイト列をそのまま本文にしてBasic認証でPOSTし、
 * サーバーの応答XML(&lt;root&gt;&lt;id&gt;N&lt;/id&gt;&lt;/root&gt;)を返します。失敗時は""。
 */
public class PalletImageUploader extends AsyncTaskLoader<String> {
	private final String _url;
	private Uri uri;
	private String id;
	private String pass;
	/**
	 * Set on the first onStartLoading and never cleared.
	 */
	private boolean sent = false;

	public PalletImageUploader(Context context, String url, Uri uri,
			String id, String pass) {
		super(context);
		_url = url;
		this.uri = uri;
		this.id = id;
		this.pass = pass;
	}

	@Override
	public String loadInBackground() {

		HttpURLConnection con = null;
		StringBuilder result = null;
		try {
			// 画像の読み込み
			InputStream in = getContext().getContentResolver().openInputStream(uri);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] data = new byte[8192];
				int len;
				// read returns -1 at end of stream; 0-byte reads just loop again.
				while ((len = in.read(data)) >= 0) {
					bytes.write(data, 0, len);
				}
			} finally {
				in.close();
			}

			con = (HttpURLConnection) new URL(_url).openConnection();

			con.setRequestMethod("POST");
			// NO_WRAP keeps the Base64 text on one line, as a header value needs; id "a" and pass
			// "b" give "a:b" and the header "Basic YTpi".
			con.setRequestProperty("Authorization", "Basic "
					+ Base64.encodeToString((this.id + ":" + this.pass).getBytes(),
							Base64.NO_WRAP));
			con.setRequestProperty("Content-Type", "application/octet-stream");

			// Needed before getOutputStream, which otherwise refuses to give a body stream.
			con.setDoOutput(true);
			// Connect and read each fail after 10000 ms with a SocketTimeoutException, an
			// IOException, so both end in "".
			con.setConnectTimeout(10000); // タイムアウト10秒
			con.setReadTimeout(10000);

			// 画像 送信
			OutputStream os = con.getOutputStream();
			os.write(bytes.toByteArray());
			os.flush();
			os.close();

			// 応答の読み出し
			InputStreamReader sr = new InputStreamReader(con.getInputStream());
			result = new StringBuilder();
			char[] buf = new char[1024];
			int read;
			while ((read = sr.read(buf)) >= 0) {
				result.append(buf, 0, read);
			}
			sr.close();
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} finally {
			if (con != null) {
				// In finally, so the connection is released on success and on failure alike.
				con.disconnect();
			}
		}

		if (result == null) {
			return "";
		}
		return result.toString();
	}

	@Override
	public void onStartLoading() {
		// Sent once: a start after a stop gets the answer of the request already sent.
		if (!sent) {
			sent = true;
			forceLoad();
		}
	}

	@Override
	public void onStopLoading() {
		// The request already sent runs on, so that it is not sent again.
	}
}
