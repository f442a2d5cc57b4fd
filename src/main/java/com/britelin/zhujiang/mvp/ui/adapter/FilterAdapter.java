/*
 * Shows a list of FilterBean options and tracks which one is selected through each bean's select
 * flag. setSelectByName marks the matching options and clears all others, and getSelectFilter
 * returns the filter of the first marked option. Both change or read the shared beans directly, so
 * rows show a new selection only after the adapter is notified.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.FilterBean;
import com.britelin.zhujiang.mvp.ui.holder.FilterHolder;

import java.util.List;

/**
 * 筛选,适配器
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {

    private LayoutInflater inflater;
    /**
     * Holds the caller's beans by reference, so selection flags set here are visible to the caller
     * too.
     */
    private List<FilterBean> list;

    public FilterAdapter(Context context, List<FilterBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * name must not be null, since equals is called on it; every bean whose name matches is
     * selected, so duplicate names all end up selected.
     */
    public void setSelectByName(String name) {
        if (list != null) {
            int l = list.size();
            for (int i = 0; i < l; i++) {
                // For names A, B and C, passing B selects only B and clears A and C; a name that
                // matches nothing clears them all.
                if (name.equals(list.get(i).getName())) {
                    list.get(i).setSelect(true);
                } else {
                    list.get(i).setSelect(false);
                }
            }
        }
    }

    /**
     * Returns the filter of the first selected bean in list order, or null if the list is null or
     * nothing is selected.
     */
    public String getSelectFilter() {
        if (list != null) {
            int l = list.size();
            for (int i = 0; i < l; i++) {
                if (list.get(i).isSelect()) {
                    return list.get(i).getFilter();
                }
            }
        }
        return null;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int type) {
        return FilterHolder.create(inflater, parent);
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        // The holder reads the bean's select flag during this bind, so a changed selection appears
        // only after rebinding.
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

}
