/*
 * Single callback that receives the clicked item's grid position.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector.callback;

public interface OnMediaClickListener {
    void onMediaClick(int position);
}
