/*
 * Stand-in for com.bigkoo.pickerview.view.TimePickerView (Android-PickerView, not served here): wheels for
 * the shown fields of year, month, day, hours, minutes, seconds, kept inside the range date (each field's
 * bounds follow the fields before it, days follow the month). Submit hands the date to the
 * OnTimeSelectListener.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Locale;

/**
 * Copies the year-to-second fields of the start, end and initial dates into arrays, builds a wheel
 * only for each field marked in options.type, and on each wheel change stores min plus the wheel
 * index, then re-clamps every later field through update. A field is held to the start or end
 * bound only while all earlier fields sit on that bound, and the day is capped at the month's
 * length. Submit builds the Date from all six values, hidden ones included.
 */
public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final int[] start = new int[6];
    private final int[] end = new int[6];
    /** Current value of every field, shown or not (month zero-based as in Calendar). */
    private final int[] value = new int[6];
    private final int[] min = new int[6];
    private final NumberPicker[] wheel = new NumberPicker[6];

    public TimePickerView(PickerOptions options) {
        super(options);
        Calendar startDate = options.startDate;
        if (startDate == null) {
            startDate = Calendar.getInstance();
            startDate.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        }
        Calendar endDate = options.endDate;
        if (endDate == null) {
            endDate = Calendar.getInstance();
            endDate.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        }
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            start[i] = startDate.get(FIELDS[i]);
            end[i] = endDate.get(FIELDS[i]);
            value[i] = date.get(FIELDS[i]);
        }
        for (int i = 0; i < 6; i++) {
            if (shown(i)) {
                final int field = i;
                wheel[i] = addWheel(options.isCenterLabel ? label(i) : null);
                wheel[i].setOnValueChangedListener((picker, oldVal, newVal) -> {
                    value[field] = min[field] + newVal;
                    update(field + 1);
                });
            }
        }
        update(0);
    }

    private boolean shown(int i) {
        return options.type != null && i < options.type.length && options.type[i];
    }

    private String label(int i) {
        return options.labels == null || i >= options.labels.length || options.labels[i] == null ? "" : options.labels[i];
    }

    /** Clamps fields from index on into their bounds and refreshes their wheels. */
    private void update(int from) {
        for (int i = from; i < 6; i++) {
            boolean atStart = true, atEnd = true;
            for (int j = 0; j < i; j++) {
                atStart &= value[j] == start[j];
                atEnd &= value[j] == end[j];
            }
            int lo = atStart ? start[i] : lowest(i);
            int hi = atEnd ? end[i] : highest(i);
            if (i == 2) {
                hi = Math.min(hi, daysInMonth());
            }
            min[i] = lo;
            value[i] = Math.max(lo, Math.min(value[i], hi));
            if (wheel[i] != null) {
                String[] items = new String[Math.max(hi - lo + 1, 0)];
                for (int k = 0; k < items.length; k++) {
                    items[k] = text(i, lo + k);
                }
                fill(wheel[i], items, value[i] - lo, options.cyclic);
            }
        }
    }

    private static int lowest(int i) {
        return i == 0 ? 1 : i == 2 ? 1 : 0;
    }

    private static int highest(int i) {
        switch (i) {
            case 0:
                return 9999;
            case 1:
                return 11;
            case 2:
                return 31;
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value[0], value[1], 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private String text(int i, int v) {
        String number = i == 0 ? String.valueOf(v) : String.format(Locale.getDefault(), "%02d", i == 1 ? v + 1 : v);
        return options.isCenterLabel ? number : number + label(i);
    }

    @Override
    protected void returnData(View submitView) {
        if (options.timeSelectListener != null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(value[0], value[1], value[2], value[3], value[4], value[5]);
            options.timeSelectListener.onTimeSelect(c.getTime(), submitView);
        }
    }
}
