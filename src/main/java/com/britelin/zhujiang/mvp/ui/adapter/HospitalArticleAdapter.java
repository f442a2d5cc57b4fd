/*
 * Lists hospital news articles together with an empty-state row and a loading footer, choosing
 * each row's holder from the bean's adapter type. Callers add placeholder beans through the static
 * helpers and update the footer state on the list they share with the adapter. When it binds an
 * article, the adapter tells the holder whether that row is the last article, and it never reports
 * this when the last article is also the first row.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.ArticleBean;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.ui.holder.HospitalArticleHolder;
import com.britelin.zhujiang.mvp.ui.holder.LoadingHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;

import java.util.Iterator;
import java.util.List;

/**
 * ================================================
 * 医院新闻资讯的Adapter
 * ================================================
 */
public class HospitalArticleAdapter extends RecyclerView.Adapter {
    /**
     * These values are stored as each bean's adapter type. An article bean must hold 0 to count as
     * content in isLastContentDataAndNotFirst.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_NO_DATA = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    private LayoutInflater inflater;
    private List<ArticleBean> list;

    private HospitalArticleHolder.OnItemClickListener onItemClickListener;
    private LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    public HospitalArticleAdapter(Context context, List<ArticleBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(HospitalArticleHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadFailedAndRetryListener(LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener) {
        this.onLoadFailedAndRetryListener = onLoadFailedAndRetryListener;
    }

    public static ArticleBean createNoDataBean() {
        ArticleBean bean = new ArticleBean();
        bean.setAdapterType(VIEW_TYPE_NO_DATA);
        return bean;
    }

    public static ArticleBean createLoadingBean(LoadingType loadingType) {
        ArticleBean bean = new ArticleBean();
        bean.setAdapterType(VIEW_TYPE_LOADING);
        bean.setLoadingType(loadingType);
        return bean;
    }

    /**
     * Iterator.remove avoids the ConcurrentModificationException that removing inside a for-each
     * loop would raise. Every loading bean is dropped.
     */
    public static void removeLoadingBean(List<ArticleBean> list) {
        for (Iterator<ArticleBean> iterator = list.iterator(); iterator.hasNext(); ) {
            ArticleBean bean = iterator.next();
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                iterator.remove();
            }
        }
    }

    /**
     * Changes the state in place only, so the caller must notify the adapter for the footer to
     * rebind.
     */
    public static void changeLoadingBeanState(List<ArticleBean> list, LoadingType loadingType) {
        for (ArticleBean bean : list) {
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                bean.setLoadingType(loadingType);
            }
        }
    }

    /**
     * Holders keep the listeners that are set when they are built, so the setters must run before
     * the list is shown.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CONTENT: {
                HospitalArticleHolder contentHolder = HospitalArticleHolder.create(inflater, parent);
                contentHolder.setOnItemClickListener(onItemClickListener);
                return contentHolder;
            }
            case VIEW_TYPE_NO_DATA: {
                return NoDataHolder.create(inflater, parent);
            }
            case VIEW_TYPE_LOADING:
                LoadingHolder loadingHolder = LoadingHolder.create(inflater, parent);
                loadingHolder.setOnLoadFailedAndRetryListener(onLoadFailedAndRetryListener);
                return loadingHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HospitalArticleHolder) {
            ((HospitalArticleHolder) holder).bind(list.get(position), isLastContentDataAndNotFirst(position), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("暂无新闻");
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bind(list.get(position).getLoadingType(), "无更多新闻");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so bind and getItemViewType are never asked for rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getAdapterType();
    }

    /**
     * Scans from the end for the last content bean and compares its index with position. For
     * [article, article, article, loading], position 2 gives lastDataIndex 2 and returns true.
     * With [article, loading] the last index is 0, so the result is false. With no articles the
     * index stays -1 and matches no position.
     */
    private boolean isLastContentDataAndNotFirst(int position) {
        if (list == null || list.isEmpty() || position < 0 || position > list.size() - 1) return false;

        int lastDataIndex = -1;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAdapterType() == VIEW_TYPE_CONTENT) {
                lastDataIndex = i;
                break;
            }
        }

        if (lastDataIndex == 0) return false;
        return lastDataIndex == position;
    }
}
