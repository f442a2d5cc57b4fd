package com.britelin.zhujiang.mvp.bean;

/**
 * Result of follow/status: count is the number of follow records of the doctor as text, read with
 * StringUtil.toInt; greater than 0 means followed.
 */
public class IsCollectionBean {

    /**
     * Text count: for example, "0" means not followed and "1" means followed.
     */
    private String count;

    public String getCount() {
        return count;
    }
}
