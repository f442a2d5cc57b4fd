/*
 * Declares one Retrofit endpoint that posts a HashMap to article/list and emits a BaseResponse
 * holding a PageBean of ArticleBean items, one page per call.
 */
package com.britelin.zhujiang.network.service;

import com.britelin.zhujiang.mvp.bean.ArticleBean;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.network.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ArticleService {
    //获取文章列表信息
    @POST("article/list")
    Observable<BaseResponse<PageBean<List<ArticleBean>>>> getAllArticleList(@Body HashMap<String, String> args);
}
