/*
 * Sends one OAuth-style signed POST on a loader thread and returns the response body as text, or
 * null when the request fails. loadInBackground builds a base string from the sorted parameters,
 * signs it with HMAC-SHA1 keyed by the app secret from resources and the given token secret, adds
 * the signature to the same parameter map, and writes every remaining parameter into the
 * Authorization header. With isSend set, the status parameter is signed but then dropped from the
 * header, and the message travels in the query string instead. The caller's map is changed by
 * these steps, and onStartLoading starts the load at most once per loader.
 */
package jp.gartador.clover.network.sns;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.gartador.clover.R;

public class TwitterRequestLoader extends AsyncTaskLoader<String> {
	private final String _url;
	private HttpURLConnection connection;
	private boolean sent = false;
	private final String method = "POST";
	private URL url;
	/**
	 * As a SortedMap, it is iterated in key order, which sets the order of both the signature base
	 * string and the header.
	 */
	private SortedMap<String, String> _params = null;

	private StringBuilder response = null;
	private boolean isSend = false;

	private Resources resource;

	// アプリ限定定数
	private final String TWITTER_KEY;
	private final String TWITTER_SECRET;
	
	private final String OAUTH_TOKEN_SECRET;
	private final String SEND_MES;
	

	/**
	 * Leaves isSend false, so status stays among the header parameters and the URL gets no query
	 * string.
	 */
	public TwitterRequestLoader(FragmentActivity activity, String url,
			SortedMap<String, String> params,String sendmess,String oath_tokne_secret) {
		super(activity.getApplicationContext());
		_url = url;
		_params = params;
		isSend = false;

		//リソース取得
		this.resource = activity.getResources();
		this.TWITTER_KEY = resource.getString(R.string.twitter_key);
		this.TWITTER_SECRET = resource.getString(R.string.twitter_secret);
		
		this.OAUTH_TOKEN_SECRET = oath_tokne_secret;
		
		//投稿文言
		this.SEND_MES = sendmess;
		
		
	}
	public TwitterRequestLoader(FragmentActivity activity, String url,
			SortedMap<String, String> params, boolean isSend,String sendmess,String oath_tokne_secret) {
		super(activity.getApplicationContext());
		_url = url;
		_params = params;
		this.isSend = isSend;

			//リソース取得
		this.resource = activity.getResources();
		this.TWITTER_KEY = resource.getString(R.string.twitter_key);
		this.TWITTER_SECRET = resource.getString(R.string.twitter_secret);
		
		this.OAUTH_TOKEN_SECRET = oath_tokne_secret;
		
		//投稿文言
		this.SEND_MES = sendmess;

	}

	@Override
	public String loadInBackground() {
		String url_param = "";
		// Joins raw, unencoded pairs; for example {a=1, b=2} gives "&a=1&b=2", and substring(1)
		// below makes it "a=1&b=2".
		for (Map.Entry<String, String> param : _params.entrySet()) {
			url_param += "&" + param.getKey() + "=" + param.getValue();
		}
		// Needs at least one parameter: with an empty map this is substring(1) on an empty string,
		// which throws.
		url_param = url_param.substring(1);

		try {
			// The joined parameters are encoded once more as a whole, so "a=1&b=2" becomes
			// "a%3D1%26b%3D2".
			String base = "POST" + "&"
					+ urlEncode(_url) + "&"
					+ urlEncode(url_param);

			// The signing key is both secrets, each encoded, joined by "&".
			String key = urlEncode(this.TWITTER_SECRET) + "&"
					+ urlEncode(this.OAUTH_TOKEN_SECRET);
			SecretKeySpec sk = new SecretKeySpec(key.getBytes(), "HmacSHA1");
			Mac mac = Mac.getInstance(sk.getAlgorithm());
			mac.init(sk);
			final byte[] result = mac.doFinal(base.getBytes());
			// NO_WRAP: the signature carries no line break into the header.
			String signature = Base64.encodeToString(result, Base64.NO_WRAP);

			// Added only after signing, so the signature is not part of its own base string.
			_params.put("oauth_signature", signature);

			// Runs after signing, so status is covered by the signature but left out of the
			// header.
			if (isSend)
				_params.remove("status");

			String auth = "";
			// Values are encoded and quoted, but keys are not; substring(2) drops the leading ",
			// ".
			for (Map.Entry<String, String> param : _params.entrySet()) {
				auth += ", " + param.getKey() + "=\""
						+ urlEncode(param.getValue()) + "\"";
			}
			auth = "OAuth " + auth.substring(2);

			if (!isSend)
				url = new URL(_url);
			else
				url = new URL(_url + "?status=" + urlEncode(this.SEND_MES));

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Authorization", auth);
			connection.connect();
			InputStreamReader streamReader = new InputStreamReader(
					connection.getInputStream());
			// データの読み出し
			response = new StringBuilder();
			{
				char[] buf = new char[1024];
				int read = 0;
				while ((read = streamReader.read(buf)) >= 0) {
					response.append(buf, 0, read);
				}
			}

		} catch (NoSuchAlgorithmException e) {
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			// If the read failed partway, the partial body is dropped and null is returned.
			try {
				// Any IOException from this call is ignored, so the outer failure still ends in a
				// null result.
				if (connection != null)
					connection.getResponseCode();
			} catch (IOException e1) {
			}
			// A body that was only partly read is dropped rather than returned.
			response = null;
		} catch (InvalidKeyException e) {
		}

		if (response == null)
			return null;
		return response.toString();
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
		super.deliverResult(result);
	}


	/**
	 * URLEncoder turns a space into "+", not "%20"; UTF-8 support is required on every Java
	 * platform, so the rethrow branch does not run in practice.
	 */
	private static String urlEncode(final String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (final UnsupportedEncodingException uee) {
			throw new RuntimeException(uee);
		}
	}
}
