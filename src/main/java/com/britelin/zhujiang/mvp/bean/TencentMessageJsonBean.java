/*
 * Every field has both a setter and a getter, so the same object can be filled field by field
 * before Gson serialises it, or filled by Gson and read back.
 */
package com.britelin.zhujiang.mvp.bean;

/**
 * Payload of an IM custom message (Gson JSON): type tells which of text, medicalCard and
 * prescription is filled.
 */
public class TencentMessageJsonBean {

    /**
     * Read type first, and read only the field it names among text, medicalCard and prescription.
     */
    private String type;
    private String text;
    private MedicalCardIMBean medicalCard;
    private PrescriptionIMBean prescription;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MedicalCardIMBean getMedicalCard() {
        return medicalCard;
    }

    public void setMedicalCard(MedicalCardIMBean medicalCard) {
        this.medicalCard = medicalCard;
    }

    public PrescriptionIMBean getPrescription() {
        return prescription;
    }

    public void setPrescription(PrescriptionIMBean prescription) {
        this.prescription = prescription;
    }
}
