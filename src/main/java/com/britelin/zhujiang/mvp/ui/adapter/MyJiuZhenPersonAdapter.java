/*
 * Lists JiuZhenCard beans as either a card row or a placeholder row made by createNoDataBean,
 * chosen by each bean's adapter type. The adapter shares the caller's list and creates each holder
 * with the callback stored at that time. This list has no loading footer.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.ui.holder.MyJiuZhenPersonHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;

import java.util.List;

public class MyJiuZhenPersonAdapter extends RecyclerView.Adapter {

    // 正常内容View Type
    public static final int VIEW_TYPE_CONTENT = 0;
    // 无数据 View Type
    public static final int VIEW_TYPE_NO_DATA = 1;

    /**
     * The caller's list, held by reference; null gives zero rows.
     */
    private List<JiuZhenCard> list;
    private LayoutInflater inflater;
    /**
     * Passed to each card holder when it is created, so set it before the list is shown; later
     * changes do not reach holders that already exist.
     */
    private MyJiuZhenPersonHolder.OnClickCallback onClickCallback;

    /**
     * Here type 1 means no data, while in some other adapters 1 means loading; the constants only
     * hold within this class.
     */
    public static JiuZhenCard createNoDataBean() {
        JiuZhenCard jiuZhenCard = new JiuZhenCard();
        jiuZhenCard.setAdapterType(VIEW_TYPE_NO_DATA);
        return jiuZhenCard;
    }

    public MyJiuZhenPersonAdapter(Context context, List<JiuZhenCard> data) {
        inflater = LayoutInflater.from(context);
        this.list = data;
    }

    public void setOnClickCallback(MyJiuZhenPersonHolder.OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                MyJiuZhenPersonHolder myJiuZhenPersonHolder = MyJiuZhenPersonHolder.create(inflater, parent);
                myJiuZhenPersonHolder.setOnClickCallback(onClickCallback);
                viewHolder = myJiuZhenPersonHolder;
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
        // Card rows get the bean, the total row count and their position; the placeholder row
        // shows a fixed text and needs no data from its bean.
        if (holder instanceof MyJiuZhenPersonHolder) {
            ((MyJiuZhenPersonHolder) holder).bind(list.get(position), list.size(), position);
        } else if (holder instanceof  NoDataHolder){
            ((NoDataHolder)holder).bind("您还未绑定就诊卡");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Content cards must carry adapter type 0 for a card holder to be built.
        return list.get(position).getAdapterType();
    }

}
