/*
 * Shows one weekday header label, taking its text and color from an
 * AppointmentTimeActivityWeekBean, with no click handling.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.AppointmentTimeActivityWeekBean;

public class AppointmentTimeActivityWeekHolder extends RecyclerView.ViewHolder {

    private TextView tv_week;

    private AppointmentTimeActivityWeekHolder(View itemView) {
        super(itemView);
        // The inflated root is itself the TextView, so the layout's root element must be a
        // TextView or this cast throws ClassCastException.
        tv_week = (TextView) itemView;
    }

    public static AppointmentTimeActivityWeekHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new AppointmentTimeActivityWeekHolder(inflater.inflate(R.layout.item_appointment_time_activity_week, parent, false));
    }

    public void bind(AppointmentTimeActivityWeekBean bean) {
        tv_week.setText(bean.getWeek());
        tv_week.setTextColor(bean.getTextColor());
    }
}
