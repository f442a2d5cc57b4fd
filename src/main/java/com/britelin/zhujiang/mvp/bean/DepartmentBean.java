/*
 * Describes one department and is copied between screens through a Parcel. Besides the three
 * server strings it carries two UI flags. writeToParcel sends all five, so a department's selected
 * and shown state arrives on the next screen as it left.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Hospital department, list item of home/common, information/getHosDept, reg/getDeptInfo and the
 * search results; passed between the appointment and consultation screens as a Parcelable. select
 * and show are client-side UI flags.
 */
public class DepartmentBean implements Parcelable {

    /**
     * Of the three strings only deptName has a setter, so deptId and imgUrl can only come from
     * deserialization or a Parcel.
     */
    private String deptId;
    private String deptName;
    private String imgUrl;

    @Expose
    private boolean isSelect;

    @Expose
    private boolean isShow;

    /**
     * The empty constructor leaves every string null and both flags false.
     */
    public DepartmentBean() {
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in DepartmentBean(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deptId);
        dest.writeString(this.deptName);
        dest.writeString(this.imgUrl);
        // A boolean goes out as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShow ? (byte) 1 : (byte) 0);
    }

    protected DepartmentBean(Parcel in) {
        this.deptId = in.readString();
        this.deptName = in.readString();
        this.imgUrl = in.readString();
        this.isSelect = in.readByte() != 0;
        this.isShow = in.readByte() != 0;
    }

    /**
     * Must stay public, static and named CREATOR for Android to find it when reading a
     * DepartmentBean.
     */
    public static final Creator<DepartmentBean> CREATOR = new Creator<DepartmentBean>() {
        @Override
        public DepartmentBean createFromParcel(Parcel source) {
            return new DepartmentBean(source);
        }

        @Override
        public DepartmentBean[] newArray(int size) {
            return new DepartmentBean[size];
        }
    };
}
