/*
 * Shows one quick-service entry (picture, name and description) in a list row and reports clicks
 * by position. The constructor is private, so rows are made through create. bind tags the row with
 * its adapter position and attaches the one click listener built in the constructor. That listener
 * reads the tag back and passes it to the callback set through setOnItemClickListener.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.HomeServiceBean;
import com.britelin.zhujiang.network.GlideUtil;

public class HomeQuickServiceFourOrMoreHolder extends RecyclerView.ViewHolder {

    private ImageView iv_pic;
    private TextView tv_name;
    private TextView tv_hint;
    private Context context;

    private HomeQuickServiceFourOrMoreHolder(View itemView) {
        super(itemView);
        iv_pic = itemView.findViewById(R.id.iv_pic);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_hint = itemView.findViewById(R.id.tv_hint);

        // When no callback has been set, a click is ignored.
        onClickListener = view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick((int) itemView.getTag(R.id.position));
            }
        };

        context = itemView.getContext();
    }

    public static HomeQuickServiceFourOrMoreHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself, while the
        // parent still supplies fitting layout params.
        return new HomeQuickServiceFourOrMoreHolder(layoutInflater
                .inflate(R.layout.item_home_quick_service_for_or_more_a_item, parent, false));
    }

    public void bind(HomeServiceBean bean, int adapterPosition) {
        itemView.setTag(R.id.position, adapterPosition);
        itemView.setOnClickListener(onClickListener);
        // The fixed opaque gray is passed to the image helper as the default color for the
        // picture.
        GlideUtil.loadImageWithDefaultColor(context, bean.getImageUrl(), iv_pic, 0xffdedede);
        tv_name.setText(bean.getName());
        tv_hint.setText(bean.getDescribe());
    }

    private View.OnClickListener onClickListener;

    public interface OnItemClickListener {
        void onItemClick(int adapterPosition);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Only one callback is kept, and a later call replaces it.
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;
}
