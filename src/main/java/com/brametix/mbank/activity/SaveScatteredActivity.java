/*
 * Fixed monthly deposit calculator. The user enters a monthly amount and an annual rate
 * percentage, and picks a term of 1, 3 or 5 years and a start date. CalAndShowResult then shows
 * the total deposited and the amount at maturity with interest. A shared NumAdapter keypad types
 * into whichever of the two fields was last touched. Term tabs write a preset rate into
 * etYearRate, whose TextWatcher recomputes, so a tab click replaces any typed rate. The chosen
 * date only changes the tvStoreDate label; the calculation reads only the amount, the rate and
 * selectYear.
 */
package com.brametix.mbank.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brametix.mbank.R;
import com.brametix.mbank.adapter.NumAdapter;
import com.brametix.mbank.base.BaseCalculatorActivity;
import com.brametix.mbank.utils.CalculatorUtil;
import com.brametix.mbank.utils.DigitalUtils;

import java.util.Calendar;

public class SaveScatteredActivity extends BaseCalculatorActivity {
    private LinearLayout lLayoutStoreDate;
    private TextView tvStoreDate;
    private EditText etYearRate;
    private EditText etStoreMoney;
    private TextView tvTotalMoney;
    private TextView tvFullMoney;

    private TextView tvYearOne;
    private TextView tvYearThree;
    private TextView tvYearFive;
    /**
     * The chosen start date. month is zero-based, as in Calendar.MONTH and DatePickerDialog, and
     * updateDisplay adds one when showing it.
     */
    private int year;
    private int month;
    private int day;

    Dialog dialog;
    /**
     * The term in years. The code only ever sets 1, 3 or 5, and both the total and cal multiply by
     * it.
     */
    int selectYear=1;

    private String rateOne;
    private String rateThree;
    private String rateFive;

    private AlertDialog alertDialog = null;

    @Override
    protected int getContentLayout() {
        return R.layout.calculator_m_save_scattered;
    }

    @Override
    protected void initView() {
        super.initView();

        if (topBarManage != null) {
            topBarManage.initTopBarTitle("零存整取");
            topBarManage.setLeftButton("", true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    keyboardHide();
                    etStoreMoney.setOnFocusChangeListener(null);
                    finish();
                }
            });
            topBarManage.setRightButton("重置", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();
                }
            });
        }
        lLayoutStoreDate = (LinearLayout) findViewById(R.id.lLayoutStoreDate);
        tvStoreDate=(TextView) findViewById(R.id.tvStoreDate);
        etYearRate=(EditText) findViewById(R.id.etYearRate);
        etStoreMoney=(EditText) findViewById(R.id.etStoreMoney);
        tvTotalMoney=(TextView) findViewById(R.id.tvTotalMoney);
        tvFullMoney=(TextView) findViewById(R.id.tvFullMoney);


        // This is set before the rate TextWatcher below is attached, so it does not trigger a
        // calculation.
        etYearRate.setText("1.8900");
        GridView keyboard = (GridView) findViewById(R.id.num);

        final NumAdapter adapter = new NumAdapter();
        keyboard.setAdapter(adapter);
        // The rate field is the keypad's first target.
        adapter.setEditText(activity, etYearRate);

        // Returning false lets the EditText still handle the touch after the keypad target has
        // moved to it.
        etStoreMoney.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.setEditText(activity, etStoreMoney);
                return false;
            }
        });

        etYearRate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.setEditText(activity, etYearRate);
                return false;
            }
        });

        // Every rate change is reformatted, resized and recomputed, whether it is typed or written
        // by a term tab or by reset.
        etYearRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CalculatorUtil.formatRateEditText(etYearRate);
                CalculatorUtil.adaptiveTextSize(etYearRate, false);
                SaveScatteredActivity.this.CalAndShowResult();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etStoreMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CalculatorUtil.formatMoneyEditText(etStoreMoney, 10);
                CalculatorUtil.adaptiveTextSize(etStoreMoney, false);
                SaveScatteredActivity.this.CalAndShowResult();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The date starts as today on the device clock, and reset returns it there.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        updateDisplay();

        lLayoutStoreDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses any earlier picker so repeated taps do not stack dialogs. A fresh
                // dialog is built each time so that it opens on the stored date.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = onCreateDialog();
                dialog.show();
            }
        });


        tvYearOne=(TextView) findViewById(R.id.tvYearOne);
        tvYearThree=(TextView) findViewById(R.id.tvYearThree);
        tvYearFive=(TextView) findViewById(R.id.tvYearFive);
        tvYearOne.setOnClickListener(tabYearOnClickListener);
        tvYearThree.setOnClickListener(tabYearOnClickListener);
        tvYearFive.setOnClickListener(tabYearOnClickListener);
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Returns the date to today and the term to one year. initTextYearColor then writes the
     * one-year rate of 1.8900, which fires the rate watcher, and the amount is set to 0.
     */
    private void reset(){
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        updateDisplay();
        selectYear=1;
        initTextYearColor();
        etYearRate.setSelection(5);
        etStoreMoney.setText("0");
        // Recomputes once both fields hold their reset values.
        CalAndShowResult();
    }

    /**
     * Paints all three tabs as normal, then paints only the tab matching selectYear as selected
     * and writes that term's preset rate. Setting the rate fires the rate watcher, which
     * recomputes the results for the new term. A selectYear other than 1, 3 or 5 leaves every tab
     * normal and the rate unchanged.
     */
    private void initTextYearColor(){
        tvYearOne.setBackgroundResource(R.color.calculator_tab_bg_normal);
        tvYearThree.setBackgroundResource(R.color.calculator_tab_bg_normal);
        tvYearFive.setBackgroundResource(R.color.calculator_tab_bg_normal);
        tvYearOne.setTextColor(getResources().getColor(R.color.calculator_tab_font_color_normal));
        tvYearThree.setTextColor(getResources().getColor(R.color.calculator_tab_font_color_normal));
        tvYearFive.setTextColor(getResources().getColor(R.color.calculator_tab_font_color_normal));
        if(selectYear==1){
            tvYearOne.setBackgroundResource(R.color.calculator_tab_bg_selected);
            tvYearOne.setTextColor(getResources().getColor(R.color.calculator_tab_font_color_selected));
            etYearRate.setText("1.8900");
        }else if(selectYear==3){
            tvYearThree.setBackgroundResource(R.color.calculator_tab_bg_selected);
            tvYearThree.setTextColor(getResources().getColor(R.color.calculator_tab_font_color_selected));
            etYearRate.setText("2.1700");
        }else if(selectYear==5){
            tvYearFive.setBackgroundResource(R.color.calculator_tab_bg_selected);
            tvYearFive.setTextColor(getResources().getColor(R.color.calculator_tab_font_color_selected));
            etYearRate.setText("3.3000");
        }
    }

    /**
     * 储存年份选择
     */
    private View.OnClickListener tabYearOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The rate written here for 3 and 5 years is written again by initTextYearColor, and
            // for 1 year only that call sets it. Each tab click therefore ends with the preset
            // rate for the chosen term.
            int id = v.getId();
            if (id == R.id.tvYearOne) {
                selectYear=1;
            } else if (id == R.id.tvYearThree) {
                selectYear=3;
                etYearRate.setText("2.1700");
            } else if (id == R.id.tvYearFive) {
                selectYear=5;
                etYearRate.setText("3.3000");
            }
            initTextYearColor();
        }
    };
    /**
     * Seeds the picker with the stored year, month and day, so it reopens on the last chosen date.
     */
    protected Dialog onCreateDialog() {
        return new DatePickerDialog(activity, mSetDateListener, year, month,
                day);
    }
    private DatePickerDialog.OnDateSetListener mSetDateListener = new
            DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int myear, int monthOfYear,
                                      int dayOfMonth) {
                    // Stores the picked date and refreshes the label. No recalculation follows,
                    // since the results do not read the date.
                    year = myear;
                    month = monthOfYear;
                    day = dayOfMonth;
                    updateDisplay();
                }
            };

    /**
     * Builds year-month-day with a two-digit month and day and a trailing space. For example,
     * month index 2 and day 7 become "03" and "07".
     */
    private void updateDisplay() {
        String strMonth=""+(month + 1);
        if(strMonth.length()<2)
            strMonth="0"+strMonth;

        String strDay=""+day;
        if(strDay.length()<2)
            strDay="0"+strDay;
        tvStoreDate.setText(new
                        StringBuilder()
                        .append(year).append("-")
                        .append(strMonth).append("-")
                        .append(strDay)
                        .append(" ")
        );
    }

    /**
     * 计算和显示结果
     */
    private void CalAndShowResult() {
        try {
            // The total deposited without interest is the monthly amount times twelve for each
            // year of the term. For example, 1000 over 3 years gives 36000.00 before
            // moneyCommaEdit.
            String totalAmt= DigitalUtils.RoundOf("" + new Double(CalculatorUtil.getMoneyByEditText(etStoreMoney)) * selectYear * 12, 2);
            String fullAmt=DigitalUtils.RoundOf(""+cal(etYearRate.getText().toString(),CalculatorUtil.getMoneyByEditText(etStoreMoney),selectYear),2);
            totalAmt = CalculatorUtil.moneyCommaEdit(totalAmt);
            fullAmt = CalculatorUtil.moneyCommaEdit(fullAmt);

            tvTotalMoney.setText(totalAmt);
            tvFullMoney.setText(fullAmt);

        } catch (Exception ex) {
            // An empty or unparsable amount or rate makes a Double constructor throw, and both
            // results then read 0.00 instead of keeping earlier figures.
            tvTotalMoney.setText("0.00");
            tvFullMoney.setText("0.00");
        }
    }

    /**
     * Maturity amount for n equal monthly deposits: the principal is saveAmt times n. The deposits
     * earn from 1 up to n months of simple interest, which sums to n(n+1)/2 deposit-months at
     * yearRate/100/12 per month.
     */
    private double cal(String yearRateStr, String saveAmtStr,int saveYear) {
        int saveMonth=saveYear*12;
        Double saveAmt=new Double(saveAmtStr);
        Double yearRate=new Double(yearRateStr);
        // The (double) cast keeps the halving exact: for n of 12, 13/2*12 gives 78, where integer
        // division would give 72. Example: 1000 a month at 1.89 for 1 year gives 12000 +
        // 1000*78*1.89/100/12 = 12000 + 122.85 = 12122.85.
        return saveAmt * saveMonth + saveAmt * ((double) (saveMonth+1) / 2 * saveMonth) * yearRate / 100 / 12;
    }
}
