package com.britelin.zhujiang.mvp.bean;

import com.google.gson.annotations.Expose;

/**
 * Personal notification, list item of notification/user/list (paged). content is a JSON array of
 * PersonMessageItem; objectId is the business id the message is about (e.g. the appointment).
 * adapterType and loadingType are client-side row state.
 */
public class PersonMessage {

    private String title;
    private String tips;
    private String itemTime;
    /**
     * This is JSON text, not parsed objects. It must be parsed as a list of PersonMessageItem
     * before display, and it may be null.
     */
    private String content;
    private String objectId;

    /**
     * This stays 0 until it is set, so row type 0 is what an unset message shows as.
     */
    @Expose
    private int adapterType;

    /**
     * This is null until set by the list code.
     */
    @Expose
    private LoadingType loadingType;

    public String getTitle() {
        return title;
    }

    public String getTips() {
        return tips;
    }

    public String getItemTime() {
        return itemTime;
    }

    public String getContent() {
        return content;
    }

    public String getObjectId() {
        return objectId;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public LoadingType getLoadingType() {
        return loadingType;
    }

    public void setLoadingType(LoadingType loadingType) {
        this.loadingType = loadingType;
    }
}
