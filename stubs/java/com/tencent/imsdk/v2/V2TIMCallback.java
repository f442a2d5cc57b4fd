/*
 * Stand-in for com.tencent.imsdk.v2.V2TIMCallback (Tencent IM SDK, not usable here): the answer to a call
 * that returns nothing; the stand-in calls it on the main thread.
 */
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
