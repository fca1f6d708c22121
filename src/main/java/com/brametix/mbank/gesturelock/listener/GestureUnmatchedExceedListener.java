/*
 * The pad fires this when setting-mode mismatches reach the limit given with the listener.
 */
package com.brametix.mbank.gesturelock.listener;

/**
 * 连续不匹配次数达到上限
 */
public interface GestureUnmatchedExceedListener {

    void onUnmatchedExceedBoundary();
}
