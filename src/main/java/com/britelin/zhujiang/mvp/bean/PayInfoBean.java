/*
 * Holds the identifiers and amount for paying one locked registration. The caller fills it through
 * the setters, it travels through an Intent as a Parcelable, and the receiving side reads it back
 * with the getters. All nine fields are Strings, fee included, so no number conversion happens
 * here and any field may be null. writeToParcel and the Parcel constructor must list the fields in
 * the same order, and CREATOR is what Android uses to rebuild the instance.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the appointment payment screen needs to pay a locked registration (client-side, built by the
 * appointment screens and handed to AppointmentPayActivity, hence Parcelable).
 */
public class PayInfoBean implements Parcelable {

    /**
     * Every field is optional at this level; nothing here checks that an id or the fee was set
     * before the object is parcelled.
     */
    private String regId;
    private String reserveNo;
    private String schedulingId;
    private String deptId;
    private String doctorId;
    private String patientId;
    private String cardNo;
    private String cardType;
    /**
     * The amount is kept as text exactly as given, so formatting or parsing is left to the caller,
     * and an empty or null fee passes through unchanged.
     */
    private String fee;

    public PayInfoBean() {
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public String getReserveNo() {
        return reserveNo;
    }

    public void setReserveNo(String reserveNo) {
        this.reserveNo = reserveNo;
    }

    public String getSchedulingId() {
        return schedulingId;
    }

    public void setSchedulingId(String schedulingId) {
        this.schedulingId = schedulingId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Write order must match the read order in PayInfoBean(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.regId);
        dest.writeString(this.reserveNo);
        dest.writeString(this.schedulingId);
        dest.writeString(this.deptId);
        dest.writeString(this.doctorId);
        dest.writeString(this.patientId);
        dest.writeString(this.cardNo);
        dest.writeString(this.cardType);
        dest.writeString(this.fee);
    }

    /**
     * Mirrors writeToParcel; reading one field early or late shifts every later one, so that,
     * e.g., the cardNo value would land in cardType.
     */
    protected PayInfoBean(Parcel in) {
        this.regId = in.readString();
        this.reserveNo = in.readString();
        this.schedulingId = in.readString();
        this.deptId = in.readString();
        this.doctorId = in.readString();
        this.patientId = in.readString();
        this.cardNo = in.readString();
        this.cardType = in.readString();
        this.fee = in.readString();
    }

    /**
     * Must stay public static final and named CREATOR for Android to find it.
     */
    public static final Creator<PayInfoBean> CREATOR = new Creator<PayInfoBean>() {
        @Override
        public PayInfoBean createFromParcel(Parcel source) {
            return new PayInfoBean(source);
        }

        @Override
        public PayInfoBean[] newArray(int size) {
            return new PayInfoBean[size];
        }
    };
}
