/*
 * Holds a tag and a payload set once in the constructor; with no setters, the pair cannot change
 * afterwards.
 */
package com.britelin.zhujiang.mvp.bean;

/**
 * EventBus 事件：tag 区分事件，value 为附带的数据（可为 null）
 */
public class EventBusValue {

    private String tag;
    private Object value;

    public EventBusValue(String tag, Object value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public Object getValue() {
        return value;
    }
}
