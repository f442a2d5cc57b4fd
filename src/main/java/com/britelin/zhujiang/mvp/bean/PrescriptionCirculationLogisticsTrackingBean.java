package com.britelin.zhujiang.mvp.bean;

import java.util.List;

/**
 * Result of express/poll: the express company (name), waybill number, receiving address and the
 * tracking steps.
 */
public class PrescriptionCirculationLogisticsTrackingBean {

    /**
     * name is the express company name.
     */
    private String name;
    private String expressNo;
    private String receiveAddress;
    /**
     * The steps keep the order of the JSON array. The list is null when the key is missing, and
     * the getter returns the list itself.
     */
    private List<PrescriptionCirculationLogisticsTrackingItemBean> expressList;

    public String getName() {
        return name;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public List<PrescriptionCirculationLogisticsTrackingItemBean> getExpressList() {
        return expressList;
    }
}
