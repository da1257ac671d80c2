/*
 * Gives one shared instance over two private preference files: one is handed out raw through
 * getmPref, and the other stores the app time and the invite flag. Every setter writes with
 * commit, so each write finishes before the setter returns.
 */
package jp.gartador.clover.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アプリ共通SharedPreference
 * 
 */
public class ScreenPreference {
	private static ScreenPreference mInstance;
	private SharedPreferences mPref;
	private SharedPreferences sharedPreferences; // Shared保存用クラス

	// Preference保存名（これ変更すると保存したデータが読み込めなくなるので注意!）
	private String sharedName = "screenmanager_play";
	private String sharedName1 = "screenmanager_play1";

	private Context context;

	/**
	 * Private, so getInstance is the only way to get an object.
	 */
	private ScreenPreference(Context context) {
		// 各Shared保存用クラスのインスタンス生成
		mPref = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
		sharedPreferences = context.getSharedPreferences(sharedName1,
				Context.MODE_PRIVATE);
		this.context = context;

	}

	public SharedPreferences getmPref() {
		return mPref;
	}

	/**
	 * The Context of the first call is the one kept; Contexts passed on later calls are ignored.
	 */
	public static ScreenPreference getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ScreenPreference(context);

		}
		return mInstance;
	}

	public void setTimeApp(long time) {
		sharedPreferences.edit().putLong("TimeApp", time).commit();
	}

	public long getTimeApp() {
		// Returns 1 when no time has been stored yet.
		return sharedPreferences.getLong("TimeApp", 1L);
	}

	// ご招待
	public void setInviteSuccess(boolean success) {
		sharedPreferences.edit().putBoolean("Invite", success).commit();
	}

	public boolean isInviteSuccess() {
		// Returns false until the flag has been stored.
		if (sharedPreferences.getBoolean("Invite", false)) {
			return true;
		} else {
			return false;
		}
	}

}
