/*
 * Gives calculator screens a top-bar manager, created from the layout during initView, plus small
 * helpers that act on the current window's views and focus.
 */
package com.brametix.mbank.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brametix.mbank.R;
import com.brametix.mbank.utils.TopBarManage;

/**
 * 金融计算器各界面的基类。子类的 initView 先调用 super.initView()，之后 topBarManage 才可用。
 */
public abstract class BaseCalculatorActivity extends BaseActivity {

    /**
     * Holds this activity for anonymous listeners, where this refers to the listener itself.
     */
    protected Activity activity = this;

    /** 布局中没有 R.id.topBar 时为 null */
    protected TopBarManage topBarManage;

    protected Dialog dialog;

    @Override
    protected void initView() {
        View topBar = findViewById(R.id.topBar);
        if (topBar != null) {
            topBarManage = new TopBarManage(this, topBar);
        }
    }

    /**
     * 收起软键盘
     */
    protected void keyboardHide() {
        // There is nothing to hide when no view has focus; the window token comes from the focused
        // view.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Throws if id is not in the layout or is not a TextView.
     */
    protected void setViewText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * 按 id 创建对话框；默认交给 onCreateDialog(int)。
     */
    protected Dialog createDialog(int id) {
        // Activity.onCreateDialog(int) returns null unless a subclass overrides it to supply the
        // dialog.
        return onCreateDialog(id);
    }
}
