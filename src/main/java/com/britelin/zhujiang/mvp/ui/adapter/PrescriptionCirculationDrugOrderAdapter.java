/*
 * Lists PrescriptionCirculationDrugOrderBean rows in a RecyclerView as content, an empty-state
 * placeholder or a paging footer, choosing the holder from the adapter type each bean carries. The
 * caller owns the list and inserts factory-made placeholder and footer beans beside the data.
 * Footer beans store a LoadingType that the static helpers remove or rewrite in place; since these
 * helpers see only the list, the adapter must be notified separately after they run.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationDrugOrderBean;
import com.britelin.zhujiang.mvp.ui.holder.LoadingHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;
import com.britelin.zhujiang.mvp.ui.holder.PrescriptionCirculationDrugOrderHolder;

import java.util.Iterator;
import java.util.List;

public class PrescriptionCirculationDrugOrderAdapter extends RecyclerView.Adapter {
    /**
     * Values must match each bean's adapterType; an unknown value makes onCreateViewHolder return
     * null.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    private LayoutInflater inflater;
    private List<PrescriptionCirculationDrugOrderBean> list;
    private PrescriptionCirculationDrugOrderHolder.OnItemClickListener onItemClickListener;
    private LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    public PrescriptionCirculationDrugOrderAdapter(Context context, List<PrescriptionCirculationDrugOrderBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(PrescriptionCirculationDrugOrderHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadFailedAndRetryListener(LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener) {
        this.onLoadFailedAndRetryListener = onLoadFailedAndRetryListener;
    }

    /**
     * Only the type is set; the bean carries no order data, and its holder binds with a fixed
     * message string.
     */
    public static PrescriptionCirculationDrugOrderBean createNoDataBean() {
        PrescriptionCirculationDrugOrderBean bean = new PrescriptionCirculationDrugOrderBean();
        bean.setAdapterType(VIEW_TYPE_NO_DATA);
        return bean;
    }

    public static PrescriptionCirculationDrugOrderBean createLoadingBean(LoadingType loadingType) {
        PrescriptionCirculationDrugOrderBean bean = new PrescriptionCirculationDrugOrderBean();
        bean.setAdapterType(VIEW_TYPE_LOADING);
        bean.setLoadingType(loadingType);
        return bean;
    }

    /**
     * Iterator removal drops every loading bean in one pass without
     * ConcurrentModificationException; a null list throws, as does a list without remove support.
     */
    public static void removeLoadingBean(List<PrescriptionCirculationDrugOrderBean> list) {
        Iterator<PrescriptionCirculationDrugOrderBean> it = list.iterator();
        while (it.hasNext()) {
            PrescriptionCirculationDrugOrderBean bean = it.next();
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                it.remove();
            }
        }
    }

    /**
     * Sets the new LoadingType on each footer bean; with a footer at position 9 of 10, only row 9
     * changes, since nothing moves.
     */
    public static void changeLoadingBeanState(List<PrescriptionCirculationDrugOrderBean> list, LoadingType loadingType) {
        for (PrescriptionCirculationDrugOrderBean bean : list) {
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
        // Each holder copies the listener field as it is now, so a listener set later reaches only
        // holders created afterwards.
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                PrescriptionCirculationDrugOrderHolder prescriptionHolder = PrescriptionCirculationDrugOrderHolder.create(inflater, parent);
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
        // Content rows get list size and position too; footers get their stored LoadingType plus
        // an order-specific message string.
        if (holder instanceof PrescriptionCirculationDrugOrderHolder) {
            ((PrescriptionCirculationDrugOrderHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("暂无处方订单");
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bind(list.get(position).getLoadingType(), "无更多处方订单");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

}
