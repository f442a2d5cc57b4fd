/*
 * Stand-in for com.bigkoo.pickerview.view.OptionsPickerView (Android-PickerView, not served here): one to
 * three linked wheels over the lists given to setPicker; the second and third lists are indexed by the
 * selection of the wheels before them. Submit hands the selected indexes to the OnOptionsSelectListener.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private NumberPicker wheel1, wheel2, wheel3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> items1) {
        setPicker(items1, null, null);
    }

    public void setPicker(List<T> items1, List<List<T>> items2, List<List<List<T>>> items3) {
        this.items1 = items1;
        this.items2 = items2;
        this.items3 = items3;
        wheels.removeAllViews();
        wheel1 = addWheel(null);
        wheel2 = items2 == null ? null : addWheel(null);
        wheel3 = items2 == null || items3 == null ? null : addWheel(null);

        fill(wheel1, texts(items1), options.option1, options.cyclic1);
        refreshWheel2(options.option2);
        refreshWheel3(options.option3);

        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            refreshWheel2(options.isRestoreItem ? 0 : selected(wheel2));
            refreshWheel3(options.isRestoreItem ? 0 : selected(wheel3));
            notifyChanged();
        });
        if (wheel2 != null) {
            wheel2.setOnValueChangedListener((picker, oldVal, newVal) -> {
                refreshWheel3(options.isRestoreItem ? 0 : selected(wheel3));
                notifyChanged();
            });
        }
        if (wheel3 != null) {
            wheel3.setOnValueChangedListener((picker, oldVal, newVal) -> notifyChanged());
        }
    }

    private void refreshWheel2(int index) {
        if (wheel2 != null) {
            fill(wheel2, texts(at(items2, selected(wheel1))), index, options.cyclic2);
        }
    }

    private void refreshWheel3(int index) {
        if (wheel3 != null) {
            fill(wheel3, texts(at(at(items3, selected(wheel1)), selected(wheel2))), index, options.cyclic3);
        }
    }

    private void notifyChanged() {
        if (options.optionsSelectChangeListener != null) {
            options.optionsSelectChangeListener.onOptionsSelectChanged(index1(), index2(), index3());
        }
    }

    @Override
    protected void returnData(View submitView) {
        if (options.optionsSelectListener != null && wheel1 != null) {
            options.optionsSelectListener.onOptionsSelect(index1(), index2(), index3(), submitView);
        }
    }

    // -1 where the column is absent or its list is empty
    private int index1() {
        return items1 == null || items1.isEmpty() ? -1 : selected(wheel1);
    }

    private int index2() {
        List<T> list = at(items2, selected(wheel1));
        return wheel2 == null || list == null || list.isEmpty() ? -1 : selected(wheel2);
    }

    private int index3() {
        List<T> list = at(at(items3, selected(wheel1)), selected(wheel2));
        return wheel3 == null || list == null || list.isEmpty() ? -1 : selected(wheel3);
    }

    private static int selected(NumberPicker wheel) {
        return wheel == null ? 0 : wheel.getValue();
    }

    private static <E> E at(List<E> list, int index) {
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    private static String[] texts(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            String text = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            texts[i] = text == null ? "" : text;
        }
        return texts;
    }
}
