/*
 * Holds one drug order row's data as plain strings (amounts, times, status, diagnosis), plus two
 * fields for the list adapter: an int view type and a LoadingType value. The setters only store
 * what they are given. They do not validate or convert anything, so callers must parse the amount
 * and time strings themselves. All fields start as null, or 0 for adapterType, until they are set.
 */
package com.britelin.zhujiang.mvp.bean;

import com.google.gson.annotations.Expose;

public class PrescriptionCirculationDrugOrderBean {

    private String amount;

    private String orderNo;

    private String modifyTime;

    private String visitId;

    private String prescOrderStatus;

    private String createTime;

    private String expressType;

    private String prescPayTime;

    private String diagnosis;

    private String prescAmount;

    @Expose
    private int adapterType;

    @Expose
    private LoadingType loadingType;

    /**
     * Returns null until setLoadingType has been called, so callers must handle a missing state.
     */
    public LoadingType getLoadingType() {
        return loadingType;
    }

    public void setLoadingType(LoadingType loadingType) {
        this.loadingType = loadingType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getPrescOrderStatus() {
        return prescOrderStatus;
    }

    public void setPrescOrderStatus(String prescOrderStatus) {
        this.prescOrderStatus = prescOrderStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getExpressType() {
        return expressType;
    }

    public void setExpressType(String expressType) {
        this.expressType = expressType;
    }

    public String getPrescPayTime() {
        return prescPayTime;
    }

    public void setPrescPayTime(String prescPayTime) {
        this.prescPayTime = prescPayTime;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    /**
     * Kept separate from amount; each is a raw string, and the class relates neither to the other.
     */
    public String getPrescAmount() {
        return prescAmount;
    }

    public void setPrescAmount(String prescAmount) {
        this.prescAmount = prescAmount;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

}
