package com.britelin.zhujiang.mvp.bean;

/**
 * Result of payment/payStatus, payment/recharge and payment/appointment. AppointmentPayActivity
 * reads the reply of payment/appointment: credential is handed to the pay SDK (a JSON
 * WXPayRequestBean for WX_APP, the order string for ALI_APP), orderId identifies the payment.
 */
public class PayParameterBean {

    /**
     * Getters only. Both fields come from the JSON reply and stay null if the reply lacks them.
     */
    private String orderId;
    private String credential;

    public String getOrderId() {
        return orderId;
    }

    public String getCredential() {
        return credential;
    }
}
