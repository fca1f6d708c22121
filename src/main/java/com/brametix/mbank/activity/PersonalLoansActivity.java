/*
 * Computes personal loan repayment from an amount, an annual percentage rate and a term in years,
 * for two schemes: equal monthly installments (selectFlag 1) and equal principal (selectFlag 2).
 * initView wires the three input fields, the on-screen number pad and the top bar. Every edit and
 * every scheme-button click runs DaiKuan, which reads all three fields, rebuilds the per-month
 * FinanceCounter list and writes the total repayment and total interest. The selected scheme and
 * the last total, sumBenXi, are shared fields that the detail button packs into a Bundle for
 * LoansDetailActivity, so the detail screen follows the most recent DaiKuan run.
 */
package com.brametix.mbank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brametix.mbank.R;
import com.brametix.mbank.adapter.NumAdapter;
import com.brametix.mbank.base.BaseCalculatorActivity;
import com.brametix.mbank.entity.FinanceCounter;
import com.brametix.mbank.listeners.FinanceRateInputListener;
import com.brametix.mbank.listeners.TextViewInputFormaterListener;
import com.brametix.mbank.utils.CalculatorUtil;
import com.brametix.mbank.utils.DigitalUtils;
import com.brametix.mbank.utils.StringTools;
import com.brametix.mbank.utils.ToastTools;
import com.brametix.mbank.view.FinanceKitView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 个人贷款计算器
 */
public class PersonalLoansActivity extends BaseCalculatorActivity {

    /** 贷款金额 */
    private EditText etLoanMoney;

    /** 贷款利率 */
    private EditText etLoanRate;

    /** 贷款年限 */
    private EditText etLoanYears;

    /** 应还款总额 */
    private TextView tvRepayMoney;

    /** 应还利息 */
    private TextView tvRepayInterest;

    /** 贷款类型：等额本息 */
    private Button btnAvgCapitalPlusInterest;
    /** 贷款类型：等额本金 */
    private Button btnAvgCapital;

    /**
     * Receives the summed interest, principal, repayment, month count and monthly list when
     * DaiKuan runs with selectFlag2 equal to 2.
     */
    FinanceKitView kitView;

    /**
     * Working holder inside DaiKuan: a new FinanceCounter is created for each month, filled and
     * appended to listFina.
     */
    private FinanceCounter resultFina;

    int number = 0;
    /**
     * Replaced by a new list at the start of each DaiKuan call, so it holds only the months of the
     * latest calculation, in order from month 1.
     */
    private ArrayList<FinanceCounter> listFina = null;

    /**
     * Hidden, together with titleBarLayout, while resultLinearLayout is shown in the selectFlag2
     * == 2 branch of DaiKuan.
     */
    LinearLayout inputLinearLayout = null;

    LinearLayout titleBarLayout = null;

    LinearLayout resultLinearLayout = null;

    /**
     * Loan amount text read from etLoanMoney by the latest DaiKuan call; an empty value stops the
     * calculation with a toast.
     */
    private String moneyContent = "";

    /**
     * Groups thousands and keeps at most two decimals, e.g. 1234567.891 is shown as 1,234,567.89;
     * passed to the amount formatters attached to the two scheme buttons.
     */
    private DecimalFormat df = new DecimalFormat("#,###,##0.##");

    String btnText = "";
    int selectFlag = 1; // 默认为等额本息
    int selectFlag2 = 1; // 默认隐藏计算结果视图
    /**
     * Total repayment of the last calculation, kept as a field because the detail button sends it
     * to LoansDetailActivity.
     */
    Double sumBenXi = 0.0;

    @Override
    public int getContentLayout() {

        return R.layout.calculator_m_personal_loans;

    }

    @Override
    protected void initView() {

        // The base class setup runs first; the lookups below use the content view and the activity
        // and topBarManage fields it provides.
        super.initView();

        etLoanMoney = (EditText) findViewById(R.id.etLoanMoney);

        etLoanRate = (EditText) findViewById(R.id.etLoanRate);
        // Default rate of 5 percent a year, set before any watcher is attached, so this call does
        // not yet start a calculation.
        etLoanRate.setText("5.0000");

        etLoanYears = (EditText) findViewById(R.id.etLoanYears);

        tvRepayMoney = (TextView) findViewById(R.id.tvRepayMoney);
        tvRepayInterest = (TextView) findViewById(R.id.tvRepayInterest);

        btnAvgCapitalPlusInterest = (Button) findViewById(R.id.btnAvgCapitalPlusInterest);
        btnAvgCapital = (Button) findViewById(R.id.btnAvgCapital);

        inputLinearLayout = (LinearLayout) findViewById(R.id.inputLinearLayout);

        // Both buttons share one listener class; its onClick tells them apart by view id.
        btnAvgCapitalPlusInterest.setOnClickListener(new LoanTypeSelectedListener());
        btnAvgCapital.setOnClickListener(new LoanTypeSelectedListener());

        etLoanMoney.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // 格式化金额，最多10位
                CalculatorUtil.formatMoneyEditText(etLoanMoney, 10);

                // Shrinks or restores the font so long amounts fit the field.
                CalculatorUtil.adaptiveTextSize(etLoanMoney, false);

                // Any edit returns to the hidden-result mode before recalculating, so typing never
                // opens the result view.
                selectFlag2 = 1;

                // Recalculates on every change, so the totals follow each keystroke; an empty
                // amount shows a toast instead.
                DaiKuan(selectFlag, selectFlag2);

            }
        });

        etLoanYears.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // 格式化贷款年限，最多3位
                CalculatorUtil.formatMoneyEditText(etLoanYears, 3);

                // Same rule as for the amount: editing the term recalculates with the result view
                // hidden.
                selectFlag2 = 1;

                DaiKuan(selectFlag, selectFlag2);

            }
        });

        etLoanRate.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // 格式化贷款利率
                CalculatorUtil.formatRateEditText(etLoanRate);

                // Rate text is formatted first, then resized, then used by DaiKuan, so the
                // calculation always reads the formatted text.
                CalculatorUtil.adaptiveTextSize(etLoanRate, false);

                selectFlag2 = 1;

                DaiKuan(selectFlag, selectFlag2);

            }
        });

        // 数字键盘输入，触摸哪个输入框就输入到哪个
        GridView keyboard = (GridView) findViewById(R.id.num);

        // Declared final so the touch listeners below can redirect the one shared adapter to
        // another field.
        final NumAdapter adapter = new NumAdapter();

        keyboard.setAdapter(adapter);

        // Until a field is touched, number-pad keys go to the loan amount.
        adapter.setEditText(activity, etLoanMoney);

        etLoanMoney.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                adapter.setEditText(activity, etLoanMoney);
                // Returning false lets the EditText still handle the touch itself, e.g. focus and
                // cursor placement.
                return false;
            }
        });

        etLoanYears.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                adapter.setEditText(activity, etLoanYears);
                return false;
            }
        });

        etLoanRate.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                adapter.setEditText(activity, etLoanRate);
                return false;
            }
        });

        // Amount formatters are attached to the scheme buttons' text with df and a limit of 7.
        btnAvgCapitalPlusInterest.addTextChangedListener(new TextViewInputFormaterListener(
                etLoanMoney, df, 7));
        btnAvgCapital.addTextChangedListener(new TextViewInputFormaterListener(etLoanMoney, df,
                7));

        // A second watcher on the rate field; it runs alongside the watcher above on every change.
        etLoanRate.addTextChangedListener(new FinanceRateInputListener(etLoanRate));

        etLoanRate.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // On losing focus a rate beginning with '.', such as ".5", is replaced by "0", the
                // same rule DaiKuan applies.
                if (!hasFocus)
                {
                    String dkllstr = etLoanRate.getText().toString();
                    if (!"".equals(dkllstr) && dkllstr.charAt(0) == '.')
                    {
                        etLoanRate.setText("0");
                    }
                }
            }
        });

        // 设置标题栏
        if (topBarManage != null)
        {
            topBarManage.initTopBarTitle("个人贷款");
            topBarManage.setLeftButton("", true, new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {

                    keyboardHide();

                    // Focus listeners are detached before finishing, so the rate rule above does
                    // not run while the screen closes.
                    etLoanYears.setOnFocusChangeListener(null);
                    etLoanRate.setOnFocusChangeListener(null);

                    PersonalLoansActivity.this.finish();

                }
            });
            topBarManage.setRightButton("重置", true, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    reset();

                }
            });

            topBarManage.setDetailButton("明细", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each input must be present and positive before the detail screen opens; the
                    // first failing field shows its toast and stops.
                    String LoanMoney = CalculatorUtil.getMoneyByEditText(etLoanMoney);
                    if (StringTools.isEmpty(LoanMoney) || Double.parseDouble(LoanMoney) <= 0) {
                        ToastTools.showShort(activity, "请输入贷款金额！");
                        return;
                    }

                    String LoanRate = etLoanRate.getText().toString();
                    if (StringTools.isEmpty(LoanRate) || Double.parseDouble(LoanRate) <= 0) {
                        ToastTools.showShort(activity, "请输入贷款利率！");
                        return;
                    }
                    String LoanYears = etLoanYears.getText().toString();
                    // Years may be fractional, as in DaiKuan: 2.5 years are 30 months.
                    if (StringTools.isEmpty(LoanYears) || Double.parseDouble(LoanYears) <= 0) {
                        ToastTools.showShort(activity, "请输入贷款年限！");
                        return;
                    }

                    // selectFlag and sumBenXi come from the last DaiKuan run, so the detail screen
                    // uses the scheme and total currently shown.
                    Bundle bundle = new Bundle();
                    bundle.putString("LoanMoney", LoanMoney);
                    bundle.putString("LoanRate", LoanRate);
                    bundle.putString("LoanYears", LoanYears);
                    bundle.putInt("selectFlag", selectFlag);
                    bundle.putDouble("sumBenXi",sumBenXi);

                    Intent intent = new Intent(PersonalLoansActivity.this, LoansDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });
        }

    }

    /**
     * Left empty: all listeners and defaults are set up in initView.
     */
    @Override
    protected void initAction()
    {

    }

    @Override
    protected void initData()
    {

    }

    /**
     * 重置
     */
    private void reset()
    {

        // Restores the start values: empty-equivalent amount and term, the 5 percent default rate
        // and zero totals.
        setViewText(R.id.etLoanMoney, "0");
        setViewText(R.id.etLoanYears, "0");
        setViewText(R.id.etLoanRate, "5.0000");
        setViewText(R.id.tvRepayMoney, "0.00");
        setViewText(R.id.tvRepayInterest, "0.00");

    }

    // 获取double数值，精确到百分位
    private String dataFormat(Double benXiZEDo)
    {
        return DigitalUtils.RoundOf(String.valueOf(benXiZEDo), 2, true);
    }

    //取整数部分
    private int getIntFromDouble(Double theDouble)
    {
        // Keeps the text before the first '.', so months are truncated rather than rounded: 1.3
        // years is 15.6 months and gives 15. The formatted text must contain a '.'.
        return Integer.parseInt(dataFormat(theDouble).substring(0,
                dataFormat(theDouble).indexOf(".")));
    }

    /**
     * 贷款计算方法
     * @param selectFlag    贷款类型   1代表等额本息，2代表等额本金
     * @param selectFlag2   为2时显示计算结果视图
     */
    private void DaiKuan(int selectFlag, int selectFlag2)
    {
        // Each call reads all three fields afresh; nothing from a previous call is reused except
        // the selected scheme.
        moneyContent = CalculatorUtil.getMoneyByEditText(etLoanMoney);

        listFina = new ArrayList<FinanceCounter>();

        int i = 0;
        Double sumLiXi = 0.0;
        Double sumBenJin = 0.0;

        Double benXiDou = 0.0;
        Double benJinDou = 0.0;
        Double liXiDou = 0.0;
        Double theSYBenJin = 0.0;

        // This local count shadows the field of the same name; the value passed to kitView is this
        // one.
        int number = 0;

        boolean loan_JEContentBool = StringTools.isEmpty(moneyContent);

        String loanQXContent = etLoanYears.getText().toString().trim();
        boolean loanQXContentBool = StringTools.isEmpty(loanQXContent);
        // An empty term counts as 0 years, which gives 0 months and empty monthly lists below.
        if (loanQXContentBool == true)
        {
            loanQXContent = "0";
        }

        String loan_YLLContent = etLoanRate.getText().toString().trim();
        boolean loan_YLLContentBool = StringTools.isEmpty(loan_YLLContent);
        Double loan_YLLDouble = 0.0;

        // Checks run in order amount, then rate; only the first missing one is reported and no
        // totals are changed.
        if (loan_JEContentBool == true)
        {
            ToastTools.showShort(activity, "请输入贷款金额！");
        }
        else if (loan_YLLContentBool == true)
        {
            ToastTools.showShort(activity, "请输入贷款年利率！");
        }
        else
        {
            loan_YLLDouble = Double.parseDouble(loan_YLLContent);
            // Rates above 100 percent stop the calculation and leave the previous totals on
            // screen.
            if (loan_YLLDouble.compareTo(100.0) > 0)
            {
                ToastTools.showShort(activity, "年利率请设置在合理范围内！");
                return;
            }
            else
            {
                if (loan_YLLContent.charAt(0) == '.')
                {
                    ToastTools.showShort(activity, "您输入的年利率不能以.开头！");
                    etLoanRate.setText("0");
                    return;
                }
            }

            Double loan_JEDouble = Double.parseDouble(moneyContent);
            // Term in years times 12, e.g. 2.5 years gives 30.0 months.
            Double loanQXMonths = Double.parseDouble(loanQXContent) * 12;
            // Percent to fraction: 5.0000 becomes 0.05, so the monthly rate used below is 0.05 /
            // 12.
            loan_YLLDouble = Double.parseDouble(loan_YLLContent) / 100;

            if (selectFlag == 1)
            {
                /*
           		 * 等额本息还款计算公式：
           		 * [贷款本金×月利率×（1+月利率）^还款月数]÷[（（1+月利率）^还款月数）-1]
           		 */

                //获得贷款月数
                number = getIntFromDouble(loanQXMonths);

                // Monthly growth factor; at 5 percent it is about 1.0041667.
                Double demp = 1 + loan_YLLDouble / 12;

                Double dou = 1.0;
                // Raises demp to the month count by repeated multiplication, e.g. 12 months at 5
                // percent gives about 1.051162.
                for (i = 1; i <= number; i++)
                {
                    dou = dou * demp;
                }

                // At a zero rate the formula would divide zero by zero, so the principal is
                // simply spread evenly over the months here.
                if (demp == 1)
                {
                    benXiDou = loan_JEDouble / Math.max(number, 1);
                }
                else if (dou == 1)
                {
                    // Reached when the rate is non-zero but the month count is 0, so the loop left
                    // dou at 1; the monthly loop below then runs no times.
                    benXiDou = loan_JEDouble * dou * (loan_YLLDouble / 12);
                }
                else
                {
                    // Example: 120,000 over 12 months at 5 percent gives 120000 × 0.0041667 ×
                    // 1.051162 / 0.051162, about 10,272.90 a month.
                    benXiDou = loan_JEDouble * dou * (loan_YLLDouble / 12)
                            / (dou - 1);
                }

                // The principal still owed starts from the full loan amount.
                Double syBenJin = loan_JEDouble;

                for (i = 1; i <= number; i++)
                {
                    // Each month splits the fixed payment into interest on the remaining principal
                    // and the principal repaid.
                    resultFina = new FinanceCounter();

                    //计算利息
                    liXiDou = syBenJin * (loan_YLLDouble / 12);

                    //计算本金
                    benJinDou = benXiDou - liXiDou;

                    //计算剩余本金
                    syBenJin = syBenJin - benJinDou;
                    // Floating-point remainders can push the last month slightly below zero, so
                    // the balance is clamped to 0.
                    if (syBenJin < 0)
                    {
                        syBenJin = 0.0;
                    }

                    //获取累计利息。
                    sumLiXi = sumLiXi + liXiDou * 10;

                    //返回贷款计算结果到FinanceCounter类对象
                    resultFina.setStrTimes(i + "");
                    resultFina.setcHLiXi(liXiDou);
                    resultFina.setcHBenJin(benJinDou);
                    resultFina.setcHBenXi(benXiDou);
                    resultFina.setsYBenJin(syBenJin);

                    listFina.add(resultFina);
                }

                // Totals for this scheme: principal is the full loan and repayment is payment ×
                // months, e.g. 10,272.90 × 12 = 123,274.80, leaving 3,274.80 interest.
                sumBenJin = loan_JEDouble;
                sumBenXi = benXiDou * number;

            }
            else if (selectFlag == 2)
            {
                /*
    			 * 等额本金还款计算公式：
    			 * 每月应还本金=贷款本金÷还款月数
    			 * 每月应还利息=剩余本金×月利率=（贷款本金-累计已还本金）×月利率
    			 * 每月月供额=每月应还本金+每月应还利息
    			 * 剩余本金=贷款本金-累计已还本金
    			 */

                //贷款月数
                number = getIntFromDouble(loanQXMonths);

                /*每月应还本金=贷款本金÷还款月数*/
                benJinDou = loan_JEDouble / number;

                // In this scheme principal per month is fixed and interest falls with the
                // remaining balance.
                liXiDou = 0.0;
                // With no months the loop below never runs, so the total starts from zero here.
                sumBenXi = 0.0;

                // Example: 120,000 over 12 months at 5 percent repays 10,000 principal a month;
                // interest falls from 500 to about 41.67, totalling 3,250 and repayment 123,250.
                for (i = 1; i <= number; i++)
                {
                    resultFina = new FinanceCounter();

                    //每月应还利息
                    liXiDou = (loan_JEDouble - (i - 1) * benJinDou)
                            * (loan_YLLDouble / 12);

                    //每月月供额=每月应还本金+每月应还利息
                    benXiDou = liXiDou + benJinDou;

                    //剩余本金=贷款本金-累计已还本金
                    theSYBenJin = loan_JEDouble - i * benJinDou;

                    // Same clamp as above, for remainders left by repeated subtraction of the
                    // fixed principal.
                    if (theSYBenJin < 0)
                    {
                        theSYBenJin = 0.0;
                    }

                    // Running totals are updated each month, so after the last month sumBenJin
                    // equals the loan and sumBenXi equals loan plus interest.
                    sumLiXi = sumLiXi + liXiDou;
                    sumBenJin = benJinDou * i;
                    sumBenXi = sumBenJin + sumLiXi;

                    resultFina.setStrTimes(i + "");
                    resultFina.setcHLiXi(liXiDou);
                    resultFina.setcHBenJin(benJinDou);
                    resultFina.setcHBenXi(benXiDou);
                    resultFina.setsYBenJin(theSYBenJin);

                    listFina.add(resultFina);
                }

            }

            // Only this mode swaps the input area for the result area and hands the schedule to
            // kitView.
            if (selectFlag2 == 2)
            {
                inputLinearLayout.setVisibility(View.GONE);
                titleBarLayout.setVisibility(View.GONE);
                resultLinearLayout.setVisibility(View.VISIBLE);

                kitView.Calculate(sumLiXi, sumBenJin,
                        sumBenXi, number, listFina);

            }

            //获得总利息
            Double lixi = sumBenXi-sumBenJin;

            // 显示计算结果
            if (sumBenXi < 0) {
                // A negative total is shown as 0.00 rather than as a negative amount; the same
                // rule applies to interest below.
                tvRepayMoney.setText("0.00");
            } else {
                tvRepayMoney.setText(CalculatorUtil.moneyCommaEdit(dataFormat(sumBenXi)));
            }
            // Interest is derived as total repayment minus principal.
            if (lixi < 0) {
                tvRepayInterest.setText("0.00");
            } else {
                tvRepayInterest.setText(CalculatorUtil.moneyCommaEdit(dataFormat(lixi)));
            }


        }

    }

    /**
     * 贷款类型按钮点击事件
     *
     */
    class LoanTypeSelectedListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Marks the pressed scheme as selected and the other as normal, sets selectFlag and
            // keeps the result view hidden.
            if (v.getId() == R.id.btnAvgCapital)
            {
                btnAvgCapitalPlusInterest
                        .setBackgroundResource(R.drawable.calculator_m_loan_type_bg_nomal);
                btnAvgCapital
                        .setBackgroundResource(R.drawable.calculator_m_loan_type_bg_selected);
                selectFlag = 2;
                selectFlag2 = 1; // 点击按钮时隐藏计算结果视图

            }
            else if (v.getId() == R.id.btnAvgCapitalPlusInterest)
            {
                btnAvgCapitalPlusInterest
                        .setBackgroundResource(R.drawable.calculator_m_loan_type_bg_selected);
                btnAvgCapital
                        .setBackgroundResource(R.drawable.calculator_m_loan_type_bg_nomal);
                selectFlag = 1;
                selectFlag2 = 1; // 点击按钮时隐藏计算结果视图

            }

            // Switching scheme recalculates at once, so the totals always match the highlighted
            // button.
            DaiKuan(selectFlag, selectFlag2);

        }
    }

    /**
     * Sets result mode (selectFlag2 = 2) before calculating, which makes DaiKuan show the result
     * area and fill kitView.
     */
    private View.OnClickListener rightlistener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            selectFlag2 = 2; // 点击计算结果按钮时显示计算结果视图

            // 显示计算结果
            DaiKuan(selectFlag, selectFlag2);

        }
    };
}
