/*
 * Stand-in for com.tencent.imsdk.v2.V2TIMAdvancedMsgListener (Tencent IM SDK, not usable here): told on the
 * main thread of each message that arrives for the logged-in user.
 */
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {

    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
