package com.brametix.mbank.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastTools {

    /**
     * Reflection can still reach this constructor, so it throws rather than only being private;
     * the class is used through its static methods.
     */
    private ToastTools() throws IllegalAccessException {
        throw new IllegalAccessException("工具类无法实例化!");
    }

    /**
     * 长时间显示Toast
     *
     * @param context
     * @param msg
     */
    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 短时间显示Toast
     *
     * @param context
     * @param msg
     */
    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间显示Toast
     *
     * @param context
     * @param resId
     */
    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * 短时间显示Toast
     *
     * @param context
     * @param resId
     */
    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * One Toast is shared by showToast and cancel, so a new message replaces the text of the one
     * on screen instead of queueing another toast.
     */
    static Toast toast = null;

    public static void showToast(Context ctx, String msg) {
        if (toast == null) {
            // The first call fixes the long duration for every later showToast call. The toast
            // lives on, so it holds the application context, not the calling activity.
            toast = Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Does nothing until showToast has run once; the showLong and showShort toasts are not tracked
     * and cannot be cancelled here.
     */
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
