/*
 * Carries the short patient card placed in a chat message: the record id plus name, sex and
 * birthday, all as text. Every field has a setter, so the card can be filled field by field in
 * code, not only by deserialization.
 */
package com.britelin.zhujiang.mvp.bean;

/**
 * Medical card summary carried in an IM custom message (TencentMessageJsonBean.medicalCard);
 * recordId opens the full consult record.
 */
public class MedicalCardIMBean {

    private String recordId;
    private String name;
    private String sex;
    private String birthday;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
