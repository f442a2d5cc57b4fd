/*
 * Binds one service entry (icon, name and an optional red dot) into a grid cell, and sets the
 * cell's vertical margins by row so that only the outer rows get 10dp of spacing. The constructor
 * caches the child views, the context and the item view's own margin params, and builds one click
 * listener that every bind reuses. bind stores the adapter position as a view tag. The listener
 * reads that tag back and reports it, with the item view, to whatever listener
 * setOnItemClickListener installed.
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

import me.jessyan.autosize.utils.AutoSizeUtils;

public class HomeGridHolder extends RecyclerView.ViewHolder {

    private ImageView iv_icon;
    private TextView tv_name;
    private View v_red_point;
    private Context context;
    // itemView 布局参数
    private ViewGroup.MarginLayoutParams lpItemView;

    public HomeGridHolder(final View itemView) {
        super(itemView);
        iv_icon = itemView.findViewById(R.id.iv_icon);
        tv_name = itemView.findViewById(R.id.tv_name);
        v_red_point = itemView.findViewById(R.id.v_red_point);
        context = itemView.getContext();
        // The cast assumes the parent supplies MarginLayoutParams. This one object is changed and
        // re-applied on every bind, so each margin branch must set both margins, or a recycled
        // cell would keep the previous binding's value.
        lpItemView = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();

        onClickListener = view -> {
            if (onItemClickListener != null) {
                // The index comes from the tag written by the latest bind, not from the holder's
                // live adapter position.
                onItemClickListener.onItemClick(itemView, (int) itemView.getTag(R.id.position));
            }
        };
    }

    public static HomeGridHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        return new HomeGridHolder(layoutInflater.inflate(R.layout.item_home_grid, parent, false));
    }

    public void bind(HomeServiceBean bean, int spanCount, int dataSize, int adapterPosition) {
        itemView.setTag(R.id.position, adapterPosition);
        itemView.setOnClickListener(onClickListener);
        if (bean.isShowRedPoint()) {
            v_red_point.setVisibility(View.VISIBLE);
        } else {
            v_red_point.setVisibility(View.GONE);
        }
        GlideUtil.loadImage(context, bean.getImageUrl(), iv_icon);
        tv_name.setText(bean.getName());


        // 设置 Margin

        // 判断个数是不是spanCount的倍数
        int mod = dataSize % spanCount;

        // 行数
        int rows = mod == 0 ? dataSize / spanCount : dataSize / spanCount + 1;

        // rows is dataSize / spanCount rounded up, and spanCount must be non-zero because it is
        // used as a divisor above. Example: 10 items with spanCount 4 give mod 2 and rows 3.
        // Positions 0–3 get only a top margin, positions 8–9 (8 / 4 == 2 == rows - 1) get only a
        // bottom margin, and 4–7 get none. With 4 or fewer items there is one row, and every cell
        // gets both margins.
        if (dataSize <= spanCount) {
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 10);
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 10);
        } else if (adapterPosition < spanCount) {
            // 顶部
            lpItemView.topMargin = AutoSizeUtils.dp2px(context, 10);
            lpItemView.bottomMargin = 0;

        } else if (adapterPosition / spanCount == rows - 1) {
            // 底部 因为adapterPosition从0开始
            lpItemView.topMargin = 0;
            lpItemView.bottomMargin = AutoSizeUtils.dp2px(context, 10);
        } else {
            lpItemView.topMargin = 0;
            lpItemView.bottomMargin = 0;
        }

        // Re-applying the changed params makes the view request a new layout with the new margins.
        itemView.setLayoutParams(lpItemView);
    }

    /**
     * Created once in the constructor and attached again on each bind.
     */
    private View.OnClickListener onClickListener;

    public interface OnItemClickListener {
        /**
         * layoutPosition receives the position that bind stored in the tag.
         */
        void onItemClick(View view, int layoutPosition);
    }

    /**
     * Replaces any earlier listener; while none is set, clicks do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;
}
