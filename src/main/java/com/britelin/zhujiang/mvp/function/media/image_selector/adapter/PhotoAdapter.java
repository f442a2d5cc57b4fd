/*
 * Feeds a RecyclerView grid from a list of MediaBean items, where each item's adapter type chooses
 * between a photo cell and a camera cell. Spacing, the grid layout manager and both click
 * listeners are set on the adapter and then handed to each holder when it is created, so they
 * should be set before the grid first lays out. Binding passes the bean and its position to photo
 * cells, while camera cells take no data.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.function.media.image_selector.bean.MediaBean;
import com.britelin.zhujiang.mvp.function.media.image_selector.callback.OnCameraClickListener;
import com.britelin.zhujiang.mvp.function.media.image_selector.callback.OnMediaClickListener;
import com.britelin.zhujiang.mvp.function.media.image_selector.holder.CameraViewHolder;
import com.britelin.zhujiang.mvp.function.media.image_selector.holder.ContentViewHolder;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes the caller makes to it show up only after the
     * usual RecyclerView notify calls.
     */
    private ArrayList<MediaBean> list;
    private int horizontalSpacing;
    private OnCameraClickListener onCameraClickListener;
    private OnMediaClickListener onMediaClickListener;
    private GridLayoutManager gridLayoutManager;

    public PhotoAdapter(Context context, ArrayList<MediaBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setOnCameraClickListener(OnCameraClickListener onCameraClickListener) {
        this.onCameraClickListener = onCameraClickListener;
    }

    public void setOnMediaClickListener(OnMediaClickListener onMediaClickListener) {
        this.onMediaClickListener = onMediaClickListener;
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 builds a photo cell and 1 a camera cell, and these must match what
        // getAdapterType returns. Setting values are copied into the holder here, so later setter
        // calls do not reach holders that already exist.
        switch (viewType) {
            case 0: {
                ContentViewHolder holder = ContentViewHolder.create(inflater, parent);
                holder.setOnMediaClickListener(onMediaClickListener);
                holder.setGridLayoutManager(gridLayoutManager);
                holder.setHorizontalSpacing(horizontalSpacing);
                return holder;
            }
            case 1: {
                CameraViewHolder holder = CameraViewHolder.create(inflater, parent);
                holder.setOnCameraClickListener(onCameraClickListener);
                holder.setGridLayoutManager(gridLayoutManager);
                holder.setHorizontalSpacing(horizontalSpacing);
                return holder;
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class rather than by view type, and the camera cell ignores the
        // bean at this position.
        if (holder instanceof ContentViewHolder) {
            ((ContentViewHolder) holder).bind(list.get(position), position);
        } else if (holder instanceof CameraViewHolder) {
            ((CameraViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each bean decides its own cell kind, so a camera entry is a bean in the same list and
        // counts toward the item total.
        return list.get(position).getAdapterType();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
