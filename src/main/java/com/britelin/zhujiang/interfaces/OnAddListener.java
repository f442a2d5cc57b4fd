/*
 * Single no-argument callback, onAdd, for a listener to implement.
 */
package com.britelin.zhujiang.interfaces;

public interface OnAddListener {
    public void onAdd();
}
