/*
 * Stand-in for com.tencent.imsdk.v2.V2TIMManager (Tencent IM SDK: its core is a native library that cannot
 * load here and its server cannot be reached). initSDK connects at once, login takes any non-empty user id
 * and signature once initialised, logout always succeeds; answers come through the callbacks on the main
 * thread. Messages live in memory (see V2TIMMessageManager); deliverForTest is the tests' way to make a
 * peer (the doctor) send a message to the logged-in user.
 */
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class V2TIMManager {

    /**
     * These codes are this stub's own; the IM SDK reports 6013, 6014 and 6017 for these cases.
     */
    static final int ERR_NOT_INITIALISED = 1;
    static final int ERR_NOT_LOGGED_IN = 2;
    static final int ERR_INVALID_PARAMETERS = 3;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean initialised;
    private volatile String loginUser;

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    /**
     * For tests only: delivers message (made with getMessageManager().createTextMessage or
     * createImageMessage) as sent by fromUserID, e.g. "D" + doctorId, to the logged-in user. It is kept in
     * that conversation's history and handed to every V2TIMAdvancedMsgListener on the main thread.
     */
    public static void deliverForTest(String fromUserID, V2TIMMessage message) {
        MESSAGE_MANAGER.receive(fromUserID, message);
    }

    /** Always accepted: there is no server to check sdkAppID against. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, final V2TIMSDKListener listener) {
        main.post(() -> {
            if (listener != null) {
                listener.onConnecting();
            }
            initialised = true;
            if (listener != null) {
                listener.onConnectSuccess();
            }
        });
        return true;
    }

    public void login(final String userID, final String userSig, final V2TIMCallback callback) {
        main.post(() -> {
            if (!initialised) {
                if (callback != null) {
                    callback.onError(ERR_NOT_INITIALISED, "SDK not initialised");
                }
            } else if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
                if (callback != null) {
                    callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty");
                }
            } else {
                loginUser = userID;
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void logout(final V2TIMCallback callback) {
        main.post(() -> {
            loginUser = null;
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    String currentUser() {
        return loginUser;
    }
}
