/*
 * Stand-in for com.contrarywind.interfaces.IPickerViewData (Android-PickerView's wheel, not served here):
 * an item that supplies the text the picker shows for it.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
