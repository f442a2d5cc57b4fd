/*
 * Holds one report record as 22 string fields plus an int adapterType, and lets it move between
 * Android components as a Parcelable. Getters and setters only store and return values, with no
 * checks, so any string may be null. writeToParcel writes the 22 strings in declaration order and
 * then the int. The Parcel constructor reads them back in that same order, and CREATOR is what the
 * platform calls to rebuild an instance. The two sequences must stay in step: adding, removing or
 * reordering a field on one side only shifts every later read onto the wrong field.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/*检查*/
public class InspectCheckCheckBean implements Parcelable {

    /**
     * Every string field from here down is parceled in declaration order. A null value survives
     * the round trip, because Parcel.writeString accepts null and readString returns it.
     */
    private String exeDoctorName;       //执行医生
    private String deptName;            //所属科室
    private String reportId;            //检查号
    private String reportName;          //报告名称
    private String examDate;            //检查日期
    private String printStatus;         //打印状态
    private String reportData;          //报告时间
    private String examSite;            //检查部位
    private String conclusion;          //结论
    private String exeDeptName;         //执行科室
    private String reportType;          //报告类型
    private String reportDate;          //报告日期
    private String examItem;            //检查项目
    private String appDoctorName;       //申请医生
    private String checkSituation;      //检查情况
    private String option;
    private String jiuzhenrenName;
    private String jiuzhenrenSex;
    private String jiuzhenrenIDNo;
    private String advice;
    private String auditor;
    private String checkStatus;


    @Expose
    private int adapterType;


    public String getExeDoctorName() {
        return exeDoctorName;
    }

    public void setExeDoctorName(String exeDoctorName) {
        this.exeDoctorName = exeDoctorName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getExamDate() {
        return examDate;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }

    public String getPrintStatus() {
        return printStatus;
    }

    public void setPrintStatus(String printStatus) {
        this.printStatus = printStatus;
    }

    public String getReportData() {
        return reportData;
    }

    public void setReportData(String reportData) {
        this.reportData = reportData;
    }

    public String getExamSite() {
        return examSite;
    }

    public void setExamSite(String examSite) {
        this.examSite = examSite;
    }

    public String getConclusion() {
        return conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public String getExeDeptName() {
        return exeDeptName;
    }

    public void setExeDeptName(String exeDeptName) {
        this.exeDeptName = exeDeptName;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public String getExamItem() {
        return examItem;
    }

    public void setExamItem(String examItem) {
        this.examItem = examItem;
    }

    public String getAppDoctorName() {
        return appDoctorName;
    }

    public void setAppDoctorName(String appDoctorName) {
        this.appDoctorName = appDoctorName;
    }

    public String getCheckSituation() {
        return checkSituation;
    }

    public void setCheckSituation(String checkSituation) {
        this.checkSituation = checkSituation;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getJiuzhenrenName() {
        return jiuzhenrenName;
    }

    public void setJiuzhenrenName(String jiuzhenrenName) {
        this.jiuzhenrenName = jiuzhenrenName;
    }

    public String getJiuzhenrenSex() {
        return jiuzhenrenSex;
    }

    public void setJiuzhenrenSex(String jiuzhenrenSex) {
        this.jiuzhenrenSex = jiuzhenrenSex;
    }

    public String getJiuzhenrenIDNo() {
        return jiuzhenrenIDNo;
    }

    public void setJiuzhenrenIDNo(String jiuzhenrenIDNo) {
        this.jiuzhenrenIDNo = jiuzhenrenIDNo;
    }

    public String getAdvice() {
        return advice;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public String getAuditor() {
        return auditor;
    }

    public void setAuditor(String auditor) {
        this.auditor = auditor;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    /**
     * Returns 0 until setAdapterType is called, because the field is a primitive int with no
     * initializer.
     */
    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the bean writes only strings and an int, so no file descriptors are
        // involved and CONTENTS_FILE_DESCRIPTOR does not apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes must follow the exact order of the reads in the Parcel constructor. flags
        // goes unused because nothing nested is written. For example, a bean with only reportId
        // set writes null, null, then the id as the third string.
        dest.writeString(this.exeDoctorName);
        dest.writeString(this.deptName);
        dest.writeString(this.reportId);
        dest.writeString(this.reportName);
        dest.writeString(this.examDate);
        dest.writeString(this.printStatus);
        dest.writeString(this.reportData);
        dest.writeString(this.examSite);
        dest.writeString(this.conclusion);
        dest.writeString(this.exeDeptName);
        dest.writeString(this.reportType);
        dest.writeString(this.reportDate);
        dest.writeString(this.examItem);
        dest.writeString(this.appDoctorName);
        dest.writeString(this.checkSituation);
        dest.writeString(this.option);
        dest.writeString(this.jiuzhenrenName);
        dest.writeString(this.jiuzhenrenSex);
        dest.writeString(this.jiuzhenrenIDNo);
        dest.writeString(this.advice);
        dest.writeString(this.auditor);
        dest.writeString(this.checkStatus);
        // The int is written last, so the reader must call readInt only after all 22 readString
        // calls.
        dest.writeInt(this.adapterType);
    }

    /**
     * Leaves every string null and adapterType 0 until setters fill them.
     */
    public InspectCheckCheckBean() {
    }

    /**
     * Rebuilds a bean from a Parcel made by writeToParcel, one field per read in the same
     * sequence. Because it is protected, code outside the package and subclasses reaches it
     * through CREATOR.
     */
    protected InspectCheckCheckBean(Parcel in) {
        this.exeDoctorName = in.readString();
        this.deptName = in.readString();
        this.reportId = in.readString();
        this.reportName = in.readString();
        this.examDate = in.readString();
        this.printStatus = in.readString();
        this.reportData = in.readString();
        this.examSite = in.readString();
        this.conclusion = in.readString();
        this.exeDeptName = in.readString();
        this.reportType = in.readString();
        this.reportDate = in.readString();
        this.examItem = in.readString();
        this.appDoctorName = in.readString();
        this.checkSituation = in.readString();
        this.option = in.readString();
        this.jiuzhenrenName = in.readString();
        this.jiuzhenrenSex = in.readString();
        this.jiuzhenrenIDNo = in.readString();
        this.advice = in.readString();
        this.auditor = in.readString();
        this.checkStatus = in.readString();
        this.adapterType = in.readInt();
    }

    /**
     * The Android unparceling code looks this factory up by the field name CREATOR, so it must
     * stay public static final with that name.
     */
    public static final Parcelable.Creator<InspectCheckCheckBean> CREATOR = new Parcelable.Creator<InspectCheckCheckBean>() {
        @Override
        public InspectCheckCheckBean createFromParcel(Parcel source) {
            return new InspectCheckCheckBean(source);
        }

        @Override
        public InspectCheckCheckBean[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the caller then fills.
            return new InspectCheckCheckBean[size];
        }
    };
}
