/*
 * Builds a year-and-month picker in its constructor that opens on the current month and allows
 * months from January 1900 up to now. The picker is ready as soon as the object exists, so show
 * can be called directly. The listener may be attached before or after construction.
 */
package com.britelin.zhujiang.mvp.function.dialog.product;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;
import java.util.Date;

public class SelectYearMonthDialog {

    private TimePickerView timePickerView;

    private Context context;

    private OnTimeSelectListener onTimeSelectListener;

    public SelectYearMonthDialog(Context context) {
        this.context = context;
        initPicker();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    private void initPicker() {

        //设置默认选中的时间
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        selectedDate.setTime(new Date());
        // Month index 0 is January in Calendar, so the lower bound is January 1, 1900.
        startDate.set(1900, 0, 1);
        // Setting the end bound to now keeps future months out of the range. The picker is built
        // only once, so this bound stays at construction time even if the picker is shown much
        // later.
        endDate.setTime(new Date());

        // The lambda looks up onTimeSelectListener when a date is confirmed, so a listener set
        // after construction still receives it, and with no listener set the selection is dropped.
        timePickerView = new TimePickerBuilder(context, (date1, v) -> {//选中事件回调
            if(onTimeSelectListener != null){
                onTimeSelectListener.onTimeSelect(date1,v);
            }
        }).setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubCalSize(15)
                .setTitleSize(17)
                .setTitleText("选择年月")
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(0xff131a2a)
                .setSubmitColor(0xff131a2a)
                .setCancelColor(0xff131a2a)
                .setTitleBgColor(0xffdedede)
                .setBgColor(0xffffffff)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();
    }

    public void show(){
        timePickerView.show();
    }

}
