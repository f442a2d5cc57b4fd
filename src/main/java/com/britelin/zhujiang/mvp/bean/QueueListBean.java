/*
 * Holds one queue entry as received, plus two values the app adds itself: the card the entry was
 * queried with and the row type for the list. Only these two have setters. writeToParcel and the
 * Parcel constructor carry nine Strings, then the nested JiuZhenCard as a Parcelable, then the
 * int, in that order, so the receiving screen gets the card and the row type along with the server
 * data.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Queue entry of queue/getQueueList; passed to QueueDetailActivity as a Parcelable. frontNumber is
 * the number of people ahead as text. jiuZhenCard (the card the entry was queried with) and
 * adapterType are client-side.
 */
public class QueueListBean implements Parcelable {

    private String type;
    private String status;
    private String title;
    private String deptName;
    private String doctorName;
    private String visitDate;
    private String operationDate;
    private String address;
    /**
     * The count is text; no parsing happens here, so any arithmetic needs the caller to convert it
     * first.
     */
    private String frontNumber;

    /**
     * It is parcelled with the rest of the entry, so a detail screen receives the same card
     * without another lookup.
     */
    @Expose
    private JiuZhenCard jiuZhenCard;

    @Expose
    private int adapterType;

    public QueueListBean() {
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public String getOperationDate() {
        return operationDate;
    }

    public String getAddress() {
        return address;
    }

    public String getFrontNumber() {
        return frontNumber;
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

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, including through the nested card.
        return 0;
    }

    /**
     * Write order must match the read order in QueueListBean(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.status);
        dest.writeString(this.title);
        dest.writeString(this.deptName);
        dest.writeString(this.doctorName);
        dest.writeString(this.visitDate);
        dest.writeString(this.operationDate);
        dest.writeString(this.address);
        dest.writeString(this.frontNumber);
        // writeParcelable writes the class name before the object, so a null card is allowed and
        // reads back as null.
        dest.writeParcelable(this.jiuZhenCard, flags);
        dest.writeInt(this.adapterType);
    }

    protected QueueListBean(Parcel in) {
        this.type = in.readString();
        this.status = in.readString();
        this.title = in.readString();
        this.deptName = in.readString();
        this.doctorName = in.readString();
        this.visitDate = in.readString();
        this.operationDate = in.readString();
        this.address = in.readString();
        this.frontNumber = in.readString();
        // Passing JiuZhenCard's class loader lets the nested object be found when unparcelling;
        // the framework's default loader may not resolve app classes.
        this.jiuZhenCard = in.readParcelable(JiuZhenCard.class.getClassLoader());
        this.adapterType = in.readInt();
    }

    /**
     * Android finds the creator by this exact public static final field name.
     */
    public static final Creator<QueueListBean> CREATOR = new Creator<QueueListBean>() {
        @Override
        public QueueListBean createFromParcel(Parcel source) {
            return new QueueListBean(source);
        }

        @Override
        public QueueListBean[] newArray(int size) {
            return new QueueListBean[size];
        }
    };
}
