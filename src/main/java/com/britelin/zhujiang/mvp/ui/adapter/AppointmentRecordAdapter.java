/*
 * Lists appointment records in a RecyclerView with three row kinds, chosen by each bean's adapter
 * type: a record, a no-data placeholder and a loading footer. Static helpers let the caller build
 * the placeholder or footer, drop every footer once more data arrives, or switch the footer's
 * loading state in place. After each of these the caller must notify the adapter, because the list
 * is shared by reference. Retry clicks on the footer go to the listener set through
 * setOnLoadFailedAndRetryListener.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.AppointDetailBean;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.ui.holder.AppointmentRecordHolder;
import com.britelin.zhujiang.mvp.ui.holder.LoadingHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;

import java.util.Iterator;
import java.util.List;

public class AppointmentRecordAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    public static AppointDetailBean createNoDataBean() {
        AppointDetailBean bean = new AppointDetailBean();
        bean.setAdapterType(VIEW_TYPE_NO_DATA);
        return bean;
    }

    /**
     * The loading type is stored on the bean and read back in onBindViewHolder, so the footer
     * shows whatever state is set here or later by changeLoadingBeanState.
     */
    public static AppointDetailBean createLoadingBean(LoadingType loadingType) {
        AppointDetailBean bean = new AppointDetailBean();
        bean.setAdapterType(VIEW_TYPE_LOADING);
        bean.setLoadingType(loadingType);
        return bean;
    }

    /**
     * Removal goes through the iterator, so removing during the walk does not throw
     * ConcurrentModificationException. Every loading bean is removed, not just the last one. The
     * list must not be null.
     */
    public static void removeLoadingBean(List<AppointDetailBean> list) {
        Iterator<AppointDetailBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            AppointDetailBean bean = iterator.next();
            if (VIEW_TYPE_LOADING == bean.getAdapterType()) {
                iterator.remove();
            }
        }
    }

    /**
     * Changes only the state on each loading bean and leaves every position as it is. The list
     * must not be null.
     */
    public static void changeLoadingBeanState(List<AppointDetailBean> list, LoadingType loadingType) {
        for (AppointDetailBean bean : list) {
            if (VIEW_TYPE_LOADING == bean.getAdapterType()) {
                bean.setLoadingType(loadingType);
            }
        }
    }

    private LayoutInflater inflater;
    private List<AppointDetailBean> list;

    private AppointmentRecordHolder.OnItemClickListener onItemClickListener;
    private LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    public AppointmentRecordAdapter(Context context, List<AppointDetailBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(AppointmentRecordHolder.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Like the item listener, this is copied into each loading holder when it is created, so set
     * it before the footer first appears.
     */
    public void setOnLoadFailedAndRetryListener(LoadingHolder.OnLoadFailedAndRetryListener listener) {
        this.onLoadFailedAndRetryListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CONTENT: {
                AppointmentRecordHolder holder = AppointmentRecordHolder.create(inflater, parent);
                holder.setOnItemClickListener(onItemClickListener);
                return holder;
            }

            case VIEW_TYPE_NO_DATA: {
                return NoDataHolder.create(inflater, parent);
            }

            case VIEW_TYPE_LOADING: {
                LoadingHolder holder = LoadingHolder.create(inflater, parent);
                holder.setOnLoadFailedAndRetryListener(onLoadFailedAndRetryListener);
                return holder;
            }

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class picks the bind path. The loading row reads its state from the bean at
        // this position and is passed a fixed message along with it.
        if (holder instanceof AppointmentRecordHolder) {
            ((AppointmentRecordHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("无挂号记录");
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bind(list.get(position).getLoadingType(), "无更多挂号记录");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getAdapterType();
    }
}
