/*
 * Tells whether text is null or holds only whitespace.
 */
package com.brametix.mbank.utils;

/**
 * 字符串工具类
 */
public class StringTools {

    /**
     * null、空串或只含空白时为空
     */
    public static boolean isEmpty(String str) {
        // trim drops characters up to U+0020, so " \t\n" counts as empty.
        return str == null || str.trim().length() == 0;
    }
}
