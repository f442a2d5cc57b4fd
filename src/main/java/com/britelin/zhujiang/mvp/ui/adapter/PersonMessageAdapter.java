/*
 * Shows PersonMessage rows in a RecyclerView as content, a loading footer or a no-data
 * placeholder, chosen by each bean's adapter type (0, 1 or 3). Static factories build the special
 * rows, and helpers remove or update footers in the caller's list, which the adapter shares by
 * reference, so callers edit that list and then notify the adapter. Holders receive their
 * listeners when created, and binding dispatches on holder class.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PersonMessage;
import com.britelin.zhujiang.mvp.ui.holder.LoadingHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;
import com.britelin.zhujiang.mvp.ui.holder.PersonMessageHolder;

import java.util.Iterator;
import java.util.List;

public class PersonMessageAdapter extends RecyclerView.Adapter {
    // 正常内容View Type
    public static final int VIEW_TYPE_CONTENT = 0;
    // 正在加载 View Type
    public static final int VIEW_TYPE_LOADING = 1;
    // 无数据 View Type
    public static final int VIEW_TYPE_NO_DATA = 3;

    /**
     * Not copied: the caller's list is the adapter's data, and null means zero rows.
     */
    private List<PersonMessage> list;
    private LayoutInflater inflater;
    private PersonMessageHolder.OnItemClickListener onItemClickListener;
    /**
     * Both listeners are read only when holders are created, so set them before the list is first
     * laid out.
     */
    private LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    public PersonMessageAdapter(Context context, List<PersonMessage> data) {
        inflater = LayoutInflater.from(context);
        this.list = data;
    }

    public void setOnLoadFailedAndRetryListener(LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener) {
        this.onLoadFailedAndRetryListener = onLoadFailedAndRetryListener;
    }

    public void setOnItemClickListener(PersonMessageHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Builds a message whose only set field is its adapter type, so the placeholder can share the
     * list with real messages.
     */
    public static PersonMessage createNoDataBean() {
        PersonMessage personMessage = new PersonMessage();
        personMessage.setAdapterType(VIEW_TYPE_NO_DATA);
        return personMessage;
    }

    /**
     * Builds a footer row tagged with type 1 that carries the given loading state for
     * LoadingHolder to show.
     */
    public static PersonMessage createLoadingBean(LoadingType loadingType) {
        PersonMessage data = new PersonMessage();
        data.setAdapterType(VIEW_TYPE_LOADING);
        data.setLoadingType(loadingType);
        return data;
    }

    /**
     * Removes every loading row in place through the iterator so removal during the walk is
     * allowed; null or empty lists return at once, and nothing is notified.
     */
    public static void removeLoadingBean(List<PersonMessage> datas) {
        if (datas == null || datas.isEmpty()) return;
        Iterator<PersonMessage> iterator = datas.iterator();
        while (iterator.hasNext()) {
            PersonMessage data = iterator.next();
            if (data.getAdapterType() == VIEW_TYPE_LOADING) {
                iterator.remove();
            }
        }
    }

    /**
     * Sets the loading type on each footer row in place; the footer changes on screen only after
     * the caller notifies the adapter.
     */
    public static void changeLoadingBeanState(List<PersonMessage> datas,
                                              LoadingType loadingType) {
        if (datas == null || datas.isEmpty()) return;
        for (PersonMessage data : datas) {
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
                PersonMessageHolder personMessageHolder = PersonMessageHolder.create(inflater, parent);
                personMessageHolder.setOnItemClickListener(onItemClickListener);
                viewHolder = personMessageHolder;
                break;
            case VIEW_TYPE_LOADING:
                LoadingHolder loadingHolder = LoadingHolder.create(inflater, parent);
                loadingHolder.setOnLoadFailedAndRetryListener(onLoadFailedAndRetryListener);
                viewHolder = loadingHolder;
                break;
            case VIEW_TYPE_NO_DATA:
                NoDataHolder noDataHolder = NoDataHolder.create(inflater, parent);
                viewHolder = noDataHolder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Content rows get the bean, list size and position. The footer gets its bean's loading
        // type and a fixed end-of-list text, and the placeholder gets a fixed empty text.
        if (holder instanceof PersonMessageHolder) {
            ((PersonMessageHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bind(list.get(position).getLoadingType(), "无更多消息");
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("无消息");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each bean must carry 0, 1 or 3 so onCreateViewHolder can match it to a holder.
        return list.get(position).getAdapterType();
    }

}
