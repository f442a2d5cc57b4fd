/*
 * Lists reservation time beans in a RecyclerView with a single row type. Each holder gets the item
 * click listener once, when it is created, and is then bound with its bean and position.
 * setOnItemClickListener must therefore run before rows are built. A null list shows no rows.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.ReservationTimeBean;
import com.britelin.zhujiang.mvp.ui.holder.ReservationTimeHolder;

import java.util.List;

public class ReservationTimeAdapter extends RecyclerView.Adapter<ReservationTimeHolder> {

    private List<ReservationTimeBean> list;
    private LayoutInflater inflater;
    private ReservationTimeHolder.OnItemClickListener onItemClickListener;

    public ReservationTimeAdapter(Context context, List<ReservationTimeBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(ReservationTimeHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ReservationTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReservationTimeHolder holder = ReservationTimeHolder.create(inflater, parent);
        // Recycled holders keep this listener, since onBindViewHolder does not set it again.
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ReservationTimeHolder holder, int position) {
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

}
