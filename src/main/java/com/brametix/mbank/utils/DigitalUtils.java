/*
 * Rounds decimal numbers to a fixed scale and returns them as plain text. The two-argument form
 * always rounds half up, and the double form goes through the double's decimal text.
 */
package com.brametix.mbank.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字取舍：按十进制文字计算，保留末尾的 0（"12" 保留两位为 "12.00"）。
 */
public class DigitalUtils {

    public static String RoundOf(String value, int scale) {
        return RoundOf(value, scale, true);
    }

    /**
     * halfUp 为 true 时四舍五入，为 false 时舍去多余的位数。
     */
    public static String RoundOf(String value, int scale, boolean halfUp) {
        // Whitespace is trimmed first, and text that BigDecimal cannot parse, or null, throws.
        // toPlainString keeps trailing zeros and never uses exponent notation.
        return new BigDecimal(value.trim()).setScale(scale, halfUp ? RoundingMode.HALF_UP : RoundingMode.DOWN).toPlainString();
    }

    public static String RoundOf(double value, int scale, boolean halfUp) {
        // String.valueOf gives the double's shortest decimal text, so 2.675 rounds half up to
        // "2.68" instead of following its binary value, and 1.0E7 comes out as "10000000.00".
        return RoundOf(String.valueOf(value), scale, halfUp);
    }
}
