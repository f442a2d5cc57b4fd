/*
 * Holds one discharge: the admission and discharge dates, the length of stay and the list of
 * medicines, all kept as text. Medicine is a static nested type, so its objects exist without an
 * enclosing LeaveHospitalWithMedicineBean.
 */
package com.britelin.zhujiang.mvp.bean;

import java.util.List;

/**
 * Result of inpatient/getDischargeMedicine: the stay dates and the medicine given on discharge.
 */
public class LeaveHospitalWithMedicineBean {

    private String inDate;
    private String outDate;
    /**
     * inDays is text, not a number; parse it before any arithmetic.
     */
    private String inDays;
    /**
     * Null when the response has no list, since the field has no initializer.
     */
    private List<Medicine> itemList;

    public String getInDate() {
        return inDate;
    }

    public String getOutDate() {
        return outDate;
    }

    public String getInDays() {
        return inDays;
    }

    public List<Medicine> getItemList() {
        return itemList;
    }

    /**
     * One discharge medicine. Prices and quantity are numbers as text.
     */
    public static class Medicine {

        private String itemName;
        private String itemSpec;
        /**
         * itemPrice and itemTotalPrice are separate text fields; nothing here checks that the
         * total matches price times quantity.
         */
        private String itemPrice;
        private String itemTotalPrice;
        private String packageQuantity;
        private String packageUnit;
        private String itemFrequency;
        private String itemUseMemo;
        private String itemAdvice;

        public String getItemName() {
            return itemName;
        }

        public String getItemSpec() {
            return itemSpec;
        }

        public String getItemPrice() {
            return itemPrice;
        }

        public String getItemTotalPrice() {
            return itemTotalPrice;
        }

        public String getPackageQuantity() {
            return packageQuantity;
        }

        public String getPackageUnit() {
            return packageUnit;
        }

        public String getItemFrequency() {
            return itemFrequency;
        }

        public String getItemUseMemo() {
            return itemUseMemo;
        }

        public String getItemAdvice() {
            return itemAdvice;
        }
    }
}
