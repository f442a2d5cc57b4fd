/*
 * Carries nine strings (the guide-prefixed ones, phone, and the child-prefixed ones) and flattens
 * them into an Android Parcel, so the object can travel wherever a Parcelable is accepted. A
 * caller builds it with the no-arg constructor and the setters. writeToParcel then writes every
 * field in a fixed order, and CREATOR rebuilds a copy through the protected Parcel constructor,
 * which reads them back in that same order. No field is initialised or checked, so any of them may
 * be null.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateJiuZhenCardOnlineChildPassBean implements Parcelable {
    private String guideName;
    private String guideCardType;
    private String guideCardNo;
    private String phone;
    private String childName;
    private String childSex;
    private String childBirthday;
    private String childCardType;
    private String childCardNo;

    public String getGuideName() {
        return guideName;
    }

    public void setGuideName(String guideName) {
        this.guideName = guideName;
    }

    public String getGuideCardType() {
        return guideCardType;
    }

    public void setGuideCardType(String guideCardType) {
        this.guideCardType = guideCardType;
    }

    public String getGuideCardNo() {
        return guideCardNo;
    }

    public void setGuideCardNo(String guideCardNo) {
        this.guideCardNo = guideCardNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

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

    public String getChildCardType() {
        return childCardType;
    }

    public void setChildCardType(String childCardType) {
        this.childCardType = childCardType;
    }

    public String getChildCardNo() {
        return childCardNo;
    }

    public void setChildCardNo(String childCardNo) {
        this.childCardNo = childCardNo;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor below. All nine values
        // are strings, so swapping two lines in only one of the methods would not fail; it would
        // silently exchange the values, for example phone ending up in childName.
        dest.writeString(this.guideName);
        dest.writeString(this.guideCardType);
        dest.writeString(this.guideCardNo);
        dest.writeString(this.phone);
        dest.writeString(this.childName);
        dest.writeString(this.childSex);
        dest.writeString(this.childBirthday);
        dest.writeString(this.childCardType);
        dest.writeString(this.childCardNo);
    }

    public CreateJiuZhenCardOnlineChildPassBean() {
    }

    /**
     * Reads the strings in the order writeToParcel wrote them; a null written for a field reads
     * back as null.
     */
    protected CreateJiuZhenCardOnlineChildPassBean(Parcel in) {
        this.guideName = in.readString();
        this.guideCardType = in.readString();
        this.guideCardNo = in.readString();
        this.phone = in.readString();
        this.childName = in.readString();
        this.childSex = in.readString();
        this.childBirthday = in.readString();
        this.childCardType = in.readString();
        this.childCardNo = in.readString();
    }

    public static final Parcelable.Creator<CreateJiuZhenCardOnlineChildPassBean> CREATOR = new Parcelable.Creator<CreateJiuZhenCardOnlineChildPassBean>() {
        @Override
        public CreateJiuZhenCardOnlineChildPassBean createFromParcel(Parcel source) {
            return new CreateJiuZhenCardOnlineChildPassBean(source);
        }

        @Override
        public CreateJiuZhenCardOnlineChildPassBean[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new CreateJiuZhenCardOnlineChildPassBean[size];
        }
    };
}
