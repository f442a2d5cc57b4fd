/*
 * Stand-in for com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener (Android-PickerView, not served
 * here): told the indexes each time a column of the options picker is scrolled to another item.
 */
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
