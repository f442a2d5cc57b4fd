package com.britelin.zhujiang.mvp.bean;

/**
 * Result of family/getCardPatientInfo: the patient info of a visit card, shown and edited by
 * EditJiuZhenPersonActivity (names as in JiuZhenCard). The spelling JIuZhen is the one HomeService
 * imports.
 */
public class JIuZhenCardInfoBean {

    private String name;
    private String sex;
    /**
     * Kept as a String so leading zeros and non-digit characters are preserved.
     */
    private String idNo;
    private String phone;
    private String address;

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }
}
