/*
 * Shows selectable day beans in a RecyclerView, and the selection lives in each bean's select flag
 * rather than in the adapter. The static helpers read and move that selection over the shared
 * list. After setCurrentSelectPosition the caller must notify the adapter so that rows rebind with
 * the new flags.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.AppointmentTimeActivityDayBean;
import com.britelin.zhujiang.mvp.ui.holder.AppointmentTimeActivityDayHolder;

import java.util.List;

public class AppointmentTimeActivityDayAdapter extends RecyclerView.Adapter<AppointmentTimeActivityDayHolder> {
    /**
     * Returns the index of the first bean whose flag is set, or -1 for a null or empty list or
     * when no bean is selected. Example: flags false, true, true give 1.
     */
    public static int getCurrentSelectPosition(List<AppointmentTimeActivityDayBean> list) {
        if (list == null || list.isEmpty()) {
            return -1;
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            AppointmentTimeActivityDayBean bean = list.get(i);
            if (bean.isSelect()) {
                return i;
            }
        }
        return -1;
    }

    public static void setCurrentSelectPosition(List<AppointmentTimeActivityDayBean> list, int position) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // An index outside 0 to size-1 returns before any flag is touched, so a bad position keeps
        // the old selection instead of clearing it.
        if (position < 0 || position > (list.size() - 1)) {
            return;
        }

        int size = list.size();
        // Sets exactly one flag and clears all the others, so after a valid call just one day is
        // selected. Example: position 2 on four beans gives false, false, true, false.
        for (int i = 0; i < size; i++) {
            if (i == position) {
                list.get(i).setSelect(true);
            } else {
                list.get(i).setSelect(false);
            }
        }
    }

    private LayoutInflater inflater;
    private List<AppointmentTimeActivityDayBean> list;

    private AppointmentTimeActivityDayHolder.OnItemClickListener onItemClickListener;

    public AppointmentTimeActivityDayAdapter(Context context, List<AppointmentTimeActivityDayBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(AppointmentTimeActivityDayHolder.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public AppointmentTimeActivityDayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppointmentTimeActivityDayHolder holder = AppointmentTimeActivityDayHolder.create(inflater, parent);
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(AppointmentTimeActivityDayHolder holder, int position) {
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
