/*
 * Shows one picked photo as a square cell in a grid and reports taps on it by position through
 * OnContentListener. The adapter must pass the grid's GridLayoutManager and column spacing through
 * setGm and setHorizontalSpacing before bind. bind sizes the cell from them, then loads the image
 * with a grey placeholder color.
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
import com.britelin.zhujiang.interfaces.OnContentListener;
import com.britelin.zhujiang.mvp.bean.PhotoBean;
import com.britelin.zhujiang.network.GlideUtil;

public class PhotoDisplayContentHolder extends RecyclerView.ViewHolder {

    private ImageView iv_pic;

    private Context context;

    private GridLayoutManager gm;

    private ViewGroup.LayoutParams lp;

    private OnContentListener onContentListener;

    private int horizontalSpacing;

    /**
     * Reads the position from the clicked view's tag; that view is itemView, whose tag bind sets.
     */
    private View.OnClickListener onClickListener = v -> {
        if (onContentListener != null) {
            onContentListener.onItemClick((Integer) v.getTag(R.id.position));
        }
    };

    private PhotoDisplayContentHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        iv_pic = itemView.findViewById(R.id.iv_pic);
        lp = itemView.getLayoutParams();
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setGm(GridLayoutManager gm) {
        this.gm = gm;
    }

    public void setOnContentListener(OnContentListener onContentListener) {
        this.onContentListener = onContentListener;
    }

    public static PhotoDisplayContentHolder create(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_photo_display_content, parent, false);
        PhotoDisplayContentHolder holder = new PhotoDisplayContentHolder(itemView);
        return holder;
    }

    public void bind(PhotoBean bean, int position) {
        resizeToWidthHeightEquals();
        GlideUtil.loadImageWithDefaultColor(context, bean.getPath(), iv_pic, 0xFFDEDEDE);
        itemView.setTag(R.id.position, position);
        itemView.setOnClickListener(onClickListener);
    }

    /**
     * Height equals one column's width: the layout width minus left and right padding, minus the
     * gaps between columns, divided by spanCount. For width 1080, padding 30 on each side, 3 spans
     * and spacing 15: 1080 - 60 - 30 = 990, so each cell is 330 high. Integer division drops any
     * remainder.
     */
    private void resizeToWidthHeightEquals() {
        int spanCount = gm.getSpanCount();
        int w = gm.getWidth() - gm.getPaddingLeft() - gm.getPaddingRight() - (spanCount - 1) * horizontalSpacing;
        int size = w / spanCount;
        lp.height = size;
        itemView.setLayoutParams(lp);
    }
}
