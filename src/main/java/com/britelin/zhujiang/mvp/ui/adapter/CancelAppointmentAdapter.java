/*
 * Lists cancellation reasons from dictionary beans in a RecyclerView, with ordinary reasons as
 * clickable rows and the catch-all reason as an input row. transfer must run on the list before
 * the adapter shows it, because it sets the adapter type that getItemViewType returns and
 * onCreateViewHolder switches on. The click and focus listeners are copied into holders as they
 * are created.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.DictionaryBean;
import com.britelin.zhujiang.mvp.ui.holder.CancelAppointmentContentHolder;
import com.britelin.zhujiang.mvp.ui.holder.CancelAppointmentInputHolder;

import java.util.List;

public class CancelAppointmentAdapter extends RecyclerView.Adapter {
    /**
     * Sets each bean's adapter type from its name. The first catch-all label is renamed to the
     * second, both labels become input rows, and every other name becomes a normal row. A second
     * run gives the same result, since a renamed bean then matches the second branch. A null or
     * empty list is left as it is.
     */
    public static void transfer(List<DictionaryBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (DictionaryBean bean : list) {
            String key = bean.getName();
            if ("其他".equals(key)) {
                bean.setName("其他原因");
                bean.setAdapterType(VIEW_TYPE_INPUT);
            } else if ("其他原因".equals(key)) {
                bean.setAdapterType(VIEW_TYPE_INPUT);
            } else {
                bean.setAdapterType(VIEW_TYPE_NORMAL);
            }
        }
    }

    /**
     * These are the values transfer writes into each bean, later returned as view types.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_INPUT = 1;

    private LayoutInflater inflater;
    private List<DictionaryBean> list;

    private CancelAppointmentContentHolder.OnItemClickListener onContentItemClickListener;
    private CancelAppointmentInputHolder.OnFocusListener onFocusChangeListener;

    public CancelAppointmentAdapter(Context context, List<DictionaryBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnContentItemClickListener(CancelAppointmentContentHolder.OnItemClickListener listener) {
        this.onContentItemClickListener = listener;
    }

    public void setOnFocusChangeListener(CancelAppointmentInputHolder.OnFocusListener listener) {
        this.onFocusChangeListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_NORMAL: {
                CancelAppointmentContentHolder holder = CancelAppointmentContentHolder.create(inflater, parent);
                holder.setOnItemClickListener(onContentItemClickListener);
                return holder;
            }

            case VIEW_TYPE_INPUT: {
                CancelAppointmentInputHolder holder = CancelAppointmentInputHolder.create(inflater, parent);
                holder.setOnFocusChangeListener(onFocusChangeListener);
                return holder;
            }

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both row kinds are bound with the bean, the list size and the row position.
        if (holder instanceof CancelAppointmentContentHolder) {
            ((CancelAppointmentContentHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof CancelAppointmentInputHolder) {
            ((CancelAppointmentInputHolder) holder).bind(list.get(position), list.size(), position);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getAdapterType();
    }
}
