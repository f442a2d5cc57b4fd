/*
 * A RecyclerView that asks for more data when scrolled to its top rather than its bottom. Each
 * scroll callback that finds no room left to scroll up fires the listener, unless loading was
 * switched off through setLoadMoreEnable.
 */
package com.britelin.zhujiang.mvp.ui.widget.load_more;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ScrollToTopLoadMoreRecyclerView extends RecyclerView {

    public ScrollToTopLoadMoreRecyclerView(Context context) {
        super(context);
    }

    public ScrollToTopLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollToTopLoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnLoadMoreListener {
        /**
         * 加载更多回调
         */
        void onLoadMore();
    }

    // 是否可以继续加载更多
    private boolean enableLoadMore = true;

    private LoadMoreRecyclerView.OnLoadMoreListener onLoadMoreListener;

    /**
     * 设置加载更多监听
     *
     * @param onLoadMoreListener 监听
     */
    public void setOnLoadMoreListener(LoadMoreRecyclerView.OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 设置是否允许加载更多
     *
     * @param enable 是否允许
     */
    public void setLoadMoreEnable(boolean enable) {
        this.enableLoadMore = enable;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        // canScrollVertically(-1) is false once the first row's top is showing, so each further
        // scroll step at the top fires the listener again until enableLoadMore is set to false.
        if (!canScrollVertically(-1)) {
            if (onLoadMoreListener != null && enableLoadMore)
                onLoadMoreListener.onLoadMore();
        }
    }
}
