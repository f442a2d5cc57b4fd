/*
 * Relays network outcomes to a PresenterCallback and chooses a toast message from the kind of
 * error. A success hands its payload to onSucceed. A server failure passes the response with
 * ErrorType.SERVER and no throwable. Any other failure passes the throwable with
 * ErrorType.THROWABLE and no response, so showToast reads whichever side that type filled.
 */
package com.britelin.zhujiang.mvp.presenter;

import com.britelin.zhujiang.interfaces.PresenterCallback;
import com.britelin.zhujiang.mvp.bean.ErrorType;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.utils.ToastUtil;

public class BasePresenter {
    /**
     * 回调结果 成功
     */
    public void callback_onError_success(PresenterCallback callback, Object t) {
        if (null != callback) {
            callback.onSucceed(t);
        }
    }

    /**
     * 回调结果 服务器异常
     */
    public void callback_onError_response(PresenterCallback callback, BaseResponse baseResponse) {
        if (null != callback) {
            callback.onError(baseResponse, null, ErrorType.SERVER);
        }
    }

    /**
     * 回调结果 其他异常
     */
    public void callback_onError_throwable(PresenterCallback callback, Throwable throwable) {
        if (null != callback) {
            callback.onError(null, throwable, ErrorType.THROWABLE);
        }
    }

    /**
     * 根据具体错误类型 判断提示什么消息
     */
    public static void showToast(BaseResponse baseResponse, Throwable throwable, ErrorType errorType) {
        // Each ErrorType reads the side of the pair that the matching callback_onError_* method
        // fills; a null type shows no toast.
        if (null != errorType) {
            switch (errorType) {
                case SERVER:
                    ToastUtil.showToast(baseResponse.getMessage());
                    break;
                case THROWABLE:
                    ToastUtil.showToast(throwable.getMessage());
                    break;
            }
        }
    }
}
