/*
 * Housing provident fund calculator. Four inputs feed CalAndShowResult: city average wage,
 * personal average wage, and the employer and personal contribution percentages. It shows the
 * monthly employer, personal and combined contributions. One NumAdapter keypad serves all four
 * fields, and touching a field makes it the keypad's target. Each field's TextWatcher reformats
 * and resizes its text and then recomputes, so the results follow every edit. reset fills in the
 * defaults and runs once at the end of initView, after every listener is attached.
 */
package com.brametix.mbank.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.brametix.mbank.R;
import com.brametix.mbank.adapter.NumAdapter;
import com.brametix.mbank.base.BaseCalculatorActivity;
import com.brametix.mbank.utils.CalculatorUtil;
import com.brametix.mbank.utils.DigitalUtils;

public class ProvidentFundActivity extends BaseCalculatorActivity {
    /**
     * These input fields are bound in initView and stay null until then, so reset and
     * CalAndShowResult can only run after the findViewById calls below.
     */
    EditText txt_cs_pjgz=null;
    EditText txt_gr_pjgz=null;
    EditText txt_dw_jc_bl=null;
    EditText txt_gr_jc_bl=null;
    @Override
    public int getContentLayout() {
        return R.layout.calculator_m_provident_fund;
    }

    @Override
    protected void initView() {
        super.initView();
        if (topBarManage != null) {
            topBarManage.initTopBarTitle("住房公积金");
            topBarManage.setLeftButton("", true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    keyboardHide();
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

        txt_cs_pjgz = (EditText) findViewById(R.id.txt_cs_pjgz);
        txt_gr_pjgz = (EditText) findViewById(R.id.txt_gr_pjgz);
        txt_dw_jc_bl=(EditText) findViewById(R.id.txt_dw_jc_bl);
        txt_gr_jc_bl=(EditText) findViewById(R.id.txt_gr_jc_bl);
        GridView keyboard = (GridView) findViewById(R.id.num);

        final NumAdapter adapter = new NumAdapter();
        keyboard.setAdapter(adapter);
        // The city wage field is the keypad's first target, matching the cursor that reset places
        // in it.
        adapter.setEditText(activity, txt_cs_pjgz);

        // Returning false leaves the touch unconsumed, so the EditText still takes focus and
        // places its cursor after the keypad target has been switched to it.
        txt_cs_pjgz.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.setEditText(activity, txt_cs_pjgz);
                return false;
            }
        });

        txt_gr_pjgz.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.setEditText(activity, txt_gr_pjgz);
                return false;
            }
        });

        txt_dw_jc_bl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.setEditText(activity, txt_dw_jc_bl);
                return false;
            }
        });

        txt_gr_jc_bl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.setEditText(activity, txt_gr_jc_bl);
                return false;
            }
        });

        // A watcher fires on every change, whether typed on the keypad or written by reset, and
        // each one recomputes all three results from all four fields, not just its own.
        txt_dw_jc_bl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Percentage fields go through formatRateEditText, while the two wage fields below
                // use formatMoneyEditText with 10. CalAndShowResult then parses whatever text is
                // left.
                CalculatorUtil.formatRateEditText(txt_dw_jc_bl);
                CalculatorUtil.adaptiveTextSize(txt_dw_jc_bl, false);
                ProvidentFundActivity.this.CalAndShowResult();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txt_gr_jc_bl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CalculatorUtil.formatRateEditText(txt_gr_jc_bl);
                CalculatorUtil.adaptiveTextSize(txt_gr_jc_bl, false);
                ProvidentFundActivity.this.CalAndShowResult();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txt_cs_pjgz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CalculatorUtil.formatMoneyEditText(txt_cs_pjgz, 10);
                CalculatorUtil.adaptiveTextSize(txt_cs_pjgz, false);
                ProvidentFundActivity.this.CalAndShowResult();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txt_gr_pjgz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CalculatorUtil.formatMoneyEditText(txt_gr_pjgz, 10);
                CalculatorUtil.adaptiveTextSize(txt_gr_pjgz, false);
                ProvidentFundActivity.this.CalAndShowResult();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        reset();
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initData() {

    }

    /**
     * The defaults are 0 for both wages, 15 percent for the employer and 10 percent for the
     * person. With both wages at 0, neither clamp branch applies and all three results are 0.
     */
    private void reset(){
        setViewText(R.id.txt_cs_pjgz,"0");
        setViewText(R.id.txt_gr_pjgz,"0");
        setViewText(R.id.txt_dw_jc_bl,"15");
        setViewText(R.id.txt_gr_jc_bl,"10");
        // Puts the cursor at index 1, just after the "0" written above, in the field the keypad
        // targets first.
        txt_cs_pjgz.setSelection(1);
        // Computes once more, from all four reset values together.
        CalAndShowResult();
    }

    /**
     * 计算和显示结果
     */
    private void CalAndShowResult() {
        // Empty or unparsable text throws NumberFormatException, which is caught here. The result
        // fields then show zero, not amounts for earlier inputs.
        try {
            /**城市平均工资*/
            Double csPjgz=new Double(txt_cs_pjgz.getText().toString().trim().replaceAll(",",""));
            /**个人平均工资**/
            Double grPjgz=new Double(txt_gr_pjgz.getText().toString().trim().replaceAll(",", ""));
            /**单位缴存比例**/
            Double dwJcbl=new Double(txt_dw_jc_bl.getText().toString().trim());
            /**个人缴存比例**/
            Double grJcbl=new Double(txt_gr_jc_bl.getText().toString().trim().replaceAll(",",""));
            /**个人平均工资限定在城市平均工资的0.6至3倍之间**/
            if(grPjgz<csPjgz*0.6){
                // Example: a city wage of 8000 sets a floor of 4800 and a ceiling of 24000, so a
                // personal wage of 4000 becomes 4800 and 30000 becomes 24000. With a city wage of
                // 0, any positive personal wage is cut to 0 by the ceiling branch.
                grPjgz=csPjgz*0.6;
            }else if(grPjgz>csPjgz*3){
                grPjgz=csPjgz*3;
            }
            /**个人缴存金额**/
            Double grJcje=grPjgz*grJcbl/100;
            /**单位缴存金额金额**/
            Double dwJcje=grPjgz*dwJcbl/100;
            /**每月合计缴存金额金额**/
            setViewText(R.id.txt_sum_jc, CalculatorUtil.moneyCommaEdit(dataFormat(grJcje + dwJcje)));
            // Continuing the example with 4800 at 10 and 15 percent: personal 480, employer 720
            // and total 1200. Each is rounded by dataFormat and then passed through
            // moneyCommaEdit.
            setViewText(R.id.txt_dw_jc,CalculatorUtil.moneyCommaEdit(dataFormat(dwJcje)));
            setViewText(R.id.txt_gr_jc,CalculatorUtil.moneyCommaEdit(dataFormat(grJcje)));
        } catch (Exception e) {
             e.printStackTrace();
            setViewText(R.id.txt_sum_jc, "0.00");
            setViewText(R.id.txt_dw_jc, "0.00");
            setViewText(R.id.txt_gr_jc, "0.00");
        }
    }

    /**
     * Rounds a result for display by passing the double's String.valueOf text to
     * DigitalUtils.RoundOf with 2 and true. The returned text is what moneyCommaEdit receives.
     */
    private String dataFormat(Double data) {
        return DigitalUtils.RoundOf(String.valueOf(data),2,true);
    }
}
