/*
 * Callback for each finished gesture outside setting mode; psd holds the point digits.
 */
package com.brametix.mbank.gesturelock.listener;

/**
 * 校验模式下每次绘制完成的手势
 */
public interface GestureEventListener {

    void onGestureEvent(String psd);
}
