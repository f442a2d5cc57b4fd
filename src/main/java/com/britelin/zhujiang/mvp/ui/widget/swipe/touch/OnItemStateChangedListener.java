package com.britelin.zhujiang.mvp.ui.widget.swipe.touch;

import android.support.v7.widget.RecyclerView;

/**
 * Called on each change among idle, swipe and drag, with one of the constants below as the state.
 */
public interface OnItemStateChangedListener {
    /**
     * Normal state, there is no touch.
     */
    int ACTION_STATE_IDLE = 0;
    /**
     * Ths state of sliding.
     */
    int ACTION_STATE_SWIPE = 1;
    /**
     * Drag the state.
     */
    int ACTION_STATE_DRAG = 2;

    /**
     * When the state changes, call back. Call back every point of time.
     */
    void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState);

}
