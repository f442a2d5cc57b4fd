package com.britelin.zhujiang.mvp.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Home screen service entry of home/list: a category with its child services (children), each with
 * a name, description, icon (imageUrl) and url code handled by ABViewHandler. showRedPoint is
 * client-side.
 */
public class HomeServiceBean {

    private String name;
    private String category;
    private String describe;
    private String imageUrl;
    private String url;
    /**
     * The same type nested: a category's children are services of the same shape. This is null
     * when the JSON has none.
     */
    private List<HomeServiceBean> children;

    /**
     * Defaults to false for parsed entries until the screen sets it.
     */
    @Expose
    private boolean isShowRedPoint;

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getDescribe() {
        return describe;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public List<HomeServiceBean> getChildren() {
        return children;
    }

    public boolean isShowRedPoint() {
        return isShowRedPoint;
    }

    public void setShowRedPoint(boolean showRedPoint) {
        isShowRedPoint = showRedPoint;
    }
}
