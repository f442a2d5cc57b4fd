/*
 * Stand-in for com.tencent.imsdk.TIMMessageStatus (Tencent IM SDK, whose native core cannot load here):
 * the states a message can be in, as the int V2TIMMessage.getStatus() gives.
 */
package com.tencent.imsdk;

public enum TIMMessageStatus {
    Sending(1),
    SendSucc(2),
    SendFail(3),
    HasDeleted(4),
    HasRevoked(5);

    private final int status;

    TIMMessageStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
