/*
 * Renders a queue list in a RecyclerView, with an empty-state row when the caller puts in the bean
 * from createNoDataBean. getItemViewType reads each bean's adapter type, onCreateViewHolder turns
 * it into a queue row or an empty row, and onBindViewHolder fills the chosen holder. The click
 * listener is handed to each queue holder only when that holder is built, so it must be set before
 * rows are created.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.QueueListBean;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;
import com.britelin.zhujiang.mvp.ui.holder.QueueHolder;

import java.util.List;

public class QueueAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_CONTENT = 0;//内容
    private static final int VIEW_TYPE_NO_DATA = 1;//无数据

    private List<QueueListBean> list;
    private LayoutInflater inflater;
    private QueueHolder.OnItemClickListener onItemClickListener;

    public QueueAdapter(Context context, List<QueueListBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Holders created before this call keep the listener they were built with, because
     * onBindViewHolder never sets it again.
     */
    public void setOnItemClickListener(QueueHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 创建一条无数据的QueueListBean
     */
    public static com.britelin.zhujiang.mvp.bean.QueueListBean createNoDataBean() {
        com.britelin.zhujiang.mvp.bean.QueueListBean bean = new com.britelin.zhujiang.mvp.bean.QueueListBean();
        // The type constants are private, so this factory is the only way for outside code to get
        // a bean tagged as no-data (type 1).
        bean.setAdapterType(VIEW_TYPE_NO_DATA);
        return bean;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                QueueHolder contentHolder = QueueHolder.create(inflater, parent);
                contentHolder.setOnItemClickListener(onItemClickListener);
                viewHolder = contentHolder;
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
        // Queue rows get the bean, the list size and their position. The empty row is not given
        // bean data; it is bound with a fixed empty-queue message.
        if (holder instanceof QueueHolder) {
            ((QueueHolder)holder).bind(list.get(position), list.size(), position);
        }else if (holder instanceof NoDataHolder){
            ((NoDataHolder)holder).bind("暂无排队");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For a list holding only the no-data bean, this returns 1, so the single row is an
        // empty-state holder.
        return list.get(position).getAdapterType();
    }
}
