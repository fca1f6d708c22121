/*
 * Wraps the title and three buttons of a top bar view. The constructor finds them once inside the
 * bar it is given, and each setter then sets one button's text, visibility and click listener in a
 * single call. The bar must contain all four ids, because a view that is not found leaves its
 * field null and its setter then throws.
 */
package com.brametix.mbank.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brametix.mbank.R;

/**
 * 计算器顶部栏（布局 calculator_top_bar）：标题、左侧返回、右侧重置和明细。
 */
public class TopBarManage {

    private TextView tvTitle;
    private TextView btnLeft;
    private TextView btnRight;
    private TextView btnDetail;

    public TopBarManage(Activity activity, View topBar) {
        // Views are searched inside topBar rather than the whole activity, so the lookup is
        // limited to this bar.
        tvTitle = (TextView) topBar.findViewById(R.id.topBarTitle);
        btnLeft = (TextView) topBar.findViewById(R.id.topBarLeft);
        btnRight = (TextView) topBar.findViewById(R.id.topBarRight);
        btnDetail = (TextView) topBar.findViewById(R.id.topBarDetail);
    }

    public void initTopBarTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * 文字为空时显示返回箭头
     */
    public void setLeftButton(String text, boolean visible, View.OnClickListener listener) {
        // Null or whitespace-only text is shown as "<", and any other text is used as given.
        setButton(btnLeft, StringTools.isEmpty(text) ? "<" : text, visible, listener);
    }

    public void setRightButton(String text, boolean visible, View.OnClickListener listener) {
        setButton(btnRight, text, visible, listener);
    }

    public void setDetailButton(String text, boolean visible, View.OnClickListener listener) {
        setButton(btnDetail, text, visible, listener);
    }

    private void setButton(TextView button, String text, boolean visible, View.OnClickListener listener) {
        button.setText(text);
        // GONE rather than INVISIBLE, so a hidden button takes no space in the bar.
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The listener replaces any earlier one, and passing null removes it.
        button.setOnClickListener(listener);
    }
}
