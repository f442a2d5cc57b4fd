/*
 * Holds the outcome of an insurance payment as four strings: fundPay, selfPay, totalFee and
 * result. The amounts are not parsed or added up here, so totalFee is never checked against
 * fundPay plus selfPay.
 */
package com.britelin.zhujiang.mvp.bean;

public class PayByMedicalInsuranceResultBean {

    private String fundPay;
    private String result;
    private String selfPay;
    private String totalFee;

    public String getFundPay() {
        return fundPay;
    }

    public void setFundPay(String fundPay) {
        this.fundPay = fundPay;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getSelfPay() {
        return selfPay;
    }

    public void setSelfPay(String selfPay) {
        this.selfPay = selfPay;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }
}
