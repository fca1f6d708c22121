/*
 * Holds one row of a repayment schedule as built by LoansDetailActivity: the period number as text
 * and four amounts as boxed Doubles, which stay null until set.
 */
package com.brametix.mbank.entity;

/**
 * 贷款还款计划中的一期
 */
public class FinanceCounter {

    /** 期次 */
    private String strTimes;
    /** 偿还利息 */
    private Double cHLiXi;
    /** 偿还本金 */
    private Double cHBenJin;
    /** 偿还本息 */
    private Double cHBenXi;
    /** 剩余本金 */
    private Double sYBenJin;

    public String getStrTimes() {
        return strTimes;
    }

    public void setStrTimes(String strTimes) {
        this.strTimes = strTimes;
    }

    /**
     * Accessor names keep the field spelling exactly, for example getcHLiXi and setsYBenJin, so
     * callers must match that case.
     */
    public Double getcHLiXi() {
        return cHLiXi;
    }

    public void setcHLiXi(Double cHLiXi) {
        this.cHLiXi = cHLiXi;
    }

    public Double getcHBenJin() {
        return cHBenJin;
    }

    public void setcHBenJin(Double cHBenJin) {
        this.cHBenJin = cHBenJin;
    }

    public Double getcHBenXi() {
        return cHBenXi;
    }

    public void setcHBenXi(Double cHBenXi) {
        this.cHBenXi = cHBenXi;
    }

    public Double getsYBenJin() {
        return sYBenJin;
    }

    public void setsYBenJin(Double sYBenJin) {
        this.sYBenJin = sYBenJin;
    }
}
