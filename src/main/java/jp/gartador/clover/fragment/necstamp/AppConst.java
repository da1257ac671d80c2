/*
 * Compile-time constants for this package: a service code string and two boolean build flags, both
 * set to false here.
 */
package jp.gartador.clover.fragment.necstamp;

public class AppConst {
    /**
     * ********************************************
     * リリース時の設定
     * ・サービスコード
     * ・デバッグかリリースかの設定(下記の設定値で変更)
     *
     * *********************************************
     */

    /**
     * サービスコード設定
     */
    public final static String SVC_CD = "S0032";

    /**
     * デバッグかリリースかの設定
     * ＜true＞デバッグ
     * ＜false＞リリース
     */
    public final static boolean isDev = false;
    public final static boolean isTestServer = false;

}
