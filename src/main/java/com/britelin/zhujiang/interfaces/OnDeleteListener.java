/*
 * Two position-based callbacks, one for delete clicks and one for picture clicks.
 */
package com.britelin.zhujiang.interfaces;

public interface OnDeleteListener {
    void onDeleteClick(int position);

    void onPicClick(int position);
}
