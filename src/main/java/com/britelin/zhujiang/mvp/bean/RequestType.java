/*
 * Lists three request kinds; the enum itself holds no data or behavior.
 */
package com.britelin.zhujiang.mvp.bean;

public enum RequestType {
    INIT,
    REFRESH,
    LOAD_MORE
}
