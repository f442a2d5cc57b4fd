/*
 * Carries two refund identifiers as plain strings, each null until set.
 */
package com.britelin.zhujiang.mvp.bean;

public class RegCancelResultBean {

    private String payRefundId;

    private String refundId;

    public String getPayRefundId() {
        return payRefundId;
    }

    public void setPayRefundId(String payRefundId) {
        this.payRefundId = payRefundId;
    }

    public String getRefundId() {
        return refundId;
    }

    public void setRefundId(String refundId) {
        this.refundId = refundId;
    }

}
