/*
 * Click listener base that drops any click arriving under 500 ms after the last accepted one and
 * forwards the rest to onIntervalClick.
 */
package com.britelin.zhujiang.mvp.bean;

import android.view.View;

/**
 * @Description 按钮快速点击的控制
 */
public abstract class ClickIntervalListener implements View.OnClickListener {

    /**
     * Starts at 0, so the first click always passes.
     */
    private long lastClickTimeMillis;

    private static final long INTERVAL = 500;

    @Override
    public void onClick(View v) {
        long thisClickTimeMillis = System.currentTimeMillis();
        if (thisClickTimeMillis - lastClickTimeMillis < INTERVAL) {
            return;
        }
        lastClickTimeMillis = thisClickTimeMillis;

        onIntervalClick(v);
    }

    public abstract void onIntervalClick(View v);

}
