/*
 * Binds a plain list of PayWayBean rows with a single holder type and no loading or placeholder
 * rows. Each holder is created with the click listener stored at that time and bound with its
 * bean, the list size and its position.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.PayWayBean;
import com.britelin.zhujiang.mvp.ui.holder.PayWayHolder;

import java.util.List;

public class PayWayAdapter extends RecyclerView.Adapter<PayWayHolder> {
    /**
     * Held by reference from the caller; null gives zero rows.
     */
    private List<PayWayBean> list;
    private LayoutInflater inflater;
    /**
     * Read only in onCreateViewHolder, so set it before the list is shown for every holder to
     * receive it.
     */
    private PayWayHolder.OnItemClickListener onItemClickListener;

    public PayWayAdapter(Context context, List<PayWayBean> data) {
        inflater = LayoutInflater.from(context);
        this.list = data;
    }

    public void setOnItemClickListener(PayWayHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public PayWayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PayWayHolder holder = PayWayHolder.create(inflater, parent);
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(PayWayHolder holder, int position) {
        holder.bind(list.get(position), list.size(), position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
