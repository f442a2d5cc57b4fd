/*
 * Grid cell for opening the camera. On each bind it sets its height to one column's width so the
 * cell is square, then attaches a click listener that forwards to the camera callback. The grid
 * layout manager and spacing must be set before bind, because the height is computed from them.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector.holder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.function.media.image_selector.callback.OnCameraClickListener;

public class CameraViewHolder extends RecyclerView.ViewHolder {

    private ViewGroup.LayoutParams lpItemView;
    private GridLayoutManager gridLayoutManager;
    private int horizontalSpacing;
    private OnCameraClickListener onCameraClickListener;

    private CameraViewHolder(View itemView) {
        super(itemView);
        // Layout params are read once from the inflated view and reused on every resize. They
        // exist because the view is inflated against its parent.
        lpItemView = itemView.getLayoutParams();
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setOnCameraClickListener(OnCameraClickListener onCameraClickListener) {
        this.onCameraClickListener = onCameraClickListener;
    }

    public static CameraViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new CameraViewHolder(inflater.inflate(R.layout.item_camera, parent, false));
    }

    public void bind() {
        resizeToWidthHeightEquals();
        // A new listener is attached on every bind, and a null camera callback makes the click do
        // nothing.
        itemView.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                if (onCameraClickListener != null) {
                    onCameraClickListener.onCameraClick();
                }
            }
        });
    }

    private void resizeToWidthHeightEquals() {
        int spanCount = gridLayoutManager.getSpanCount();
        // Column width is the grid width minus the gaps between spanCount columns, divided by
        // spanCount. For example, width 1080 with 4 spans and spacing 8 gives (1080 - 24) / 4 =
        // 264 pixels, and integer division drops any remainder.
        lpItemView.height = (gridLayoutManager.getWidth() - (spanCount - 1) * horizontalSpacing) / spanCount;
        itemView.setLayoutParams(lpItemView);
    }

}
