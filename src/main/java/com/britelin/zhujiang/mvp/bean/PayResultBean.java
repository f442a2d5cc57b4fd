package com.britelin.zhujiang.mvp.bean;

/**
 * Result of payment/pay: the order ids and, depending on the pay way, the SDK credential (a JSON
 * string for WeChat, an order string for Alipay) or a redirect url.
 */
public class PayResultBean {

    /**
     * Any field missing from the JSON stays null. Whether credential or directUrl is present
     * depends on the pay way.
     */
    private String orderId;
    private String orderNo;
    private String credential;
    private String directUrl;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getCredential() {
        return credential;
    }

    public String getDirectUrl() {
        return directUrl;
    }
}
