/*
 * Shows the financial calculator menu: it binds six clickable rows, sets a titled top bar whose
 * left button closes the screen, and sends each row tap to its own calculator activity. initAction
 * registers this activity as the listener on every row field assigned in initView, so initView
 * must run first, and each row id must exist in the layout or the listener call throws.
 */
package com.brametix.mbank.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brametix.mbank.R;
import com.brametix.mbank.base.BaseActivity;
import com.brametix.mbank.utils.TopBarManage;

/**
 * 描述：      金融计算器
 */
public class CalculatorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null when the layout has no topBar view, because it is only created inside the null
     * check in initView.
     */
    private TopBarManage topBarManage;
    private RelativeLayout rLayout_lczq;//零存整取
    private RelativeLayout rLayout_zczq;//整存零取
    private RelativeLayout rLayout_tzck;//通知存款
    private RelativeLayout rLayout_hqcx;//活期存项
    private RelativeLayout rLayout_grdk;//个人贷款
    private RelativeLayout rLayout_zfgjj;//住房公积金

    @Override
    protected int getContentLayout() {
        return R.layout.activity_calculator;
    }

    @Override
    protected void initView() {
        rLayout_lczq = (RelativeLayout) findViewById(R.id.fragment_calculator_rlayout_lczq);
        rLayout_zczq = (RelativeLayout) findViewById(R.id.fragment_calculator_rlayout_zczq);
        rLayout_tzck = (RelativeLayout) findViewById(R.id.fragment_calculator_rlayout_tzck);
        rLayout_hqcx = (RelativeLayout) findViewById(R.id.fragment_calculator_rlayout_hqcx);
        rLayout_grdk = (RelativeLayout) findViewById(R.id.fragment_calculator_rlayout_grdk);
        rLayout_zfgjj = (RelativeLayout) findViewById(R.id.fragment_calculator_rlayout_zfgjj);

        // The top bar is optional here. Without it the screen has no title or back button, but the
        // rows still work.
        View topBar = findViewById(R.id.topBar);
        if (topBar != null) {
            topBarManage = new TopBarManage(this, topBar);
            topBarManage.initTopBarTitle("金融计算器");

            // The left button gets empty text, and its click finishes this activity, returning to
            // whatever screen lies below it on the back stack.
            topBarManage.setLeftButton("", true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalculatorActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void initAction() {
        // All six rows share this activity as their listener, and onClick tells them apart by view
        // id.
        rLayout_lczq.setOnClickListener(this);
        rLayout_zczq.setOnClickListener(this);
        rLayout_tzck.setOnClickListener(this);
        rLayout_hqcx.setOnClickListener(this);
        rLayout_grdk.setOnClickListener(this);
        rLayout_zfgjj.setOnClickListener(this);
    }

    /**
     * Nothing is loaded, because the menu content is fixed.
     */
    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // A view id that matches no case does nothing. Each case starts its target activity with
        // an Intent that carries no extras, so the target screen must set up its own inputs.
        switch (v.getId()) {
            case R.id.fragment_calculator_rlayout_lczq://零存整取
                Intent in_lczq = new Intent(CalculatorActivity.this, SaveScatteredActivity.class);
                startActivity(in_lczq);
                break;
            case R.id.fragment_calculator_rlayout_zczq://整存零取
                Intent in_zczq = new Intent(CalculatorActivity.this, SaveWholeActivity.class);
                startActivity(in_zczq);
                break;
            case R.id.fragment_calculator_rlayout_tzck://通知存款
                Intent in_tzck = new Intent(CalculatorActivity.this, CallDepositActivity.class);
                startActivity(in_tzck);
                break;
            case R.id.fragment_calculator_rlayout_hqcx://活期存项
                Intent in_hqck = new Intent(CalculatorActivity.this, CurrentDepositActivity.class);
                startActivity(in_hqck);
                break;
            case R.id.fragment_calculator_rlayout_grdk://个人贷款
                Intent in_grdk = new Intent(CalculatorActivity.this, PersonalLoansActivity.class);
                startActivity(in_grdk);
                break;
            case R.id.fragment_calculator_rlayout_zfgjj://住房公积金
                Intent in_zfgjj = new Intent(CalculatorActivity.this, ProvidentFundActivity.class);
                startActivity(in_zfgjj);
                break;
        }
    }
}
