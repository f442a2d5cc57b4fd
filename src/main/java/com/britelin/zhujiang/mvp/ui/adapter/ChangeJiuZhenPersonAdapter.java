/*
 * Lists card beans in a RecyclerView, or a placeholder row when the caller inserts the bean from
 * createNoDataBean. Each bean's adapter type drives getItemViewType, which selects either a card
 * holder or a no-data holder, and the no-data holder is bound with a fixed message. The click
 * listener is copied into each card holder as it is created, so set it first.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.holder.ChangeZhenPersonHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;

import java.util.List;

public class ChangeJiuZhenPersonAdapter extends RecyclerView.Adapter {
    /**
     * These are public, so code outside the adapter can test a bean's adapter type against them.
     */
    public static final int VIEW_TYPE_CONTENT = 0;
    public static final int VIEW_TYPE_NO_DATA = 1;

    /**
     * Only the adapter type is set, so the bean carries nothing for a card row to show.
     */
    public static JiuZhenCard createNoDataBean() {
        JiuZhenCard bean = new JiuZhenCard();
        bean.setAdapterType(VIEW_TYPE_NO_DATA);
        return bean;
    }

    private LayoutInflater inflater;
    private List<JiuZhenCard> list;

    private ChangeZhenPersonHolder.OnItemClickListener onItemClickListener;

    public ChangeJiuZhenPersonAdapter(Context context, List<JiuZhenCard> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(ChangeZhenPersonHolder.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CONTENT: {
                ChangeZhenPersonHolder holder = ChangeZhenPersonHolder.create(inflater, parent);
                holder.setOnItemClickListener(onItemClickListener);
                return holder;
            }

            case VIEW_TYPE_NO_DATA: {
                return NoDataHolder.create(inflater, parent);
            }

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChangeZhenPersonHolder) {
            ((ChangeZhenPersonHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("您还未绑定就诊卡");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * A bean's adapter type must be one of the two constants above for onCreateViewHolder to build
     * a holder for it.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).getAdapterType();
    }
}
