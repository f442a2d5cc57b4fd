/*
 * Shows one photo tile in a grid with a delete icon and turns taps into position-based callbacks.
 * The owning adapter creates it through create, then calls setGm and setHorizontalSpacing before
 * the first bind, because bind reads both to make the tile square. bind stores the adapter
 * position as a view tag, and the shared onClick reads it back to tell the listener which item was
 * tapped and whether the photo or the delete icon was hit.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.interfaces.OnDeleteListener;
import com.britelin.zhujiang.mvp.bean.PhotoBean;
import com.britelin.zhujiang.network.GlideUtil;

public class PhotoDisplayDeleteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context context;
    private ImageView iv_pic, iv_delete;
    /**
     * Taken from the inflated root once; bind edits and reassigns this same object on each call.
     */
    private ViewGroup.LayoutParams lp;
    private int horizontalSpacing;
    private GridLayoutManager gm;
    private OnDeleteListener onDeleteListener;

    private PhotoDisplayDeleteHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        iv_pic = itemView.findViewById(R.id.iv_pic);
        iv_delete = itemView.findViewById(R.id.iv_delete);
        lp = itemView.getLayoutParams();
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setGm(GridLayoutManager gm) {
        this.gm = gm;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public static PhotoDisplayDeleteHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new PhotoDisplayDeleteHolder(inflater.inflate(R.layout.item_photo_display_delete, parent, false));
    }

    /**
     * Each call re-measures the tile, reloads the image, and overwrites the stored position, so
     * the tag always holds the position from the latest bind.
     */
    public void bind(PhotoBean bean, int position) {
        resizeToWidthHeightEquals();

        GlideUtil.loadImageWithDefaultColor(context, bean.getPath(), iv_pic, 0xFFDEDEDE);
        itemView.setTag(R.id.position, position);
        iv_delete.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
    }

    /**
     * The tile height is set to one column's width. For example, a 1080 px wide grid with no
     * padding, 4 spans and 10 px spacing gives (1080 - 30) / 4 = 262 px after integer division. A
     * null gm throws here.
     */
    private void resizeToWidthHeightEquals() {
        int spanCount = gm.getSpanCount();
        int childWidth = (gm.getWidth() - gm.getPaddingLeft() - gm.getPaddingRight() - horizontalSpacing * (spanCount - 1)) / spanCount;

        lp.height = childWidth;
        itemView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps on either view are ignored.
        if (onDeleteListener == null) {
            return;
        }
        int position = (int) itemView.getTag(R.id.position);
        switch (v.getId()) {
            case R.id.iv_delete:
                onDeleteListener.onDeleteClick(position);
                break;
            case R.id.iv_pic:
                onDeleteListener.onPicClick(position);
                break;
            default:
                break;
        }
    }
}
