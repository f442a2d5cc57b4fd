/*
 * Holds one record of 24 strings that start empty, plus an int adapterType and a nested
 * JiuZhenCard, and moves the whole record through an Android Parcel. The public no-arg constructor
 * leaves the defaults in place for a caller to fill through setters. writeToParcel writes the 24
 * strings, then the int, then the nested Parcelable, and the protected Parcel constructor, reached
 * through CREATOR, reads them in the same order. Adding a field means adding it at matching
 * positions in both methods, or every later value is read from the wrong slot.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class HospitalizationBean implements Parcelable {

    /**
     * Every string field starts as "", so getters on a freshly built bean return an empty string
     * instead of null; the defaults hold only until a setter or the Parcel constructor replaces
     * them.
     */
    private String inpatientNo = "";
    private String deptName = "";
    private String outDeptName = "";
    private String outDate = "";
    private String patientName = "";
    private String reasons = "";
    private String cardType = "";
    private String inDate = "";
    private String wardId = "";
    private String inday = "";
    private String cardNo = "";
    private String tips = "";
    private String totalAmount = "";
    private String wardName = "";
    private String doctorName = "";
    private String balance = "";
    private String bedNo = "";
    private String deposit = "";
    private String status = "";
    private String unsettleCosts = "";
    private String settledCosts = "";
    private String selfPay = "";
    private String insurePay = "";
    private String insureClass = "";
    @Expose
    private int adapterType;

    @Expose
    private JiuZhenCard jiuZhenCard;

    /**
     * Leaves every string at its "" default, adapterType at 0 and jiuZhenCard null.
     */
    public HospitalizationBean() {
    }

    /**
     * Reads 24 strings, one int and one Parcelable in the order writeToParcel wrote them; a string
     * written as null comes back null, overriding the "" default.
     */
    protected HospitalizationBean(Parcel in) {
        this.inpatientNo = in.readString();
        this.deptName = in.readString();
        this.outDeptName = in.readString();
        this.outDate = in.readString();
        this.patientName = in.readString();
        this.reasons = in.readString();
        this.cardType = in.readString();
        this.inDate = in.readString();
        this.wardId = in.readString();
        this.inday = in.readString();
        this.cardNo = in.readString();
        this.tips = in.readString();
        this.totalAmount = in.readString();
        this.wardName = in.readString();
        this.doctorName = in.readString();
        this.balance = in.readString();
        this.bedNo = in.readString();
        this.deposit = in.readString();
        this.status = in.readString();
        this.unsettleCosts = in.readString();
        this.settledCosts = in.readString();
        this.selfPay = in.readString();
        this.insurePay = in.readString();
        this.insureClass = in.readString();
        this.adapterType = in.readInt();
        // The nested object is looked up through JiuZhenCard's class loader, which readParcelable
        // uses to find the class whose name writeParcelable stored; a null card written on the
        // other side comes back as null.
        this.jiuZhenCard = in.readParcelable(JiuZhenCard.class.getClassLoader());
    }

    /**
     * The accessors neither trim, check nor replace null, so setInpatientNo(null) makes
     * getInpatientNo() return null despite the "" default; the same holds for every other setter
     * here.
     */
    public String getInpatientNo() {
        return inpatientNo;
    }

    public void setInpatientNo(String inpatientNo) {
        this.inpatientNo = inpatientNo;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getOutDeptName() {
        return outDeptName;
    }

    public void setOutDeptName(String outDeptName) {
        this.outDeptName = outDeptName;
    }

    public String getOutDate() {
        return outDate;
    }

    public void setOutDate(String outDate) {
        this.outDate = outDate;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getReasons() {
        return reasons;
    }

    public void setReasons(String reasons) {
        this.reasons = reasons;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getInDate() {
        return inDate;
    }

    public void setInDate(String inDate) {
        this.inDate = inDate;
    }

    public String getWardId() {
        return wardId;
    }

    public void setWardId(String wardId) {
        this.wardId = wardId;
    }

    public String getInday() {
        return inday;
    }

    public void setInday(String inday) {
        this.inday = inday;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * Money-like values such as totalAmount, balance, deposit, selfPay and insurePay are stored as
     * strings, so any arithmetic on them needs parsing and must cope with the "" default.
     */
    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getWardName() {
        return wardName;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBedNo() {
        return bedNo;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUnsettleCosts() {
        return unsettleCosts;
    }

    public void setUnsettleCosts(String unsettleCosts) {
        this.unsettleCosts = unsettleCosts;
    }

    public String getSettledCosts() {
        return settledCosts;
    }

    public void setSettledCosts(String settledCosts) {
        this.settledCosts = settledCosts;
    }

    public String getSelfPay() {
        return selfPay;
    }

    public void setSelfPay(String selfPay) {
        this.selfPay = selfPay;
    }

    public String getInsurePay() {
        return insurePay;
    }

    public void setInsurePay(String insurePay) {
        this.insurePay = insurePay;
    }

    public String getInsureClass() {
        return insureClass;
    }

    public void setInsureClass(String insureClass) {
        this.insureClass = insureClass;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public JiuZhenCard getJiuZhenCard() {
        return jiuZhenCard;
    }

    public void setJiuZhenCard(JiuZhenCard jiuZhenCard) {
        this.jiuZhenCard = jiuZhenCard;
    }

    /**
     * Returns 0; no field here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is part of the format: the Parcel constructor above expects exactly this sequence,
        // starting with inpatientNo and ending with the nested card.
        dest.writeString(this.inpatientNo);
        dest.writeString(this.deptName);
        dest.writeString(this.outDeptName);
        dest.writeString(this.outDate);
        dest.writeString(this.patientName);
        dest.writeString(this.reasons);
        dest.writeString(this.cardType);
        dest.writeString(this.inDate);
        dest.writeString(this.wardId);
        dest.writeString(this.inday);
        dest.writeString(this.cardNo);
        dest.writeString(this.tips);
        dest.writeString(this.totalAmount);
        dest.writeString(this.wardName);
        dest.writeString(this.doctorName);
        dest.writeString(this.balance);
        dest.writeString(this.bedNo);
        dest.writeString(this.deposit);
        dest.writeString(this.status);
        dest.writeString(this.unsettleCosts);
        dest.writeString(this.settledCosts);
        dest.writeString(this.selfPay);
        dest.writeString(this.insurePay);
        dest.writeString(this.insureClass);
        dest.writeInt(this.adapterType);
        // flags is passed on, so the nested card is written with the same options as this bean.
        dest.writeParcelable(this.jiuZhenCard, flags);
    }

    /**
     * Android finds CREATOR by this exact name to rebuild the bean; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<HospitalizationBean> CREATOR = new Parcelable.Creator<HospitalizationBean>() {
        @Override
        public HospitalizationBean createFromParcel(Parcel source) {
            return new HospitalizationBean(source);
        }

        @Override
        public HospitalizationBean[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new HospitalizationBean[size];
        }
    };
}
