/*
 * Shows recharge records in a paged RecyclerView list with three kinds of row: record, empty-state
 * and loading footer. The list holds marker beans whose adapter type picks the row. The static
 * helpers edit those markers in place: createNoDataBean and createLoadingBean make them,
 * changeLoadingBeanState updates the loading state, and removeLoadingBean strips them out. None of
 * these helpers notifies the adapter, so the caller refreshes rows after using them.
 * isLastContentData lets each record row know whether it is the final record even when a loading
 * bean follows it.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.RechargeRecordBean;
import com.britelin.zhujiang.mvp.ui.holder.AppointmentRecordHolder;
import com.britelin.zhujiang.mvp.ui.holder.LoadingHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;
import com.britelin.zhujiang.mvp.ui.holder.RechargeRecordHolder;

import java.util.Iterator;
import java.util.List;

public class RechargeRecordAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_CONTENT = 0;//内容
    private static final int VIEW_TYPE_NO_DATA = 1;//无数据
    /**
     * Loading rows use type 2, which is set only by createLoadingBean.
     */
    private static final int VIEW_TYPE_LOADING = 2;//加载中

    private LayoutInflater inflater;

    private List<RechargeRecordBean> list;

    private AppointmentRecordHolder.OnItemClickListener onItemClickListener;

    /**
     * This listener is handed to each LoadingHolder only when it is built, so set it before the
     * list first shows a loading row.
     */
    private LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    public RechargeRecordAdapter(Context context, List<RechargeRecordBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnLoadFailedAndRetryListener(LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener) {
        this.onLoadFailedAndRetryListener = onLoadFailedAndRetryListener;
    }

    /**
     * 创建一条无数据的RechargeRecordBean
     */
    public static com.britelin.zhujiang.mvp.bean.RechargeRecordBean createNoDataBean() {
        com.britelin.zhujiang.mvp.bean.RechargeRecordBean bean = new com.britelin.zhujiang.mvp.bean.RechargeRecordBean();
        bean.setAdapterType(VIEW_TYPE_NO_DATA);
        return bean;
    }

    /**
     * 创建一条正在加载的RechargeRecordBean
     */
    public static com.britelin.zhujiang.mvp.bean.RechargeRecordBean createLoadingBean(LoadingType loadingType) {
        com.britelin.zhujiang.mvp.bean.RechargeRecordBean bean = new com.britelin.zhujiang.mvp.bean.RechargeRecordBean();
        // The loading bean carries no record data; only its LoadingType is read when the loading
        // holder is bound.
        bean.setAdapterType(VIEW_TYPE_LOADING);
        bean.setLoadingType(loadingType);
        return bean;
    }

    /**
     * 移除正在加载的RechargeRecordBean
     */
    public static void removeLoadingBean(List<RechargeRecordBean> list) {
        // Deleting through the iterator lets entries go during the walk without a
        // ConcurrentModificationException. Every loading bean is removed, not just the first.
        Iterator<RechargeRecordBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            RechargeRecordBean bean = iterator.next();
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                iterator.remove();
            }
        }
    }

    /**
     * 补充修改正在加载中的RechargeRecordBean的加载状态
     */
    public static void changeLoadingBeanState(List<RechargeRecordBean> list, LoadingType loadingType) {
        // Updates every loading bean in place; if the list has none, the call changes nothing.
        for (RechargeRecordBean bean : list) {
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                bean.setLoadingType(loadingType);
            }
        }
    }

    /**
     * 根据传进来的position，判断List<RechargeRecordBean>是否最后一条内容数据
     * 如果是返回true 如果不是返回false
     */
    public static boolean isLastContentData(List<RechargeRecordBean> list, int position) {
        // An empty list or an out-of-range position returns false before any scan.
        if (list == null || list.isEmpty()) return false;
        if (position < 0 || position > list.size() - 1) return false;

        // Stays -1 when no bean in the list is a record, so no position can match it.
        int lastPosition = -1;//最后一条内容数据的position

        // Scans the whole list and keeps the highest index whose type is 0, so trailing loading or
        // empty beans are ignored. Example: types [0, 0, 2] give lastPosition 1, so position 1
        // returns true and positions 0 and 2 return false.
        for (int i = 0, l = list.size(); i < l; i++) {
            if (list.get(i).getAdapterType() == VIEW_TYPE_CONTENT) {
                lastPosition = i;
            }
        }

        if (lastPosition == position) {
            return true;
        }

        return false;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                RechargeRecordHolder contentHolder = RechargeRecordHolder.create(inflater, parent);
                viewHolder = contentHolder;
                break;
            case VIEW_TYPE_NO_DATA:
                NoDataHolder noDataHolder = NoDataHolder.create(inflater, parent);
                viewHolder = noDataHolder;
                break;
            case VIEW_TYPE_LOADING:
                LoadingHolder loadingHolder = LoadingHolder.create(inflater, parent);
                // Only loading rows get the retry listener; record and empty rows are built
                // without one.
                loadingHolder.setOnLoadFailedAndRetryListener(onLoadFailedAndRetryListener);
                viewHolder = loadingHolder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Record rows are told whether they are the last record, which rescans the whole list on
        // each bind. The empty row gets a fixed no-records message. The loading row gets its
        // bean's LoadingType plus a fixed no-more-records message.
        if (holder instanceof RechargeRecordHolder) {
            ((RechargeRecordHolder) holder).bind(list.get(position), isLastContentData(list, position), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("无充值记录");
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bind(list.get(position).getLoadingType(), "无更多充值记录");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Marker beans make this return 1 or 2, which routes those rows to the empty or loading
        // holders.
        return list.get(position).getAdapterType();
    }

}
