/*
 * Drives a paged RecyclerView list of PrescriptionCirculationBean rows of three kinds: content, an
 * empty-state placeholder, and a loading footer bound with the LoadingType stored on its bean. Row
 * kind is the bean's adapter type, so callers make placeholder and footer beans with the static
 * factories and keep them in the same list as the data. The static helpers only edit a list and
 * hold no adapter, so they never notify the RecyclerView of changes.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationBean;
import com.britelin.zhujiang.mvp.ui.holder.LoadingHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;
import com.britelin.zhujiang.mvp.ui.holder.PrescriptionCirculationHolder;

import java.util.Iterator;
import java.util.List;

public class PrescriptionCirculationAdapter extends RecyclerView.Adapter {

    /**
     * Extends LoadingHolder's retry interface without adding members, so an instance of it can be
     * passed to setOnLoadFailedAndRetryListener.
     */
    public interface OnLoadFailedAndRetryListener extends LoadingHolder.OnLoadFailedAndRetryListener {}
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    private LayoutInflater inflater;
    private List<PrescriptionCirculationBean> list;
    private PrescriptionCirculationHolder.OnItemClickListener onItemClickListener;
    /**
     * Handed to each footer holder at creation; holders already made keep the earlier value.
     */
    private LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    public PrescriptionCirculationAdapter(Context context, List<PrescriptionCirculationBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(PrescriptionCirculationHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadFailedAndRetryListener(LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener) {
        this.onLoadFailedAndRetryListener = onLoadFailedAndRetryListener;
    }

    public static PrescriptionCirculationBean createNoDataBean() {
        PrescriptionCirculationBean bean = new PrescriptionCirculationBean();
        bean.setAdapterType(VIEW_TYPE_NO_DATA);
        return bean;
    }

    /**
     * The footer's state lives on the bean, so changing what a footer shows means editing this
     * bean, not the holder.
     */
    public static PrescriptionCirculationBean createLoadingBean(LoadingType loadingType) {
        PrescriptionCirculationBean bean = new PrescriptionCirculationBean();
        bean.setAdapterType(VIEW_TYPE_LOADING);
        bean.setLoadingType(loadingType);
        return bean;
    }

    /**
     * Removes every loading bean wherever it sits, going through the iterator so the walk does not
     * throw ConcurrentModificationException; the list must be non-null and support remove.
     */
    public static void removeLoadingBean(List<PrescriptionCirculationBean> list) {
        Iterator<PrescriptionCirculationBean> it = list.iterator();
        while (it.hasNext()) {
            PrescriptionCirculationBean bean = it.next();
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                it.remove();
            }
        }
    }

    /**
     * Changes state in place without altering size or positions, so only the footer rows need
     * rebinding; with no loading bean nothing changes.
     */
    public static void changeLoadingBeanState(List<PrescriptionCirculationBean> list, LoadingType loadingType) {
        for (PrescriptionCirculationBean bean : list) {
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                bean.setLoadingType(loadingType);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getAdapterType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                PrescriptionCirculationHolder prescriptionHolder = PrescriptionCirculationHolder.create(inflater, parent);
                prescriptionHolder.setOnItemClickListener(onItemClickListener);
                return prescriptionHolder;
            case VIEW_TYPE_NO_DATA:
                return NoDataHolder.create(inflater, parent);
            case VIEW_TYPE_LOADING:
                LoadingHolder loadingHolder = LoadingHolder.create(inflater, parent);
                loadingHolder.setOnLoadFailedAndRetryListener(onLoadFailedAndRetryListener);
                return loadingHolder;
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows get their bean's LoadingType and a fixed message string; content rows also
        // get list size and position.
        if (holder instanceof PrescriptionCirculationHolder) {
            ((PrescriptionCirculationHolder) holder).bind(list.get(position), list.size(), position);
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

}
