/*
 * Holds one visit's prescription record as strings covering the patient, card, department, doctor,
 * clinical notes, fees, visit and status. It also carries three client-side fields: a nested
 * JiuZhenCard, an adapterType and a LoadingType. writeToParcel writes the 23 strings, then the
 * card, the int and the enum ordinal, and the Parcel constructor reads them back in that same
 * order. Nothing here validates the values or relates the fee fields to one another.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class PrescriptionCirculationBean implements Parcelable{

    private String age;
    private String cardNo;
    private String cardType;
    private String chiefComplaint;
    private String currentHistory;
    private String deptId;
    private String deptName;
    private String diagCategory;
    private String diagnosis;
    private String doctorId;
    private String doctorName;
    private String opinion;
    private String pastHistory;
    private String patientId;
    private String patientName;
    private String patientType;
    private String sex;
    /**
     * The fee amounts, including medicare_amount below, are kept as strings and are never summed
     * or compared here.
     */
    private String totalFee;
    private String unpaidFee;
    private String visitId;
    private String visitTime;
    private String status;
    private String medicare_amount;

    @Expose
    private JiuZhenCard jiuZhenCard; //该张就诊卡对照表

    @Expose
    private int adapterType;
    @Expose
    private LoadingType loadingType;

    /**
     * No-argument constructor: every field starts null or 0 until it is set.
     */
    public PrescriptionCirculationBean() {
        super();
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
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

    public String getChiefComplaint() {
        return chiefComplaint;
    }

    public void setChiefComplaint(String chiefComplaint) {
        this.chiefComplaint = chiefComplaint;
    }

    public String getCurrentHistory() {
        return currentHistory;
    }

    public void setCurrentHistory(String currentHistory) {
        this.currentHistory = currentHistory;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDiagCategory() {
        return diagCategory;
    }

    public void setDiagCategory(String diagCategory) {
        this.diagCategory = diagCategory;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getPastHistory() {
        return pastHistory;
    }

    public void setPastHistory(String pastHistory) {
        this.pastHistory = pastHistory;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientType() {
        return patientType;
    }

    public void setPatientType(String patientType) {
        this.patientType = patientType;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getUnpaidFee() {
        return unpaidFee;
    }

    public void setUnpaidFee(String unpaidFee) {
        this.unpaidFee = unpaidFee;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMedicare_amount() {
        return medicare_amount;
    }

    public void setMedicare_amount(String medicare_amount) {
        this.medicare_amount = medicare_amount;
    }

    public JiuZhenCard getJiuZhenCard() {
        return jiuZhenCard;
    }

    public void setJiuZhenCard(JiuZhenCard jiuZhenCard) {
        this.jiuZhenCard = jiuZhenCard;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public LoadingType getLoadingType() {
        return loadingType;
    }

    public void setLoadingType(LoadingType loadingType) {
        this.loadingType = loadingType;
    }

    @Override
    public int describeContents() {
        // Returns 0, as no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the Parcel format that the constructor reads back. If a new
        // field is written before age but not read there, the constructor reads that value into
        // age, and age into cardNo, and so on down the list.
        dest.writeString(this.age);
        dest.writeString(this.cardNo);
        dest.writeString(this.cardType);
        dest.writeString(this.chiefComplaint);
        dest.writeString(this.currentHistory);
        dest.writeString(this.deptId);
        dest.writeString(this.deptName);
        dest.writeString(this.diagCategory);
        dest.writeString(this.diagnosis);
        dest.writeString(this.doctorId);
        dest.writeString(this.doctorName);
        dest.writeString(this.opinion);
        dest.writeString(this.pastHistory);
        dest.writeString(this.patientId);
        dest.writeString(this.patientName);
        dest.writeString(this.patientType);
        dest.writeString(this.sex);
        dest.writeString(this.totalFee);
        dest.writeString(this.unpaidFee);
        dest.writeString(this.visitId);
        dest.writeString(this.visitTime);
        dest.writeString(this.status);
        dest.writeString(this.medicare_amount);
        // The nested card goes through writeParcelable, which stores its class name and lets a
        // null card come back as null.
        dest.writeParcelable(this.jiuZhenCard, flags);
        dest.writeInt(this.adapterType);
        // The enum is written as its ordinal in an int, with -1 for null. For example, LOAD_FAILED
        // is written as 1.
        dest.writeInt(this.loadingType == null ? -1 : this.loadingType.ordinal());
    }

    protected PrescriptionCirculationBean(Parcel in) {
        this.age = in.readString();
        this.cardNo = in.readString();
        this.cardType = in.readString();
        this.chiefComplaint = in.readString();
        this.currentHistory = in.readString();
        this.deptId = in.readString();
        this.deptName = in.readString();
        this.diagCategory = in.readString();
        this.diagnosis = in.readString();
        this.doctorId = in.readString();
        this.doctorName = in.readString();
        this.opinion = in.readString();
        this.pastHistory = in.readString();
        this.patientId = in.readString();
        this.patientName = in.readString();
        this.patientType = in.readString();
        this.sex = in.readString();
        this.totalFee = in.readString();
        this.unpaidFee = in.readString();
        this.visitId = in.readString();
        this.visitTime = in.readString();
        this.status = in.readString();
        this.medicare_amount = in.readString();
        // JiuZhenCard's class loader is passed so that readParcelable can find the nested card's
        // CREATOR.
        this.jiuZhenCard = in.readParcelable(JiuZhenCard.class.getClassLoader());
        this.adapterType = in.readInt();
        // Reverses the ordinal encoding: -1 gives null, and 1 gives LoadingType.values()[1], which
        // is LOAD_FAILED. The mapping depends on the order of the constants in LoadingType, and an
        // int outside 0 to 2 other than -1 throws ArrayIndexOutOfBoundsException.
        int tmpLoadingType = in.readInt();
        this.loadingType = tmpLoadingType == -1 ? null : LoadingType.values()[tmpLoadingType];
    }

    /**
     * The framework uses this to rebuild records from a Parcel. newArray supplies the typed array
     * that Parcel needs when reading arrays of this class.
     */
    public static final Creator<PrescriptionCirculationBean> CREATOR = new Creator<PrescriptionCirculationBean>() {
        @Override
        public PrescriptionCirculationBean createFromParcel(Parcel source) {
            return new PrescriptionCirculationBean(source);
        }

        @Override
        public PrescriptionCirculationBean[] newArray(int size) {
            return new PrescriptionCirculationBean[size];
        }
    };
}
