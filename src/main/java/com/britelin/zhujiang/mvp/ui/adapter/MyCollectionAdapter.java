/*
 * Shows DoctorBean rows in a RecyclerView as one of three kinds: normal content, a loading footer,
 * or a no-data placeholder. Each bean's adapter type picks its kind. Callers build the special
 * rows with the static factories and put them into the same list the adapter holds, so any edit to
 * that list shows once the adapter is notified. getItemViewType reads a row's type,
 * onCreateViewHolder builds the matching holder with whatever listener is stored at that moment,
 * and onBindViewHolder picks the bind call by holder class.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.ui.holder.LoadingHolder;
import com.britelin.zhujiang.mvp.ui.holder.MyCollectionHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;

import java.util.Iterator;
import java.util.List;

public class MyCollectionAdapter extends RecyclerView.Adapter {
    // 正常内容View Type
    public static final int VIEW_TYPE_CONTENT = 0;
    // 正在加载 View Type
    public static final int VIEW_TYPE_LOADING = 1;
    // 无数据 View Type
    public static final int VIEW_TYPE_NO_DATA = 3;

    /**
     * Held by reference, not copied, so it is the caller's own list; a null list gives zero rows
     * through getItemCount.
     */
    private List<DoctorBean> list;
    private LayoutInflater inflater;
    /**
     * Read only when a holder is created, so setting it after holders exist leaves those holders
     * with the old value; set both listeners before the list is first shown.
     */
    private MyCollectionHolder.OnItemClickListener onItemClickListener;
    private LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    public MyCollectionAdapter(Context context, List<DoctorBean> data) {
        inflater = LayoutInflater.from(context);
        this.list = data;
    }

    public void setOnItemClickListener(MyCollectionHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadFailedAndRetryListener(LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener) {
        this.onLoadFailedAndRetryListener = onLoadFailedAndRetryListener;
    }

    /**
     * Builds a bean whose only meaningful field is its adapter type, so it can sit in the same
     * list as real DoctorBean rows.
     */
    public static DoctorBean createNoDataBean(){
        DoctorBean doctorBean = new DoctorBean();
        doctorBean.setAdapterType(VIEW_TYPE_NO_DATA);
        return doctorBean;
    }

    public static DoctorBean createLoadingBean(LoadingType loadingType) {
        DoctorBean data = new DoctorBean();
        data.setAdapterType(VIEW_TYPE_LOADING);
        data.setLoadingType(loadingType);
        return data;
    }

    /**
     * Strips every loading row in place through the iterator, which allows removal during the walk
     * without a ConcurrentModificationException; null or empty lists are left untouched, and the
     * adapter is not notified.
     */
    public static void removeLoadingBean(List<DoctorBean> datas) {
        if(datas == null || datas.isEmpty()) return;
        Iterator<DoctorBean> iterator = datas.iterator();
        while (iterator.hasNext()) {
            DoctorBean data = iterator.next();
            if (data.getAdapterType() == VIEW_TYPE_LOADING) {
                iterator.remove();
            }
        }
    }

    /**
     * Sets the same loading type on every loading row in place; nothing is redrawn until the
     * caller notifies the adapter so the footer is bound again.
     */
    public static void changeLoadingBeanState(List<DoctorBean> datas,
                                              LoadingType loadingType) {
        if(datas == null || datas.isEmpty()) return;
        for (DoctorBean data : datas) {
            if (data.getAdapterType() == VIEW_TYPE_LOADING) {
                data.setLoadingType(loadingType);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewType is the bean's own adapter type, so only 0, 1 and 3 map to a holder here; only
        // the content and loading holders get a listener.
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                MyCollectionHolder myCollectionHolder = MyCollectionHolder.create(inflater, parent);
                myCollectionHolder.setOnItemClickListener(onItemClickListener);
                viewHolder = myCollectionHolder;
                break;
            case VIEW_TYPE_LOADING:
                LoadingHolder loadingHolder = LoadingHolder.create(inflater, parent);
                loadingHolder.setOnLoadFailedAndRetryListener(onLoadFailedAndRetryListener);
                viewHolder = loadingHolder;
                break;
            case VIEW_TYPE_NO_DATA:
                NoDataHolder noDataHolder = NoDataHolder.create(inflater,parent);
                viewHolder = noDataHolder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class, not on the position's type. Content rows get the bean, the
        // list size and their position. The loading row gets its bean's loading type plus a fixed
        // end-of-list text, and the placeholder gets a fixed empty text.
        if (holder instanceof MyCollectionHolder) {
            ((MyCollectionHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bind(list
                    .get(position).getLoadingType() ,"无更多收藏");
        }else if (holder instanceof  NoDataHolder){
            ((NoDataHolder)holder).bind("无收藏");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // No bounds check is needed because RecyclerView only asks for positions below
        // getItemCount; each bean must carry one of the three type constants.
        return list.get(position).getAdapterType();
    }
}
