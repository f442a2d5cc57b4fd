package com.britelin.zhujiang.mvp.ui.widget.load_more;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * NestedScrollView that asks for more data when its content is scrolled to the very bottom.
 */
public class LoadMoreNestedScrollView extends NestedScrollView {

    // 是否可以继续加载更多
    private boolean enableLoadMore = true;

    /**
     * Shares the listener type of LoadMoreRecyclerView.
     */
    private LoadMoreRecyclerView.OnLoadMoreListener onLoadMoreListener;

    public LoadMoreNestedScrollView(Context context) {
        super(context);
    }

    public LoadMoreNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置加载更多监听
     */
    public void setOnLoadMoreListener(LoadMoreRecyclerView.OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 设置是否允许加载更多
     */
    public void setLoadMoreEnable(boolean enable) {
        // Only gates the callback. Re-enabling does not fire by itself; the next downward scroll
        // that ends at the bottom does.
        this.enableLoadMore = enable;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Fires on every scroll step that ends at the bottom; callers disable loading when there
        // is no more data.
        if (t > oldt && !canScrollVertically(1)) {
            // Content shorter than the view never scrolls, so onScrollChanged never runs and no
            // load is requested.
            if (onLoadMoreListener != null && enableLoadMore)
                onLoadMoreListener.onLoadMore();
        }
    }
}
