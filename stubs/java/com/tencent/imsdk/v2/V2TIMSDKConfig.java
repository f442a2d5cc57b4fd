/*
 * Stand-in for com.tencent.imsdk.v2.V2TIMSDKConfig (Tencent IM SDK, not usable here): init settings; the
 * log level is only kept (the stand-in writes no SDK log).
 */
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {

    private int logLevel;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
