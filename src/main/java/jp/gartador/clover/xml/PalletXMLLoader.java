/*
 * POSTs a form body with HTTP Basic credentials on a loader thread and returns the response text,
 * where "" stands for both a failure and an empty answer. loadInBackground opens the connection,
 * sets the auth header and 10-second connect and read timeouts, writes the body only when there is
 * one, then reads the whole reply, and the finally block disconnects whenever a connection was
 * opened. onStartLoading starts the load at most once.
 */
package jp.gartador.clover.xml;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class PalletXMLLoader extends AsyncTaskLoader<String> {
	private final String _url;
	private String _params;
	private String id;
	private String pass;
	private boolean sent = false;

	private final String TAG = "PalletXMLLoader";

	public PalletXMLLoader(Context context, String url, String params,
			String id, String pass) {
		super(context);
		_url = url;
		_params = params;
		this.id = id;
		this.pass = pass;
	}

	@Override
	public String loadInBackground() {

		HttpURLConnection con = null;
		StringBuilder result = null;
		try {
			con = (HttpURLConnection) new URL(_url).openConnection();

			con.setRequestMethod("POST");
			// For example, id "a" and pass "b" give "a:b", which is sent as "Basic YTpi"; NO_WRAP
			// keeps a line break out of the header.
			con.setRequestProperty("Authorization", "Basic "
					+ Base64.encodeToString((this.id + ":" + this.pass).getBytes(),
							Base64.NO_WRAP));

			con.setDoOutput(true);
			con.setConnectTimeout(10000); // タイムアウト10秒
			con.setReadTimeout(10000);
			con.setUseCaches(true);

			// _params must not be null; an empty body is not written at all.
			if (!_params.isEmpty() && !_params.equals("")) {
				// POSTパラメータ 送信
				OutputStream os = con.getOutputStream();
				// getBytes uses the platform default charset.
				os.write(_params.getBytes());

				os.flush();
				os.close();
			}

			InputStream is = con.getInputStream();
			// Returns -1 when the length is unknown, and ensureCapacity does nothing for a value
			// that is not positive.
			int conLen = con.getContentLength();
			InputStreamReader sr = new InputStreamReader(is);
			result = new StringBuilder();
			result.ensureCapacity(conLen);
			char[] buf = new char[1024];
			int read = 0;
			while ((read = sr.read(buf)) >= 0) {
				result.append(buf, 0, read);
			}
			is.close();
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is a subclass of IOException, so this handler must come
			// before the general one to be reached.
			try {
				if (con != null)
					con.getResponseCode();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			result = null;
		} catch (MalformedURLException e) {
			// result stays null here, so the method returns "".
			e.printStackTrace();
		} catch (IOException e) {
			try {
				if (con != null)
					con.getResponseCode();
			} catch (IOException e1) {
			}
			e.printStackTrace();
			result = null;
		} catch (OutOfMemoryError e) {
			try {
				if (con != null)
					con.getResponseCode();
			} catch (IOException e1) {

			}
			// Ends the whole process with status -1 instead of returning.
			System.exit(-1);
		} finally {
			// Releases any spare capacity reserved by ensureCapacity.
			if (result != null)
				result.trimToSize();
			if (con != null) {
				con.disconnect();
			}
		}

		// Folds both failure (null) and an empty body into "".
		if (result == null || result.length() == 0) {
			return "";
		} else {
			return result.toString();
		}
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

	@Override
	public void onReset() {
		super.onReset();
	}

	@Override
	public void deliverResult(String result) {
		// Any exception raised while delivering is printed and swallowed.
		try {
			super.deliverResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
