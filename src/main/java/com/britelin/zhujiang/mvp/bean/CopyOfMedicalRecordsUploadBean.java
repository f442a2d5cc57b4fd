/*
 * Collects the values a copy-of-medical-records request carries: patient and card identity, agent
 * identity and authorization images, copy options, purpose, diagnosis and delivery contact
 * details. It is a mutable holder filled through setters, and nothing here validates, combines or
 * sends the values. Every String field starts as an empty string, so its getter returns "" rather
 * than null until a setter stores something else. The UploadMediaBean fields start null. toString
 * renders all of this into one line.
 */
package com.britelin.zhujiang.mvp.bean;

public class CopyOfMedicalRecordsUploadBean {

    /**
     * Text fields default to "", so a caller reading an unset value gets an empty string. An
     * explicit setter call with null replaces that default, so the String getters can still return
     * null.
     */
    private String agentIdCard = "";
    /**
     * The image fields hold UploadMediaBean objects and start as null, unlike the strings, so
     * check them before dereferencing. The H, N and P variants are separate slots with no link
     * between them in this class.
     */
    private UploadMediaBean agentIdCardImageHUrl;
    private UploadMediaBean agentIdCardImageNUrl;
    private UploadMediaBean agentIdCardImagePUrl;
    /**
     * Also starts null and is set independently of the agent image slots; nothing here requires
     * one when another is present.
     */
    private UploadMediaBean authorizationLetterImageUrl;
    private String cardNo = "";
    private String cardType = "";
    /**
     * The copy count is stored as text; parse it before using it as a number.
     */
    private String copiesNumber = "";
    /**
     * Held separately from copyModuleNameString; setting one does not update the other.
     */
    private String copyModule = "";
    /**
     * 复印模块
     */
    private String copyModuleNameString = "";
    private String diagnosis = "";
    /**
     * The delivery fields stay "" unless set, and nothing here ties them to obtainType.
     */
    private String expressAddress = "";
    private String expressName = "";
    private String expressPhone = "";
    /**
     * idCard and the idCardImage fields form a parallel set to the agentIdCard group; the class
     * keeps the two groups independent, each filled or empty on its own.
     */
    private String idCard = "";
    private UploadMediaBean idCardImageHUrl;
    private UploadMediaBean idCardImageNUrl;
    private UploadMediaBean idCardImagePUrl;
    /**
     * Held as text; the codes it may take are not checked here.
     */
    private String obtainType = "";
    private String patientId = "";
    private String patientName = "";
    private String phone = "";
    private String purpose = "";
    /**
     * The field keeps its underscore, and its accessors follow it as getSource_id and
     * setSource_id. Renaming the field would change those method names for every caller.
     */
    private String source_id = "";
    private String type = "";

    public String getAgentIdCard() {
        return agentIdCard;
    }

    public void setAgentIdCard(String agentIdCard) {
        this.agentIdCard = agentIdCard;
    }

    /**
     * Returns null when no image was set, unlike the String getters.
     */
    public UploadMediaBean getAgentIdCardImageHUrl() {
        return agentIdCardImageHUrl;
    }

    public void setAgentIdCardImageHUrl(UploadMediaBean agentIdCardImageHUrl) {
        this.agentIdCardImageHUrl = agentIdCardImageHUrl;
    }

    public UploadMediaBean getAgentIdCardImageNUrl() {
        return agentIdCardImageNUrl;
    }

    public void setAgentIdCardImageNUrl(UploadMediaBean agentIdCardImageNUrl) {
        this.agentIdCardImageNUrl = agentIdCardImageNUrl;
    }

    public UploadMediaBean getAgentIdCardImagePUrl() {
        return agentIdCardImagePUrl;
    }

    public void setAgentIdCardImagePUrl(UploadMediaBean agentIdCardImagePUrl) {
        this.agentIdCardImagePUrl = agentIdCardImagePUrl;
    }

    public UploadMediaBean getAuthorizationLetterImageUrl() {
        return authorizationLetterImageUrl;
    }

    public void setAuthorizationLetterImageUrl(UploadMediaBean authorizationLetterImageUrl) {
        this.authorizationLetterImageUrl = authorizationLetterImageUrl;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCopiesNumber() {
        return copiesNumber;
    }

    public void setCopiesNumber(String copiesNumber) {
        this.copiesNumber = copiesNumber;
    }

    public String getCopyModule() {
        return copyModule;
    }

    public void setCopyModule(String copyModule) {
        this.copyModule = copyModule;
    }

    public String getCopyModuleNameString() {
        return copyModuleNameString;
    }

    public void setCopyModuleNameString(String copyModuleNameString) {
        this.copyModuleNameString = copyModuleNameString;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getExpressAddress() {
        return expressAddress;
    }

    public void setExpressAddress(String expressAddress) {
        this.expressAddress = expressAddress;
    }

    public String getExpressName() {
        return expressName;
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }

    public String getExpressPhone() {
        return expressPhone;
    }

    public void setExpressPhone(String expressPhone) {
        this.expressPhone = expressPhone;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public UploadMediaBean getIdCardImageHUrl() {
        return idCardImageHUrl;
    }

    public void setIdCardImageHUrl(UploadMediaBean idCardImageHUrl) {
        this.idCardImageHUrl = idCardImageHUrl;
    }

    public UploadMediaBean getIdCardImageNUrl() {
        return idCardImageNUrl;
    }

    public void setIdCardImageNUrl(UploadMediaBean idCardImageNUrl) {
        this.idCardImageNUrl = idCardImageNUrl;
    }

    public UploadMediaBean getIdCardImagePUrl() {
        return idCardImagePUrl;
    }

    public void setIdCardImagePUrl(UploadMediaBean idCardImagePUrl) {
        this.idCardImagePUrl = idCardImagePUrl;
    }

    public String getObtainType() {
        return obtainType;
    }

    public void setObtainType(String obtainType) {
        this.obtainType = obtainType;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Builds a single-line description by concatenating fields. String values are wrapped in
     * single quotes, and image fields use UploadMediaBean's own toString or print null when unset.
     */
    @Override
    public String toString() {
        return "CopyOfMedicalRecordsUploadBean{" +
                "agentIdCard='" + agentIdCard + '\'' +
                ", agentIdCardImageHUrl=" + agentIdCardImageHUrl +
                ", agentIdCardImageNUrl=" + agentIdCardImageNUrl +
                ", agentIdCardImagePUrl=" + agentIdCardImagePUrl +
                ", authorizationLetterImageUrl=" + authorizationLetterImageUrl +
                ", cardNo='" + cardNo + '\'' +
                ", cardType='" + cardType + '\'' +
                ", copiesNumber='" + copiesNumber + '\'' +
                ", copyModule='" + copyModule + '\'' +
                ", diagnosis='" + diagnosis + '\'' +
                ", expressAddress='" + expressAddress + '\'' +
                ", expressName='" + expressName + '\'' +
                ", expressPhone='" + expressPhone + '\'' +
                ", idCard='" + idCard + '\'' +
                ", idCardImageHUrl=" + idCardImageHUrl +
                ", idCardImageNUrl=" + idCardImageNUrl +
                ", idCardImagePUrl=" + idCardImagePUrl +
                ", obtainType='" + obtainType + '\'' +
                ", patientId='" + patientId + '\'' +
                ", patientName='" + patientName + '\'' +
                ", phone='" + phone + '\'' +
                ", purpose='" + purpose + '\'' +
                ", source_id='" + source_id + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
