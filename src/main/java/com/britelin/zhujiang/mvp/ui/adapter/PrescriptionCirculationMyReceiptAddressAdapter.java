/*
 * Shows a list of prescription-circulation receipt addresses in a RecyclerView, drawing either an
 * address row or an empty-state row for each item. Each bean carries its own adapter type.
 * getItemViewType passes that type straight to onCreateViewHolder to pick the holder, so the
 * caller marks an empty list by putting in the bean from createNoDataBean. Only address rows are
 * bound with data; the empty-state holder gets no bind call.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationAddressBean;
import com.britelin.zhujiang.mvp.ui.holder.NoDataForPrescriptionCirculationMyReceiptAddressHolder;
import com.britelin.zhujiang.mvp.ui.holder.PrescriptionCirculationMyReceiptAddressHolder;

import java.util.List;

public class PrescriptionCirculationMyReceiptAddressAdapter extends RecyclerView.Adapter{

    /**
     * These values must match what beans return from getAdapterType; they are public so outside
     * code can tag beans with a row kind.
     */
    public static  final  int VIEW_TYPE_CONTENT=0;//内容
    public static  final  int VIEW_TYPE_NO_DATA=1;//无数据

    private List<PrescriptionCirculationAddressBean> list;
    private LayoutInflater inflater;


    /**
     * Keeps the caller's list itself rather than a copy, so the rows reflect whatever the caller
     * later puts in that list.
     */
    public PrescriptionCirculationMyReceiptAddressAdapter(Context context, List<PrescriptionCirculationAddressBean> list) {
         inflater= LayoutInflater.from(context);
         this.list=list;
    }
    /**
     * 创建一条无数据的PrescriptionCirculationAddressBean
     */
    public static PrescriptionCirculationAddressBean createNoDataBean() {
        PrescriptionCirculationAddressBean doctorBean = new PrescriptionCirculationAddressBean();
        doctorBean.setAdapterType(VIEW_TYPE_NO_DATA);
        return doctorBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType){
            case VIEW_TYPE_CONTENT:
                PrescriptionCirculationMyReceiptAddressHolder myAddressHolder =
                        PrescriptionCirculationMyReceiptAddressHolder.create(inflater, parent);
                viewHolder = myAddressHolder;
                break;
            case VIEW_TYPE_NO_DATA:
                NoDataForPrescriptionCirculationMyReceiptAddressHolder noDataHolder =
                        NoDataForPrescriptionCirculationMyReceiptAddressHolder.create(inflater, parent);
                viewHolder = noDataHolder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The no-data holder falls through without any bind call, so it shows only what its create
        // step set up.
        if (holder instanceof  PrescriptionCirculationMyReceiptAddressHolder){
            ((PrescriptionCirculationMyReceiptAddressHolder)holder).bind(list.get(position),list.size()
                    ,position);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown and getItemViewType is never reached.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes from the bean, so a no-data bean at position 0 yields 1 and
        // onCreateViewHolder builds the empty-state holder for it.
        return list.get(position).getAdapterType();
    }
}
