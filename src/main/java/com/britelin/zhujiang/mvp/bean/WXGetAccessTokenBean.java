package com.britelin.zhujiang.mvp.bean;

/**
 * WeChat OAuth access_token response (WeChat API names); errcode 0 means success.
 */
public class WXGetAccessTokenBean {

    /**
     * A response without errcode leaves it at 0, the success value.
     */
    private int errcode;
    private String errmsg;
    private String openid;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getOpenid() {
        return openid;
    }
}
