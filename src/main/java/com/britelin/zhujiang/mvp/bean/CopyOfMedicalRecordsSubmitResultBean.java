/*
 * Holds the reply to a copy-of-medical-records submission: a record id, an order id, the obtain
 * address and three amounts, all as strings. The amounts are not parsed or summed here.
 * totalAmount is taken as given rather than computed from copyAmount and expressAmount.
 */
package com.britelin.zhujiang.mvp.bean;

public class CopyOfMedicalRecordsSubmitResultBean {
    private String recordId;
    /**
     * Kept as text; convert it before doing any arithmetic.
     */
    private String totalAmount;
    private String hisOrderId;
    private String expressAmount;
    private String obtainAddress;
    private String copyAmount;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getHisOrderId() {
        return hisOrderId;
    }

    public void setHisOrderId(String hisOrderId) {
        this.hisOrderId = hisOrderId;
    }

    public String getExpressAmount() {
        return expressAmount;
    }

    public void setExpressAmount(String expressAmount) {
        this.expressAmount = expressAmount;
    }

    public String getObtainAddress() {
        return obtainAddress;
    }

    public void setObtainAddress(String obtainAddress) {
        this.obtainAddress = obtainAddress;
    }

    public String getCopyAmount() {
        return copyAmount;
    }

    public void setCopyAmount(String copyAmount) {
        this.copyAmount = copyAmount;
    }
}
