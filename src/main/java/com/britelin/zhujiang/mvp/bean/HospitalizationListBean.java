/*
 * Holds 24 string fields, among them item, price, quantity, department and doctor values, with a
 * getter and setter for each. It has no constructor code, no Parcel support and no field
 * initialisers, so every field is null until a setter stores a value.
 */
package com.britelin.zhujiang.mvp.bean;

public class HospitalizationListBean {
    private String date;
    private String inpatientNo;
    private String standard;    //规格
    private String deptName;
    /**
     * amount, quantity and price are strings like every other field, so code that multiplies or
     * sums them has to parse them and handle null.
     */
    private String amount;
    private String fcTypeName;
    private String quantity;
    private String inDays;
    private String itemCode;
    private String itemUnit;
    private String deptId;
    private String inDate;
    /**
     * fCTypeCode and fcTypeName are two separate fields despite the near-identical spelling;
     * setting one never touches the other.
     */
    private String fCTypeCode;
    private String preDoctorId;
    private String impDeptName;
    private String itemName;
    private String impDeptId;
    private String bedNo;
    private String price;
    private String name;
    private String preDeptId;
    private String preDeptName;
    private String preDoctorName;
    /**
     * itemSpec is a field of its own, distinct from standard; setting one leaves the other
     * unchanged.
     */
    private String itemSpec;

    /**
     * No accessor checks its input or substitutes a default, so each getter returns exactly what
     * was last set, or null.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInpatientNo() {
        return inpatientNo;
    }

    public void setInpatientNo(String inpatientNo) {
        this.inpatientNo = inpatientNo;
    }

    /**
     * Written on single lines, but these behave like the other accessors: no check and no default.
     */
    public String getStandard() { return standard; }
    public void setStandard(String standard){this.standard=standard;}

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFcTypeName() {
        return fcTypeName;
    }

    public void setFcTypeName(String fcTypeName) {
        this.fcTypeName = fcTypeName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getInDays() {
        return inDays;
    }

    public void setInDays(String inDays) {
        this.inDays = inDays;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemUnit() {
        return itemUnit;
    }

    public void setItemUnit(String itemUnit) {
        this.itemUnit = itemUnit;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getInDate() {
        return inDate;
    }

    public void setInDate(String inDate) {
        this.inDate = inDate;
    }

    /**
     * The accessor keeps the field's lowercase f after get, so it reads getfCTypeCode rather than
     * getFCTypeCode.
     */
    public String getfCTypeCode() {
        return fCTypeCode;
    }

    public void setfCTypeCode(String fCTypeCode) {
        this.fCTypeCode = fCTypeCode;
    }

    public String getPreDoctorId() {
        return preDoctorId;
    }

    public void setPreDoctorId(String preDoctorId) {
        this.preDoctorId = preDoctorId;
    }

    public String getImpDeptName() {
        return impDeptName;
    }

    public void setImpDeptName(String impDeptName) {
        this.impDeptName = impDeptName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getImpDeptId() {
        return impDeptId;
    }

    public void setImpDeptId(String impDeptId) {
        this.impDeptId = impDeptId;
    }

    public String getBedNo() {
        return bedNo;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreDeptId() {
        return preDeptId;
    }

    public void setPreDeptId(String preDeptId) {
        this.preDeptId = preDeptId;
    }

    public String getPreDeptName() {
        return preDeptName;
    }

    public void setPreDeptName(String preDeptName) {
        this.preDeptName = preDeptName;
    }

    public String getPreDoctorName() {
        return preDoctorName;
    }

    public void setPreDoctorName(String preDoctorName) {
        this.preDoctorName = preDoctorName;
    }

    public String getItemSpec() {
        return itemSpec;
    }

    public void setItemSpec(String itemSpec) {
        this.itemSpec = itemSpec;
    }
}
