/*
 * Shows hospitalization records, or a single empty-state row when the caller puts the no-data bean
 * in the list. Each bean's adapter type picks the holder in onCreateViewHolder, and
 * onBindViewHolder dispatches on the holder class, giving record rows their bean, list size and
 * position. This adapter has only these two row types and no loading footer.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.HospitalizationBean;
import com.britelin.zhujiang.mvp.ui.holder.HospitalizationRecordHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;

import java.util.List;

/**
 * ================================================
 * 住院记录的Adapter
 * ================================================
 */
public class HospitalizationRecordAdapter extends RecyclerView.Adapter {
    /**
     * Beans must carry one of these values, and a record bean holds 0.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;

    private LayoutInflater inflater;
    private List<HospitalizationBean> list;

    private HospitalizationRecordHolder.OnItemClickListener onItemClickListener;

    /**
     * Placeholder bean for an empty list, for which the no-data holder shows the fixed
     * not-hospitalized text.
     */
    public static HospitalizationBean createNoDataBean() {
        HospitalizationBean bean = new HospitalizationBean();
        bean.setAdapterType(VIEW_TYPE_NO_DATA);
        return bean;
    }

    public HospitalizationRecordAdapter(Context context, List<HospitalizationBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(HospitalizationRecordHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CONTENT: {
                HospitalizationRecordHolder contentHolder = HospitalizationRecordHolder.create(inflater, parent);
                // The listener is read only here, so it must be set before rows are created.
                contentHolder.setOnItemClickListener(onItemClickListener);
                return contentHolder;
            }
            case VIEW_TYPE_NO_DATA: {
                return NoDataHolder.create(inflater, parent);
            }
        }
        // Reached for any adapter type other than the two constants.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HospitalizationRecordHolder) {
            ((HospitalizationRecordHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("当前未住院");
        }
    }

    @Override
    public int getItemCount() {
        // A null list means no rows, so the unguarded reads elsewhere are never reached.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getAdapterType();
    }
}
