/*
 * Shows week beans in a RecyclerView, one AppointmentTimeActivityWeekHolder per bean, and each row
 * is bound from its bean alone. A null list gives zero rows.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.AppointmentTimeActivityWeekBean;
import com.britelin.zhujiang.mvp.ui.holder.AppointmentHolder1;
import com.britelin.zhujiang.mvp.ui.holder.AppointmentTimeActivityWeekHolder;

import java.util.List;

public class AppointmentTimeActivityWeekAdapter extends RecyclerView.Adapter<AppointmentTimeActivityWeekHolder> {
    private LayoutInflater inflater;
    private List<AppointmentTimeActivityWeekBean> list;

    private AppointmentHolder1.OnItemClickListener onItemClickListener;

    public AppointmentTimeActivityWeekAdapter(Context context, List<AppointmentTimeActivityWeekBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public AppointmentTimeActivityWeekHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same view type, so one holder layout serves all rows.
        return AppointmentTimeActivityWeekHolder.create(inflater, parent);
    }

    @Override
    public void onBindViewHolder(AppointmentTimeActivityWeekHolder holder, int position) {
        // The holder gets only the bean; its row index is not passed on.
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
