/*
 * Represents one saved delivery address: the contact name and phone, the province, city and area
 * each held as a code plus a display name, the street address, and a default flag. All of these
 * are read-only after creation. adapterType is the one writable field, set by the list to pick a
 * row layout. Parcelling writes the eleven Strings and then adapterType as an int, and the Parcel
 * constructor reads them back in the same order, so the row type survives being passed to another
 * screen.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Receipt address of user/address/list; passed to the add/edit address screen as a Parcelable.
 * isDefault is "1" for the default address; adapterType is client-side row state.
 */
public class PrescriptionCirculationAddressBean implements Parcelable {

    private String id;
    private String fullName;
    private String phone;
    /**
     * Each region level is stored twice, as a code and as a name, and nothing here checks that the
     * two belong together.
     */
    private String provinceCode;
    private String provinceName;
    private String cityCode;
    private String cityName;
    private String areaCode;
    private String areaName;
    private String address;
    /**
     * This is a text flag, not a boolean: testing with "1".equals(isDefault) makes a null value
     * count as not default.
     */
    private String isDefault;

    /**
     * Unlike the server fields it has a setter, and it is included in the parcel, so a copy opened
     * on another screen keeps the row type it had in the list.
     */
    @Expose
    private int adapterType;

    public PrescriptionCirculationAddressBean() {
    }

    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAddress() {
        return address;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only Strings and an int are written.
        return 0;
    }

    /**
     * Write order must match the read order in PrescriptionCirculationAddressBean(Parcel) field for
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.fullName);
        dest.writeString(this.phone);
        dest.writeString(this.provinceCode);
        dest.writeString(this.provinceName);
        dest.writeString(this.cityCode);
        dest.writeString(this.cityName);
        dest.writeString(this.areaCode);
        dest.writeString(this.areaName);
        dest.writeString(this.address);
        dest.writeString(this.isDefault);
        // The int goes last, matching the final readInt in the constructor; moving it in only one
        // of the two methods would throw off every read that follows.
        dest.writeInt(this.adapterType);
    }

    /**
     * Reads eleven strings and then one int, the same sequence writeToParcel produces.
     */
    protected PrescriptionCirculationAddressBean(Parcel in) {
        this.id = in.readString();
        this.fullName = in.readString();
        this.phone = in.readString();
        this.provinceCode = in.readString();
        this.provinceName = in.readString();
        this.cityCode = in.readString();
        this.cityName = in.readString();
        this.areaCode = in.readString();
        this.areaName = in.readString();
        this.address = in.readString();
        this.isDefault = in.readString();
        this.adapterType = in.readInt();
    }

    /**
     * Android finds the creator by this exact public static final field name.
     */
    public static final Creator<PrescriptionCirculationAddressBean> CREATOR = new Creator<PrescriptionCirculationAddressBean>() {
        @Override
        public PrescriptionCirculationAddressBean createFromParcel(Parcel source) {
            return new PrescriptionCirculationAddressBean(source);
        }

        @Override
        public PrescriptionCirculationAddressBean[] newArray(int size) {
            return new PrescriptionCirculationAddressBean[size];
        }
    };
}
