package com.britelin.zhujiang.mvp.ui.widget.swipe.touch;

import android.support.v7.widget.RecyclerView;

/**
 * Reports drag reorders between two holders and the swipe dismissal of one holder.
 */
public interface OnItemMoveListener {

    /**
     * When drag up or down,this is called.
     */
    boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder);

    /**
     * When the slide is removed.
     */
    void onItemDismiss(RecyclerView.ViewHolder srcHolder);

}
