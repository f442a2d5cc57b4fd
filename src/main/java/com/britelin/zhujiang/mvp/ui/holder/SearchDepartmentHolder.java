/*
 * Shows a department name in a search result row and reports taps by position. The inflated root
 * is the TextView itself, so the tag, text and click listener all live on itemView. The listener,
 * built once in the constructor, reads the tag back and calls the callback only if one was set.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;

public class SearchDepartmentHolder extends RecyclerView.ViewHolder {

    private View.OnClickListener onClickListener;
    private OnItemClickListener onItemClickListener;
    private TextView tv_name;

    public SearchDepartmentHolder(View itemView) {
        super(itemView);
        // item_search_department's root must be a TextView, or this cast throws
        // ClassCastException.
        tv_name = (TextView) itemView;
        onClickListener = view -> {
            if (null != onItemClickListener) {
                onItemClickListener.onItemClick((Integer) tv_name.getTag(R.id.position));
            }
        };
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static SearchDepartmentHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new SearchDepartmentHolder(inflater.inflate(R.layout.item_search_department, parent, false));
    }

    public void bind(DepartmentBean bean, int position) {
        tv_name.setText(bean.getDeptName());
        tv_name.setTag(R.id.position, position);
        tv_name.setOnClickListener(onClickListener);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
