/*
 * Holds four strings (a guide's name, card type, card number and a phone) and passes them between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor use the same field
 * order.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateJiuZhenCardOnlineAdultPassBean implements Parcelable {

    private String guideName;
    private String guideCardType;
    private String guideCardNo;
    private String phone;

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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here, guideName, guideCardType, guideCardNo, then phone, must match the reads in
     * the Parcel constructor. Swapping two writes would silently swap those values on the other
     * side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.guideName);
        dest.writeString(this.guideCardType);
        dest.writeString(this.guideCardNo);
        dest.writeString(this.phone);
    }

    public CreateJiuZhenCardOnlineAdultPassBean() {
    }

    /**
     * Reads back by position, so the third string becomes guideCardNo; it is reached through
     * CREATOR.
     */
    protected CreateJiuZhenCardOnlineAdultPassBean(Parcel in) {
        this.guideName = in.readString();
        this.guideCardType = in.readString();
        this.guideCardNo = in.readString();
        this.phone = in.readString();
    }

    /**
     * This name is required by the Parcelable contract; newArray returns an array whose slots are
     * all null.
     */
    public static final Creator<CreateJiuZhenCardOnlineAdultPassBean> CREATOR = new Creator<CreateJiuZhenCardOnlineAdultPassBean>() {
        @Override
        public CreateJiuZhenCardOnlineAdultPassBean createFromParcel(Parcel source) {
            return new CreateJiuZhenCardOnlineAdultPassBean(source);
        }

        @Override
        public CreateJiuZhenCardOnlineAdultPassBean[] newArray(int size) {
            return new CreateJiuZhenCardOnlineAdultPassBean[size];
        }
    };
}
