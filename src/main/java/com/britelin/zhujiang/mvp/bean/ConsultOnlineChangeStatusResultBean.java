package com.britelin.zhujiang.mvp.bean;

/**
 * Result of onlineConsultation/changeStatus: the consult record id and its new status.
 */
public class ConsultOnlineChangeStatusResultBean {

    private String id;
    /**
     * The new status as server text, meant to be copied into the local record's status.
     */
    private String status;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
