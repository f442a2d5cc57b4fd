/*
 * Collects the fields typed into the first step of an adult visit card form and carries them to
 * the next screen through a Parcel. The no-argument constructor gives an empty form that is filled
 * through setters. The Parcel constructor rebuilds it on the receiving side by reading the six
 * strings back in the order writeToParcel wrote them.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Form of step one of creating an adult visit card online, passed to step two
 * (CreateJiuZhenCardOnlineStepTwoActivity) as a Parcelable.
 */
public class CreateJiuZhenCardAdultBean implements Parcelable {

    private String name;
    /**
     * cardType holds the code and cardTypeName its shown label; they are set separately, so
     * setting one without the other leaves them out of step.
     */
    private String cardType;
    private String cardTypeName;
    private String cardNo;
    private String phone;
    private String verifyCode;

    public CreateJiuZhenCardAdultBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Write order must match the read order in CreateJiuZhenCardAdultBean(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so an unfilled field travels as null and reads back as null.
        dest.writeString(this.name);
        dest.writeString(this.cardType);
        dest.writeString(this.cardTypeName);
        dest.writeString(this.cardNo);
        dest.writeString(this.phone);
        dest.writeString(this.verifyCode);
    }

    protected CreateJiuZhenCardAdultBean(Parcel in) {
        this.name = in.readString();
        this.cardType = in.readString();
        this.cardTypeName = in.readString();
        this.cardNo = in.readString();
        this.phone = in.readString();
        this.verifyCode = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild the object; renaming or
     * removing it breaks unparceling.
     */
    public static final Creator<CreateJiuZhenCardAdultBean> CREATOR = new Creator<CreateJiuZhenCardAdultBean>() {
        @Override
        public CreateJiuZhenCardAdultBean createFromParcel(Parcel source) {
            return new CreateJiuZhenCardAdultBean(source);
        }

        @Override
        public CreateJiuZhenCardAdultBean[] newArray(int size) {
            return new CreateJiuZhenCardAdultBean[size];
        }
    };
}
