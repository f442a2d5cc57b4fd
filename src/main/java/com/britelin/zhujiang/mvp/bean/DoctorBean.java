/*
 * Carries one doctor's profile, schedule flags and remaining count as server text, plus two
 * list-row fields, and moves all fifteen values through a Parcel. writeToParcel and the Parcel
 * constructor must list the fields in the same order and with the same types. The nullable enum is
 * turned into an int on the way out and back into a constant on the way in. amount is the only
 * server field with a setter, so it is the only server value a caller can change in place.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Appointment doctor, list item of reg/getDoctorInfo, information/getHosDoctor and follow/list;
 * passed between the appointment screens as a Parcelable. am/pm are "1" when the doctor works that
 * half day, isClose is the doctor's closed flag and amount the remaining number. adapterType and
 * loadingType are client-side row state.
 */
public class DoctorBean implements Parcelable {

    private String doctorId;
    private String doctorName;
    private String deptId;
    private String deptName;
    private String title;
    private String jobTitle;
    private String imgUrl;
    private String goodAt;
    private String description;
    private String am;
    private String pm;
    private String isClose;
    private String amount;

    @Expose
    private int adapterType;

    @Expose
    private LoadingType loadingType;

    public DoctorBean() {
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getTitle() {
        return title;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public String getDescription() {
        return description;
    }

    public String getAm() {
        return am;
    }

    public String getPm() {
        return pm;
    }

    public String getIsClose() {
        return isClose;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Overwrites the remaining count in place; other holders of the same object see the change.
     */
    public void setAmount(String amount) {
        this.amount = amount;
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
        return 0;
    }

    /**
     * Write order must match the read order in DoctorBean(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.doctorId);
        dest.writeString(this.doctorName);
        dest.writeString(this.deptId);
        dest.writeString(this.deptName);
        dest.writeString(this.title);
        dest.writeString(this.jobTitle);
        dest.writeString(this.imgUrl);
        dest.writeString(this.goodAt);
        dest.writeString(this.description);
        dest.writeString(this.am);
        dest.writeString(this.pm);
        dest.writeString(this.isClose);
        dest.writeString(this.amount);
        // adapterType is parceled too, so the row type survives the trip; an unset value goes as
        // 0.
        dest.writeInt(this.adapterType);
        // An enum cannot be written directly, so its ordinal goes out, with -1 standing for null.
        // For example, the constant at ordinal 2 writes 2 and null writes -1.
        dest.writeInt(this.loadingType == null ? -1 : this.loadingType.ordinal());
    }

    protected DoctorBean(Parcel in) {
        this.doctorId = in.readString();
        this.doctorName = in.readString();
        this.deptId = in.readString();
        this.deptName = in.readString();
        this.title = in.readString();
        this.jobTitle = in.readString();
        this.imgUrl = in.readString();
        this.goodAt = in.readString();
        this.description = in.readString();
        this.am = in.readString();
        this.pm = in.readString();
        this.isClose = in.readString();
        this.amount = in.readString();
        this.adapterType = in.readInt();
        int tmpLoadingType = in.readInt();
        // Reverses the write: -1 gives back null and any other n picks LoadingType.values()[n], so
        // reordering the enum's constants changes which constant a given int maps to.
        this.loadingType = tmpLoadingType == -1 ? null : LoadingType.values()[tmpLoadingType];
    }

    /**
     * Android reads objects of this class through this field, so it must keep the name CREATOR and
     * stay public and static.
     */
    public static final Creator<DoctorBean> CREATOR = new Creator<DoctorBean>() {
        @Override
        public DoctorBean createFromParcel(Parcel source) {
            return new DoctorBean(source);
        }

        @Override
        public DoctorBean[] newArray(int size) {
            return new DoctorBean[size];
        }
    };
}
