package com.britelin.zhujiang.mvp.bean;

import com.google.gson.annotations.Expose;

/**
 * A patient comment on a doctor, list item of evaluate/list (paged). score is a number as text
 * (read with StringUtil.toDouble); adapterType and loadingType are client-side row state.
 */
public class ConsultOnlineCommentBean {

    private String userName;
    private String headImgUrl;
    private String sex;
    private String score;
    private String content;
    private String createTime;

    /**
     * Stays 0 for every parsed comment until the adapter code sets it.
     */
    @Expose
    private int adapterType;

    /**
     * Null until set, so a freshly parsed comment carries no loading state.
     */
    @Expose
    private LoadingType loadingType;

    public String getUserName() {
        return userName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getSex() {
        return sex;
    }

    public String getScore() {
        return score;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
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
