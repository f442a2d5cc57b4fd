/*
 * Shows PrescriptionCirculationBean rows in a RecyclerView as content, a loading footer or a
 * no-data placeholder, chosen by each bean's adapter type. Static helpers build the placeholder
 * and footer beans, and remove or update footers in a list the caller owns, which the adapter
 * holds by reference. Holders get their listeners when they are created, and binding picks the
 * call by holder class.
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
import com.britelin.zhujiang.mvp.ui.holder.OutpatientPaymentHolder;

import java.util.Iterator;
import java.util.List;

public class OutpatientPaymentAdapter extends RecyclerView.Adapter {
    // 无数据 View Type
    private static  final  int VIEW_TYPE_NO_DATA =1;
    // 正常内容View Type
    private static final int VIEW_TYPE_CONTENT = 0;
    // 正在加载 View Type
    private static final int VIEW_TYPE_LOADING = 2;

    /**
     * Shared with the caller rather than copied; null yields zero rows.
     */
    private List<PrescriptionCirculationBean> list;
    private LayoutInflater inflater;
    /**
     * Handed to holders only in onCreateViewHolder, so both listeners must be set before the first
     * layout to reach every holder.
     */
    private OutpatientPaymentHolder.OnItemClickListener onItemClickListener;
    private LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    public OutpatientPaymentAdapter(Context context, List<PrescriptionCirculationBean> data) {
        inflater = LayoutInflater.from(context);
        this.list = data;
    }

    public void setOnItemClickListener(OutpatientPaymentHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadFailedAndRetryListener(LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener) {
        this.onLoadFailedAndRetryListener = onLoadFailedAndRetryListener;
    }

    /**
     * The placeholder is an empty bean tagged with type 1, so it can live in the same list as
     * content rows.
     */
    public static PrescriptionCirculationBean createNoDataBean(){
        PrescriptionCirculationBean doctorBean = new PrescriptionCirculationBean();
        doctorBean.setAdapterType(VIEW_TYPE_NO_DATA);
        return doctorBean;
    }

    public static PrescriptionCirculationBean createLoadingBean(LoadingType loadingType) {
        PrescriptionCirculationBean data = new PrescriptionCirculationBean();
        data.setAdapterType(VIEW_TYPE_LOADING);
        data.setLoadingType(loadingType);
        return data;
    }

    /**
     * Removes every loading row in place through the iterator so removal during the walk is
     * allowed. A null list throws NullPointerException, an empty one is a no-op, and the adapter
     * is not notified.
     */
    public static void removeLoadingBean(List<PrescriptionCirculationBean> datas) {
        Iterator<PrescriptionCirculationBean> iterator = datas.iterator();
        while (iterator.hasNext()) {
            PrescriptionCirculationBean data = iterator.next();
            if (data.getAdapterType() == VIEW_TYPE_LOADING) {
                iterator.remove();
            }
        }
    }

    /**
     * Sets the loading type on each loading row in place. A null list throws NullPointerException,
     * and the caller must notify the adapter for the footer to redraw.
     */
    public static void changeLoadingBeanState(List<PrescriptionCirculationBean> datas,
                                              LoadingType loadingType) {
        for (PrescriptionCirculationBean data : datas) {
            if (data.getAdapterType() == VIEW_TYPE_LOADING) {
                data.setLoadingType(loadingType);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only the content and loading holders take a listener; the placeholder holder is built
        // with none.
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                OutpatientPaymentHolder myMessageHolder = OutpatientPaymentHolder.create(inflater, parent);
                myMessageHolder.setOnItemClickListener(onItemClickListener);
                viewHolder = myMessageHolder;
                break;
            case VIEW_TYPE_NO_DATA:
                NoDataHolder noDataHolder = NoDataHolder.create(inflater,parent);
                viewHolder = noDataHolder;
                break;
            case VIEW_TYPE_LOADING:
                LoadingHolder loadingHolder = LoadingHolder.create(inflater, parent);
                loadingHolder.setOnLoadFailedAndRetryListener(onLoadFailedAndRetryListener);
                viewHolder = loadingHolder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Content rows also get the list size and their position. The footer gets its bean's
        // loading type and a fixed end-of-list text, and the placeholder gets a fixed empty text.
        if (holder instanceof OutpatientPaymentHolder) {
            ((OutpatientPaymentHolder) holder).bind(list.get(position), list.size(), position);
        }else if(holder instanceof  NoDataHolder){
            ((NoDataHolder)holder).bind("暂无数据");
        } else if (holder instanceof LoadingHolder) {
           ((LoadingHolder)holder).bind(list.get(position).getLoadingType(),"无更多数据");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions come from RecyclerView and stay below getItemCount, so the list is non-null
        // whenever this runs.
        return list.get(position).getAdapterType();
    }

}
