/*
 * Holds one copy-of-medical-records application as read from the server, with every business value
 * kept as text and only getters for them. adapterType is the one writable field; it is a
 * client-side int the list adapter sets and reads per row.
 */
package com.britelin.zhujiang.mvp.bean;

import com.google.gson.annotations.Expose;

/**
 * One medical record copy application, list item of copyRecord/copyRecordList. Amounts are text;
 * adapterType is client-side row state for CopyOfMedicalRecordsRecordAdapter.
 */
public class CopyOfMedicalRecordsRecordBean {

    private String id;
    private String type;
    private String createTime;
    private String diagnosis;
    private String purpose;
    private String copyModule;
    private String copiesNumber;
    private String copyAmount;
    private String totalAmount;
    private String expressAmount;
    private String obtainType;
    private String payChannel;

    @Expose
    private int adapterType;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getCopyModule() {
        return copyModule;
    }

    public String getCopiesNumber() {
        return copiesNumber;
    }

    public String getCopyAmount() {
        return copyAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getExpressAmount() {
        return expressAmount;
    }

    public String getObtainType() {
        return obtainType;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }
}
