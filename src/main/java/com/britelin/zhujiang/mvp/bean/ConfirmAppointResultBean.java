package com.britelin.zhujiang.mvp.bean;

/**
 * Result of reg/regLock: the locked registration (regId) with the fee, department and doctor the
 * server confirmed, used to fill PayInfoBean.
 */
public class ConfirmAppointResultBean {

    /**
     * Identifies the locked registration that the later payment step refers to.
     */
    private String regId;
    /**
     * Stays text as sent by the server; parse it where arithmetic is needed.
     */
    private String fee;
    private String deptId;
    private String doctorId;

    public String getRegId() {
        return regId;
    }

    public String getFee() {
        return fee;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDoctorId() {
        return doctorId;
    }
}
