/*
 * Callback for a menu click, given a SwipeMenuBridge and adapter position.
 */
package com.britelin.zhujiang.mvp.ui.widget.swipe;

public interface OnItemMenuClickListener {

    void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition);

}
