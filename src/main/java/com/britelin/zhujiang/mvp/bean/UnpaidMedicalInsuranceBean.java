package com.britelin.zhujiang.mvp.bean;

/**
 * Unpaid medical insurance visit, list item of outpatient/unpaidMedicalInsurance; unpaidFee is
 * text.
 */
public class UnpaidMedicalInsuranceBean {

    private String visitId;
    /**
     * unpaidFee stays as server text; parse it before comparing or summing.
     */
    private String unpaidFee;

    public String getVisitId() {
        return visitId;
    }

    public String getUnpaidFee() {
        return unpaidFee;
    }
}
