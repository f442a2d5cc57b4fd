/*
 * Carries one inpatient discharge summary: name, inpatient and bed numbers, department, admission
 * and discharge dates, length of stay, diagnoses and situations on admission and discharge, advice
 * and results. Every value, including the dates and the day count, is held as a string. No
 * parsing, validation or cross-check between inDate, outDate and inDays happens here. There is no
 * explicit constructor, so all fields stay null until their setters are called.
 */
package com.britelin.zhujiang.mvp.bean;

public class LeaveHospitalSummaryBean {

    /**
     * The accessors appear in a different order from the fields, which has no effect because
     * nothing here depends on that order.
     */
    private String name;
    private String inpatientNo;
    private String deptName;
    private String inDate;
    private String inDiagnosis;
    /**
     * The day count is kept as text and is not derived from inDate and outDate.
     */
    private String inDays;
    private String outDate;
    private String deptId;
    private String outAdvice;
    private String bedNo;
    private String outSituation;
    private String inSituation;
    private String outDiagnosis;
    private String results;


    public String getInpatientNo() {
        return inpatientNo;
    }

    public void setInpatientNo(String inpatientNo) {
        this.inpatientNo = inpatientNo;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getOutDate() {
        return outDate;
    }

    public void setOutDate(String outDate) {
        this.outDate = outDate;
    }

    public String getInDays() {
        return inDays;
    }

    public void setInDays(String inDays) {
        this.inDays = inDays;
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

    public String getInDiagnosis() {
        return inDiagnosis;
    }

    public void setInDiagnosis(String inDiagnosis) {
        this.inDiagnosis = inDiagnosis;
    }

    public String getOutAdvice() {
        return outAdvice;
    }

    public void setOutAdvice(String outAdvice) {
        this.outAdvice = outAdvice;
    }

    public String getBedNo() {
        return bedNo;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public String getOutSituation() {
        return outSituation;
    }

    public void setOutSituation(String outSituation) {
        this.outSituation = outSituation;
    }

    public String getInSituation() {
        return inSituation;
    }

    public void setInSituation(String inSituation) {
        this.inSituation = inSituation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOutDiagnosis() {
        return outDiagnosis;
    }

    public void setOutDiagnosis(String outDiagnosis) {
        this.outDiagnosis = outDiagnosis;
    }

    public String getResults() {
        return results;
    }

    public void setResults(String results) {
        this.results = results;
    }
}
