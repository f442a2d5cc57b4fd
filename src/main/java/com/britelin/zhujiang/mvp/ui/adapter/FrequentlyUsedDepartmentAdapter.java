/*
 * Shows frequently used departments from a list of DepartmentBean objects, all with one holder
 * type. Each holder gets the item click listener when it is created and is bound with its bean and
 * its position.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.ui.holder.FrequentlyUsedDepartmentHolder;

import java.util.List;

/**
 * 常用科室,适配器
 */
public class FrequentlyUsedDepartmentAdapter extends RecyclerView.Adapter<FrequentlyUsedDepartmentHolder> {

    private LayoutInflater inflater;
    /**
     * The caller's list, read on every bind; a null list gives zero items.
     */
    private List<DepartmentBean> list;
    /**
     * Passed to each holder when it is created, so it must be set before the list is shown to
     * reach every row.
     */
    private FrequentlyUsedDepartmentHolder.OnItemClickListener onItemClickListener;

    public FrequentlyUsedDepartmentAdapter(Context context, List<DepartmentBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(FrequentlyUsedDepartmentHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public FrequentlyUsedDepartmentHolder onCreateViewHolder(ViewGroup parent, int type) {
        FrequentlyUsedDepartmentHolder holder = FrequentlyUsedDepartmentHolder.create(inflater, parent);
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(FrequentlyUsedDepartmentHolder holder, int position) {
        // The holder receives its position along with the bean.
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

}
