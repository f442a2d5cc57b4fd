/*
 * Shows ConsultOnlineRecordBean rows in a RecyclerView as record rows, an empty-state row or a
 * loading footer, chosen by the type code each bean carries. The static helpers let callers insert
 * a no-data bean or a loading bean into the shared list, change the loading bean's state, or
 * remove it after a page arrives. getItemViewType reads the bean's code, onCreateViewHolder builds
 * the matching holder and attaches the click or retry listener, and onBindViewHolder fills it from
 * the bean at the same position. Record rows also receive the list size and their position.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.ConsultOnlineRecordBean;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineRecordHolder;
import com.britelin.zhujiang.mvp.ui.holder.LoadingHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;

import java.util.Iterator;
import java.util.List;

/**
 * 问诊记录,适配器
 */
public class ConsultOnlineRecordAdapter extends RecyclerView.Adapter {

    /**
     * A record bean must carry 0 to be drawn as a record row; 1 and 2 are applied here by the
     * factory helpers.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    private LayoutInflater inflater;
    /**
     * Owned by the caller and read on every bind, so its size at bind time is what record rows
     * receive.
     */
    private List<ConsultOnlineRecordBean> list;
    /**
     * Given to record holders at creation, so it must be set before they are created; holders
     * already made keep the earlier value.
     */
    private ConsultOnlineRecordHolder.OnItemClickListener onItemClickListener;
    /**
     * Handed to each loading holder at creation time on the same terms as the item click listener.
     */
    private LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    public ConsultOnlineRecordAdapter(Context context, List<ConsultOnlineRecordBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(ConsultOnlineRecordHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadFailedAndRetryListener(LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener) {
        this.onLoadFailedAndRetryListener = onLoadFailedAndRetryListener;
    }

    /**
     * Returns a bean with only its type set; its binding uses the fixed empty-state text and reads
     * no record fields.
     */
    public static ConsultOnlineRecordBean createNoDataBean() {
        ConsultOnlineRecordBean bean = new ConsultOnlineRecordBean();
        bean.setAdapterType(VIEW_TYPE_NO_DATA);
        return bean;
    }

    /**
     * The state stored here is what LoadingHolder receives on every bind of the footer.
     */
    public static ConsultOnlineRecordBean createLoadingBean(LoadingType loadingType) {
        ConsultOnlineRecordBean bean = new ConsultOnlineRecordBean();
        bean.setAdapterType(VIEW_TYPE_LOADING);
        bean.setLoadingType(loadingType);
        return bean;
    }

    /**
     * Iterator.remove lets beans be dropped during the walk without a
     * ConcurrentModificationException; all loading beans go, and none is an allowed case.
     */
    public static void removeLoadingBean(List<ConsultOnlineRecordBean> list) {
        Iterator<ConsultOnlineRecordBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            ConsultOnlineRecordBean bean = iterator.next();
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                iterator.remove();
            }
        }
    }

    /**
     * Sets the new state on every loading bean in place, keeping positions stable; the footer
     * reflects it once rebound.
     */
    public static void changeLoadingBeanState(List<ConsultOnlineRecordBean> list, LoadingType loadingType) {
        for (ConsultOnlineRecordBean bean : list) {
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                bean.setLoadingType(loadingType);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The type code comes from getItemViewType; only record and loading holders get a
        // listener, the empty-state holder takes none.
        switch (type) {
            case VIEW_TYPE_CONTENT: {
                ConsultOnlineRecordHolder contentHolder = ConsultOnlineRecordHolder.create(inflater, parent);
                contentHolder.setOnItemClickListener(onItemClickListener);
                return contentHolder;
            }
            case VIEW_TYPE_NO_DATA:
                return NoDataHolder.create(inflater, parent);
            case VIEW_TYPE_LOADING: {
                LoadingHolder loadingHolder = LoadingHolder.create(inflater, parent);
                loadingHolder.setOnLoadFailedAndRetryListener(onLoadFailedAndRetryListener);
                return loadingHolder;
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The record holder gets the full list size alongside its position, counting any no-data
        // or loading beans in the list.
        if (holder instanceof ConsultOnlineRecordHolder) {
            ((ConsultOnlineRecordHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("无问诊记录");
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bind(list.get(position).getLoadingType(), "无更多问诊记录");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Relies on each bean having been given a code of 0, 1 or 2 before the list is shown.
        return list.get(position).getAdapterType();
    }

}
