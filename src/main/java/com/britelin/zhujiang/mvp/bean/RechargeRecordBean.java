/*
 * Holds one recharge record. Apart from the two row fields, every field has only a getter, so its
 * value comes from Gson filling the object and never changes after that.
 */
package com.britelin.zhujiang.mvp.bean;

import com.google.gson.annotations.Expose;

/**
 * Advance payment recharge record, list item of payment/record (paged). totalAmount is text;
 * adapterType and loadingType are client-side row state.
 */
public class RechargeRecordBean {

    private String id;
    private String orderNo;
    private String hisOrderId;
    private String receiptNum;
    private String channelId;
    private String subject;
    /**
     * This is the server's text, so any sum or comparison must first parse it, and parsing fails
     * on null or non-numeric text.
     */
    private String totalAmount;
    private String paySuccTime;

    /**
     * Unlike the fields above, these two are changed after parsing through their setters and have
     * no counterpart on the server side.
     */
    @Expose
    private int adapterType;

    @Expose
    private LoadingType loadingType;

    public String getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getHisOrderId() {
        return hisOrderId;
    }

    public String getReceiptNum() {
        return receiptNum;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getSubject() {
        return subject;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getPaySuccTime() {
        return paySuccTime;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public LoadingType getLoadingType() {
        return loadingType;
    }

    public void setLoadingType(LoadingType loadingType) {
        this.loadingType = loadingType;
    }
}
