package com.britelin.zhujiang.mvp.bean;

/**
 * Bookable schedule of a day, list item of reg/getReservationList: registration type, time interval
 * and fee (text).
 */
public class ReservationTotalBean {

    private String schedulingId;
    private String regTypeName;
    private String interval;
    /**
     * fee and interval stay as the server's text; parse fee before any arithmetic on it.
     */
    private String fee;

    public String getSchedulingId() {
        return schedulingId;
    }

    public String getRegTypeName() {
        return regTypeName;
    }

    public String getInterval() {
        return interval;
    }

    public String getFee() {
        return fee;
    }
}
