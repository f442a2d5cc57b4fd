/*
 * Lays out recharge amount options in a RecyclerView, each a RechargeNumBean holding a text value
 * and a selected flag. transfer turns raw strings into beans that all start unselected.
 * setSelected marks one bean selected and the rest unselected, in place. Nothing here notifies the
 * adapter, so the caller must refresh rows after changing selection. Every row uses the same
 * holder type.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.RechargeNumBean;
import com.britelin.zhujiang.mvp.ui.holder.RechargeNumHolder;

import java.util.ArrayList;
import java.util.List;

public class RechargeNumAdapter extends RecyclerView.Adapter<RechargeNumHolder> {

    private List<RechargeNumBean> list;

    private LayoutInflater inflater;

    private RechargeNumHolder.OnItemClickListener onItemClickListener;

    public RechargeNumAdapter(Context context, List<RechargeNumBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(RechargeNumHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 将String集合转换成RechargeNumBean集合
     */
    public static List<RechargeNumBean> transfer(List<String> list) {
        // A null or empty input gives null rather than an empty list, so callers must null-check
        // the result.
        if (list == null || list.isEmpty()) return null;
        List<RechargeNumBean> rechargeNumBeans = new ArrayList<>();
        for (String banData : list) {
            // Each bean starts unselected, with the string kept as given.
            rechargeNumBeans.add(new RechargeNumBean(banData, false));
        }
        return rechargeNumBeans;
    }

    /**
     * 根据下标设置RechargeNumBean的状态
     *
     * @param index 设置为true的position
     */
    public static void setSelected(List<RechargeNumBean> list, int index) {
        // An out-of-range index returns early and leaves every flag unchanged, so a bad index
        // never clears the current choice.
        if (list == null || list.isEmpty() || index < 0 || index > list.size() - 1) return;
        // Example: with three beans and index 1 the flags become false, true, false, and any
        // earlier selection is cleared.
        for (int i = 0, l = list.size(); i < l; i++) {
            if (index == i) {
                list.get(i).setSelect(true);
            } else {
                list.get(i).setSelect(false);
            }

        }
    }

    @Override
    public RechargeNumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RechargeNumHolder holder = RechargeNumHolder.create(inflater, parent);
        // The listener is given only at creation, so set it before the adapter first lays out
        // rows.
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RechargeNumHolder holder, int position) {
        holder.bind(list.get(position), position);
    }


    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

}
