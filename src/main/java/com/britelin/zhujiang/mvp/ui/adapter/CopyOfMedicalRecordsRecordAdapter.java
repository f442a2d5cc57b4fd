/*
 * Shows medical record copy entries in a RecyclerView, with an empty-state row when the caller
 * puts the bean from createNoDataBean in the list. Each bean's adapter type chooses the holder: 0
 * gives a record row with the item click listener attached, 1 gives NoDataHolder. Record rows are
 * bound with the bean, the list size and their position.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.CopyOfMedicalRecordsRecordBean;
import com.britelin.zhujiang.mvp.ui.holder.CopyOfMedicalRecordsRecordHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;

import java.util.List;

/**
 * 病历复印,适配器
 */
public class CopyOfMedicalRecordsRecordAdapter extends RecyclerView.Adapter {

    /**
     * A record bean must carry 0 to render as a record row; 1 is set by createNoDataBean.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;

    private LayoutInflater inflater;
    /**
     * Held by reference from the caller and read on each bind; null yields zero items.
     */
    private List<CopyOfMedicalRecordsRecordBean> list;
    /**
     * Attached when a record holder is created, so later changes do not reach holders that already
     * exist.
     */
    private CopyOfMedicalRecordsRecordHolder.OnItemClickListener onItemClickListener;

    public CopyOfMedicalRecordsRecordAdapter(Context context, List<CopyOfMedicalRecordsRecordBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(CopyOfMedicalRecordsRecordHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The returned bean has only its type set and is bound with the fixed empty text, never with
     * record fields.
     */
    public static CopyOfMedicalRecordsRecordBean createNoDataBean() {
        CopyOfMedicalRecordsRecordBean doctorBean = new CopyOfMedicalRecordsRecordBean();
        doctorBean.setAdapterType(VIEW_TYPE_NO_DATA);
        return doctorBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (type) {
            case VIEW_TYPE_CONTENT: {
                CopyOfMedicalRecordsRecordHolder contentHolder = CopyOfMedicalRecordsRecordHolder.create(inflater, parent);
                contentHolder.setOnItemClickListener(onItemClickListener);
                return contentHolder;
            }
            case VIEW_TYPE_NO_DATA:
                return NoDataHolder.create(inflater, parent);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The size passed includes the placeholder bean whenever one is present in the list.
        if (holder instanceof CopyOfMedicalRecordsRecordHolder) {
            ((CopyOfMedicalRecordsRecordHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("暂无病历复印记录");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each bean's stored code decides which holder onCreateViewHolder builds for this
        // position.
        return list.get(position).getAdapterType();
    }

}
