/*
 * Footer row for a paged list that shows a loading, finished or failed state. On each bind it
 * resets the row: no click listener, a hidden spinner, and a gray spinner tint. It then picks the
 * text from the LoadingType. Only the failed state makes the row clickable, sending taps through
 * the constructor-built listener to the onRetry callback set with setOnLoadFailedAndRetryListener.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.LoadingType;

public class LoadingHolder extends RecyclerView.ViewHolder {

    private ProgressBar pb_loading;
    private TextView tv_loading;


    private LoadingHolder(View itemView) {
        super(itemView);
        pb_loading = itemView.findViewById(R.id.pb_loading);
        tv_loading = itemView.findViewById(R.id.tv_loading);

        onRetryClickListener = view -> {
            if (onLoadFailedAndRetryListener != null) {
                // With no retry callback set, tapping the failed row does nothing.
                onLoadFailedAndRetryListener.onRetry();
            }
        };
    }

    public static LoadingHolder create(LayoutInflater layoutInflater, ViewGroup parent) {
        return new LoadingHolder(layoutInflater.inflate(R.layout.item_loading, parent, false));
    }

    public void setOnLoadFailedAndRetryListener(OnLoadFailedAndRetryListener onLoadFailedAndRetryListener) {
        this.onLoadFailedAndRetryListener = onLoadFailedAndRetryListener;
    }

    public void bind(LoadingType loadingType, String hint) {
        // Clearing the listener first stops a recycled row that last showed a failure from staying
        // clickable in the loading or finished state.
        itemView.setOnClickListener(null);
        // The spinner stays hidden in every state, LOADING included, so only the text tells the
        // states apart.
        pb_loading.setVisibility(View.GONE);
        setProgressBarColor(0xffeeeeee);
        // A null type leaves the text from the previous binding.
        if (loadingType != null) {
            switch (loadingType) {
                case LOADING:
                    tv_loading.setText("加载中...");
                    break;
                case LOAD_FINISHED:
                    // The finished text comes from the caller's hint.
                    tv_loading.setText(hint);
                    break;
                case LOAD_FAILED:
                    tv_loading.setText("加载失败,点击重试");
                    itemView.setOnClickListener(onRetryClickListener);
                    break;
            }
        }
    }

    public void setProgressBarColor(int color) {
        //修改颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pb_loading.setIndeterminateTintList(ColorStateList.valueOf(color));
            // SRC_ATOP paints the tint color over the drawable's visible pixels only.
            pb_loading.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
        }
    }

    private View.OnClickListener onRetryClickListener;

    private OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    /**
     * 加载更多失败,点击重试的监听
     */
    public interface OnLoadFailedAndRetryListener {
        void onRetry();
    }
}
