/*
 * Stand-in for com.tencent.imsdk.v2.V2TIMValueCallback (Tencent IM SDK, not usable here): the answer to a
 * call that returns a value; the stand-in calls it on the main thread.
 */
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onSuccess(T t);

    void onError(int code, String desc);
}
