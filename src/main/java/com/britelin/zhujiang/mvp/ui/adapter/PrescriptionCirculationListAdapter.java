/*
 * Shows PrescriptionBean rows in a RecyclerView through PrescriptionCirculationListHolder,
 * switching to a placeholder holder for a bean marked no-data. It has no loading footer, so the
 * row kinds are exactly content and placeholder, each read from the bean's adapter type.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.PrescriptionBean;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;
import com.britelin.zhujiang.mvp.ui.holder.PrescriptionCirculationListHolder;

import java.util.List;

public class PrescriptionCirculationListAdapter extends RecyclerView.Adapter {
    /**
     * Beans typed with any other value get a null holder from onCreateViewHolder.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;

    private LayoutInflater inflater;
    private List<PrescriptionBean> list;
    private PrescriptionCirculationListHolder.OnItemClickListener onItemClickListener;

    public PrescriptionCirculationListAdapter(Context context, List<PrescriptionBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(PrescriptionCirculationListHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * A caller adds this bean to the list to show the empty state; it carries only the type.
     */
    public static PrescriptionBean createNoDataBean() {
        PrescriptionBean bean = new PrescriptionBean();
        bean.setAdapterType(VIEW_TYPE_NO_DATA);
        return bean;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getAdapterType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                PrescriptionCirculationListHolder prescriptionHolder = PrescriptionCirculationListHolder.create(inflater, parent);
                // The listener is copied here, so holders created before setOnItemClickListener
                // keep the earlier value.
                prescriptionHolder.setOnItemClickListener(onItemClickListener);
                return prescriptionHolder;
            case VIEW_TYPE_NO_DATA:
                return NoDataHolder.create(inflater, parent);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Content rows get list size and position too, e.g. 0 of 5 for the first; the placeholder
        // binds with a fixed message string.
        if (holder instanceof PrescriptionCirculationListHolder) {
            ((PrescriptionCirculationListHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("暂无数据");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

}
