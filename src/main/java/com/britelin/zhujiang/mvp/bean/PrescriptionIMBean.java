/*
 * Holds the four prescription fields carried inside a chat message. Every field has a getter and a
 * setter, so the app can both fill the object before it is serialised and read it after it is
 * parsed. All values are text and none is required here.
 */
package com.britelin.zhujiang.mvp.bean;

/**
 * Prescription summary carried in an IM custom message (TencentMessageJsonBean.prescription);
 * visitId opens the prescription detail.
 */
public class PrescriptionIMBean {

    private String visitId;
    private String prescDate;
    private String diagnosis;
    private String treatOpinion;

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getPrescDate() {
        return prescDate;
    }

    public void setPrescDate(String prescDate) {
        this.prescDate = prescDate;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getTreatOpinion() {
        return treatOpinion;
    }

    public void setTreatOpinion(String treatOpinion) {
        this.treatOpinion = treatOpinion;
    }
}
