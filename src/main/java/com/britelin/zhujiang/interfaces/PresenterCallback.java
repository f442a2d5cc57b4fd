/*
 * Generic result callback: onSucceed gets typed data, and onError gets the response, throwable and
 * error type.
 */
package com.britelin.zhujiang.interfaces;

import com.britelin.zhujiang.mvp.bean.ErrorType;
import com.britelin.zhujiang.network.BaseResponse;

public interface PresenterCallback<T> {
    void onSucceed(T data);

    void onError(BaseResponse response, Throwable throwable, ErrorType errorType);
}
