/*
 * Stand-in for com.tencent.imsdk.TIMImageType (Tencent IM SDK, not usable here): which size of an image
 * message a V2TIMImageElem.V2TIMImage is, as the int V2TIMImage.getType() gives.
 */
package com.tencent.imsdk;

public enum TIMImageType {
    Original(0),
    Thumb(1),
    Large(2);

    private final int value;

    TIMImageType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
