/*
 * Passes debug and error messages to Android's log, but only while a shared flag is on.
 */
package com.brametix.mbank.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logs {

    /**
     * The flag is public and mutable, so any code can silence both methods at run time. It starts
     * on.
     */
    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }
}
