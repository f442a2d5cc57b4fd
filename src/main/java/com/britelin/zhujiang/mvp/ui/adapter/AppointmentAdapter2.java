/*
 * Shows department beans in a RecyclerView through AppointmentHolder2. Each row gets its bean and
 * position on bind. The list is held by reference, so edits the caller makes appear only after the
 * caller notifies the adapter, and a null list yields no rows.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.ui.holder.AppointmentHolder2;

import java.util.List;

public class AppointmentAdapter2 extends RecyclerView.Adapter<AppointmentHolder2> {
    private LayoutInflater inflater;
    private List<DepartmentBean> list;

    private AppointmentHolder2.OnItemClickListener onItemClickListener;

    public AppointmentAdapter2(Context context, List<DepartmentBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * The listener is handed to each holder in onCreateViewHolder, so a value set after rows exist
     * does not reach holders already created.
     */
    public void setOnItemClickListener(AppointmentHolder2.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public AppointmentHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        AppointmentHolder2 holder = AppointmentHolder2.create(inflater, parent);
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(AppointmentHolder2 holder, int position) {
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
