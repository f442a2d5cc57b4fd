/*
 * Groups an isMedicalCareSettle flag string, a list of PayWayBean payment channels and hisOrderNo.
 * The getter and setter pass the list reference through unchanged, so a change made through one
 * holder is seen by every other, and a list that was never set stays null.
 */
package com.britelin.zhujiang.mvp.bean;

import java.util.List;

public class PayWayOutBean {

    private String isMedicalCareSettle;
    private List<PayWayBean> payChannels;
    private String hisOrderNo;

    public String getIsMedicalCareSettle() {
        return isMedicalCareSettle;
    }

    public void setIsMedicalCareSettle(String isMedicalCareSettle) {
        this.isMedicalCareSettle = isMedicalCareSettle;
    }

    public List<PayWayBean> getPayChannels() {
        return payChannels;
    }

    public void setPayChannels(List<PayWayBean> payChannels) {
        this.payChannels = payChannels;
    }

    public String getHisOrderNo() {
        return hisOrderNo;
    }

    public void setHisOrderNo(String hisOrderNo) {
        this.hisOrderNo = hisOrderNo;
    }
}
