/*
 * Callback that receives the clicked item's position for a listener to handle.
 */
package com.britelin.zhujiang.interfaces;

public interface OnContentListener {
    void onItemClick(int position);

}
