/*
 * Gates ViewPager's touch handling on a flag, so finger paging can be switched off while
 * programmatic page changes still work.
 */
package com.britelin.zhujiang.mvp.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose finger swiping can be switched off; setCurrentItem still changes pages.
 */
public class SmartViewPager extends ViewPager {

    // 是否允许手指滑动翻页
    private boolean pagingEnabled = true;

    public SmartViewPager(Context context) {
        super(context);
    }

    public SmartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否允许手指滑动翻页
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While paging is disabled the pager never intercepts, so touches go on to the page
        // contents.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves touches the pager would have consumed unhandled, so no drag
        // starts.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
