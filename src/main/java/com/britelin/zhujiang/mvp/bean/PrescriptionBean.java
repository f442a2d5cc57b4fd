/*
 * Holds one prescription row as received, with its drug lines in the nested Item list. Every value
 * is exposed only through a getter, apart from adapterType, which the list screen sets to choose
 * how the row is drawn. All values, including the status and the dates, stay Strings, so any
 * comparison or date handling happens in the caller.
 */
package com.britelin.zhujiang.mvp.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Outpatient prescription, list item of outpat/presc/prescList. prescStatus is the payment state
 * code as text; adapterType is client-side row state.
 */
public class PrescriptionBean {

    private String prescId;
    private String visitId;
    /**
     * The status code is text, so compare it with equals on the string, never with ==.
     */
    private String prescStatus;
    private String prescDate;
    private String createTime;
    private String deptName;
    private String doctorName;
    private String diagnosis;
    private String treatOpinion;
    /**
     * Left null if the reply has no itemList key; an empty JSON array gives an empty list instead.
     */
    private List<Item> itemList;

    @Expose
    private int adapterType;

    public String getPrescId() {
        return prescId;
    }

    public String getVisitId() {
        return visitId;
    }

    public String getPrescStatus() {
        return prescStatus;
    }

    public String getPrescDate() {
        return prescDate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public String getTreatOpinion() {
        return treatOpinion;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    /**
     * One drug of a prescription.
     */
    public static class Item {

        /**
         * The quantity and the usage memo are kept as text exactly as sent; nothing here converts
         * them.
         */
        private String itemName;
        private String itemSpec;
        private String packageQuantity;
        private String itemUseMemo;

        public String getItemName() {
            return itemName;
        }

        public String getItemSpec() {
            return itemSpec;
        }

        public String getPackageQuantity() {
            return packageQuantity;
        }

        public String getItemUseMemo() {
            return itemUseMemo;
        }
    }
}
