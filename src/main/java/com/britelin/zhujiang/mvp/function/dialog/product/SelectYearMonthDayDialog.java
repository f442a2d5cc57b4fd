/*
 * Configures a year-month-day picker whose range, preselected date and wheel cycling can be set
 * before it is built. Callers call the setters, then init, then show. init fills any unset bound
 * with a default and stores it in the field, so a second init keeps those values. A confirmed date
 * is forwarded unchanged to the caller's OnTimeSelectListener, which is read at selection time and
 * may be set after init.
 */
package com.britelin.zhujiang.mvp.function.dialog.product;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;
import java.util.Date;

public class SelectYearMonthDayDialog {

    private TimePickerView timePickerView;

    private Context context;

    private OnTimeSelectListener onTimeSelectListener;

    private Calendar startDate;
    private Calendar endDate;
    private Calendar defaultSelectedDate;

    private boolean isCyclic = true;

    public SelectYearMonthDayDialog(Context context) {
        this.context = context;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public void setDefaultSelectedDate(Calendar defaultSelectedDate) {
        this.defaultSelectedDate = defaultSelectedDate;
    }

    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
    }

    public void init() {
        if (startDate == null) {
            startDate = Calendar.getInstance();
            // Calendar months are zero-based, so this is January 1, 1900. The time-of-day fields
            // keep the current clock time from getInstance.
            startDate.set(1900, 0, 1);
        }

        if (endDate == null) {

            endDate = Calendar.getInstance();
            // The range ends at the moment init runs, so no later date can be picked.
            endDate.setTime(new Date());
        }

        if (defaultSelectedDate == null) {
            defaultSelectedDate = Calendar.getInstance();
            // With no date from the caller, the picker opens on January 1, 1995, again with the
            // current time of day.
            defaultSelectedDate.set(1995, 0, 1);
        }

        // setType shows only the year, month and day columns. The six labels match the six column
        // slots, and the last three stay hidden.
        timePickerView = new TimePickerBuilder(context, (date1, v) -> {
            if (onTimeSelectListener != null) {
                onTimeSelectListener.onTimeSelect(date1, v);
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubCalSize(15)
                .setTitleSize(17)
                .setTitleText("选择出生日期")
                .setOutSideCancelable(false)
                .isCyclic(isCyclic)
                .setTitleColor(0xff131a2a)
                .setSubmitColor(0xff131a2a)
                .setCancelColor(0xff131a2a)
                .setTitleBgColor(0xffdedede)
                .setBgColor(0xffffffff)
                .setDate(defaultSelectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)//是否显示为对话框样式
                .build();
    }

    public void show() {
        timePickerView.show();
    }
}
