/*
 * Binds one filter option to a row whose root view is the TextView itself. The bean's click
 * listener decides whether the option looks enabled; when it is enabled, the selected flag chooses
 * between two colors. The listener is passed straight to the view, so the click handling comes
 * from the bean rather than the holder.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.FilterBean;

public class FilterHolder extends RecyclerView.ViewHolder {

    private TextView tv_name;

    private FilterHolder(View itemView) {
        super(itemView);
        // The inflated layout's root is cast directly, so item_filter must have a TextView as its
        // root.
        tv_name = (TextView) itemView;
    }

    public static FilterHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new FilterHolder(inflater.inflate(R.layout.item_filter, parent, false));
    }

    public void bind(FilterBean bean) {
        View.OnClickListener onClickListener = bean.getOnClickListener();
        // A bean without a listener is shown in a dimmed color as not selectable; with one,
        // selected and unselected get different colors.
        if (onClickListener == null) {
            tv_name.setTextColor(0xFFB5BBC6);
        } else {
            if (bean.isSelect()) {
                tv_name.setTextColor(0xFF448EFF);
            } else {
                tv_name.setTextColor(0xFF3F4551);
            }
        }
        // A null listener clears any listener left from an earlier bind of this recycled view.
        tv_name.setOnClickListener(onClickListener);
        tv_name.setText(bean.getName());
    }

}
