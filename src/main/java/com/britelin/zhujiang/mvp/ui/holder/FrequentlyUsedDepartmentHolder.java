/*
 * Binds one frequently used department to a list cell showing its icon and name. create inflates
 * the cell, the constructor caches the views, context and a single click listener, and bind stores
 * the position tag and loads the data. A cell click reports the bound position through
 * OnItemClickListener.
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
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.network.GlideUtil;

public class FrequentlyUsedDepartmentHolder extends RecyclerView.ViewHolder {

    private View.OnClickListener onClickListener;

    private Context context;

    private OnItemClickListener onItemClickListener;

    private ImageView iv_icon;
    private TextView tv_name;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener1) {
        onItemClickListener = onItemClickListener1;
    }

    private FrequentlyUsedDepartmentHolder(View itemView) {
        super(itemView);
        iv_icon = itemView.findViewById(R.id.iv_icon);
        tv_name = itemView.findViewById(R.id.tv_name);
        context = itemView.getContext();
        // The listener reads the position from the tag at click time, so one listener serves every
        // position the holder is rebound to.
        onClickListener = v -> {
            if (onItemClickListener != null) {
                //点击事件
                onItemClickListener.onItemClick((Integer) itemView.getTag(R.id.position));
            }
        };
    }

    public static FrequentlyUsedDepartmentHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new FrequentlyUsedDepartmentHolder(inflater.inflate(R.layout.item_frequently_used_department, parent,
                false));
    }

    /**
     * Takes no list size because the cell has no divider or edge-dependent layout.
     */
    public void bind(DepartmentBean departmentBean, int position) {
        // 点击事件
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);

        // A fixed opaque color is passed as the default shown when no icon is available.
        GlideUtil.loadImageWithDefaultColor(context, departmentBean.getImgUrl(), iv_icon, 0xffededed);
        tv_name.setText(departmentBean.getDeptName());
    }

}
