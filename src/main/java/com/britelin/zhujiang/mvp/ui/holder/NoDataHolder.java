/*
 * Shows an empty-state row with an image and a message; after create the caller can set the
 * message, push the image down by a top margin, or pad the whole row.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;

public class NoDataHolder extends RecyclerView.ViewHolder {

    private ImageView iv_empty;
    private TextView tv_no_data;

    private NoDataHolder(View itemView) {
        super(itemView);
        iv_empty = itemView.findViewById(R.id.iv_empty);
        tv_no_data = itemView.findViewById(R.id.tv_no_data);
    }

    public static NoDataHolder create(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_no_data, parent, false);
        NoDataHolder holder = new NoDataHolder(itemView);
        return holder;
    }

    public void bind(String message) {
        tv_no_data.setText(message);
    }

    public void setMarginTop(int marginTop) {
        // The cast requires iv_empty's parent in item_no_data to be a LinearLayout; the margin is
        // in pixels, and the params are set back so the change is laid out again.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_empty.getLayoutParams();
        lp.topMargin = marginTop;
        iv_empty.setLayoutParams(iv_empty.getLayoutParams());
    }

    public void setPadding(int left, int top, int right, int bottom) {
        itemView.setPadding(left, top, right, bottom);
    }
}
