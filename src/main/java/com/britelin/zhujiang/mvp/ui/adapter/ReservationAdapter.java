/*
 * Shows reservation beans in a RecyclerView, all with one holder type. The click listener and the
 * horizontal and vertical spacing are copied into each holder only when it is created. All three
 * setters therefore need to be called before the list first lays out; later changes reach only
 * holders built afterwards. Binding passes the bean and its position.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.ReservationBean;
import com.britelin.zhujiang.mvp.ui.holder.ReservationHolder;

import java.util.List;

public class ReservationAdapter extends RecyclerView.Adapter<ReservationHolder> {

    private List<ReservationBean> list;
    /**
     * Stays 0 until setHorizontalSpacing is called; the adapter only forwards this value to
     * holders and never uses it itself.
     */
    private int horizontalSpacing;//横向间隔
    private int verticalSpacing;//纵向间隔
    private LayoutInflater inflater;
    private ReservationHolder.OnItemClickListener onItemClickListener;

    public ReservationAdapter(Context context, List<ReservationBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(ReservationHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public ReservationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReservationHolder holder = ReservationHolder.create(inflater, parent);
        holder.setOnItemClickListener(onItemClickListener);
        // Spacing is applied at creation, not at bind, so recycled holders keep the values they
        // were built with.
        holder.setHorizontalSpacing(horizontalSpacing);
        holder.setVerticalSpacing(verticalSpacing);
        return holder;
    }

    @Override
    public void onBindViewHolder(ReservationHolder holder, int position) {
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

}
