/*
 * Single callback that receives the index of the newly selected tab.
 */
package com.britelin.zhujiang.interfaces;

public interface OnTabSelectedListener {

    void onTabSelected(int position);
}
