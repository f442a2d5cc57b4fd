/*
 * Shows a list of ConsultOnlineCommentBean rows in a RecyclerView, where each bean's adapter type
 * decides whether it renders as a comment row, an empty-state row or a loading footer. Callers
 * shape the list with the static helpers: createNoDataBean when there is nothing to show,
 * createLoadingBean while a page is loading, then changeLoadingBeanState or removeLoadingBean once
 * loading ends. getItemViewType reads the type code from the bean, onCreateViewHolder turns that
 * code into a holder, and onBindViewHolder picks its binding by the holder's class. The adapter
 * keeps the caller's list by reference, so edits made through the static helpers reach the screen
 * once the caller notifies the adapter.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.ConsultOnlineCommentBean;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.ui.holder.ConsultOnlineCommentHolder;
import com.britelin.zhujiang.mvp.ui.holder.LoadingHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;

import java.util.Iterator;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 问诊评价,适配器
 */
public class ConsultOnlineCommentAdapter extends RecyclerView.Adapter {

    /**
     * Type codes stored on each bean through setAdapterType; a comment bean must carry 0 to be
     * drawn as content, while codes 1 and 2 are set here by the factories.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    /**
     * Kept only to convert dp to pixels when resizing the empty-state row.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared with the caller, not copied; a null list gives an item count of 0.
     */
    private List<ConsultOnlineCommentBean> list;
    /**
     * When true, the empty-state row is bound with a 20dp top margin and 20dp bottom padding.
     */
    private boolean isResizeEmpty;
    /**
     * Passed to each loading holder when it is created, so it must be set before the list is first
     * shown; holders already created keep the earlier value.
     */
    private LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    public ConsultOnlineCommentAdapter(Context context, List<ConsultOnlineCommentBean> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Read during binding, so a change affects only rows bound after it.
     */
    public void setResizeEmpty(boolean resizeEmpty) {
        isResizeEmpty = resizeEmpty;
    }

    public void setOnLoadFailedAndRetryListener(LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener) {
        this.onLoadFailedAndRetryListener = onLoadFailedAndRetryListener;
    }

    /**
     * Builds a placeholder with only its adapter type set; it renders through NoDataHolder with
     * the fixed empty text and carries no comment data.
     */
    public static ConsultOnlineCommentBean createNoDataBean() {
        ConsultOnlineCommentBean bean = new ConsultOnlineCommentBean();
        bean.setAdapterType(VIEW_TYPE_NO_DATA);
        return bean;
    }

    /**
     * The given state is stored on the bean and handed to LoadingHolder on each bind, so later
     * state changes go through changeLoadingBeanState.
     */
    public static ConsultOnlineCommentBean createLoadingBean(LoadingType loadingType) {
        ConsultOnlineCommentBean bean = new ConsultOnlineCommentBean();
        bean.setAdapterType(VIEW_TYPE_LOADING);
        bean.setLoadingType(loadingType);
        return bean;
    }

    /**
     * Uses Iterator.remove because removing through the list inside a for-each loop would throw
     * ConcurrentModificationException; every loading bean is dropped, and a list without one is
     * left unchanged.
     */
    public static void removeLoadingBean(List<ConsultOnlineCommentBean> list) {
        Iterator<ConsultOnlineCommentBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            ConsultOnlineCommentBean bean = iterator.next();
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                iterator.remove();
            }
        }
    }

    /**
     * Updates the loading beans in place, so no positions shift; the footer shows the new state
     * only after that row is rebound.
     */
    public static void changeLoadingBeanState(List<ConsultOnlineCommentBean> list, LoadingType loadingType) {
        for (ConsultOnlineCommentBean bean : list) {
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                bean.setLoadingType(loadingType);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Listeners are attached here, once per holder, because RecyclerView reuses holders across
        // many binds.
        switch (type) {
            case VIEW_TYPE_CONTENT: {
                ConsultOnlineCommentHolder contentHolder = ConsultOnlineCommentHolder.create(inflater, parent);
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
        // Chooses the binding by holder class; since the holder was made from this position's type
        // code, the bean at the same position is the one it expects.
        if (holder instanceof ConsultOnlineCommentHolder) {
            ((ConsultOnlineCommentHolder) holder).bind(list.get(position), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("暂无评价");
            // Resizing happens only when the flag is set.
            if (isResizeEmpty) {
                ((NoDataHolder) holder).setMarginTop(AutoSizeUtils.dp2px(context, 20));
                ((NoDataHolder) holder).setPadding(0, 0, 0, AutoSizeUtils.dp2px(context, 20));
            }
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bind(list.get(position).getLoadingType(), "无更多评论");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position must hold a bean whose type code is 0, 1 or 2 for onCreateViewHolder to
        // build a holder.
        return list.get(position).getAdapterType();
    }

}
