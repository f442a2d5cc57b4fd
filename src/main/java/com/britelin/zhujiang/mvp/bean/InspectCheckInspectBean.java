/*
 * Holds one report record: string fields, a nested list of ReportItem rows, an int adapterType and
 * a JiuZhenCard, all passable as a Parcelable. Accessors assign and return references without
 * checks, so the list given to setReportItems is the same instance that getReportItems returns.
 * writeToParcel writes the first 25 strings, then the typed item list, checkStatus, adapterType
 * and the card, in a fixed sequence. The Parcel constructor must mirror that sequence exactly.
 * ReportItem follows the same pattern for its six strings, and the list write and read call into
 * it element by element.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

/*检验*/
public class InspectCheckInspectBean implements Parcelable {
    private String listNote;            //门诊就诊信息
    private String reportName;          //报告名称
    private String listDoctor;          //报告单开立医生
    private String sampleNo;            //标本号
    private String sampleType;          //标本类型
    /**
     * Stored as a String, so the values noted beside it arrive and compare as text, for example
     * "1".equals(getType()), not as numbers.
     */
    private String type;                //0:门诊 1:住院
    private String reportType;          //报告单型号
    private String inPatientNo;         //住院号
    private String reportDate;          //报告日期
    private String reportTempNo;        //报告单号
    private String reportContent;       //病理检验诊断
    private String reportId;            //报告单编号
    private String printStatus;         //打印的状态
    private String dept;                //科室
    private String checkDate;           //检验日期
    private String checkDoctor;         //检验医生
    private String rangContent;         //临床资料
    private String doctor;              //临床医生
    private String receiptsDate;        //送检日期
    private String bedNo;               //床号
    private String diagnpse;            //临床诊断
    private String checkDoctorSign;     //检验醫生
    private String applyDate;           //申请日期
    private String exeDept;             //执行科室
    private String lisDoctorSign;       //病理医生
    /**
     * May be null as well as empty. writeTypedList marks a null list with a -1 length, and
     * createTypedArrayList then returns null, so null stays null after parceling and empty stays
     * empty.
     */
    private List<ReportItem> reportItems;   //报告项目列表
    private String checkStatus;

    @Expose
    private int adapterType;

    /**
     * This field is written through writeParcelable, so its type must be Parcelable. A null card
     * is allowed and reads back as null.
     */
    @Expose
    private JiuZhenCard jiuZhenCard;


    public String getListNote() {
        return listNote;
    }

    public void setListNote(String listNote) {
        this.listNote = listNote;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getListDoctor() {
        return listDoctor;
    }

    public void setListDoctor(String listDoctor) {
        this.listDoctor = listDoctor;
    }

    public String getSampleNo() {
        return sampleNo;
    }

    public void setSampleNo(String sampleNo) {
        this.sampleNo = sampleNo;
    }

    public String getSampleType() {
        return sampleType;
    }

    public void setSampleType(String sampleType) {
        this.sampleType = sampleType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getInPatientNo() {
        return inPatientNo;
    }

    public void setInPatientNo(String inPatientNo) {
        this.inPatientNo = inPatientNo;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public String getReportTempNo() {
        return reportTempNo;
    }

    public void setReportTempNo(String reportTempNo) {
        this.reportTempNo = reportTempNo;
    }

    public String getReportContent() {
        return reportContent;
    }

    public void setReportContent(String reportContent) {
        this.reportContent = reportContent;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getPrintStatus() {
        return printStatus;
    }

    public void setPrintStatus(String printStatus) {
        this.printStatus = printStatus;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public String getCheckDoctor() {
        return checkDoctor;
    }

    public void setCheckDoctor(String checkDoctor) {
        this.checkDoctor = checkDoctor;
    }

    public String getRangContent() {
        return rangContent;
    }

    public void setRangContent(String rangContent) {
        this.rangContent = rangContent;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getReceiptsDate() {
        return receiptsDate;
    }

    public void setReceiptsDate(String receiptsDate) {
        this.receiptsDate = receiptsDate;
    }

    public String getBedNo() {
        return bedNo;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public String getDiagnpse() {
        return diagnpse;
    }

    public void setDiagnpse(String diagnpse) {
        this.diagnpse = diagnpse;
    }

    public String getCheckDoctorSign() {
        return checkDoctorSign;
    }

    public void setCheckDoctorSign(String checkDoctorSign) {
        this.checkDoctorSign = checkDoctorSign;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getExeDept() {
        return exeDept;
    }

    public void setExeDept(String exeDept) {
        this.exeDept = exeDept;
    }

    public String getLisDoctorSign() {
        return lisDoctorSign;
    }

    public void setLisDoctorSign(String lisDoctorSign) {
        this.lisDoctorSign = lisDoctorSign;
    }

    /**
     * Returns the stored list itself, so a caller that adds to or removes from it changes this
     * bean.
     */
    public List<ReportItem> getReportItems() {
        return reportItems;
    }

    public void setReportItems(List<ReportItem> reportItems) {
        this.reportItems = reportItems;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public JiuZhenCard getJiuZhenCard() {
        return jiuZhenCard;
    }

    public void setJiuZhenCard(JiuZhenCard jiuZhenCard) {
        this.jiuZhenCard = jiuZhenCard;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.listNote);
        dest.writeString(this.reportName);
        dest.writeString(this.listDoctor);
        dest.writeString(this.sampleNo);
        dest.writeString(this.sampleType);
        dest.writeString(this.type);
        dest.writeString(this.reportType);
        dest.writeString(this.inPatientNo);
        dest.writeString(this.reportDate);
        dest.writeString(this.reportTempNo);
        dest.writeString(this.reportContent);
        dest.writeString(this.reportId);
        dest.writeString(this.printStatus);
        dest.writeString(this.dept);
        dest.writeString(this.checkDate);
        dest.writeString(this.checkDoctor);
        dest.writeString(this.rangContent);
        dest.writeString(this.doctor);
        dest.writeString(this.receiptsDate);
        dest.writeString(this.bedNo);
        dest.writeString(this.diagnpse);
        dest.writeString(this.checkDoctorSign);
        dest.writeString(this.applyDate);
        dest.writeString(this.exeDept);
        dest.writeString(this.lisDoctorSign);
        // Writes the element count, then each element. With two items, the count 2 is followed by
        // each item's six strings, so reading depends on ReportItem.CREATOR consuming exactly six
        // strings per item.
        dest.writeTypedList(this.reportItems);
        // checkStatus comes after the list rather than with the other strings, so the reader must
        // read it only after createTypedArrayList has consumed the list.
        dest.writeString(this.checkStatus);
        dest.writeInt(this.adapterType);
        // writeParcelable stores the card's class name ahead of its data, which is why the
        // matching read needs a class loader.
        dest.writeParcelable(this.jiuZhenCard, flags);
    }

    /**
     * Leaves every reference field null, including reportItems and jiuZhenCard, and adapterType 0.
     */
    public InspectCheckInspectBean() {
    }

    /**
     * Rebuilds a bean from a Parcel made by writeToParcel, reading strings, list, checkStatus, int
     * and card in that same order. Any mismatch misaligns all later fields.
     */
    protected InspectCheckInspectBean(Parcel in) {
        this.listNote = in.readString();
        this.reportName = in.readString();
        this.listDoctor = in.readString();
        this.sampleNo = in.readString();
        this.sampleType = in.readString();
        this.type = in.readString();
        this.reportType = in.readString();
        this.inPatientNo = in.readString();
        this.reportDate = in.readString();
        this.reportTempNo = in.readString();
        this.reportContent = in.readString();
        this.reportId = in.readString();
        this.printStatus = in.readString();
        this.dept = in.readString();
        this.checkDate = in.readString();
        this.checkDoctor = in.readString();
        this.rangContent = in.readString();
        this.doctor = in.readString();
        this.receiptsDate = in.readString();
        this.bedNo = in.readString();
        this.diagnpse = in.readString();
        this.checkDoctorSign = in.readString();
        this.applyDate = in.readString();
        this.exeDept = in.readString();
        this.lisDoctorSign = in.readString();
        // Rebuilds each element through ReportItem.CREATOR into a new ArrayList, so the result is
        // not the list instance that was written.
        this.reportItems = in.createTypedArrayList(ReportItem.CREATOR);
        this.checkStatus = in.readString();
        this.adapterType = in.readInt();
        // Passing JiuZhenCard's class loader lets the class name stored by writeParcelable be
        // resolved to the app's class when the card is read back.
        this.jiuZhenCard = in.readParcelable(JiuZhenCard.class.getClassLoader());
    }

    /**
     * The unparceling code finds this factory by the name CREATOR, so it must remain public static
     * final.
     */
    public static final Parcelable.Creator<InspectCheckInspectBean> CREATOR = new Parcelable.Creator<InspectCheckInspectBean>() {
        @Override
        public InspectCheckInspectBean createFromParcel(Parcel source) {
            return new InspectCheckInspectBean(source);
        }

        @Override
        public InspectCheckInspectBean[] newArray(int size) {
            // Returns an array of nulls of the given size for the caller to fill.
            return new InspectCheckInspectBean[size];
        }
    };


    /**
     * One row of the outer bean's item list, holding six strings. It has its own CREATOR, so the
     * outer class can read rows with createTypedArrayList, and its write and read orders must
     * match just as the outer class's do.
     */
    public static class ReportItem implements Parcelable {
        private String conclusion;          //结论
        private String itemName;            //检验项目
        private String itemResult;          //结果
        private String itemEnName;          //英文名称
        private String itemUnit;            //单位
        private String itemRange;           //参考范围

        public String getConclusion() {
            return conclusion;
        }

        public void setConclusion(String conclusion) {
            this.conclusion = conclusion;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getItemResult() {
            return itemResult;
        }

        public void setItemResult(String itemResult) {
            this.itemResult = itemResult;
        }

        public String getItemEnName() {
            return itemEnName;
        }

        public void setItemEnName(String itemEnName) {
            this.itemEnName = itemEnName;
        }

        public String getItemUnit() {
            return itemUnit;
        }

        public void setItemUnit(String itemUnit) {
            this.itemUnit = itemUnit;
        }

        public String getItemRange() {
            return itemRange;
        }

        public void setItemRange(String itemRange) {
            this.itemRange = itemRange;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here (conclusion, name, result, English name, unit, range) must
            // equal the read order in the Parcel constructor below.
            dest.writeString(this.conclusion);
            dest.writeString(this.itemName);
            dest.writeString(this.itemResult);
            dest.writeString(this.itemEnName);
            dest.writeString(this.itemUnit);
            dest.writeString(this.itemRange);
        }

        /**
         * Leaves all six strings null until setters fill them.
         */
        public ReportItem() {
        }

        protected ReportItem(Parcel in) {
            // Reads exactly six strings, which is what lets the outer list read land on the next
            // element and then on checkStatus.
            this.conclusion = in.readString();
            this.itemName = in.readString();
            this.itemResult = in.readString();
            this.itemEnName = in.readString();
            this.itemUnit = in.readString();
            this.itemRange = in.readString();
        }

        /**
         * The outer class's createTypedArrayList refers to this factory, so renaming or removing
         * it breaks reading reportItems.
         */
        public static final Parcelable.Creator<ReportItem> CREATOR = new Parcelable.Creator<ReportItem>() {
            @Override
            public ReportItem createFromParcel(Parcel source) {
                return new ReportItem(source);
            }

            @Override
            public ReportItem[] newArray(int size) {
                return new ReportItem[size];
            }
        };
    }
}
