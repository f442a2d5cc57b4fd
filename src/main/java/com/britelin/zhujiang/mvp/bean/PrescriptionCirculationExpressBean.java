package com.britelin.zhujiang.mvp.bean;

/**
 * Row for the express section, holding a view type and the paging footer's state for the adapter.
 */
public class PrescriptionCirculationExpressBean {

    private int adapterType;
    private LoadingType loadingType;

    public LoadingType getLoadingType() {
        return loadingType;
    }

    public void setLoadingType(LoadingType loadingType) {
        this.loadingType = loadingType;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }
}
