/*
 * Adapts home quick-service beans into a single kind of holder, binding each with its bean and
 * position. Every holder receives the same click listener when it is created.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.HomeServiceBean;
import com.britelin.zhujiang.mvp.ui.holder.HomeQuickServiceFourOrMoreHolder;

import java.util.List;

/**
 * ================================================
 * 首页快捷服务（四个及以上）的Adapter
 * ================================================
 */
public class HomeQuickServiceFourOrMoreAdapter extends RecyclerView.Adapter<HomeQuickServiceFourOrMoreHolder> {
    private LayoutInflater inflater;
    private List<HomeServiceBean> list;

    /**
     * Holders take this in onCreateViewHolder, so it must be set before rows are created to reach
     * them.
     */
    private HomeQuickServiceFourOrMoreHolder.OnItemClickListener onItemClickListener;

    /**
     * The adapter keeps the caller's list reference, and the caller must notify the adapter after
     * changing it.
     */
    public HomeQuickServiceFourOrMoreAdapter(Context context, List<HomeServiceBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(HomeQuickServiceFourOrMoreHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public HomeQuickServiceFourOrMoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HomeQuickServiceFourOrMoreHolder holder = HomeQuickServiceFourOrMoreHolder.create(inflater, parent);
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(HomeQuickServiceFourOrMoreHolder holder, int position) {
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows, which also keeps onBindViewHolder from reading it.
        return list == null ? 0 : list.size();
    }
}
