/*
 * Collects the consultation form through setters only and has no getters, so the form is written
 * one field at a time and read back only when Gson serialises the object into the request body. A
 * field whose setter is never called stays null in the object.
 */
package com.britelin.zhujiang.mvp.bean;

import java.util.List;

/**
 * Body of onlineConsultation/submitRecord (image-and-text consult form, Gson-serialised), built by
 * ConsultByImageAndTextActivity. The form fields are the ones a consultation record
 * (ConsultOnlineRecordBean) gives back: height, weight, the comma-separated history strings,
 * maritalStatus, symptomDescription and the uploaded images; orderId is the paid order the
 * consultation belongs to.
 */
public class SubmitConsultOnlineByImageAndTextRequestBean {

    /**
     * Ties the submitted form to an order that must already exist, so it is set before the body is
     * sent.
     */
    private String orderId;
    private String deptId;
    private String doctorId;
    private String patientId;
    private String patientName;
    private String cardNo;
    private String cardType;
    /**
     * Height and weight are held as text exactly as entered, with no unit or range check here, so
     * any validation must happen before the setter.
     */
    private String height;
    private String weight;
    /**
     * These history fields are single strings, and the caller joins the chosen entries with commas
     * before setting them.
     */
    private String diseaseHistory;
    private String allergyHistory;
    private String lifeStyle;
    private String maritalStatus;
    private String symptomDescription;
    private List<UploadMediaBean> images;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setDiseaseHistory(String diseaseHistory) {
        this.diseaseHistory = diseaseHistory;
    }

    public void setAllergyHistory(String allergyHistory) {
        this.allergyHistory = allergyHistory;
    }

    public void setLifeStyle(String lifeStyle) {
        this.lifeStyle = lifeStyle;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setSymptomDescription(String symptomDescription) {
        this.symptomDescription = symptomDescription;
    }

    /**
     * Stores the caller's list itself rather than a copy, so any change to that list before
     * serialising also changes the body that is sent.
     */
    public void setImages(List<UploadMediaBean> images) {
        this.images = images;
    }
}
