/*
 * Holds one row of the system message list: it builds the row from the item_system_message layout
 * and caches the title, time, unread dot, mask, mark-read and delete icons and the
 * sideways-sliding scroll view. A binding adapter reaches these through public fields without
 * repeating lookups. Rows can only come from create, because the constructor is private.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.ui.widget.PenetrateClickHorizontalScrollView;

public class SystemMessageHolder extends RecyclerView.ViewHolder {

    public View v_unread_point;
    public ImageView iv_mark_read;
    public ImageView iv_delete;
    public PenetrateClickHorizontalScrollView horizontal_scroll_view;
    public TextView tv_title;
    public TextView tv_time;
    public View v_mask;

    private SystemMessageHolder(View itemView) {
        super(itemView);
        v_unread_point = itemView.findViewById(R.id.v_unread_point);
        iv_mark_read = itemView.findViewById(R.id.iv_mark_read);
        iv_delete = itemView.findViewById(R.id.iv_delete);
        horizontal_scroll_view = itemView.findViewById(R.id.horizontal_scroll_view);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_time = itemView.findViewById(R.id.tv_time);
        v_mask = itemView.findViewById(R.id.v_mask);
    }

    public static SystemMessageHolder create(LayoutInflater inflater, ViewGroup parent) {

        // Passing false for attachToRoot leaves attaching to RecyclerView, while parent still lets
        // the layout's own layout parameters apply.
        return new SystemMessageHolder(inflater.inflate(R.layout.item_system_message, parent, false));
    }
}
