/*
 * Holds a createTime and a symptomDescription string, an int adapterType and a LoadingType, and
 * passes all four through an Android Parcel. The two strings are written first, then adapterType
 * as an int, then the LoadingType as an ordinal with -1 for null. The Parcel constructor reads
 * them back in that exact order.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class HistoryDescriptionBean implements Parcelable {
    private String createTime;
    private String symptomDescription;
    @Expose
    private int adapterType;
    @Expose
    private LoadingType loadingType;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSymptomDescription() {
        return symptomDescription;
    }

    public void setSymptomDescription(String symptomDescription) {
        this.symptomDescription = symptomDescription;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.createTime);
        dest.writeString(this.symptomDescription);
        dest.writeInt(this.adapterType);
        // A null loadingType is written as -1, so it can be told apart from the first constant,
        // whose ordinal is 0.
        dest.writeInt(this.loadingType == null ? -1 : this.loadingType.ordinal());
    }

    public HistoryDescriptionBean() {
    }

    protected HistoryDescriptionBean(Parcel in) {
        this.createTime = in.readString();
        this.symptomDescription = in.readString();
        this.adapterType = in.readInt();
        int tmpLoadingType = in.readInt();
        // -1 restores null; any other value is used as an index into LoadingType.values().
        this.loadingType = tmpLoadingType == -1 ? null : LoadingType.values()[tmpLoadingType];
    }

    public static final Parcelable.Creator<HistoryDescriptionBean> CREATOR = new Parcelable.Creator<HistoryDescriptionBean>() {
        @Override
        public HistoryDescriptionBean createFromParcel(Parcel source) {
            return new HistoryDescriptionBean(source);
        }

        @Override
        public HistoryDescriptionBean[] newArray(int size) {
            return new HistoryDescriptionBean[size];
        }
    };
}
