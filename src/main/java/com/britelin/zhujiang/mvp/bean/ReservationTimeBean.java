package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One day of a doctor's or department's schedule, list item of reg/getResTimeStat; passed to
 * AppointmentTimeActivity as a Parcelable. amount is the remaining number as text; select is
 * client-side.
 */
public class ReservationTimeBean implements Parcelable {

    private String shiftDate;
    private String status;
    /**
     * amount is the remaining number as text; parse it before comparing it with zero.
     */
    private String amount;

    @Expose
    private boolean isSelect;

    public ReservationTimeBean() {
    }

    public String getShiftDate() {
        return shiftDate;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in ReservationTimeBean(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.shiftDate);
        dest.writeString(this.status);
        dest.writeString(this.amount);
        // Parcel has no writeBoolean before API 29, so the flag travels as one byte; the
        // constructor reads any nonzero byte as true.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. A field written as null is read back as
     * null.
     */
    protected ReservationTimeBean(Parcel in) {
        this.shiftDate = in.readString();
        this.status = in.readString();
        this.amount = in.readString();
        this.isSelect = in.readByte() != 0;
    }

    public static final Creator<ReservationTimeBean> CREATOR = new Creator<ReservationTimeBean>() {
        @Override
        public ReservationTimeBean createFromParcel(Parcel source) {
            return new ReservationTimeBean(source);
        }

        @Override
        public ReservationTimeBean[] newArray(int size) {
            return new ReservationTimeBean[size];
        }
    };
}
