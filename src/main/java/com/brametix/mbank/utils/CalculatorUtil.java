/*
 * Each formatter reads the field, rebuilds the string from its integer and decimal parts, and
 * writes it back through setIfChanged. moneyCommaEdit is also used for display text such as the
 * loan total.
 */
package com.brametix.mbank.utils;

import android.util.TypedValue;
import android.widget.EditText;

/**
 * 计算器输入框的格式化。格式化在输入框自己的 TextWatcher 里运行，所以对已格式化的文字不做改动，
 * 只有文字确实变化时才重设（光标放到末尾）。
 */
public class CalculatorUtil {

    /**
     * 金额：千分位加逗号，整数部分最多 maxDigits 位、去掉多余的前导 0，小数最多 2 位。
     */
    public static void formatMoneyEditText(EditText editText, int maxDigits) {
        String plain = editText.getText().toString().replace(",", "");
        int dot = plain.indexOf('.');
        String intPart = dot < 0 ? plain : plain.substring(0, dot);
        // Points after the first are dropped and their digits kept, so "1.2.3" gives ".23" as the
        // decimal part.
        String decPart = dot < 0 ? "" : "." + plain.substring(dot + 1).replace(".", "");
        // The limit counts the point, so three characters keep two decimals: "5.678" becomes
        // "5.67" without rounding.
        if (decPart.length() > 3) {
            decPart = decPart.substring(0, 3);
        }
        // One digit is always kept, so "007" becomes "7" and "0" stays "0".
        while (intPart.length() > 1 && intPart.charAt(0) == '0') {
            intPart = intPart.substring(1);
        }
        if (intPart.length() > maxDigits) {
            // Extra integer digits are cut from the end, so with maxDigits 3, "12345" becomes
            // "123".
            intPart = intPart.substring(0, maxDigits);
        }
        // A bare point gets a leading zero, so ".5" becomes "0.5"; an empty field stays empty.
        if (intPart.length() == 0 && dot >= 0) {
            intPart = "0";
        }
        setIfChanged(editText, moneyCommaEdit(intPart) + decPart);
    }

    /**
     * 利率：只留一个小数点，小数最多 4 位；以小数点开头时补 0。
     */
    public static void formatRateEditText(EditText editText) {
        String text = editText.getText().toString();
        int dot = text.indexOf('.');
        if (dot < 0) {
            return;
        }
        String decPart = text.substring(dot + 1).replace(".", "");
        if (decPart.length() > 4) {
            decPart = decPart.substring(0, 4);
        }
        // Only the decimal side is trimmed: ".12345" becomes "0.1234" and "1.2.3" becomes "1.23".
        // Text without a point returned unchanged above.
        setIfChanged(editText, (dot == 0 ? "0" : text.substring(0, dot)) + "." + decPart);
    }

    /**
     * 输入越长字越小
     */
    public static void adaptiveTextSize(EditText editText, boolean large) {
        float size = large ? 24 : 18;
        int length = editText.length();
        if (length > 8) {
            // The size shrinks by one sp per character beyond eight, with a floor of 12, so a
            // 12-character field gets 20 sp when large and 14 sp otherwise.
            size = Math.max(12, size - (length - 8));
        }
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * 整数部分千分位加逗号，如 "12345.68" 变为 "12,345.68"
     */
    public static String moneyCommaEdit(String money) {
        int dot = money.indexOf('.');
        StringBuilder sb = new StringBuilder(dot < 0 ? money : money.substring(0, dot));
        // Inserts from the right every three digits, so "1234567" gets commas at index 4 and then
        // 1, giving "1,234,567".
        for (int i = sb.length() - 3; i > 0; i -= 3) {
            sb.insert(i, ',');
        }
        return sb.append(dot < 0 ? "" : money.substring(dot)).toString();
    }

    /**
     * 去掉逗号后的金额文字，空时为 ""
     */
    public static String getMoneyByEditText(EditText editText) {
        return editText.getText().toString().replace(",", "").trim();
    }

    private static void setIfChanged(EditText editText, String text) {
        if (!text.equals(editText.getText().toString())) {
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }
}
