/*
 * Generic wrapper the server's JSON is read into: an integer status code, a message and a typed
 * data payload. isSuccess treats only code 200 as success.
 */
package com.britelin.zhujiang.network;

/**
 * 服务器返回数据的统一外壳：{"code":200,"message":"...","data":{...}}
 */
public class BaseResponse<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * 请求是否成功（code == 200）
     */
    public boolean isSuccess() {
        return code == 200;
    }
}
