package com.brametix.mbank.consts;

/**
 * 全局常量
 */
public class Constans {

    /** 版本号，MyApplication.setVersion 填入 */
    public static String APP_VERSION = "";
}
