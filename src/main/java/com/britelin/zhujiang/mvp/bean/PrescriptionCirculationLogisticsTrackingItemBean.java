package com.britelin.zhujiang.mvp.bean;

/**
 * One logistics tracking step (time, status, description in context) of
 * PrescriptionCirculationLogisticsTrackingBean.
 */
public class PrescriptionCirculationLogisticsTrackingItemBean {

    /**
     * All three fields are kept as the text received. Nothing here parses the time, so sorting by
     * time needs parsing first.
     */
    private String time;
    private String status;
    private String context;

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public String getContext() {
        return context;
    }
}
