/*
 * Shows history descriptions in a RecyclerView, where each bean's adapter type picks a content
 * row, an empty-state row or a loading footer. Callers build the list, add placeholder beans
 * through the static helpers, and keep changing the same list the adapter reads. getItemViewType
 * passes the type to onCreateViewHolder, which builds the matching holder and attaches whichever
 * listeners are set at that moment, so the setters must run before rows are created.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.HistoryDescriptionBean;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.ui.holder.HistoryDescriptionHolder;
import com.britelin.zhujiang.mvp.ui.holder.LoadingHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;

import java.util.Iterator;
import java.util.List;

/**
 * ================================================
 * 历史描述的Adapter
 * ================================================
 */
public class HistoryDescriptionAdapter extends RecyclerView.Adapter {
    /**
     * Each bean's adapter type must be one of these values, and a content bean must hold 0 for the
     * switch below to give it a content row.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    private LayoutInflater inflater;
    /**
     * The adapter keeps the caller's list rather than a copy, so changes show only after the
     * caller notifies the adapter.
     */
    private List<HistoryDescriptionBean> list;

    private HistoryDescriptionHolder.OnItemClickListener onItemClickListener;
    private LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    public HistoryDescriptionAdapter(Context context, List<HistoryDescriptionBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(HistoryDescriptionHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadFailedAndRetryListener(LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener) {
        this.onLoadFailedAndRetryListener = onLoadFailedAndRetryListener;
    }

    /**
     * Builds a placeholder bean that renders as the empty-state row with the fixed no-history
     * text.
     */
    public static HistoryDescriptionBean createNoDataBean() {
        HistoryDescriptionBean bean = new HistoryDescriptionBean();
        bean.setAdapterType(VIEW_TYPE_NO_DATA);
        return bean;
    }

    public static HistoryDescriptionBean createLoadingBean(LoadingType loadingType) {
        HistoryDescriptionBean bean = new HistoryDescriptionBean();
        bean.setAdapterType(VIEW_TYPE_LOADING);
        bean.setLoadingType(loadingType);
        return bean;
    }

    /**
     * Drops every loading footer, not only the first. Removal goes through the iterator because
     * removing from the list inside a for-each loop throws ConcurrentModificationException.
     */
    public static void removeLoadingBean(List<HistoryDescriptionBean> list) {
        for (Iterator<HistoryDescriptionBean> iterator = list.iterator(); iterator.hasNext(); ) {
            HistoryDescriptionBean bean = iterator.next();
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                iterator.remove();
            }
        }
    }

    /**
     * Updates loading footers in place but does not notify the adapter, so the caller must refresh
     * those rows for the new state to show.
     */
    public static void changeLoadingBeanState(List<HistoryDescriptionBean> list, LoadingType loadingType) {
        for (HistoryDescriptionBean bean : list) {
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                bean.setLoadingType(loadingType);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CONTENT: {
                HistoryDescriptionHolder contentHolder = HistoryDescriptionHolder.create(inflater, parent);
                contentHolder.setOnItemClickListener(onItemClickListener);
                return contentHolder;
            }
            case VIEW_TYPE_NO_DATA: {
                return NoDataHolder.create(inflater, parent);
            }
            case VIEW_TYPE_LOADING:
                LoadingHolder loadingHolder = LoadingHolder.create(inflater, parent);
                loadingHolder.setOnLoadFailedAndRetryListener(onLoadFailedAndRetryListener);
                return loadingHolder;
        }
        // Reached only for a view type other than the three constants.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryDescriptionHolder) {
            ((HistoryDescriptionHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("无历史描述");
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bind(list.get(position).getLoadingType(), "无更多历史描述");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the unguarded list reads in binding and
        // getItemViewType never run against it.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getAdapterType();
    }
}
