/*
 * Reads and writes booleans in one private SharedPreferences file that every caller shares.
 */
package com.brametix.mbank.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 */
public class SPUtil {

    private static final String FILE_NAME = "mbank_config";

    private static SharedPreferences sp(Context context) {
        // Each call looks up the same file by name, so a value written through putBoolean is seen
        // by getBoolean from any context of the app.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // following getBoolean already sees the new value.
        sp(context).edit().putBoolean(key, value).apply();
    }
}
