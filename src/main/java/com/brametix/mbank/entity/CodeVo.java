/*
 * Carries four string codes through getters and setters; each is null until set.
 */
package com.brametix.mbank.entity;

/**
 * 防篡改随机数
 */
public class CodeVo {

    private String code1;
    private String code2;
    private String code3;
    private String code4;

    public String getCode1() {
        return code1;
    }

    public void setCode1(String code1) {
        this.code1 = code1;
    }

    public String getCode2() {
        return code2;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

    public String getCode3() {
        return code3;
    }

    public void setCode3(String code3) {
        this.code3 = code3;
    }

    public String getCode4() {
        return code4;
    }

    public void setCode4(String code4) {
        this.code4 = code4;
    }

    /**
     * The result includes all four values as stored, and an unset code shows as null.
     */
    @Override
    public String toString() {
        return "CodeVo{code1='" + code1 + "', code2='" + code2 + "', code3='" + code3 + "', code4='" + code4 + "'}";
    }
}
