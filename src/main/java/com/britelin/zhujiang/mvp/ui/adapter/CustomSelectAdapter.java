/*
 * Shows a list of CustomSelectBean options in a RecyclerView using one holder type. Each holder is
 * created with the item click listener and bound with its bean, the list size and its position.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.CustomSelectBean;
import com.britelin.zhujiang.mvp.ui.holder.CustomSelectHolder;

import java.util.List;

/**
 * 自定义选择,适配器
 */
public class CustomSelectAdapter extends RecyclerView.Adapter<CustomSelectHolder> {

    private LayoutInflater inflater;
    /**
     * The caller's list, read on every bind; null gives zero items.
     */
    private List<CustomSelectBean> list;
    /**
     * Copied into each holder when it is created, so it should be set before the list is first
     * shown.
     */
    private CustomSelectHolder.OnItemClickListener onItemClickListener;

    public CustomSelectAdapter(Context context, List<CustomSelectBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(CustomSelectHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public CustomSelectHolder onCreateViewHolder(ViewGroup parent, int type) {
        CustomSelectHolder holder = CustomSelectHolder.create(inflater, parent);
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomSelectHolder holder, int position) {
        // The full list size is passed so the holder knows where this row sits relative to the
        // end.
        holder.bind(list.get(position), list.size(), position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

}
