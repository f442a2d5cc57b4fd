/*
 * Holds one hot-search entry: the phrase shown and its search count, both kept as strings, so
 * ranking by count needs the caller to parse searchCount.
 */
package com.britelin.zhujiang.mvp.bean;

/**
 * 热词搜索
 */
public class ConsultOnlineHotSearchBean {
    /**
     * 搜索量：
     * 数字越大代表搜索量越大
     */
    private String searchCount;
    /**
     * 标题
     */
    private String text;

    public String getSearchCount() {
        return searchCount;
    }

    public void setSearchCount(String searchCount) {
        this.searchCount = searchCount;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
