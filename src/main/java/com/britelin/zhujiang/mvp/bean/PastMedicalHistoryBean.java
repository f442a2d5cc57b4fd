/*
 * Represents one checkable illness name in a list handed between screens through a Parcel. Both
 * the name and the checked flag are written, so the receiving screen sees which options were
 * already ticked.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One past-illness option of PastMedicalHistoryActivity, passed back and forth in a Parcelable
 * ArrayList.
 */
public class PastMedicalHistoryBean implements Parcelable {

    private String name;

    @Expose
    private boolean isSelect;

    /**
     * The empty constructor gives a null name and an unchecked state; setName fills it.
     */
    public PastMedicalHistoryBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in PastMedicalHistoryBean(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // The flag goes out as 1 or 0 and is read back as true for any nonzero byte; it must
        // follow the name because the reader takes the string first.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    protected PastMedicalHistoryBean(Parcel in) {
        this.name = in.readString();
        this.isSelect = in.readByte() != 0;
    }

    public static final Creator<PastMedicalHistoryBean> CREATOR = new Creator<PastMedicalHistoryBean>() {
        @Override
        public PastMedicalHistoryBean createFromParcel(Parcel source) {
            return new PastMedicalHistoryBean(source);
        }

        @Override
        public PastMedicalHistoryBean[] newArray(int size) {
            return new PastMedicalHistoryBean[size];
        }
    };
}
