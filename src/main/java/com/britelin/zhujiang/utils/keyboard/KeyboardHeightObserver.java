package com.britelin.zhujiang.utils.keyboard;

/**
 * 软键盘高度变化监听
 */
public interface KeyboardHeightObserver {

    /**
     * @param height      软键盘高度（px），小于等于 0 表示软键盘已收起
     * @param orientation 屏幕方向 {@link android.content.res.Configuration#ORIENTATION_PORTRAIT} /
     *                    {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE}
     */
    void onKeyboardHeightChanged(int height, int orientation);
}
