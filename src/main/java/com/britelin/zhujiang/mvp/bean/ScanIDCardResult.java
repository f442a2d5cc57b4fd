package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of the ID card OCR (parsed from the OCR SDK JSON); passed back to the card forms as a
 * Parcelable. Only the name and the ID number (num) are read.
 */
public class ScanIDCardResult implements Parcelable {

    private String name;
    private String num;

    /**
     * Gson fills the fields by reflection and uses this no-arg constructor to create the object.
     */
    public ScanIDCardResult() {
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in ScanIDCardResult(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString carry null through, so a name or number the scan did not find
        // comes back as null, not as an empty string.
        dest.writeString(this.name);
        dest.writeString(this.num);
    }

    protected ScanIDCardResult(Parcel in) {
        this.name = in.readString();
        this.num = in.readString();
    }

    public static final Creator<ScanIDCardResult> CREATOR = new Creator<ScanIDCardResult>() {
        @Override
        public ScanIDCardResult createFromParcel(Parcel source) {
            return new ScanIDCardResult(source);
        }

        @Override
        public ScanIDCardResult[] newArray(int size) {
            return new ScanIDCardResult[size];
        }
    };
}
