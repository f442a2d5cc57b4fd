package com.britelin.zhujiang.mvp.bean;

/**
 * One day cell of the date strip on the appointment time screens (client-side model, never parsed
 * from JSON). reservationTimeBean is the schedule summary of that day, or null for a day without
 * one.
 */
public class AppointmentTimeActivityDayBean {

    private String title;
    private String content;
    /**
     * Stored as given by the screen; it is not derived from isSelect or from the schedule.
     */
    private int textColor;
    /**
     * Callers must null-check this before reading the schedule summary.
     */
    private ReservationTimeBean reservationTimeBean;
    /**
     * Selection is stored per cell. Nothing in this class clears the other cells when one is
     * selected.
     */
    private boolean isSelect;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public ReservationTimeBean getReservationTimeBean() {
        return reservationTimeBean;
    }

    public void setReservationTimeBean(ReservationTimeBean reservationTimeBean) {
        this.reservationTimeBean = reservationTimeBean;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
