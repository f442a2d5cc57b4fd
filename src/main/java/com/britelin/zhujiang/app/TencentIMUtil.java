/*
 * Wraps the Tencent IM SDK so a patient can join a consultation chat. initIM starts the SDK. Each
 * public entry point opens a loading dialog and refuses to continue until the SDK reports a
 * connection. It then logs out any current IM session and runs login2, which asks the backend for
 * a signature for a user ID built from the stored default card and the record ID, logs into the
 * SDK with it and runs a callback. Two static flags, written from SDK callbacks, carry connection
 * and login state between calls, and every failure path shows a toast and hides the loading
 * dialog.
 */
package com.britelin.zhujiang.app;

import android.content.Context;
import android.text.TextUtils;

import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultByImageAndTextActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineChatRoomActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.IMService;
import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class TencentIMUtil {

    private static final String TAG = "TencentIMUtil";

    // Tencent IM SDKAppID
    private static final int SDK_APP_ID = 0;

    /**
     * Set true only by onConnectSuccess and never cleared here, so once a first connection
     * succeeds, later connection failures do not block the login entry points.
     */
    private static boolean isIMSDKInitSuccess;
    /**
     * True only between a successful SDK login in login2 and a logout, kick-off or signature
     * expiry; while true, each entry point logs out before logging in again.
     */
    private static boolean isIMLoginSuccess;

    /**
     * Registers one listener for SDK connection events; it must run before either entry point,
     * since both bail out until onConnectSuccess has fired.
     */
    public static void initIM(final Context context) {
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(4);
        V2TIMManager.getInstance().initSDK(context, SDK_APP_ID, config, new V2TIMSDKListener() {
            @Override
            public void onConnecting() {
                MyLog.e(TAG, "onConnecting");
            }

            @Override
            public void onConnectSuccess() {
                MyLog.e(TAG, "onConnectSuccess");
                isIMSDKInitSuccess = true;
            }

            @Override
            public void onConnectFailed(int code, String error) {
                MyLog.e(TAG, "onConnectFailed");
                // Each connection failure re-runs initIM with the same context, with no delay and
                // no attempt limit.
                initIM(context);
            }

            @Override
            public void onKickedOffline() {
                super.onKickedOffline();
                MyLog.e(TAG, "onKickedOffline");
                ToastUtil.showToast("您的账号在其他设备终端登录");
                // Clearing the flag makes the next entry point skip logout and go straight to
                // login2.
                isIMLoginSuccess = false;
            }

            @Override
            public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
                super.onSelfInfoUpdated(info);
                MyLog.e(TAG, "onSelfInfoUpdated");
            }

            @Override
            public void onUserSigExpired() {
                super.onUserSigExpired();
                MyLog.e(TAG, "onUserSigExpired");
                // Same effect on expiry: the next entry point goes straight to login2, which
                // fetches a fresh signature.
                isIMLoginSuccess = false;
            }

        });
    }

    /**
     * Opens the chat room for doctorBean and recordId after an IM login made for this record; the
     * dialog shown here is hidden by whichever callback ends the flow.
     */
    public static void loginAndJumpToChatRoom(final BaseActivity activity, final ConsultOnlineDoctorBean doctorBean, final String recordId) {
        activity.showLoadingDialog();
        if (!isIMSDKInitSuccess) {
            MyLog.e(TAG, "IMSDK正在初始化中,请稍后重试");
            ToastUtil.showToast("IMSDK正在初始化中,请稍后重试");
            activity.hideLoadingDialog();
            return;
        }
        // The user ID includes recordId, so an existing session may belong to another record; it
        // is logged out first, and login continues only from the logout success callback.
        if (isIMLoginSuccess) {
            V2TIMManager.getInstance().logout(new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    MyLog.e(TAG, "IM退出成功");
                    isIMLoginSuccess = false;
                    loginAndJump(activity, doctorBean, recordId);
                }

                @Override
                public void onError(int code, String msg) {
                    MyLog.e(TAG, "IM退出失败,code:" + code + ",msg:" + msg);
                    ToastUtil.showToast("IM退出失败,code:" + code + ",msg:" + msg);
                    // A failed logout ends the flow without any login attempt and leaves
                    // isIMLoginSuccess true.
                    activity.hideLoadingDialog();
                }
            });
        } else {
            loginAndJump(activity, doctorBean, recordId);
        }
    }

    /**
     * Gives login2 a callback that launches the chat room and, when started from
     * ConsultByImageAndTextActivity, finishes that screen so it leaves the back stack.
     */
    private static void loginAndJump(final BaseActivity activity, final ConsultOnlineDoctorBean doctorBean, final String recordId) {
        login2(activity, recordId, () -> {
            ConsultOnlineChatRoomActivity.launch(activity, doctorBean, recordId);
            if (activity instanceof ConsultByImageAndTextActivity) {
                activity.finish();
            }
        });
    }

    /**
     * Assumes a default card is stored; its patient ID and name make up the signature request, and
     * SDK login happens only after the server returns a non-empty signature.
     */
    private static void login2(final BaseActivity activity, final String recordId, final Callback callback) {
        JiuZhenCard jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        // For example, patient ID 1001 and recordId "R7" give "P1001_R7".
        final StringBuilder userId = new StringBuilder("P").append(jiuZhenCard.getPatientId()).append("_").append(recordId);
        HashMap<String, String> params = new HashMap<>();
        params.put("nickName", jiuZhenCard.getName());
        params.put("userId", userId.toString());
        // The request runs on an IO thread and results arrive on the main thread, where the toasts
        // and dialog calls below need to run.
        RetrofitManager.getServices(IMService.class).getSign(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            String sign = response.getData();
                            // A successful response with null or empty data counts as a failure,
                            // and no SDK login is attempted.
                            if (!TextUtils.isEmpty(sign)) {
                                V2TIMManager.getInstance().login(userId.toString(), response.getData(), new V2TIMCallback() {
                                    @Override
                                    public void onSuccess() {
                                        activity.hideLoadingDialog();
                                        MyLog.e(TAG, "IM登录成功");
                                        // The flag is set before the callback runs, so code in the
                                        // callback sees the logged-in state.
                                        isIMLoginSuccess = true;
                                        callback.onSuccess();
                                    }

                                    @Override
                                    public void onError(int code, String desc) {
                                        MyLog.e(TAG, "IM登录失败:code" + code + ",msg:" + desc);
                                        ToastUtil.showToast("IM登录失败:code" + code + ",msg:" + desc);
                                        activity.hideLoadingDialog();
                                    }
                                });
                            } else {
                                MyLog.e(TAG, "onNext_1:获取im的AccessKey失败,请重试");
                                ToastUtil.showToast("获取im的AccessKey失败,请重试");
                                activity.hideLoadingDialog();
                            }
                        } else {
                            MyLog.e(TAG, "onNext_2" + response.getMessage());
                            ToastUtil.showToast(response.getMessage());
                            activity.hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        activity.hideLoadingDialog();
                        MyLog.e(TAG, "onError:" + e.getMessage());
                    }
                });
    }

    /**
     * Called only after a successful SDK login in login2; failure paths never call it.
     */
    public interface Callback {
        void onSuccess();
    }

    /**
     * Same guard and logout-then-login sequence as loginAndJumpToChatRoom, but the caller's
     * callback replaces the chat-room launch and no screen is finished.
     */
    public static void loginWithCallback(final BaseActivity activity, final String recordId, final Callback callback) {
        activity.showLoadingDialog();
        if (!isIMSDKInitSuccess) {
            MyLog.e(TAG, "IMSDK正在初始化中,请稍后重试");
            ToastUtil.showToast("IMSDK正在初始化中,请稍后重试");
            activity.hideLoadingDialog();
            return;
        }
        if (isIMLoginSuccess) {
            V2TIMManager.getInstance().logout(new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    MyLog.e(TAG, "IM退出成功");
                    isIMLoginSuccess = false;
                    login2(activity, recordId, callback);
                }

                @Override
                public void onError(int code, String msg) {
                    MyLog.e(TAG, "IM退出失败,code:" + code + ",msg:" + msg);
                    ToastUtil.showToast("IM退出失败,code:" + code + ",msg:" + msg);
                    activity.hideLoadingDialog();
                }
            });
        } else {
            login2(activity, recordId, callback);
        }
    }
}
