/*
 * Carries one doctor's listing data as text: department, specialty, address, title, price, counts,
 * scores and identifiers. It also carries two view-state fields, and it can be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor form a pair.
 * writeToParcel flattens the sixteen strings, then adapterType, then loadingType as an int, and
 * the constructor reads them back in exactly that order. Values such as isOnline, visitCount and
 * avgScore are held as strings, so callers parse them themselves. CREATOR is the entry point the
 * platform uses to rebuild instances from a Parcel.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ConsultOnlineDoctorBean implements Parcelable {
    /**
     * 科室名称
     */
    private String deptName;
    /**
     * 医生擅长
     */
    private String goodAt;
    /**
     * 医院地址
     */
    private String address;
    /**
     * 抬头
     */
    private String jobTitle;
    /**
     * 科室编号
     */
    private String deptId;
    /**
     * 是否挂号
     */
    private String isOnline;
    /**
     * 个人简介
     */
    private String briefIntroduction;
    /**
     * 就诊价格
     */
    private String visitPrice;
    /**
     * 头像地址
     */
    private String imgUrl;
    /**
     * 医生姓名
     */
    private String doctorName;
    /**
     * 就诊人数
     */
    private String visitCount;
    /**
     * 是否开启问诊
     */
    private String isOpen;
    /**
     * 平均分数
     */
    private String avgScore;
    /**
     * 医生编号
     */
    private String doctorId;

    /**
     * 拼音简写
     */
    private String pinyinCode;
    /**
     * HIS医生编号
     */
    private String hisDoctorId;

    @Expose
    private int adapterType;
    /**
     * Null by default; writeToParcel maps null to -1 so it survives a round trip through a Parcel.
     */
    @Expose
    private LoadingType loadingType;

    public LoadingType getLoadingType() {
        return loadingType;
    }

    public void setLoadingType(LoadingType loadingType) {
        this.loadingType = loadingType;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public String getBriefIntroduction() {
        return briefIntroduction;
    }

    public void setBriefIntroduction(String briefIntroduction) {
        this.briefIntroduction = briefIntroduction;
    }

    public String getVisitPrice() {
        return visitPrice;
    }

    public void setVisitPrice(String visitPrice) {
        this.visitPrice = visitPrice;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(String visitCount) {
        this.visitCount = visitCount;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public String getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(String avgScore) {
        this.avgScore = avgScore;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getPinyinCode() {
        return pinyinCode;
    }

    public void setPinyinCode(String pinyinCode) {
        this.pinyinCode = pinyinCode;
    }

    public String getHisDoctorId() {
        return hisDoctorId;
    }

    public void setHisDoctorId(String hisDoctorId) {
        this.hisDoctorId = hisDoctorId;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is a contract with the Parcel constructor: each write here must be matched by a
     * read at the same position there. Adding, removing or reordering a field on one side only
     * shifts every later value into the wrong field, so change both together. The flags argument
     * is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deptName);
        dest.writeString(this.goodAt);
        dest.writeString(this.address);
        dest.writeString(this.jobTitle);
        dest.writeString(this.deptId);
        dest.writeString(this.isOnline);
        dest.writeString(this.briefIntroduction);
        dest.writeString(this.visitPrice);
        dest.writeString(this.imgUrl);
        dest.writeString(this.doctorName);
        dest.writeString(this.visitCount);
        dest.writeString(this.isOpen);
        dest.writeString(this.avgScore);
        dest.writeString(this.doctorId);
        dest.writeString(this.pinyinCode);
        dest.writeString(this.hisDoctorId);
        dest.writeInt(this.adapterType);
        // The enum is stored by its ordinal, with -1 standing for null. For example, a constant
        // declared third in LoadingType writes 2, and a null loadingType writes -1.
        dest.writeInt(this.loadingType == null ? -1 : this.loadingType.ordinal());
    }

    public ConsultOnlineDoctorBean() {
    }

    /**
     * Rebuilds an instance by reading values in the exact order writeToParcel wrote them; being
     * protected, it is normally reached through CREATOR.
     */
    protected ConsultOnlineDoctorBean(Parcel in) {
        this.deptName = in.readString();
        this.goodAt = in.readString();
        this.address = in.readString();
        this.jobTitle = in.readString();
        this.deptId = in.readString();
        this.isOnline = in.readString();
        this.briefIntroduction = in.readString();
        this.visitPrice = in.readString();
        this.imgUrl = in.readString();
        this.doctorName = in.readString();
        this.visitCount = in.readString();
        this.isOpen = in.readString();
        this.avgScore = in.readString();
        this.doctorId = in.readString();
        this.pinyinCode = in.readString();
        this.hisDoctorId = in.readString();
        this.adapterType = in.readInt();
        // Reverses the ordinal encoding: -1 gives back null, and any other value indexes
        // LoadingType.values(), so 2 yields the third declared constant. The mapping holds only
        // while writer and reader see the same constant order. A value outside the array would
        // throw ArrayIndexOutOfBoundsException.
        int tmpLoadingType = in.readInt();
        this.loadingType = tmpLoadingType == -1 ? null : LoadingType.values()[tmpLoadingType];
    }

    /**
     * Required by the Parcelable contract under this exact name; the platform looks it up to call
     * createFromParcel.
     */
    public static final Creator<ConsultOnlineDoctorBean> CREATOR = new Creator<ConsultOnlineDoctorBean>() {
        @Override
        public ConsultOnlineDoctorBean createFromParcel(Parcel source) {
            return new ConsultOnlineDoctorBean(source);
        }

        // Allocates an array of the given size with every slot null, as the contract expects.
        @Override
        public ConsultOnlineDoctorBean[] newArray(int size) {
            return new ConsultOnlineDoctorBean[size];
        }
    };
}
