/*
 * Picks the API base URL from the mutable static urlType or from a system property.
 * RetrofitManager reads it only once, when it lazily builds its Retrofit.
 */
package com.britelin.zhujiang.network;

/**
 * 获取对应的Api地址
 */
public class ApiUtils {

    /**
     * Changing this after RetrofitManager has built its Retrofit does not change that instance's
     * base URL.
     */
    public static String urlType = Api.UrlType.ONLINE_ZHU_JIANG;

    public static boolean isZhuJiang() {
        return urlType.equals(Api.UrlType.TEST_ZHU_JIANG) || urlType.equals(Api.UrlType.ONLINE_ZHU_JIANG);
    }

    static String getBaseUrl() {
        // A setting (system property) points the API at another server, e.g. a stand-in on this machine.
        String override = System.getProperty("zhujiang.api.url");
        // When this property is set it replaces the urlType choice completely, but isZhuJiang
        // still answers from urlType alone.
        if (override != null) {
            return override;
        }
        String baseUrl = "";
        switch (urlType) {
            case Api.UrlType.ONLINE:
                baseUrl = Api.Url.URL_ONLINE;
                break;
            case Api.UrlType.TEST:
                baseUrl = Api.Url.URL_TEST;
                break;
            case Api.UrlType.TEST_ZHU_JIANG:
                baseUrl = Api.Url.URL_TEST_ZHU_JIANG;
                break;
            case Api.UrlType.ONLINE_ZHU_JIANG:
                baseUrl = Api.Url.URL_ONLINE_ZHU_JIANG;
                break;
            // An unrecognised urlType falls back to the ZhuJiang test address.
            default:
                baseUrl = Api.Url.URL_TEST_ZHU_JIANG;
                break;
        }
        return baseUrl;
    }
}
