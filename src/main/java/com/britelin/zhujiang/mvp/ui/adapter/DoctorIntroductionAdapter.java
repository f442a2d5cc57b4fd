/*
 * Shows doctor introductions as DoctorBean rows, or an empty-state row when the list holds the
 * bean made by createNoDataBean. getItemViewType returns the bean's stored code, and
 * onCreateViewHolder builds a DoctorIntroductionHolder for 0, with the click listener attached, or
 * a NoDataHolder for 3. onBindViewHolder binds doctor rows with the bean, the list size and their
 * position, and the empty row with fixed text.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.mvp.ui.holder.DoctorIntroductionHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;

import java.util.List;

/**
 * 专家介绍,适配器
 */
public class DoctorIntroductionAdapter extends RecyclerView.Adapter {

    /**
     * Public so code outside this adapter can tag DoctorBean objects; the no-data code is 3, not
     * 1, and a bean with any code other than 0 or 3 gets no holder.
     */
    public static final int VIEW_TYPE_CONTENT = 0;
    public static final int VIEW_TYPE_NO_DATA = 3;

    private LayoutInflater inflater;
    /**
     * Shared with the caller and read on each bind; a null list reports zero items.
     */
    private List<DoctorBean> list;
    /**
     * Handed to each doctor holder at creation, so setting it after holders exist does not update
     * them.
     */
    private DoctorIntroductionHolder.OnItemClickListener onItemClickListener;

    public DoctorIntroductionAdapter(Context context, List<DoctorBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(DoctorIntroductionHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The placeholder is a plain DoctorBean with only its type set to 3; its doctor fields are
     * never read.
     */
    public static DoctorBean createNoDataBean() {
        DoctorBean doctorBean = new DoctorBean();
        doctorBean.setAdapterType(VIEW_TYPE_NO_DATA);
        return doctorBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Codes other than 0 and 3 fall to the default branch.
        switch (type) {
            case VIEW_TYPE_CONTENT: {
                DoctorIntroductionHolder contentHolder = DoctorIntroductionHolder.create(inflater, parent);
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
        // The size passed counts every bean in the list, including a placeholder if one is
        // present.
        if (holder instanceof DoctorIntroductionHolder) {
            ((DoctorIntroductionHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("无数据");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The code stored on the bean at this position decides the holder.
        return list.get(position).getAdapterType();
    }

}
