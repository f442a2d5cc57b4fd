package com.britelin.zhujiang.mvp.bean;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat app-pay parameters, parsed from PayResultBean.getCredential() (a JSON object) and handed
 * to WXPayUtil, which copies them into the WeChat SDK PayReq. The server names are taken in the
 * camel-case form (appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign); the
 * lower-case WeChat API names (appid, partnerid, prepayid, noncestr, timestamp, package) are
 * accepted too.
 */
public class WXPayRequestBean {

    /**
     * Gson writes the value name and reads either spelling. If both spellings appear in one
     * object, the last one read wins.
     */
    @SerializedName(value = "appId", alternate = {"appid"})
    private String appId;

    @SerializedName(value = "partnerId", alternate = {"partnerid"})
    private String partnerId;

    @SerializedName(value = "prepayId", alternate = {"prepayid"})
    private String prepayId;

    @SerializedName(value = "nonceStr", alternate = {"noncestr"})
    private String nonceStr;

    @SerializedName(value = "timeStamp", alternate = {"timestamp"})
    private String timeStamp;

    /**
     * 固定值"Sign=WXPay"
     */
    @SerializedName(value = "packageValue", alternate = {"package"})
    private String packageValue;

    /**
     * sign has the same name in both forms, so it needs no annotation.
     */
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
