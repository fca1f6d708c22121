/*
 * Reformats the amount in editText whenever the watched text changes. It reads editText rather
 * than the Editable it is given, so it can watch one field and format another.
 */
package com.brametix.mbank.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 所监听的文字变化时，按 format 重排 editText 中的金额，整数部分最多 maxLength 位。
 * 输入未完成（空或以小数点结尾）时不改动。
 */
public class TextViewInputFormaterListener implements TextWatcher {

    private EditText editText;
    private DecimalFormat format;
    private int maxLength;

    public TextViewInputFormaterListener(EditText editText, DecimalFormat format, int maxLength) {
        this.editText = editText;
        this.format = format;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Commas from an earlier pass are stripped before parsing, so "12,345" is handled as
        // "12345".
        String plain = editText.getText().toString().replace(",", "");
        if (plain.length() == 0 || plain.endsWith(".")) {
            return;
        }
        int dot = plain.indexOf('.');
        int intLength = dot < 0 ? plain.length() : dot;
        if (intLength > maxLength) {
            // Drops integer digits beyond maxLength but keeps the decimals, so with maxLength 5,
            // "1234567.8" becomes "12345.8".
            plain = plain.substring(0, maxLength) + plain.substring(intLength);
        }
        try {
            // BigDecimal keeps the typed digits exactly; input such as "1.2.3" or "-" throws
            // NumberFormatException and is left as typed.
            String formatted = format.format(new BigDecimal(plain));
            // Comparing first means text already in the formatted form is not set again.
            if (!formatted.equals(editText.getText().toString())) {
                editText.setText(formatted);
                editText.setSelection(formatted.length());
            }
        } catch (NumberFormatException e) {
            // 不是数字时保持原样
        }
    }
}
