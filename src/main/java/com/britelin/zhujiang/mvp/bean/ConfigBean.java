/*
 * Holds configuration values as plain String fields, each with its own getter and setter; nothing
 * is parsed, validated or defaulted, so unset values stay null.
 */
package com.britelin.zhujiang.mvp.bean;

public class ConfigBean {

    /**
     * Field names use snake case, so their getters and setters carry the same underscored names.
     */
    private String ocridcard;
    private String his_config_visit_notice;
    private String inpatient_recharge;
    private String outpatient_recharge;
    /**
     * face_api_key and face_api_secret sit in ordinary fields and are returned unchanged by their
     * getters, like every other value here.
     */
    private String face_api_key;
    private String copy_self_address;
    private String face_api_secret;
    private String cancel_reg_reason;


    private String outpatient_settlement_tips;
    private String reg_confirm_tips;


    public String getOutpatient_settlement_tips() {
        return outpatient_settlement_tips;
    }

    public void setOutpatient_settlement_tips(String outpatient_settlement_tips) {
        this.outpatient_settlement_tips = outpatient_settlement_tips;
    }

    public String getReg_confirm_tips() {
        return reg_confirm_tips;
    }

    public void setReg_confirm_tips(String reg_confirm_tips) {
        this.reg_confirm_tips = reg_confirm_tips;
    }

    public String getCancel_reg_reason() {
        return cancel_reg_reason;
    }

    public void setCancel_reg_reason(String cancel_reg_reason) {
        this.cancel_reg_reason = cancel_reg_reason;
    }

    public String getInpatient_recharge() {
        return inpatient_recharge;
    }

    public void setInpatient_recharge(String inpatient_recharge) {
        this.inpatient_recharge = inpatient_recharge;
    }

    /**
     * Declared apart from the other fields but stored the same way as a String, so a caller that
     * needs a number must parse it and handle null or malformed text.
     */
    private String reg_lock_cut_down_time;

    public String getReg_lock_cut_down_time() {
        return reg_lock_cut_down_time;
    }

    public void setReg_lock_cut_down_time(String reg_lock_cut_down_time) {
        this.reg_lock_cut_down_time = reg_lock_cut_down_time;
    }

    public String getFace_api_secret() {
        return face_api_secret;
    }

    public void setFace_api_secret(String face_api_secret) {
        this.face_api_secret = face_api_secret;
    }

    public String getOcridcard() {
        return ocridcard;
    }

    public void setOcridcard(String ocridcard) {
        this.ocridcard = ocridcard;
    }

    public String getFace_api_key() {
        return face_api_key;
    }

    public void setFace_api_key(String face_api_key) {
        this.face_api_key = face_api_key;
    }

    public String getOutpatient_recharge() {
        return outpatient_recharge;
    }

    public void setOutpatient_recharge(String outpatient_recharge) {
        this.outpatient_recharge = outpatient_recharge;
    }

    public String getCopy_self_address() {
        return copy_self_address;
    }

    public void setCopy_self_address(String copy_self_address) {
        this.copy_self_address = copy_self_address;
    }

    public String getHis_config_visit_notice() {
        return his_config_visit_notice;
    }

    public void setHis_config_visit_notice(String his_config_visit_notice) {
        this.his_config_visit_notice = his_config_visit_notice;
    }
}
