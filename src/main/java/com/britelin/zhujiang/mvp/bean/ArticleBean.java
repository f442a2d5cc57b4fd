package com.britelin.zhujiang.mvp.bean;

import com.google.gson.annotations.Expose;

/**
 * Hospital article, list item of article/list (paged). content is URL-encoded HTML; adapterType and
 * loadingType are client-side row state for HospitalArticleAdapter.
 */
public class ArticleBean {

    private String title;
    /**
     * URL-encoded HTML. Decode it before loading it into a view, or the markup shows as escaped
     * text.
     */
    private String content;
    private String modifyTime;

    /**
     * Stays 0, the Java default, for every parsed item until the adapter code sets it.
     */
    @Expose
    private int adapterType;

    /**
     * Null until set, so a freshly parsed item carries no loading state.
     */
    @Expose
    private LoadingType loadingType;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getModifyTime() {
        return modifyTime;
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
