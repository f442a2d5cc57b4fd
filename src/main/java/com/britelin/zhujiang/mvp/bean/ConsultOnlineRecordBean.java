/*
 * Holds one consultation record as the server sends it, keeping every value as raw text so nothing
 * is parsed here. Callers read it through getters. The only setters touch status, firstReplyTime
 * and the two row-state fields, so everything else stays as the server sent it.
 */
package com.britelin.zhujiang.mvp.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * An online consultation record (the medical card a patient submitted plus its doctor and state),
 * list item of onlineConsultation/getRecord (paged). All server values are text; status and
 * firstReplyTime are also set locally when the chat room changes them. adapterType and loadingType
 * are client-side row state.
 */
public class ConsultOnlineRecordBean {

    private String id;
    /**
     * Kept as text, so callers compare strings rather than numbers.
     */
    private String status;
    private String createTime;
    /**
     * Null until a value arrives or setFirstReplyTime is called, since the field has no
     * initializer.
     */
    private String firstReplyTime;
    private String evaluate;
    private String deptId;
    private String deptName;
    private String doctorId;
    private String doctorName;
    private String imgUrl;
    private String jobTitle;
    private String height;
    private String weight;
    private String maritalStatus;
    private String allergyHistory;
    private String diseaseHistory;
    private String lifeStyle;
    private String symptomDescription;
    /**
     * Attachment list; null when the response omits it, so check it before iterating.
     */
    private List<UploadMediaBean> images;

    /**
     * Row type for the list adapter; it is 0 until set.
     */
    @Expose
    private int adapterType;

    @Expose
    private LoadingType loadingType;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Replaces the status text in place, so every holder of this same record object sees the new
     * value.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFirstReplyTime() {
        return firstReplyTime;
    }

    public void setFirstReplyTime(String firstReplyTime) {
        this.firstReplyTime = firstReplyTime;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getAllergyHistory() {
        return allergyHistory;
    }

    public String getDiseaseHistory() {
        return diseaseHistory;
    }

    public String getLifeStyle() {
        return lifeStyle;
    }

    public String getSymptomDescription() {
        return symptomDescription;
    }

    /**
     * Returns the stored list itself, so changes made through it also change this record.
     */
    public List<UploadMediaBean> getImages() {
        return images;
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
}
