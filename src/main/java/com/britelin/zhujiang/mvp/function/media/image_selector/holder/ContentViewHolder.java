/*
 * Grid cell for one media item. Binding squares the cell to one column's width, loads the item's
 * path into the image with Glide, and draws a selection badge. Clicks go through a single listener
 * made once per holder. It reads the bound position back from a view tag and passes it to the
 * media callback, so recycling only has to update the tag.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector.holder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaBean;
import com.britelin.zhujiang.mvp.function.media.image_selector.callback.OnMediaClickListener;

public class ContentViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private ViewGroup.LayoutParams lpItemView;
    private ImageView iv_photo;
    private TextView tv_select;

    private int horizontalSpacing;
    private OnMediaClickListener onMediaClickListener;
    private GridLayoutManager gridLayoutManager;

    private View.OnClickListener onClickListener;

    private ContentViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        lpItemView = itemView.getLayoutParams();
        iv_photo = itemView.findViewById(R.id.iv_photo);
        tv_select = itemView.findViewById(R.id.tv_select);

        // The cast assumes bind has already stored an Integer under R.id.position.
        onClickListener = v -> {
            if (onMediaClickListener != null)
                onMediaClickListener.onMediaClick((Integer) v.getTag(R.id.position));
        };
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }


    public void setOnMediaClickListener(OnMediaClickListener onMediaClickListener) {
        this.onMediaClickListener = onMediaClickListener;
    }

    public static ContentViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ContentViewHolder(inflater.inflate(R.layout.item_photo, parent, false));
    }

    public void bind(MediaBean bean, int position) {
        resizeToWidthHeightEquals();
        // The tag must be reset on every bind because a recycled holder shows a new position.
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);
        Glide.with(context).load(bean.getPath()).into(iv_photo);
        int selectIndex = bean.getSelectIndex();
        // A select index of -1 means not selected and shows an empty unselected badge. Any other
        // value, for example 2, is shown as the text "2" on the selected badge.
        if (selectIndex == -1) {
            tv_select.setBackgroundResource(R.drawable.image_select_un_select);
            tv_select.setText("");
        } else {
            tv_select.setBackgroundResource(R.drawable.image_select_select);
            tv_select.setText("" + selectIndex);
        }
    }

    private void resizeToWidthHeightEquals() {
        int spanCount = gridLayoutManager.getSpanCount();
        // Uses the same square sizing as the camera cell, so both kinds of cell get the same
        // height in one row.
        lpItemView.height = (gridLayoutManager.getWidth() - (spanCount - 1) * horizontalSpacing) / spanCount;
        itemView.setLayoutParams(lpItemView);
    }

}
