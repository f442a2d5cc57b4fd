package com.britelin.zhujiang.mvp.ui.widget.swipe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One item of a {@link SwipeMenu}: the view shown in the menu and its size (px or
 * ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT; MATCH_PARENT height = the row height).
 */
public class SwipeMenuItem {

    private View itemView;
    /**
     * By default an item is as wide as its view and as tall as the row, because the menu is
     * measured EXACTLY to the row height.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;

    public SwipeMenuItem(Context context) {
    }

    /**
     * A null view is skipped when the menu is filled. A view still inside another parent is first
     * removed from it.
     */
    public SwipeMenuItem setItemView(View itemView) {
        this.itemView = itemView;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    public View getItemView() {
        return itemView;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
