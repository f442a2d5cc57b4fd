/*
 * Declares the Retrofit endpoints for personal and system messages, marking messages read and the
 * unread count, each returning an RxJava Observable that emits one BaseResponse.
 */
package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PersonMessage;
import com.britelin.zhujiang.mvp.bean.SystemMessage;
import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Both message lists are paged through PageBean; markRead and getUnreadMessageNum return a bare
 * String, so the unread count arrives as text that callers must parse, and getUnreadMessageNum
 * posts no body.
 */
public interface MessageService {

    /**
     * 个人消息列表
     * @param args
     * @return
     */
    @POST("notification/user/list")
    Observable<BaseResponse<PageBean<List<PersonMessage>>>> getPersonMessageList(@Body HashMap<String, String> args);

    /**
     * 系统消息列表
     * @param args
     * @return
     */
    @POST("notification/sys/list")
    Observable<BaseResponse<PageBean<List<SystemMessage>>>> getSystemMessageList(@Body HashMap<String, String> args);

    /**
     * 设置为已读
     * @param args
     * @return
     */
    @POST("notification/sys/isRead")
    Observable<BaseResponse<String>> markRead(@Body HashMap<String, String> args);

    /**
     * 获取未读消息的数量
     * @return
     */
    @POST("notification/sys/unread")
    Observable<BaseResponse<String>> getUnreadMessageNum();

}
