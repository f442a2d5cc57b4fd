/*
 * Shows PrescriptionCirculationBean rows as content, a loading footer or a no-data placeholder,
 * selected by each bean's adapter type, using codes 0, 1 and 2. Static helpers create the special
 * rows and remove or update footers in the caller's list, which the adapter keeps by reference.
 * Instead of getting the list size, content rows are told whether they are the last content row.
 * That is found by scanning the whole list for type 0, so a trailing footer or placeholder does
 * not shift the answer.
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
import com.britelin.zhujiang.mvp.ui.holder.OutpatientRecordHolder;

import java.util.Iterator;
import java.util.List;

/**
 * 处方明细
 */
public class OutpatientRecordAdapter extends RecyclerView.Adapter {

    /**
     * Lets callers name the listener type through the adapter; because it extends the holder's
     * interface, any implementation can be passed to setOnItemClickListener.
     */
    public interface OnItemClickListener extends OutpatientRecordHolder.OnItemClickListener {}
    // 无数据 View Type
    private static final int VIEW_TYPE_NO_DATA = 1;
    // 正常内容View Type
    private static final int VIEW_TYPE_CONTENT = 0;
    // 正在加载 View Type
    private static final int VIEW_TYPE_LOADING = 2;

    /**
     * The caller's list, held by reference; null gives zero rows.
     */
    private List<PrescriptionCirculationBean> list;
    private LayoutInflater inflater;
    /**
     * Copied into each content holder at creation, so later calls to the setter do not reach
     * existing holders.
     */
    private OutpatientRecordHolder.OnItemClickListener onItemClickListener;
    private LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    public OutpatientRecordAdapter(Context context, List<PrescriptionCirculationBean> data) {
        inflater = LayoutInflater.from(context);
        this.list = data;
    }

    public void setOnItemClickListener(OutpatientRecordHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadFailedAndRetryListener(LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener) {
        this.onLoadFailedAndRetryListener = onLoadFailedAndRetryListener;
    }

    /**
     * Builds a bean tagged with type 1 so a placeholder can share the list with content rows.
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
     * Drops every loading row in place through the iterator. A null list throws
     * NullPointerException, and the caller must notify the adapter afterwards.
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
     * Updates the loading type of every footer row in place. A null list throws
     * NullPointerException, and the change shows only after the adapter is notified.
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
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                OutpatientRecordHolder myMessageHolder = OutpatientRecordHolder.create(inflater, parent);
                myMessageHolder.setOnItemClickListener(onItemClickListener);
                viewHolder = myMessageHolder;
                break;
            case VIEW_TYPE_NO_DATA:
                NoDataHolder noDataHolder = NoDataHolder.create(inflater, parent);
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
        // Content rows get a last-content flag instead of the list size. For example, with
        // [content, content, loading], position 1 gets true and position 0 gets false.
        if (holder instanceof OutpatientRecordHolder) {
            ((OutpatientRecordHolder) holder).bind(list.get(position), isLastContentData(list, position), position);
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

    /**
     * Returns true only when position is the index of the last type-0 row. A null or empty list,
     * or a position outside 0..size-1, gives false. The scan walks the whole list on every call.
     */
    public static boolean isLastContentData(List<PrescriptionCirculationBean> data, int position) {
        boolean rs = false;

        if (data == null || data.isEmpty() || position < 0 || position > data.size() - 1) {
            return rs;
        }

        // Stays -1 when no row is content, so no valid position can match; for example, [no-data]
        // gives false for position 0.
        int lastPosition = -1;
        int size = data.size();
        for (int i = 0; i < size; i++) {
            if (data.get(i).getAdapterType() == VIEW_TYPE_CONTENT) {
                lastPosition = i;
            }
        }
        if (lastPosition == position) {
            rs = true;
        }

        return rs;
    }

}
