/*
 * Shows one article title and its modification time in a list row, with a divider line under it.
 * bind tags the row with its adapter position, then shows or hides the divider according to the
 * flag the caller passes. The one click listener built in the constructor forwards the tagged
 * position to the callback set through setOnItemClickListener.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ArticleBean;

public class HospitalArticleHolder extends RecyclerView.ViewHolder {

    private TextView tv_title;
    private TextView tv_time;
    private View v_line;

    private HospitalArticleHolder(View itemView) {
        super(itemView);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_time = itemView.findViewById(R.id.tv_time);
        v_line = itemView.findViewById(R.id.v_line);

        onClickListener = view -> {
            if (onItemClickListener != null) {
                // The position is the one written by the latest bind.
                onItemClickListener.onItemClick((int) itemView.getTag(R.id.position));
            }
        };
    }

    public static HospitalArticleHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        return new HospitalArticleHolder(layoutInflater
                .inflate(R.layout.item_hospital_article, parent, false));
    }

    public void bind(ArticleBean articleBean, boolean isNotFirstAndIsLast, int adapterPosition) {
        itemView.setTag(R.id.position, adapterPosition);
        itemView.setOnClickListener(onClickListener);
        // INVISIBLE keeps the divider's space, so the row height stays the same either way. Both
        // branches set visibility because a recycled row keeps its previous state.
        if (isNotFirstAndIsLast) {
            v_line.setVisibility(View.INVISIBLE);
        } else {
            v_line.setVisibility(View.VISIBLE);
        }

        tv_title.setText(articleBean.getTitle());
        // The time is shown as the raw string from the bean, with no formatting.
        tv_time.setText(articleBean.getModifyTime());
    }


    private View.OnClickListener onClickListener;

    public interface OnItemClickListener {
        void onItemClick(int adapterPosition);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // One callback per holder; setting a new one replaces the old.
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;
}
