/*
 * Stand-in for com.tencent.imsdk.v2.V2TIMUserFullInfo (Tencent IM SDK, not usable here): a user's profile
 * as V2TIMSDKListener.onSelfInfoUpdated hands it; callers read nothing from it.
 */
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
}
