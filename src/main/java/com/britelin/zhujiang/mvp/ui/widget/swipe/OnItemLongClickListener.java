/*
 * Callback receiving a long-pressed item view and its position.
 */
package com.britelin.zhujiang.mvp.ui.widget.swipe;

import android.view.View;

public interface OnItemLongClickListener {

    /**
     * 长按事件
     */
    void onItemLongClick(View itemView, int position);
}
