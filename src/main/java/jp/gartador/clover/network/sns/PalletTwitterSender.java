/*
 * Runs the OAuth 1.0 PIN flow and a tweet through three loaders, one id per step, each restarted
 * so a new request replaces an earlier one with that id. Every request starts from fresh common
 * parameters from oauth_params, adds its own, and result() dispatches the answer by loader id. The
 * request token pair stays in fields between tweet_login and get_access_token, so both must run on
 * the same instance with set_PIN_CODE between them, while the access token pair goes to
 * SharedPreferences and send_tweet reads it back. A null answer, or one without both token values,
 * ends in tweet_error.
 */
package jp.gartador.clover.network.sns;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.gartador.clover.R;

/**
 * Twitter投稿クラス
 * TwitterRequestLoaderでOAuthの手順を進めます。
 * リクエストトークン取得 → 認証URLをget_request_tokenで渡す → PIN入力(set_PIN_CODE) →
 * アクセストークン取得(プリファレンスOAUTH_TOKEN/OAUTH_TOKEN_SECRETに保存) → ツイート
 */
public class PalletTwitterSender {

	/** 呼び出し元へのコールバック */
	public interface OnTwitterCallbackListener {
		/** 認証画面のURL(oauth_tokenつき)を渡す */
		void get_request_token(String token);
		void tweet_error();
		/** ツイート完了 */
		void callback_tw();
	}

	// ローダーID
	private static final int REQUEST_TOKEN_ID = 20000;
	private static final int ACCESS_TOKEN_ID = 20001;
	private static final int TWEET_ID = 20002;

	private FragmentActivity activity;
	private Resources resource;
	private OnTwitterCallbackListener listener;

	private String SEND_MES;
	/**
	 * Built as "<pref_key>_<pallet_app_id>", so each app id keeps its own saved tokens.
	 */
	private String PREFS_NAME;

	private String request_token = "";
	private String request_token_secret = "";
	private String PIN_CODE = "";

	public PalletTwitterSender(FragmentActivity activity, String message) {
		this.activity = activity;
		this.resource = activity.getResources();
		this.SEND_MES = message;
		this.PREFS_NAME = resource.getString(R.string.pref_key) + "_" + resource.getString(R.string.pallet_app_id);
	}

	public void setOnTwitterCallbackListener(OnTwitterCallbackListener listener) {
		this.listener = listener;
	}

	/** リクエストトークンを取得し、認証URLを呼び出し元に渡す */
	public void tweet_login() {
		SortedMap<String, String> params = oauth_params();
		// "oob" is the OAuth out-of-band callback value, asking the service to show a PIN instead
		// of redirecting.
		params.put("oauth_callback", "oob");

		// No token exists yet, so the signing token secret is empty.
		request(REQUEST_TOKEN_ID, resource.getString(R.string.twitter_request_token_url), params, false, "");
	}

	/** 認証画面で表示されたPINコード */
	public void set_PIN_CODE(String pin) {
		this.PIN_CODE = pin;
	}

	/** PINでアクセストークンを取得し、保存してからツイートする */
	public void get_access_token() {
		SortedMap<String, String> params = oauth_params();
		params.put("oauth_token", request_token);
		params.put("oauth_verifier", PIN_CODE);

		// Signed with the secret from the request token step; both fields are still empty if that
		// answer has not arrived.
		request(ACCESS_TOKEN_ID, resource.getString(R.string.twitter_access_token_url), params, false, request_token_secret);
	}

	/** 保存済みのアクセストークンでツイートする */
	public void send_tweet() {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, 0);

		SortedMap<String, String> params = oauth_params();
		// Empty strings when no access token has been saved yet.
		params.put("oauth_token", settings.getString("OAUTH_TOKEN", ""));
		//署名用（送信時はクエリで送られる）
		params.put("status", encode(SEND_MES));

		request(TWEET_ID, resource.getString(R.string.twitter_update_url), params, true, settings.getString("OAUTH_TOKEN_SECRET", ""));
	}

	/** 共通のOAuthパラメータ */
	private SortedMap<String, String> oauth_params() {
		// TreeMap keeps the keys in ascending order, the order OAuth 1.0 signing lists parameters
		// in.
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("oauth_consumer_key", resource.getString(R.string.twitter_key));
		// nanoTime changes between calls, so each request gets a different nonce.
		params.put("oauth_nonce", String.valueOf(System.nanoTime()));
		params.put("oauth_signature_method", "HMAC-SHA1");
		// OAuth timestamps are in seconds, so milliseconds are divided by 1000.
		params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("oauth_version", "1.0");
		return params;
	}

	private void request(final int id, final String url, final SortedMap<String, String> params,
			final boolean isSend, final String token_secret) {

		final LoaderManager manager = activity.getSupportLoaderManager();
		// restartLoader drops any running loader with this id, so a repeated step starts a new
		// request instead of reusing the old answer.
		manager.restartLoader(id, null, new LoaderManager.LoaderCallbacks<String>() {
			@Override
			public Loader<String> onCreateLoader(int i, Bundle bundle) {
				return new TwitterRequestLoader(activity, url, params, isSend, SEND_MES, token_secret);
			}

			@Override
			public void onLoadFinished(Loader<String> loader, String data) {
				// Destroyed before result() runs, so the finished loader does not deliver again;
				// result() may start the next step, such as send_tweet after the access token.
				manager.destroyLoader(id);
				result(id, data);
			}

			@Override
			public void onLoaderReset(Loader<String> loader) {
			}
		});
	}

	private void result(int id, String data) {
		if (data == null) {
			if (listener != null) listener.tweet_error();
			return;
		}

		// The tweet answer is not parsed; any non-null body counts as success.
		if (id == TWEET_ID) {
			Toast.makeText(activity, resource.getString(R.string.sns_share_success), Toast.LENGTH_SHORT).show();
			if (listener != null) listener.callback_tw();
			return;
		}

		//oauth_token=...&oauth_token_secret=... を分解
		HashMap<String, String> values = new HashMap<String, String>();
		// "oauth_token=abc&oauth_token_secret=def&oauth_callback_confirmed=true" gives three
		// entries; the split limit of 2 keeps any later '=' in the value, and pairs without '='
		// are dropped.
		for (String pair : data.trim().split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) values.put(kv[0], kv[1]);
		}
		String token = values.get("oauth_token");
		String secret = values.get("oauth_token_secret");
		if (token == null || secret == null) {
			if (listener != null) listener.tweet_error();
			return;
		}

		if (id == REQUEST_TOKEN_ID) {
			request_token = token;
			request_token_secret = secret;
			//認証画面のURL
			if (listener != null) {
				listener.get_request_token(resource.getString(R.string.twitter_authorize_url) + "?oauth_token=" + token);
			}
		} else {
			//アクセストークンを保存してツイート
			SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, 0).edit();
			editor.putString("OAUTH_TOKEN", token);
			editor.putString("OAUTH_TOKEN_SECRET", secret);
			// apply writes to disk later but updates the in-memory values at once, so send_tweet
			// below already reads the new token.
			editor.apply();

			send_tweet();
		}
	}

	private static String encode(String s) {
		try {
			// URLEncoder uses form encoding, where a space becomes '+'; replacing it gives
			// percent-encoding, so "a b" becomes "a%20b". UTF-8 is a charset every Java platform
			// supports.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
