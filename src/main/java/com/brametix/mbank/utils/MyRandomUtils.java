/*
 * Builds strings of random decimal digits from one shared SecureRandom.
 */
package com.brametix.mbank.utils;

import java.security.SecureRandom;

/**
 * 随机数工具类
 */
public class MyRandomUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成指定长度的纯数字随机串
     */
    public static String generateNumberString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(10) gives each digit from 0 to 9 with equal chance. A length of 0 yields "",
            // and a negative length throws when the builder is created.
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
