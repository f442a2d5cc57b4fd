/*
 * Holds one appointment record as plain fields, each with a getter and setter. Nothing is
 * computed, checked or converted, so every value reaches callers exactly as set. Most fields carry
 * record data, while the two @Expose fields at the end hold client row state. Gson's @Expose only
 * changes behavior when the Gson instance is built to exclude unannotated fields, and under that
 * setting only those two fields would be read or written.
 */
package com.britelin.zhujiang.mvp.bean;

import com.google.gson.annotations.Expose;

public class AppointDetailBean {

    /**
     * Every record field is a String, including fee, times and statuses, so callers parse or
     * compare them as text; a key absent from the data leaves its field null.
     */
    private String id;
    private String channelId;
    private String patientName;
    private String address;
    private String reserveTimePeriod;
    private String patientIdType;
    private String patientIdNo;
    private String phone;
    /**
     * Status codes are kept as raw strings; this class defines none of their values, so
     * comparisons belong to callers.
     */
    private String reserveStatus;
    private String reserveBarCode;
    private String reason;
    private String hisOrderNo;
    private String patientCardNo;
    private String patientSex;
    private String chargeTypeName;
    private String orderId;
    private String payTime;
    /**
     * The amount is held as text, so any arithmetic needs the caller to parse it first and to
     * handle a null or non-numeric value there.
     */
    private String fee;
    private String orderStatus;
    private String reserveNo;
    private String registerNo;
    private String reserveDeptId;
    private String reserveInterval;
    /**
     * createTime and modifyTime stay raw strings; no date format is parsed or enforced here.
     */
    private String createTime;
    private String modifyTime;
    private String payStatus;
    private String registerStatus;
    private String reserveDept;
    /**
     * reserveTime, reserveTimePeriod and reserveInterval are three separate strings, and nothing
     * here keeps them consistent with each other.
     */
    private String reserveTime;
    private String shiftDetailId;
    private String reserveDoctor;
    private String hisPatientId;
    private String patientCardType;
    private String reserveDoctorId;

    /**
     * Client-side list row state for the appointment record list (AppointmentRecordAdapter):
     * not part of the server JSON.
     */
    @Expose
    private int adapterType;
    /**
     * Unlike adapterType, which starts at 0, loadingType stays null until setLoadingType is
     * called.
     */
    @Expose
    private LoadingType loadingType;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getHisOrderNo() {
        return hisOrderNo;
    }

    public void setHisOrderNo(String hisOrderNo) {
        this.hisOrderNo = hisOrderNo;
    }

    public String getPatientCardNo() {
        return patientCardNo;
    }

    public void setPatientCardNo(String patientCardNo) {
        this.patientCardNo = patientCardNo;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    public String getChargeTypeName() {
        return chargeTypeName;
    }

    public void setChargeTypeName(String chargeTypeName) {
        this.chargeTypeName = chargeTypeName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getReserveNo() {
        return reserveNo;
    }

    public void setReserveNo(String reserveNo) {
        this.reserveNo = reserveNo;
    }

    public String getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(String registerNo) {
        this.registerNo = registerNo;
    }

    public String getReserveDeptId() {
        return reserveDeptId;
    }

    public void setReserveDeptId(String reserveDeptId) {
        this.reserveDeptId = reserveDeptId;
    }

    public String getReserveInterval() {
        return reserveInterval;
    }

    public void setReserveInterval(String reserveInterval) {
        this.reserveInterval = reserveInterval;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getReserveDept() {
        return reserveDept;
    }

    public void setReserveDept(String reserveDept) {
        this.reserveDept = reserveDept;
    }

    public String getReserveTime() {
        return reserveTime;
    }

    public void setReserveTime(String reserveTime) {
        this.reserveTime = reserveTime;
    }

    public String getShiftDetailId() {
        return shiftDetailId;
    }

    public void setShiftDetailId(String shiftDetailId) {
        this.shiftDetailId = shiftDetailId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    public String getHisPatientId() {
        return hisPatientId;
    }

    public void setHisPatientId(String hisPatientId) {
        this.hisPatientId = hisPatientId;
    }

    public String getPatientCardType() {
        return patientCardType;
    }

    public void setPatientCardType(String patientCardType) {
        this.patientCardType = patientCardType;
    }

    public String getReserveDoctor() {
        return reserveDoctor;
    }

    public void setReserveDoctor(String reserveDoctor) {
        this.reserveDoctor = reserveDoctor;
    }

    public String getReserveTimePeriod() {
        return reserveTimePeriod;
    }

    public void setReserveTimePeriod(String reserveTimePeriod) {
        this.reserveTimePeriod = reserveTimePeriod;
    }

    public String getPatientIdType() {
        return patientIdType;
    }

    public void setPatientIdType(String patientIdType) {
        this.patientIdType = patientIdType;
    }

    public String getPatientIdNo() {
        return patientIdNo;
    }

    public void setPatientIdNo(String patientIdNo) {
        this.patientIdNo = patientIdNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getReserveDoctorId() {
        return reserveDoctorId;
    }

    public void setReserveDoctorId(String reserveDoctorId) {
        this.reserveDoctorId = reserveDoctorId;
    }

    public String getRegisterStatus() {
        return registerStatus;
    }

    public void setRegisterStatus(String registerStatus) {
        this.registerStatus = registerStatus;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getReserveStatus() {
        return reserveStatus;
    }

    public void setReserveStatus(String reserveStatus) {
        this.reserveStatus = reserveStatus;
    }

    public String getReserveBarCode() {
        return reserveBarCode;
    }

    public void setReserveBarCode(String reserveBarCode) {
        this.reserveBarCode = reserveBarCode;
    }

    /**
     * Returns 0 until setAdapterType is called, so a row-type check has to treat 0 as the unset
     * default.
     */
    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    /**
     * May return null; a switch on a null enum throws NullPointerException, so callers need a null
     * check first.
     */
    public LoadingType getLoadingType() {
        return loadingType;
    }

    public void setLoadingType(LoadingType loadingType) {
        this.loadingType = loadingType;
    }
}
