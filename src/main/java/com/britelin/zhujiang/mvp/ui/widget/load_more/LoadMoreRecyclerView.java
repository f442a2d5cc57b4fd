package com.britelin.zhujiang.mvp.ui.widget.load_more;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that asks for more data when the list is scrolled to its very bottom.
 * Bottom-loading twin of {@link ScrollToTopLoadMoreRecyclerView}.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public LoadMoreRecyclerView(Context context) {
        super(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Also the listener type of LoadMoreNestedScrollView.
     */
    public interface OnLoadMoreListener {
        /**
         * 加载更多回调
         */
        void onLoadMore();
    }

    // 是否可以继续加载更多
    private boolean enableLoadMore = true;

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * 设置加载更多监听
     *
     * @param onLoadMoreListener 监听
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 设置是否允许加载更多
     *
     * @param enable 是否允许
     */
    public void setLoadMoreEnable(boolean enable) {
        // While false, reaching the bottom is ignored. Re-enabling waits for the next onScrolled
        // callback at the bottom.
        this.enableLoadMore = enable;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        // Also called with (0, 0) after a layout that changes the visible range, so a first page
        // that does not fill the screen asks for the next one. Fires on every callback while at
        // the bottom; callers disable loading when there is no more data.
        if (!canScrollVertically(1)) {
            // There is no dy check, unlike LoadMoreNestedScrollView. Any callback while nothing is
            // left below triggers, including a horizontal-only one.
            if (onLoadMoreListener != null && enableLoadMore)
                onLoadMoreListener.onLoadMore();
        }
    }
}
