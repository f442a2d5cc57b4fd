/*
 * Lists lab-test report items, or a single empty-state row when the caller supplies the no-data
 * bean. Each bean's adapter type becomes the view type, and onCreateViewHolder turns it into a
 * content or no-data holder. Content holders get the current click listener at creation and later
 * receive their bean with the list size and position.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.InspectCheckInspectBean;
import com.britelin.zhujiang.mvp.ui.holder.InspectCheckInspectHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;

import java.util.List;

/**
 * ================================================
 * 检查报告的检验项目Adapter
 * ================================================
 */
public class InspectCheckInspectAdapter extends RecyclerView.Adapter {
    /**
     * Values read from each bean's adapter type, where 0 marks a content row and 1 the
     * placeholder.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;

    private LayoutInflater inflater;
    private List<InspectCheckInspectBean> list;

    /**
     * Holders capture this when they are built, so changing it later does not affect rows already
     * created.
     */
    private InspectCheckInspectHolder.OnItemClickListener onItemClickListener;

    public InspectCheckInspectAdapter(Context context, List<InspectCheckInspectBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(InspectCheckInspectHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The caller places this bean in the list to show the fixed no-lab-report message.
     */
    public static InspectCheckInspectBean createNoDataBean() {
        InspectCheckInspectBean doctorBean = new InspectCheckInspectBean();
        doctorBean.setAdapterType(VIEW_TYPE_NO_DATA);
        return doctorBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CONTENT: {
                InspectCheckInspectHolder contentHolder = InspectCheckInspectHolder.create(inflater, parent);
                contentHolder.setOnItemClickListener(onItemClickListener);
                return contentHolder;
            }
            case VIEW_TYPE_NO_DATA: {
                return NoDataHolder.create(inflater, parent);
            }
        }
        // Reached only for a type other than the two constants.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InspectCheckInspectHolder) {
            ((InspectCheckInspectHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("暂无检验报告");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType and binding are never called on it.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getAdapterType();
    }
}
