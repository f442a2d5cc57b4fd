/*
 * Carries one patient record between screens: the identity, card and contact fields expose only
 * getters, while the three guardian fields can also be written through setters. writeToParcel and
 * the Parcel constructor copy all thirteen String fields in one fixed order. CREATOR is the hook
 * Android uses to rebuild the object from an Intent or Bundle, so a new field must be added at the
 * same position in both methods.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Patient found by family/getPatientInfo when binding a visit card; passed to
 * ConfirmBindJiuZhenPersonActivity as a Parcelable. The guardian fields may be filled in there for
 * a child.
 */
public class PatientInfoBean implements Parcelable {

    /**
     * Fields down to address have no setter, so the app can only read the values the object was
     * created or unparcelled with, and any of them may be null.
     */
    private String patientId;
    private String name;
    private String sex;
    private String birthDate;
    private String idType;
    private String idCard;
    private String cardType;
    private String cardNo;
    private String phone;
    private String address;
    /**
     * Guardian data is the only part the app can change after creation; a null here survives
     * parcelling, since writeString and readString both carry null.
     */
    private String guardName;
    private String guardIdType;
    private String guardIdNo;

    /**
     * Leaves every field null.
     */
    public PatientInfoBean() {
    }

    public String getPatientId() {
        return patientId;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getIdType() {
        return idType;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getGuardName() {
        return guardName;
    }

    public void setGuardName(String guardName) {
        this.guardName = guardName;
    }

    public String getGuardIdType() {
        return guardIdType;
    }

    public void setGuardIdType(String guardIdType) {
        this.guardIdType = guardIdType;
    }

    public String getGuardIdNo() {
        return guardIdNo;
    }

    public void setGuardIdNo(String guardIdNo) {
        this.guardIdNo = guardIdNo;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors, which is true because only Strings are
        // written.
        return 0;
    }

    /**
     * Write order must match the read order in PatientInfoBean(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.patientId);
        dest.writeString(this.name);
        dest.writeString(this.sex);
        dest.writeString(this.birthDate);
        dest.writeString(this.idType);
        dest.writeString(this.idCard);
        dest.writeString(this.cardType);
        dest.writeString(this.cardNo);
        dest.writeString(this.phone);
        dest.writeString(this.address);
        dest.writeString(this.guardName);
        dest.writeString(this.guardIdType);
        dest.writeString(this.guardIdNo);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; strings carry no field tag, so swapping two
     * reads would silently put, e.g., the sex value into name.
     */
    protected PatientInfoBean(Parcel in) {
        this.patientId = in.readString();
        this.name = in.readString();
        this.sex = in.readString();
        this.birthDate = in.readString();
        this.idType = in.readString();
        this.idCard = in.readString();
        this.cardType = in.readString();
        this.cardNo = in.readString();
        this.phone = in.readString();
        this.address = in.readString();
        this.guardName = in.readString();
        this.guardIdType = in.readString();
        this.guardIdNo = in.readString();
    }

    /**
     * Android looks up this field by the name CREATOR when unparcelling, so it has to stay public
     * static final under that name.
     */
    public static final Creator<PatientInfoBean> CREATOR = new Creator<PatientInfoBean>() {
        @Override
        public PatientInfoBean createFromParcel(Parcel source) {
            return new PatientInfoBean(source);
        }

        @Override
        public PatientInfoBean[] newArray(int size) {
            // Returns an array of nulls of the given size, which Parcel uses when reading typed
            // arrays.
            return new PatientInfoBean[size];
        }
    };
}
