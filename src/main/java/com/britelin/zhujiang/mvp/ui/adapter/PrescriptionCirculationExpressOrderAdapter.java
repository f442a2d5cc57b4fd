/*
 * Feeds a RecyclerView with PrescriptionCirculationExpressBean rows, mapping each bean's adapter
 * type to a content holder, a placeholder holder or a LoadingHolder footer. The adapter keeps the
 * caller's list by reference, so the caller inserts the factory-made placeholder and footer beans
 * and later edits them through the static helpers. Click and retry listeners go to holders only
 * when they are created, so a listener set after the first layout reaches only holders created
 * afterwards.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationExpressBean;
import com.britelin.zhujiang.mvp.ui.holder.LoadingHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;
import com.britelin.zhujiang.mvp.ui.holder.PrescriptionCirculationExpressOrderHolder;

import java.util.Iterator;
import java.util.List;

/**
 * Content rows, an optional no-data row (an empty result), and a loading footer while pages are
 * loaded, told apart by adapter type.
 */
public class PrescriptionCirculationExpressOrderAdapter extends RecyclerView.Adapter {
    /**
     * Each value equals a bean adapterType; a bean with any other type gets a null holder from
     * onCreateViewHolder.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    private LayoutInflater inflater;
    /**
     * Read on every call without a copy; a null list gives zero rows.
     */
    private List<PrescriptionCirculationExpressBean> list;
    private PrescriptionCirculationExpressOrderHolder.OnItemClickListener onItemClickListener;
    private LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    public PrescriptionCirculationExpressOrderAdapter(Context context, List<PrescriptionCirculationExpressBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(PrescriptionCirculationExpressOrderHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadFailedAndRetryListener(LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener) {
        this.onLoadFailedAndRetryListener = onLoadFailedAndRetryListener;
    }

    public static PrescriptionCirculationExpressBean createNoDataBean() {
        PrescriptionCirculationExpressBean doctorBean = new PrescriptionCirculationExpressBean();
        doctorBean.setAdapterType(VIEW_TYPE_NO_DATA);
        return doctorBean;
    }

    /**
     * The footer's state is read from this bean at bind time, so the value given here holds until
     * changeLoadingBeanState replaces it.
     */
    public static PrescriptionCirculationExpressBean createLoadingBean(LoadingType loadingType) {
        PrescriptionCirculationExpressBean bean = new PrescriptionCirculationExpressBean();
        bean.setAdapterType(VIEW_TYPE_LOADING);
        bean.setLoadingType(loadingType);
        return bean;
    }

    /**
     * it.next() is called once per pass and its result tested directly; removing through the
     * iterator avoids ConcurrentModificationException and drops every footer bean, not only the
     * last.
     */
    public static void removeLoadingBean(List<PrescriptionCirculationExpressBean> list) {
        Iterator<PrescriptionCirculationExpressBean> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().getAdapterType() == VIEW_TYPE_LOADING) {
                it.remove();
            }
        }
    }

    /**
     * Mutates the beans only; positions stay the same, so rebinding the footer row is enough to
     * show the new state.
     */
    public static void changeLoadingBeanState(List<PrescriptionCirculationExpressBean> list, LoadingType loadingType) {
        for (PrescriptionCirculationExpressBean bean : list) {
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
        // Content holders receive the click listener and footers the retry listener; the
        // placeholder holder gets neither.
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                PrescriptionCirculationExpressOrderHolder prescriptionHolder = PrescriptionCirculationExpressOrderHolder.create(inflater, parent);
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
        // Content rows also get list size and position; footers get their stored LoadingType and
        // an express-specific message string.
        if (holder instanceof PrescriptionCirculationExpressOrderHolder) {
            ((PrescriptionCirculationExpressOrderHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("暂无快递订单");
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bind(list.get(position).getLoadingType(), "无更多快递订单");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

}
