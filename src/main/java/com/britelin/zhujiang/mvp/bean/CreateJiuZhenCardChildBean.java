/*
 * Holds child and guardian details as ten strings: the child's name, sex, birthday, ID type and
 * number, the guardian's name, ID type, number and phone, and a Code value. It passes them between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must use the same
 * order of the ten strings, and CREATOR rebuilds instances from that layout.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateJiuZhenCardChildBean implements Parcelable {

    private String childName;
    private String childSex;
    private String childBirthday;
    private String childIdCardType;
    private String childIdCardNo;
    private String guardianName;
    private String guardianIdCardType;
    private String guardianIdCardNo;
    private String guardianPhone;
    /**
     * Capitalised, unlike the other fields; the accessors are still named getCode and setCode.
     */
    private String Code;

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getChildSex() {
        return childSex;
    }

    public void setChildSex(String childSex) {
        this.childSex = childSex;
    }

    public String getChildBirthday() {
        return childBirthday;
    }

    public void setChildBirthday(String childBirthday) {
        this.childBirthday = childBirthday;
    }

    public String getChildIdCardType() {
        return childIdCardType;
    }

    public void setChildIdCardType(String childIdCardType) {
        this.childIdCardType = childIdCardType;
    }

    public String getChildIdCardNo() {
        return childIdCardNo;
    }

    public void setChildIdCardNo(String childIdCardNo) {
        this.childIdCardNo = childIdCardNo;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public void setGuardianName(String guardianName) {
        this.guardianName = guardianName;
    }

    public String getGuardianIdCardType() {
        return guardianIdCardType;
    }

    public void setGuardianIdCardType(String guardianIdCardType) {
        this.guardianIdCardType = guardianIdCardType;
    }

    public String getGuardianIdCardNo() {
        return guardianIdCardNo;
    }

    public void setGuardianIdCardNo(String guardianIdCardNo) {
        this.guardianIdCardNo = guardianIdCardNo;
    }

    public String getGuardianPhone() {
        return guardianPhone;
    }

    public void setGuardianPhone(String guardianPhone) {
        this.guardianPhone = guardianPhone;
    }

    public String getCode() {
        return Code;
    }

    /**
     * The parameter is lowercase code and the field is Code, so the plain assignment reaches the
     * field without needing this.
     */
    public void setCode(String code) {
        Code = code;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ten strings in declaration order, and the Parcel constructor reads them back by
     * position. A field added here must be read at the same position there, or every later value
     * lands in the wrong field. A null string is written as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.childName);
        dest.writeString(this.childSex);
        dest.writeString(this.childBirthday);
        dest.writeString(this.childIdCardType);
        dest.writeString(this.childIdCardNo);
        dest.writeString(this.guardianName);
        dest.writeString(this.guardianIdCardType);
        dest.writeString(this.guardianIdCardNo);
        dest.writeString(this.guardianPhone);
        dest.writeString(this.Code);
    }

    public CreateJiuZhenCardChildBean() {
    }

    /**
     * Restores fields in the same order writeToParcel used; for example, the fifth string read
     * becomes childIdCardNo.
     */
    protected CreateJiuZhenCardChildBean(Parcel in) {
        this.childName = in.readString();
        this.childSex = in.readString();
        this.childBirthday = in.readString();
        this.childIdCardType = in.readString();
        this.childIdCardNo = in.readString();
        this.guardianName = in.readString();
        this.guardianIdCardType = in.readString();
        this.guardianIdCardNo = in.readString();
        this.guardianPhone = in.readString();
        this.Code = in.readString();
    }

    /**
     * Platform hook under the required name: createFromParcel delegates to the protected
     * constructor, and newArray returns an array of nulls.
     */
    public static final Creator<CreateJiuZhenCardChildBean> CREATOR = new Creator<CreateJiuZhenCardChildBean>() {
        @Override
        public CreateJiuZhenCardChildBean createFromParcel(Parcel source) {
            return new CreateJiuZhenCardChildBean(source);
        }

        @Override
        public CreateJiuZhenCardChildBean[] newArray(int size) {
            return new CreateJiuZhenCardChildBean[size];
        }
    };
}
