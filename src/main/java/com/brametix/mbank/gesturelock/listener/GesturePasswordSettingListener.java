/*
 * Setting-mode callbacks; the first-entry check sees only the number of points drawn.
 */
package com.brametix.mbank.gesturelock.listener;

/**
 * 设置手势密码：第一次绘制返回 true 才保留，第二次与第一次比较
 */
public interface GesturePasswordSettingListener {

    boolean onFirstInputComplete(int len);

    void onSuccess(String gesturePassword);

    void onFail();
}
