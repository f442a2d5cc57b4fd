/*
 * Holds one drug order as received, from its ids and status through the diagnosis, payment and
 * delivery data to the line items in details. Every field is read-only and is either a String or
 * the list of Item. Amounts, quantities and status codes stay text, so any sums or comparisons are
 * left to the caller after parsing.
 */
package com.britelin.zhujiang.mvp.bean;

import java.util.List;

/**
 * Result of outpat/presc/orderDetail: a drug order with its visit, delivery and payment data. The
 * server name payChannnel (three n) is kept as it is.
 */
public class PrescriptionOrderDetailBean {

    private String orderNo;
    private String objectId;
    private String visitId;
    /**
     * The status code is text, so compare it with equals, never by identity.
     */
    private String prescOrderStatus;
    private String deptName;
    private String doctorName;
    private String diagnosis;
    private String opinion;
    /**
     * The total is taken as sent; nothing here checks it against the sum of the items' totalPrice
     * values.
     */
    private String totalAmount;
    private String payChannnel;
    private String expressType;
    private String expressNo;
    private String receiveAddress;
    private String modifyTime;
    /**
     * Null when the reply has no details key.
     */
    private List<Item> details;

    public String getOrderNo() {
        return orderNo;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getVisitId() {
        return visitId;
    }

    public String getPrescOrderStatus() {
        return prescOrderStatus;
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

    public String getOpinion() {
        return opinion;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getPayChannnel() {
        return payChannnel;
    }

    public String getExpressType() {
        return expressType;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public List<Item> getDetails() {
        return details;
    }

    /**
     * One drug of the order. Price and quantity are numbers as text.
     */
    public static class Item {

        private String itemName;
        private String itemSpec;
        private String packageQuantity;
        /**
         * packageUnit names the unit that packageQuantity counts.
         */
        private String packageUnit;
        private String price;
        private String totalPrice;

        public String getItemName() {
            return itemName;
        }

        public String getItemSpec() {
            return itemSpec;
        }

        public String getPackageQuantity() {
            return packageQuantity;
        }

        public String getPackageUnit() {
            return packageUnit;
        }

        public String getPrice() {
            return price;
        }

        public String getTotalPrice() {
            return totalPrice;
        }
    }
}
