package com.britelin.zhujiang.mvp.ui.widget.max_height;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * NestedScrollView that wraps its content but never grows taller than a maximum height; above
 * it the content scrolls.
 */
public class MaxHeightNestedScrollView extends NestedScrollView {

    // 最大高度（px），<= 0 表示不限制
    private int maxHeight;

    public MaxHeightNestedScrollView(Context context) {
        super(context);
    }

    public MaxHeightNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置最大高度
     *
     * @param maxHeight 最大高度（px）
     */
    public void setMaxHeight(int maxHeight) {
        // requestLayout makes a new maximum apply at once. A value <= 0 removes the cap.
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: AT_MOST 1200 with maxHeight 600 becomes AT_MOST 600. Tall content stops at 600
        // and scrolls inside.
        super.onMeasure(widthMeasureSpec, MaxHeightSpec.cap(heightMeasureSpec, maxHeight));
    }
}
