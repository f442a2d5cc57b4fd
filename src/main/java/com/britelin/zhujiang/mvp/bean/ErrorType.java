/*
 * Two kinds of failure: a thrown exception, or a server-returned error.
 */
package com.britelin.zhujiang.mvp.bean;

public enum ErrorType {
    /**
     * 服务器异常
     */
    THROWABLE,
    /**
     * 服务器返回的错误
     */
    SERVER
}
