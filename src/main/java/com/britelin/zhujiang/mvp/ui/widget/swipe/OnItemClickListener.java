/*
 * Callback receiving a clicked item view and its list position.
 */
package com.britelin.zhujiang.mvp.ui.widget.swipe;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View item, int position);

}
