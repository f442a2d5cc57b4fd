/*
 * Holds one scheduling record's data as strings, such as department, doctor, visit date, time
 * range and fee, plus a selection flag. It can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor form a pair: the constructor reads back
 * each value in exactly the order it was written, and that order differs from the field
 * declaration order. CREATOR is the static entry point Android uses to rebuild single instances
 * and arrays from a Parcel.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ReservationBean implements Parcelable {

    //排班纪录ID
    private String schedulingId;

    //科室ID
    private String deptId;

    //类型ID
    private String regTypeId;

    //科室名
    private String deptName;


    private String division;

    private String doctorName;

    private String doctorId;

    //总约数
    private String totalNum;

    //时间段
    private String interval;

    //就诊日期
    private String visitDate;

    //开始
    private String beginTime;

    //结束
    private String endTime;

    /**
     * 挂号费用
     */
    private String fee;

    /**
     * Included in the parcel as the first value written and read, ahead of every field declared
     * above it.
     */
    private String workStatus;

    /**
     * Stored separately from fee; both are raw strings, and nothing here derives one from the
     * other.
     */
    private String amount;

    @Expose
    private boolean isSelect;

    public String getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSchedulingId() {
        return schedulingId;
    }

    public void setSchedulingId(String schedulingId) {
        this.schedulingId = schedulingId;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getRegTypeId() {
        return regTypeId;
    }

    public void setRegTypeId(String regTypeId) {
        this.regTypeId = regTypeId;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * The bean accessors are named isSelect/setSelect rather than after the field.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Returns 0 because the parcel carries only strings and a byte, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fifteen strings and then one byte. The order here is the contract with the Parcel
     * constructor, so adding, removing or reordering a field means changing both methods the same
     * way, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.workStatus);
        dest.writeString(this.deptName);
        dest.writeString(this.amount);
        dest.writeString(this.schedulingId);
        dest.writeString(this.fee);
        dest.writeString(this.deptId);
        dest.writeString(this.regTypeId);
        dest.writeString(this.division);
        dest.writeString(this.doctorName);
        dest.writeString(this.doctorId);
        dest.writeString(this.totalNum);
        dest.writeString(this.interval);
        dest.writeString(this.visitDate);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        // Parcel has no boolean writer used here, so the flag is stored as a byte: true becomes 1,
        // false becomes 0.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    /**
     * No-arg constructor for plain creation; every field starts null, and isSelect starts false.
     */
    public ReservationBean() {
    }

    /**
     * Reads in the same sequence writeToParcel used: workStatus first, then deptName and the rest,
     * ending with endTime and the flag byte.
     */
    protected ReservationBean(Parcel in) {
        this.workStatus = in.readString();
        this.deptName = in.readString();
        this.amount = in.readString();
        this.schedulingId = in.readString();
        this.fee = in.readString();
        this.deptId = in.readString();
        this.regTypeId = in.readString();
        this.division = in.readString();
        this.doctorName = in.readString();
        this.doctorId = in.readString();
        this.totalNum = in.readString();
        this.interval = in.readString();
        this.visitDate = in.readString();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        // Any nonzero byte means true, so the 1 written for a selected item reads back as true and
        // 0 reads back as false.
        this.isSelect = in.readByte() != 0;
    }

    /**
     * Android locates this field by the name CREATOR through reflection when unparceling, so it
     * must stay public, static and final.
     */
    public static final Parcelable.Creator<ReservationBean> CREATOR = new Parcelable.Creator<ReservationBean>() {
        @Override
        public ReservationBean createFromParcel(Parcel source) {
            return new ReservationBean(source);
        }

        @Override
        public ReservationBean[] newArray(int size) {
            return new ReservationBean[size];
        }
    };
}
