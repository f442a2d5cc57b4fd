package com.britelin.zhujiang.mvp.bean;

/**
 * The declared order matters, because parcels store these values by ordinal.
 */
public enum LoadingType {
    LOADING,    //正在加载
    LOAD_FAILED,   //加载失败
    LOAD_FINISHED;  //加载成功，或没有更多数据，结束加载

}
