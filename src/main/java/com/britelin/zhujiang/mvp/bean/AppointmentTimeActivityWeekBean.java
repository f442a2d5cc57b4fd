package com.britelin.zhujiang.mvp.bean;

/**
 * One weekday header cell above the date strip of the appointment time screens (client-side model).
 */
public class AppointmentTimeActivityWeekBean {

    private String week;
    /**
     * Set by the screen for each header cell; it is not derived from week or from any day bean.
     */
    private int textColor;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
