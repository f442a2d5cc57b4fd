package com.britelin.zhujiang.mvp.bean;

/**
 * Row for the express section, holding only a view type for the adapter.
 */
public class PrescriptionCirculationExpressBean {

    private int adapterType;

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }
}
