/*
 * Bundles a JiuZhenCard with an unpaid fee, a visit id and hisOrderNo, so the group can be passed
 * between Android components as one Parcelable. The card is stored as a nested Parcelable through
 * its own CREATOR. The three strings follow it in a fixed order, which the Parcel constructor
 * reads back in the same sequence.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PayByMedicalInsuranceSuccessActivityBundleBean implements Parcelable{

    private JiuZhenCard jiuZhenCard;
    private String unpaidFee;
    private String visitId;
    private String hisOrderNo;

    public PayByMedicalInsuranceSuccessActivityBundleBean(){
        super();
    }

    public JiuZhenCard getJiuZhenCard() {
        return jiuZhenCard;
    }

    public void setJiuZhenCard(JiuZhenCard jiuZhenCard) {
        this.jiuZhenCard = jiuZhenCard;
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

    public String getHisOrderNo() {
        return hisOrderNo;
    }

    public void setHisOrderNo(String hisOrderNo) {
        this.hisOrderNo = hisOrderNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the card's class name before its fields. A null card is written
        // as a null marker, which readParcelable turns back into null.
        dest.writeParcelable(this.jiuZhenCard, flags);
        dest.writeString(this.unpaidFee);
        dest.writeString(this.visitId);
        dest.writeString(this.hisOrderNo);
    }

    protected PayByMedicalInsuranceSuccessActivityBundleBean(Parcel in) {
        // Passing JiuZhenCard's class loader lets readParcelable find that class's CREATOR. These
        // reads must follow the same order as writeToParcel.
        this.jiuZhenCard = in.readParcelable(JiuZhenCard.class.getClassLoader());
        this.unpaidFee = in.readString();
        this.visitId = in.readString();
        this.hisOrderNo = in.readString();
    }

    public static final Parcelable.Creator<PayByMedicalInsuranceSuccessActivityBundleBean> CREATOR = new Parcelable.Creator<PayByMedicalInsuranceSuccessActivityBundleBean>() {
        @Override
        public PayByMedicalInsuranceSuccessActivityBundleBean createFromParcel(Parcel source) {
            return new PayByMedicalInsuranceSuccessActivityBundleBean(source);
        }

        @Override
        public PayByMedicalInsuranceSuccessActivityBundleBean[] newArray(int size) {
            return new PayByMedicalInsuranceSuccessActivityBundleBean[size];
        }
    };
}
