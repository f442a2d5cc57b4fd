/*
 * Shows PrescriptionBean rows in a RecyclerView, using a content holder for ordinary beans and a
 * placeholder holder for a bean marked as no-data. Row kind is read from each bean, so the empty
 * state appears only when the caller puts a createNoDataBean result into the list.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.PrescriptionBean;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;
import com.britelin.zhujiang.mvp.ui.holder.PrescriptionHolder;

import java.util.List;

public class PrescriptionAdapter extends RecyclerView.Adapter {
    /**
     * Matched against each bean's adapterType; any other value makes onCreateViewHolder return
     * null.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;

    private LayoutInflater inflater;
    private List<PrescriptionBean> list;
    private PrescriptionHolder.OnItemClickListener onItemClickListener;

    public PrescriptionAdapter(Context context, List<PrescriptionBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(PrescriptionHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static PrescriptionBean createNoDataBean() {
        PrescriptionBean doctorBean = new PrescriptionBean();
        doctorBean.setAdapterType(VIEW_TYPE_NO_DATA);
        return doctorBean;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getAdapterType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                PrescriptionHolder prescriptionHolder = PrescriptionHolder.create(inflater, parent);
                // Copied at creation, so holders built before setOnItemClickListener keep the
                // earlier value.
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
        // Content rows also get the list size with their position, such as 2 of 3; the placeholder
        // binds with a fixed message string.
        if (holder instanceof PrescriptionHolder) {
            ((PrescriptionHolder) holder).bind(list.get(position), list.size(), position);
        }else if(holder instanceof NoDataHolder){
            ((NoDataHolder)holder).bind("暂无处方");
        }
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows, so no bean is ever read from it.
        return list == null ? 0 : list.size();
    }

}
