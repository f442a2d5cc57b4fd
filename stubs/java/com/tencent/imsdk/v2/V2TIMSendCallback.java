/*
 * Stand-in for com.tencent.imsdk.v2.V2TIMSendCallback (Tencent IM SDK, not usable here): the answer to
 * sendMessage, with the upload progress (0-100) before it.
 */
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
