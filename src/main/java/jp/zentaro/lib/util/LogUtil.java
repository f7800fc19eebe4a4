/*
 * Gates all logging under one tag behind a static flag. The flag starts false, so the five output
 * methods print nothing until setDebuggable(true) is called.
 */
package jp.zentaro.lib.util;

import android.util.Log;

/**
 * ログ出力をコントロールするためのクラス
 */
public class LogUtil {
    private static boolean DEBUGGABLE = false;

    private static String TAG = "ZentaroAndroidLib";

    /**
     * DEBUGログを出力する
     * @param msg
     */
    public static void debug(String msg) {
        if (DEBUGGABLE) Log.d(TAG, msg);
    }

    /**
     * ERRORログを出力する
     * @param msg
     */
    public static void error(String msg) {
        if (DEBUGGABLE) Log.e(TAG, msg);
    }

    /**
     * INFOログを出力する
     * @param msg
     */
    public static void info(String msg) {
        if (DEBUGGABLE) Log.i(TAG, msg);
    }

    /**
     * VERBOSEログを出力する
     * @param msg
     */
    public static void verbose(String msg) {
        if (DEBUGGABLE) Log.v(TAG, msg);
    }

    /**
     * WARNログを出力する
     * @param msg
     */
    public static void warn(String msg) {
        if (DEBUGGABLE) Log.w(TAG, msg);
    }

    /**
     * ログ出力をコントロールする
     * @param flg
     */
    public static void setDebuggable(boolean flg) {
        // The flag is static, so this switch affects every caller in the process at once,
        // including CryptUtil's error logging.
        DEBUGGABLE = flg;
    }

}
