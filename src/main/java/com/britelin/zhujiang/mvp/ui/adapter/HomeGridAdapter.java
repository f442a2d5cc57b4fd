/*
 * Binds home-page service entries to grid cells that all share one holder type. Each bind gets the
 * span count along with the list size and position. updateRedPoint lets callers switch a badge
 * flag by URL and then redraw the grid.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.HomeServiceBean;
import com.britelin.zhujiang.mvp.ui.holder.HomeGridHolder;

import java.util.List;

/**
 * ================================================
 * 首页网格的Adapter
 * ================================================
 */
public class HomeGridAdapter extends RecyclerView.Adapter<HomeGridHolder> {
    private LayoutInflater inflater;
    private List<HomeServiceBean> list;
    private int spanCount;

    private HomeGridHolder.OnItemClickListener onItemClickListener;

    public HomeGridAdapter(Context context, List<HomeServiceBean> list, int spanCount) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.spanCount = spanCount;
    }

    /**
     * Sets the flag on every bean whose URL equals url, so duplicate URLs all change, and null
     * beans are skipped. A null or empty url returns with no refresh. Otherwise the whole grid is
     * redrawn, even when nothing matched.
     */
    public void updateRedPoint(String url, boolean isShowRedPoint) {
        if (TextUtils.isEmpty(url)) return;

        if (list != null && !list.isEmpty()) {
            for (HomeServiceBean bean : list) {
                if (bean != null && url.equals(bean.getUrl())) {
                    bean.setShowRedPoint(isShowRedPoint);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(HomeGridHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public HomeGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HomeGridHolder holder = HomeGridHolder.create(inflater, parent);
        // The listener is read only when a holder is created, so set it before the grid first lays
        // out. Later calls do not reach holders that already exist.
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(HomeGridHolder holder, int position) {
        holder.bind(list.get(position), spanCount, list.size(), position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
