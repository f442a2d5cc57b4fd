/*
 * Server endpoints kept as constants. Url holds each base address with the appApi/ path, and
 * UrlHost holds the same hosts without it. UrlType holds the keys that ApiUtils switches on to
 * pick one.
 */
package com.britelin.zhujiang.network;

/**
 * 所有的Api接口
 */
public interface Api {

    /**
     * 接口地址
     */
    interface Url {
        /**
        * 正式地址
        */
        String URL_ONLINE = "http://203.0.113.10:6755/appApi/";
        String URL_ONLINE_ZHU_JIANG = "http://203.0.113.20:9626/appApi/";

        /**
         * 测试地址
         */
        String URL_TEST = "http://192.168.50.181:6755/appApi/";

        String URL_TEST_ZHU_JIANG = "http://203.0.113.20:9526/appApi/";
    }

    interface UrlHost {
        /**
         * 正式地址
         */
        String ONLINE = "http://203.0.113.10:6755/";
        String ONLINE_ZHU_JIANG = "http://203.0.113.20:9626/";

        /**
         * 测试地址
         */
        String TEST = "http://192.168.50.181:6755/";

        String TEST_ZHU_JIANG = "http://203.0.113.20:9526/";
    }

    /**
     * These values are assigned to ApiUtils.urlType, and getBaseUrl maps each one to its matching
     * Url entry.
     */
    interface UrlType {
        String ONLINE = "online";
        String ONLINE_ZHU_JIANG = "online_zhujiang";
        String TEST = "test";
        String TEST_ZHU_JIANG = "test_zhujiang";
    }
}
