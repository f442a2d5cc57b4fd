/*
 * Passes each vertical scroll change of the WebView to one optional listener as a signed distance.
 */
package com.britelin.zhujiang.mvp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its vertical scrolling.
 */
public class OnScrollWebView extends WebView {

    private OnScrollListener onScrollListener;

    public OnScrollWebView(Context context) {
        super(context);
    }

    public OnScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only one listener is kept, and null removes it.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Worked example: scrolling from t 100 to t 160 reports 60. A change that is only
            // horizontal reports 0.
            onScrollListener.onScroll(t - oldt);
        }
    }

    public interface OnScrollListener {
        /**
         * @param distanceY 本次竖直滚动的距离（px），向下滚动（内容上移）为正
         */
        void onScroll(int distanceY);
    }
}
