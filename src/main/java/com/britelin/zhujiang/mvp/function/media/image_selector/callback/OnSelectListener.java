/*
 * Single callback that receives an int index when something is selected.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector.callback;

public interface OnSelectListener {
    void onSelect(int index);
}
