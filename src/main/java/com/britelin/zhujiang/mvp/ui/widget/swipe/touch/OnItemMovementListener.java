package com.britelin.zhujiang.mvp.ui.widget.swipe.touch;

import android.support.v7.widget.RecyclerView;

public interface OnItemMovementListener {
    /**
     * Directions are separate bits, so they combine with OR, e.g. UP | DOWN = 3.
     */
    int INVALID = 0;
    int UP      = 1;
    int DOWN    = 1 << 1;
    int LEFT    = 1 << 2;
    int RIGHT   = 1 << 3;

    /**
     * The method is called back when the drag flag is set.
     */
    int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder);

    /**
     * This method is called when the slide flag is set.
     */
    int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder);
}
