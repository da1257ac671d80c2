/*
 * Encrypts and decrypts data with AES using one of two keys: a random 128-bit key created once and
 * stored Base64-encoded in app-private shared preferences, or a fixed key built from a constant
 * string. generate_key loads or creates the stored key and keeps it in SECRET_KEY. encrypt and
 * decrypt call it lazily while that field is still null, so callers need not call it first. Key
 * mode 1 selects the stored key and any other mode selects the fixed key; errors are printed and
 * the method returns null.
 */
package jp.gartador.clover.common.method;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import jp.gartador.clover.R;

/**
 * AES 共通暗号化クラス
 *
 */
public class CommonCrypt {
	/** 仮KEY			. */
	private final String SECRET_KEY_TMP = "ABCDEFGHIJKLMNOP";
	/** コンテキスト	. */
	private Context context = null;
	/** KEY				. */
	private SecretKeySpec SECRET_KEY = null;
	/** KEY LENGTH		. */
	private int KEY_LENGTH = 128;

	/**
	 * コンストラクタ
	 *
	 * @param act activity
	 */
	public CommonCrypt( Activity act ) {
		context = act;
	}
	
	/**
	 * コンストラクタ
	 *
	 * @param ctx context
	 */
	public CommonCrypt( Context ctx ) {
		context = ctx;
	}

	/**
	 * ランダム鍵生成
	 */
	public void generate_key( Context ctx ) {
		// 共有プリファレンスを取得する
		SharedPreferences sharedPref =
			ctx.getSharedPreferences(
				ctx.getResources().getString( R.string.pref_key ) +
				"_" +
				ctx.getResources().getString( R.string.pallet_app_id ),
				Context.MODE_PRIVATE
			);

		// 鍵の取得
		String key = sharedPref.getString( "SECRET_KEY", null );
		// The preferences file is named from two string resources joined by "_", and a missing
		// entry means no key has been made yet on this install.
		if( key == null ) {
			// 初回
			try {
				// 鍵を生成する
				KeyGenerator kgen = KeyGenerator.getInstance( "AES" );
				SecureRandom sr = SecureRandom.getInstance( "SHA1PRNG" );
				kgen.init( KEY_LENGTH, sr );
				// The new key stays in the field, so later calls on this instance reuse it without
				// reading preferences again.
				SECRET_KEY = (SecretKeySpec) kgen.generateKey();

				// エンコード
				byte[] raw = SECRET_KEY.getEncoded();
				// URL_SAFE | NO_WRAP must match the flags used by the decode branch below, or the
				// stored key would not read back as the same bytes.
				String encodedKey =
					Base64.encodeToString( raw, Base64.URL_SAFE | Base64.NO_WRAP );

				// 共有プリファレンス
				SharedPreferences.Editor editor = sharedPref.edit();
				// キーを保存する
				editor.putString( "SECRET_KEY", encodedKey );
				// コミットする
				editor.apply();
			} catch( NoSuchAlgorithmException e ) {
				// On failure SECRET_KEY stays null, so an encrypt or decrypt with mode 1 then
				// fails inside its try and returns null.
				e.printStackTrace();
			}
		} else {
			// デコード
			byte[] decodedKey =
				Base64.decode( key, Base64.URL_SAFE | Base64.NO_WRAP );

			// 次回以降
			SECRET_KEY = new SecretKeySpec( decodedKey, "AES" );
		}
	}

	/**
	 * 暗号化(保存鍵使用)
	 */
	public byte[] encrypt( Object objStr ) {
		// Mode 1 selects the per-install key stored in preferences.
		return encrypt( objStr, 1 );
	}

	/**
	 * 暗号化
	 */
	public byte[] encrypt( Object objStr, int key_mode ) {
		// 鍵作成
		if( SECRET_KEY == null ) generate_key( context );

		// 指定されたラベルで暗号化・復号する
		SecretKeySpec key = null;
		SecretKeySpec key_tmp = new SecretKeySpec( SECRET_KEY_TMP.getBytes(), "AES" );
		// Only mode 1 uses the stored key; any other value, for example 0 or 2, falls to the fixed
		// key, which is rebuilt on every call.
		switch( key_mode ) {
		case 1:
			key = SECRET_KEY;
			break;
		default:
			key = key_tmp;
			break;
		}

		// 暗号
		try {
			Cipher cipher = Cipher.getInstance( "AES" );
			cipher.init( Cipher.ENCRYPT_MODE, key );
			// The input is turned into text with toString and then into bytes with the platform
			// default charset; a null input throws here and is caught, giving null.
			byte[] pw_enc_encr = cipher.doFinal( objStr.toString().getBytes() );
			return pw_enc_encr;
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 復号(保存鍵使用)
	 */
	public byte[] decrypt( byte[] pw_enc_encr ) {
		// Data must be decrypted with the same key mode it was encrypted with, or doFinal fails
		// and null is returned.
		return decrypt( pw_enc_encr, 1 );
	}

	/**
	 * 復号
	 */
	public byte[] decrypt( byte[] pw_enc_encr, int key_mode ) {
		// 鍵作成
		if( SECRET_KEY == null ) generate_key( context );

		// 指定されたラベルで暗号化・復号する
		SecretKeySpec key = null;
		SecretKeySpec key_tmp = new SecretKeySpec( SECRET_KEY_TMP.getBytes(), "AES" );
		switch( key_mode ) {
		case 1:
			key = SECRET_KEY;
			break;
		default:
			key = key_tmp;
			break;
		}

		// 復号
		try {
			Cipher cipher = Cipher.getInstance( "AES" );
			cipher.init( Cipher.DECRYPT_MODE, key );
			// Input made with another key, or of the wrong length for the cipher, throws here and
			// is turned into a null result.
			byte[] pw_org = cipher.doFinal( pw_enc_encr );
			return pw_org;
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}
}
