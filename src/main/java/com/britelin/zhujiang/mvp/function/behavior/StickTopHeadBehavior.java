/*
 * A CoordinatorLayout behavior that caches the layout params of the head and tab views on the
 * first layout pass where each view is non-null, then leaves layout to the base class. It accepts
 * only nested scrolls that include the vertical axis. The four setters store minimum and maximum
 * top margins for the head and the tab.
 */
package com.britelin.zhujiang.mvp.function.behavior;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * 条目置顶操作
 */

public class StickTopHeadBehavior extends CoordinatorLayout.Behavior<View> {

    private View v_head,v_tab;

    private CoordinatorLayout.LayoutParams lpHead,lpTab;

    /**
     * All four bounds are 0 until their setters are called.
     */
    private int minTopMarginOfHead,maxTopMarginOfHead,minTopMarginOfTab,maxTopMarginOfTab;

    public void setMinTopMarginOfHead(int minTopMarginOfHead) {
        this.minTopMarginOfHead = minTopMarginOfHead;
    }

    public void setMaxTopMarginOfHead(int maxTopMarginOfHead) {
        this.maxTopMarginOfHead = maxTopMarginOfHead;
    }

    public void setMaxTopMarginOfTab(int maxTopMarginOfTab) {
        this.maxTopMarginOfTab = maxTopMarginOfTab;
    }

    public void setMinTopMarginOfTab(int minTopMarginOfTab) {
        this.minTopMarginOfTab = minTopMarginOfTab;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        initHead(parent);
        initTab(parent);
        // The base implementation returns false, which tells CoordinatorLayout to lay out the
        // child itself as usual.
        return super.onLayoutChild(parent,child,layoutDirection);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild,
                                       View target, int axes, int type) {
        // Checks the axis bitmask, so SCROLL_AXIS_VERTICAL or a combination containing it returns
        // true, and SCROLL_AXIS_HORIZONTAL alone returns false.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    private void initHead(CoordinatorLayout parent){
        View v = v_head;
        // Caches the params only once, so later layout passes reuse the first object. The cast
        // throws ClassCastException if the view's params are not CoordinatorLayout.LayoutParams.
        if (lpHead == null && v != null) {
            lpHead = (CoordinatorLayout.LayoutParams) v.getLayoutParams();
        }
    }

    private void initTab(CoordinatorLayout parent){
        View v = v_tab;
        if (lpTab == null && v != null) {
            lpTab = (CoordinatorLayout.LayoutParams) v.getLayoutParams();
        }
    }

}
