/*
 * Shows the add-photo cell in the same grid and calls OnAddListener.onAdd, with no position, when
 * its image is tapped. Like the photo cells, it makes itself square using the GridLayoutManager
 * and column spacing given through setGm and setHorizontalSpacing, which must be set before bind.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.interfaces.OnAddListener;

public class PhotoDisplayDefaultHolder extends RecyclerView.ViewHolder {

    private GridLayoutManager gm;

    private ImageView iv_pic;

    private ViewGroup.LayoutParams lp;

    private OnAddListener onAddListener;

    private int horizontalSpacing;

    /**
     * Attached to iv_pic only, so taps on the rest of the cell are not reported.
     */
    private View.OnClickListener onClickListener = o -> {
        if (onAddListener != null) {
            onAddListener.onAdd();
        }
    };

    private PhotoDisplayDefaultHolder(View itemView) {
        super(itemView);
        iv_pic = itemView.findViewById(R.id.iv_pic);
        lp = itemView.getLayoutParams();
    }

    public void setGm(GridLayoutManager gm) {
        this.gm = gm;
    }

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public static PhotoDisplayDefaultHolder create(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_photo_display, parent, false);
        PhotoDisplayDefaultHolder holder = new PhotoDisplayDefaultHolder(itemView);
        return holder;
    }

    public void bind() {
        iv_pic.setOnClickListener(onClickListener);
        resizeToWidthHeightEquals();
    }

    /**
     * Uses the same sizing as the photo cells, so the add cell matches their height; with 2 spans,
     * width 700, no padding and spacing 20, w is 680 and the height is 340.
     */
    private void resizeToWidthHeightEquals() {
        int spanCount = gm.getSpanCount();
        int w = gm.getWidth() - gm.getPaddingLeft() - gm.getPaddingRight() - (spanCount - 1) * horizontalSpacing;
        int size = w / spanCount;
        lp.height = size;
        itemView.setLayoutParams(lp);
    }
}
