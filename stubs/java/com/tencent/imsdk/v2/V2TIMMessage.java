/*
 * Stand-in for com.tencent.imsdk.v2.V2TIMMessage (Tencent IM SDK, not usable here): a text or image message
 * with its id, time (seconds), status (a TIMMessageStatus value) and whether this user sent it. Made by
 * V2TIMMessageManager.createTextMessage / createImageMessage.
 */
package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMMessageStatus;

import java.util.UUID;

public class V2TIMMessage {

    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;

    private final String msgID = UUID.randomUUID().toString();
    private final int elemType;
    private final V2TIMTextElem textElem;
    private final V2TIMImageElem imageElem;
    private volatile long timestamp = System.currentTimeMillis() / 1000;
    private volatile int status = TIMMessageStatus.Sending.getStatus();
    private volatile boolean self = true;
    private volatile String userID;

    V2TIMMessage(V2TIMTextElem textElem) {
        this.elemType = V2TIM_ELEM_TYPE_TEXT;
        this.textElem = textElem;
        this.imageElem = null;
    }

    V2TIMMessage(V2TIMImageElem imageElem) {
        this.elemType = V2TIM_ELEM_TYPE_IMAGE;
        this.textElem = null;
        this.imageElem = imageElem;
    }

    public String getMsgID() {
        return msgID;
    }

    /** Seconds since 1970. */
    public long getTimestamp() {
        return timestamp;
    }

    public int getStatus() {
        return status;
    }

    public int getElemType() {
        return elemType;
    }

    /** null unless a text message. */
    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    /** null unless an image message. */
    public V2TIMImageElem getImageElem() {
        return imageElem;
    }

    public boolean isSelf() {
        return self;
    }

    /** The other party of this one-to-one message. */
    public String getUserID() {
        return userID;
    }

    void markSent(String userID, boolean self, int status) {
        this.userID = userID;
        this.self = self;
        this.status = status;
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    void setStatus(int status) {
        this.status = status;
    }
}
