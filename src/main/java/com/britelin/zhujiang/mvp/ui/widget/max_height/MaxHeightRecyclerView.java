package com.britelin.zhujiang.mvp.ui.widget.max_height;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that wraps its items but never grows taller than a maximum height; above it the
 * list scrolls.
 */
public class MaxHeightRecyclerView extends RecyclerView {

    // 最大高度（px），<= 0 表示不限制
    private int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Example: EXACTLY 800 with maxHeight 500 becomes EXACTLY 500, so even a fixed layout
        // height is cut down.
        super.onMeasure(widthSpec, MaxHeightSpec.cap(heightSpec, maxHeight));
    }
}
