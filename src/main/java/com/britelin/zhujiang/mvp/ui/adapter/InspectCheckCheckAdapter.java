/*
 * Lists examination report items, switching to one empty-state row when the list holds the no-data
 * bean. getItemViewType returns each bean's adapter type, and onCreateViewHolder builds the holder
 * for that type, giving content holders the click listener. onBindViewHolder then dispatches on
 * the holder class with the bean, list size and position.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.InspectCheckCheckBean;
import com.britelin.zhujiang.mvp.ui.holder.InspectCheckCheckHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;

import java.util.List;

/**
 * ================================================
 * 检查报告的检查项目Adapter
 * ================================================
 */
public class InspectCheckCheckAdapter extends RecyclerView.Adapter {
    /**
     * Each bean's adapter type must be one of these values, and content rows use 0.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;

    private LayoutInflater inflater;
    private List<InspectCheckCheckBean> list;

    /**
     * Passed to each content holder as it is created, so set it before the list first lays out.
     */
    private InspectCheckCheckHolder.OnItemClickListener onItemClickListener;

    public InspectCheckCheckAdapter(Context context, List<InspectCheckCheckBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(InspectCheckCheckHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The caller adds this bean to show the fixed no-examination-report message in place of items.
     */
    public static InspectCheckCheckBean createNoDataBean() {
        InspectCheckCheckBean doctorBean = new InspectCheckCheckBean();
        doctorBean.setAdapterType(VIEW_TYPE_NO_DATA);
        return doctorBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CONTENT: {
                InspectCheckCheckHolder contentHolder = InspectCheckCheckHolder.create(inflater, parent);
                contentHolder.setOnItemClickListener(onItemClickListener);
                return contentHolder;
            }
            case VIEW_TYPE_NO_DATA: {
                return NoDataHolder.create(inflater, parent);
            }
        }
        // Reached only when a bean carries a type other than the two above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InspectCheckCheckHolder) {
            ((InspectCheckCheckHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("暂无检查报告");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the unguarded list reads in binding are never hit.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getAdapterType();
    }
}
