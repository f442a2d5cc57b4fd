/*
 * Binds one past symptom description to a list row showing its time and text. create inflates the
 * row, the constructor caches the views, a click listener and the row's margin params, and bind
 * sets margins by position so the first and last rows get larger outer gaps. Row clicks report the
 * bound position through OnItemClickListener.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.HistoryDescriptionBean;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class HistoryDescriptionHolder extends RecyclerView.ViewHolder {

    private View.OnClickListener onClickListener;

    private Context context;

    private OnItemClickListener onItemClickListener;

    private ViewGroup.MarginLayoutParams lpItemView;

    private TextView tv_time;
    private TextView tv_description;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private HistoryDescriptionHolder(View itemView) {
        super(itemView);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_description = itemView.findViewById(R.id.tv_description);
        onClickListener = v -> {
            if (onItemClickListener != null) {
                //点击事件
                onItemClickListener.onItemClick((Integer) itemView.getTag(R.id.position));
            }
        };
        // With a RecyclerView parent and attachToRoot false the inflated view carries
        // RecyclerView.LayoutParams, which extend MarginLayoutParams, so this cast holds for views
        // from create.
        lpItemView = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        context = itemView.getContext();
    }

    public static HistoryDescriptionHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new HistoryDescriptionHolder(inflater.inflate(R.layout.item_history_description, parent, false));
    }

    public void bind(HistoryDescriptionBean bean, int size, int position) {

        // 点击事件
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);

        // Margins by position: first row 12dp top and 0 bottom, last row 5dp top and 12dp bottom,
        // others 5dp top and 0 bottom; with size 1 position 0 takes the first branch, so a lone
        // row gets 12dp top and 0 bottom.
        if (position == 0) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 12);
            lpItemView.bottomMargin = 0;
        } else if (position == size - 1) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 5);
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 12);
        } else {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 5);
            lpItemView.bottomMargin = 0;
        }
        // Both margins are written on every bind because the params object is shared across
        // rebinds; setting it again applies the change on a recycled row.
        itemView.setLayoutParams(lpItemView);

        tv_time.setText(bean.getCreateTime());
        tv_description.setText(bean.getSymptomDescription());
    }
}
