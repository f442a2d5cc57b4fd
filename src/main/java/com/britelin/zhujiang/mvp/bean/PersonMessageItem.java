package com.britelin.zhujiang.mvp.bean;

/**
 * One name/value line of a personal notification, parsed from PersonMessage.getContent().
 */
public class PersonMessageItem {

    /**
     * Both fields are filled only by parsing and are null where a key is missing.
     */
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
