/*
 * A LinearLayoutManager whose layout pass catches an IndexOutOfBoundsException from the parent and
 * prints it instead of letting it crash the app.
 */
package com.britelin.zhujiang.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 数据集变化与 notify 不同步时，RecyclerView 布局会抛 IndexOutOfBoundsException（Inconsistency detected），
 * 这里捕获掉，避免崩溃
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught; other exceptions from layout still
            // propagate.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
