/*
 * Strips extra leading zeros from a rate field after each edit, resetting the text and moving the
 * caret to the end only when something was removed.
 */
package com.brametix.mbank.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 利率输入框的监听：去掉整数部分多余的前导 0（"05" 变为 "5"，"00.5" 变为 "0.5"）。
 * 读取的是输入框当前的文字，因为前面的监听可能已经重设过文字。
 */
public class FinanceRateInputListener implements TextWatcher {

    private EditText editText;

    public FinanceRateInputListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = editText.getText().toString();
        int zeros = 0;
        // Counts zeros to drop, stopping at the last character or at a zero followed by a point,
        // so "000" becomes "0" and "0.5" is kept.
        while (zeros < text.length() - 1 && text.charAt(zeros) == '0' && text.charAt(zeros + 1) != '.') {
            zeros++;
        }
        if (zeros > 0) {
            // setText runs this watcher again, and that second pass finds nothing more to remove.
            editText.setText(text.substring(zeros));
            editText.setSelection(editText.length());
        }
    }
}
