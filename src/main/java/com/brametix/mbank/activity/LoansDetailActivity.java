/*
 * Builds a month-by-month repayment table for a personal loan from the launching Intent's extras,
 * then hands the rows and totals to a FinanceKitView added to R.id.loansDetailContent.
 * BaseActivity runs initView, then initAction (empty here), then initData, so the top bar is set
 * up before the schedule is built.
 */
package com.brametix.mbank.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.brametix.mbank.R;
import com.brametix.mbank.base.BaseCalculatorActivity;
import com.brametix.mbank.entity.FinanceCounter;
import com.brametix.mbank.utils.CalculatorUtil;
import com.brametix.mbank.utils.DigitalUtils;
import com.brametix.mbank.view.FinanceKitView;

import java.util.ArrayList;

/**
 * 个人贷款还款明细：按 PersonalLoansActivity 传来的金额、年利率、年限和还款方式逐月列出还款计划。
 */
public class LoansDetailActivity extends BaseCalculatorActivity {

    @Override
    public int getContentLayout() {
        return R.layout.calculator_m_loans_detail;
    }

    @Override
    protected void initView() {
        super.initView();
        if (topBarManage != null) {
            topBarManage.initTopBarTitle("还款明细");
            topBarManage.setLeftButton("", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void initAction() {
    }

    /**
     * 公式与 PersonalLoansActivity.DaiKuan 相同。selectFlag 为 1 时等额本息（每月本息相同），
     * 为 2 时等额本金（每月本金相同）；每月利息都是剩余本金乘月利率。
     */
    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // Amounts arrive as strings; a missing key or non-numeric text makes parseDouble throw
        // before anything is shown.
        double loanMoney = Double.parseDouble(extras.getString("LoanMoney"));
        // LoanRate is an annual percentage, so 6 becomes 6 / 100 / 12 = 0.005 per month.
        double monthRate = Double.parseDouble(extras.getString("LoanRate")) / 100 / 12;
        // Whole months, counted as PersonalLoansActivity.DaiKuan counts them (2.5 years: 30).
        int number = (int) Double.parseDouble(DigitalUtils.RoundOf(
                Double.parseDouble(extras.getString("LoanYears")) * 12, 2, true));
        // Only selectFlag 1 takes the level-payment branch; any other value, including a missing
        // key (getInt gives 0), is treated as equal principal.
        boolean avgCapitalPlusInterest = extras.getInt("selectFlag") == 1;
        // The total of all payments is read from the extras as given rather than summed from the
        // rows below, and it is what the sum line shows.
        double sumBenXi = extras.getDouble("sumBenXi");

        // dou is (1 + r)^n; for r = 0.005 and n = 12 it is about 1.0617.
        double dou = Math.pow(1 + monthRate, number);
        // Level payment P·r·dou / (dou − 1); with a zero rate dou − 1 is 0, so the principal is
        // split evenly instead. Example: 12000 over 12 months at r = 0.005 gives about 1032.80 a
        // month.
        double benXi = monthRate == 0 ? loanMoney / number : loanMoney * dou * monthRate / (dou - 1);
        // Kept as is for equal principal; in the level-payment case it is overwritten every month.
        double benJin = loanMoney / number;
        double syBenJin = loanMoney;
        double sumLiXi = 0;
        ArrayList<FinanceCounter> listFina = new ArrayList<FinanceCounter>();
        for (int i = 1; i <= number; i++) {
            // Interest is charged on the balance before this month's principal, so in the example
            // month 1 pays 12000 × 0.005 = 60.
            double liXi = syBenJin * monthRate;
            if (avgCapitalPlusInterest) {
                // The fixed payment minus the interest is the principal repaid: 1032.80 − 60 =
                // 972.80 in month 1.
                benJin = benXi - liXi;
            } else {
                // The payment falls as the balance and its interest fall; in the example month 1
                // pays 1000 + 60 = 1060.
                benXi = benJin + liXi;
            }
            // Clamped at zero, so floating-point rounding in the last month cannot leave a
            // negative balance.
            syBenJin = Math.max(syBenJin - benJin, 0);
            sumLiXi += liXi;

            FinanceCounter counter = new FinanceCounter();
            counter.setStrTimes(i + "");
            counter.setcHLiXi(liXi);
            counter.setcHBenJin(benJin);
            counter.setcHBenXi(benXi);
            counter.setsYBenJin(syBenJin);
            listFina.add(counter);
        }

        // The total is rounded to 2 places by DigitalUtils.RoundOf and then comma-grouped by
        // moneyCommaEdit.
        setViewText(R.id.tvLoansDetailSum, "还款总额："
                + CalculatorUtil.moneyCommaEdit(DigitalUtils.RoundOf(sumBenXi, 2, true)) + " 元");
        FinanceKitView kitView = new FinanceKitView(this);
        ((FrameLayout) findViewById(R.id.loansDetailContent)).addView(kitView);
        // Receives total interest, principal, total payment, month count and the rows, in that
        // order.
        kitView.Calculate(sumLiXi, loanMoney, sumBenXi, number, listFina);
    }
}
