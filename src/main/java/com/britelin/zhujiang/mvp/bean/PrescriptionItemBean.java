package com.britelin.zhujiang.mvp.bean;

/**
 * One drug of a prescription, list item of outpat/presc/prescItemDetail. Price and quantity are
 * numbers as text.
 */
public class PrescriptionItemBean {

    private String itemName;
    private String itemSpec;
    private String packageQuantity;
    /**
     * price and totalPrice are text. totalPrice is taken from the reply, not computed from price
     * times packageQuantity here.
     */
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

    public String getPrice() {
        return price;
    }

    public String getTotalPrice() {
        return totalPrice;
    }
}
