/*
 * Exposes the app's custom permission names for JPush messages and MiPush receipt as string
 * constants nested under permission.
 */
package com.brametix.mbank;

/**
 * 定义常用的权限字符串
 * 使用方法如: <uses-permission android:name="com.brametix.mbank.permission.JPUSH_MESSAGE" />
 */

public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.brametix.mbank.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.brametix.mbank.permission.MIPUSH_RECEIVE";
    }

}
