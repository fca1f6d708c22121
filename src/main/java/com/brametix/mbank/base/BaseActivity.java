/*
 * Subclasses supply only a layout id and three setup steps. onCreate inflates the layout first, so
 * each step can look up views, and initData runs last, after the views and listeners are in place.
 */
package com.brametix.mbank.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * 界面基类：onCreate 先设置 getContentLayout() 给出的布局，再依次调用 initView、initAction、initData。
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayout());
        initView();
        initAction();
        initData();
    }

    protected abstract int getContentLayout();

    protected abstract void initView();

    protected abstract void initAction();

    protected abstract void initData();
}
