package com.britelin.zhujiang.mvp.bean;

/**
 * Home banner, list item of banner/list (HomeService.getImgBanner). HomeFragment shows imgUrl and,
 * when url is not empty, opens it as a web page on tap.
 */
public class BannerBean {

    private String imgUrl;
    /**
     * May be null or empty, and the banner is then display-only.
     */
    private String url;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }
}
