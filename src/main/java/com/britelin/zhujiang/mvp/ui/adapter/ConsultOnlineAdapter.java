/*
 * Feeds a RecyclerView from one list of doctor beans in which ordinary rows and placeholder rows
 * share a single list, each bean carrying its own view type. The static helpers build and adjust
 * the placeholder beans: a no-data row, and a loading row with a LoadingType. getItemViewType
 * reads the type straight from the bean, so onCreateViewHolder can pick the matching holder. The
 * helpers change only the list passed to them, so a caller that edits the adapter's list must also
 * notify the adapter.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineDoctorHolder;
import com.britelin.zhujiang.mvp.ui.holder.LoadingHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;

import java.util.Iterator;
import java.util.List;

public class ConsultOnlineAdapter extends RecyclerView.Adapter {

    /**
     * View type values stored in each bean's adapterType; a bean whose adapterType is 0 renders as
     * a doctor row.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    private LayoutInflater inflater;
    /**
     * Held by reference, not copied: edits the caller makes to this list show up once the adapter
     * is notified.
     */
    private List<ConsultOnlineDoctorBean> list;

    private ConsultOnlineDoctorHolder.OnItemClickListener onItemClickListener;
    private LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    public ConsultOnlineAdapter(Context context, List<ConsultOnlineDoctorBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Listeners are handed to holders only when onCreateViewHolder builds them, so set them before
     * the RecyclerView creates rows; holders built earlier keep the listener that was current
     * then.
     */
    public void setOnItemClickListener(ConsultOnlineDoctorHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadFailedAndRetryListener(LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener) {
        this.onLoadFailedAndRetryListener = onLoadFailedAndRetryListener;
    }

    public static ConsultOnlineDoctorBean createNoDataBean() {
        ConsultOnlineDoctorBean bean = new ConsultOnlineDoctorBean();
        bean.setAdapterType(VIEW_TYPE_NO_DATA);
        return bean;
    }

    public static ConsultOnlineDoctorBean createLoadingBean(LoadingType loadingType) {
        ConsultOnlineDoctorBean bean = new ConsultOnlineDoctorBean();
        bean.setAdapterType(VIEW_TYPE_LOADING);
        bean.setLoadingType(loadingType);
        return bean;
    }

    /**
     * Iterator.remove deletes every loading bean without the ConcurrentModificationException that
     * removing inside a for-each loop would raise.
     */
    public static void removeLoadingBean(List<ConsultOnlineDoctorBean> list) {
        Iterator<ConsultOnlineDoctorBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            ConsultOnlineDoctorBean bean = iterator.next();
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                iterator.remove();
            }
        }
    }

    /**
     * Updates the state of every loading bean in place; no rows are added or removed.
     */
    public static void changeLoadingBeanState(List<ConsultOnlineDoctorBean> list, LoadingType loadingType) {
        Iterator<ConsultOnlineDoctorBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            ConsultOnlineDoctorBean bean = iterator.next();
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                bean.setLoadingType(loadingType);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                ConsultOnlineDoctorHolder consultOnlineDoctorHolder = ConsultOnlineDoctorHolder.create(inflater, parent);
                consultOnlineDoctorHolder.setOnItemClickListener(onItemClickListener);
                return consultOnlineDoctorHolder;
            case VIEW_TYPE_NO_DATA:
                return NoDataHolder.create(inflater, parent);
            case VIEW_TYPE_LOADING:
                LoadingHolder loadingHolder = LoadingHolder.create(inflater, parent);
                loadingHolder.setOnLoadFailedAndRetryListener(onLoadFailedAndRetryListener);
                return loadingHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Doctor rows get their position and the full list size, which counts placeholder beans
        // too; e.g. a list of four doctors plus one loading bean gives size 5.
        if (holder instanceof ConsultOnlineDoctorHolder) {
            ((ConsultOnlineDoctorHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("暂无数据");
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bind(list.get(position).getLoadingType(), "无更多数据");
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
