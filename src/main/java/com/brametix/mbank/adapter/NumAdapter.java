/*
 * Supplies the twelve keys of the calculator pad and also acts as the pad's click handler.
 * setEditText makes one EditText the target and registers this adapter on the R.id.num
 * AdapterView; each tap then edits that field's Editable directly at the current selection. Taps
 * are ignored until setEditText has been called.
 */
package com.brametix.mbank.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.brametix.mbank.R;

/**
 * 计算器数字键盘（GridView R.id.num）的适配器：按键输入到 setEditText 指定的输入框的光标处。
 */
public class NumAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "删除"};
    /**
     * This is the index of 删除 in KEYS and must change if the keys are reordered.
     */
    private static final int KEY_DELETE = 11;

    private EditText editText;

    /**
     * 之后的按键都输入到 editText，光标移到末尾，并且不弹出系统键盘。
     */
    public void setEditText(Activity activity, EditText editText) {
        this.editText = editText;
        // setShowSoftInputOnFocus exists only from API 21; on older versions only the hide call
        // below applies.
        if (Build.VERSION.SDK_INT >= 21) {
            editText.setShowSoftInputOnFocus(false);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.requestFocus();
        // The caret is moved to the end so that the next key appends.
        editText.setSelection(editText.length());
        ((AdapterView<?>) activity.findViewById(R.id.num)).setOnItemClickListener(this);
    }

    @Override
    public int getCount() {
        return KEYS.length;
    }

    @Override
    public Object getItem(int position) {
        return KEYS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView key = (TextView) convertView;
        if (key == null) {
            key = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.calculator_m_num_key, parent, false);
        }
        key.setText(KEYS[position]);
        return key;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        // The two selection ends can come in either order, so they are sorted; a selected range is
        // then replaced or deleted as a whole.
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        // A negative start means the field has no selection, so input goes to the end.
        if (start < 0) {
            start = end = text.length();
        }
        if (position == KEY_DELETE) {
            // 没有选中文字时删除光标前的一个字符
            if (start == end && start > 0) {
                // With "12.5" and the caret at the end, delete removes "5"; with the caret at
                // position 0, nothing is removed.
                start--;
            }
            text.delete(start, end);
        } else {
            // Replaces the selection with the key's text, so "5" typed after "12" gives "125";
            // editing the Editable fires any TextWatchers on the field.
            text.replace(start, end, KEYS[position]);
        }
    }
}
