/*
 * Sets the spacing around each RecyclerView item by filling the offsets rectangle that
 * RecyclerView asks for per child. getItemOffsets looks at the parent's layout manager and hands
 * the item to one handler: grids by span index and row, linear lists by orientation. Each interior
 * boundary takes half a gap from each neighbour, so two adjacent items together produce about one
 * full gap. The first and last item of a list and the edge columns of a grid get zero on their
 * outer side. columnWidth sizes horizontal gaps and rowWidth vertical ones, and both are fixed at
 * construction.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.britelin.zhujiang.utils.MyLog;

import java.util.ArrayList;

public class OmnipotentItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Full vertical gap between neighbouring items. Each side of a boundary takes rowWidth / 2, so
     * an odd value loses one unit: 5 gives 2 + 2.
     */
    private int rowWidth;
    /**
     * Full horizontal gap between neighbouring items, split in halves the same way as rowWidth.
     */
    private int columnWidth;

    private ArrayList<ArrayList<Integer>> verticalPositionList = new ArrayList<>();
    private OnMeasuredListener onMeasuredListener;
    private int measureCount;
    private boolean isMeasureFinished;

    public interface OnMeasuredListener {
        void onMeasureFinished(ArrayList<ArrayList<Integer>> positionList);
    }

    /**
     * The argument order puts the horizontal gap first and the vertical gap second.
     */
    public OmnipotentItemDecoration(int columnWidth, int rowWidth) {
        this.columnWidth = columnWidth;
        this.rowWidth = rowWidth;
    }

    public void setOnMeasuredListener(OnMeasuredListener onMeasuredListener) {
        this.onMeasuredListener = onMeasuredListener;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base implementation clears outRect, so any layout that no branch below handles gets
        // no offsets.
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof LinearLayoutManager) { //包括GridLayoutManager，因为它继承LinearLayoutManager
            // Grid is tested before orientation so that a grid is not spaced as if it were a
            // single list.
            if (lm instanceof GridLayoutManager) {
                handleGridLayoutManager(outRect, view, parent);
            }
            else {
                int orientation = ((LinearLayoutManager) lm).getOrientation();
                switch (orientation) {
                    case LinearLayoutManager.VERTICAL:
                        handleLinearVerticalLayoutManager(outRect, view, parent);
                        break;
                    case LinearLayoutManager.HORIZONTAL:
                        handleLinearHorizontalLayoutManager(outRect, view, parent);
                        break;
                    default:
                        break;
                }
            }
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) lm).getOrientation();
            switch (orientation) {
                default:
                    break;
            }
        }
    }

    /**
     * For a vertical list only top and bottom vary. With rowWidth 20 and three items the
     * top/bottom offsets are 0/10, 10/10 and 10/0, giving 20 between each pair and nothing at the
     * ends.
     */
    private void handleLinearVerticalLayoutManager(Rect outRect, View view, RecyclerView parent) {
        // Assumes an adapter is attached; the total is needed to recognise the last item.
        int itemTotal = parent.getAdapter().getItemCount();
        int position = parent.getChildLayoutPosition(view);
        outRect.left = 0;
        outRect.right = 0;
        // A lone item is both first and last, so it is tested before the position checks and gets
        // no spacing at all.
        if (itemTotal == 1) {
            outRect.top = 0;
            outRect.bottom = 0;
        } else if (position == 0) {
            outRect.top = 0;
            outRect.bottom = rowWidth / 2;
        } else if (position == itemTotal - 1) {
            outRect.top = rowWidth / 2;
            outRect.bottom = 0;
        } else {
            outRect.top = rowWidth / 2;
            outRect.bottom = rowWidth / 2;
        }
    }

    /**
     * Same scheme as the vertical list turned sideways: columnWidth is split into left and right,
     * and top and bottom stay at zero.
     */
    private void handleLinearHorizontalLayoutManager(Rect outRect, View view, RecyclerView parent) {
        int itemTotal = parent.getAdapter().getItemCount();
        int position = parent.getChildLayoutPosition(view);
        outRect.top = 0;
        outRect.bottom = 0;
        if (itemTotal == 1) {
            outRect.left = 0;
            outRect.right = 0;
        } else if (position == 0) {
            outRect.left = 0;
            outRect.right = columnWidth / 2;
        } else if (position == itemTotal - 1) {
            outRect.left = columnWidth / 2;
            outRect.right = 0;
        } else {
            outRect.left = columnWidth / 2;
            outRect.right = columnWidth / 2;
        }
    }

    /**
     * Horizontal offsets come from the item's column (span index) and vertical ones from its
     * position. Each is split in halves so that neighbours add up to one gap.
     */
    private void handleGridLayoutManager(Rect outRect, View view, RecyclerView parent) {
        int itemTotal = parent.getAdapter().getItemCount();
        int position = parent.getChildLayoutPosition(view);
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        // A single-column grid has no column gaps.
        if (spanCount == 1) {
            outRect.left = 0;
            outRect.right = 0;
        } else if (spanIndex == 0) {
            outRect.left = 0;
            outRect.right = columnWidth / 2;
        } else if (spanIndex == spanCount - 1) {
            outRect.left = columnWidth / 2;
            outRect.right = 0;
        } else {
            outRect.left = columnWidth / 2;
            outRect.right = columnWidth / 2;
        }
        // When all items fit in one row there are no row gaps.
        if (itemTotal <= spanCount) {
            outRect.top = 0;
            outRect.bottom = 0;
        } else if (position < spanCount) {
            outRect.top = 0;
            outRect.bottom = rowWidth / 2;
        } else if (position > itemTotal - spanCount + spanIndex) {
            outRect.top = rowWidth / 2;
            outRect.bottom = 0;
        } else {
            outRect.top = rowWidth / 2;
            outRect.bottom = rowWidth / 2;
        }
    }


    private void handleStaggeredVerticalLayoutManager(Rect outRect, View view, RecyclerView parent) {
        int itemTotal = parent.getAdapter().getItemCount();
        int layoutPosition = parent.getChildLayoutPosition(view);
        int adapterPosition = parent.getChildAdapterPosition(view);
        int spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int spanIndex;

        // When layout and adapter positions differ, the span index is read from the holder at the
        // adapter position. It falls back to span 0 if that holder is not attached.
        if (layoutPosition != adapterPosition) {
            RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(adapterPosition);
            if (holder != null) {
                spanIndex = ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).getSpanIndex();
            } else {
                spanIndex = 0;
            }
        } else {
            spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        int finalSpanIndex = spanIndex;
        view.addOnLayoutChangeListener((view1, l, t, r, b, oldLeft, oldTop, oldRight, oldBottom) -> {
            Rect rect = new Rect(l, t, r, b);
            Rect rectOld = new Rect(oldLeft, oldTop, oldRight, oldBottom);
            if (verticalPositionList.size() == 0) {
                for (int i = 0; i < spanCount; i++) {
                    verticalPositionList.add(new ArrayList<>());
                }
            }
            verticalPositionList.get(finalSpanIndex).add(b - t);
            if (layoutPosition == itemTotal - 1 && !isMeasureFinished) { //测量完毕
                isMeasureFinished = true;
            }
            MyLog.e("666666666666", "addOnLayoutChangeListener:" + rect.toShortString() + "," + rectOld.toShortString() + "," + view.getMeasuredHeight() + "," + layoutPosition);
            MyLog.e("666666666666", verticalPositionList.toString());
        });
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {      //马上获取高度
            MyLog.e("666666666666", "addOnGlobalLayoutListener:" + view.getMeasuredHeight());
        });
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        TextView tv = (TextView) ((FrameLayout) view).getChildAt(1);
        tv.setText(("p1:" + adapterPosition + "\np2:" + layoutPosition + "\ni:" + spanIndex + "\nx:" + view.getX()));
        if (spanCount == 1) {
            outRect.left = 0;
            outRect.right = 0;
        } else if (rect.left == 0) {
            outRect.left = 0;
            outRect.right = columnWidth / 2;
        } else if (rect.right == 1080) {
            outRect.left = columnWidth / 2;
            outRect.right = 0;
        } else {
            outRect.left = columnWidth / 2;
            outRect.right = columnWidth / 2;
        }
        // The vertical rule matches handleGridLayoutManager, applied to the layout position.
        if (itemTotal <= spanCount) {
            outRect.top = 0;
            outRect.bottom = 0;
        } else if (layoutPosition < spanCount) {
            outRect.top = 0;
            outRect.bottom = rowWidth / 2;
        } else if (layoutPosition > itemTotal - spanCount + spanIndex) {
            outRect.top = rowWidth / 2;
            outRect.bottom = 0;
        } else {
            outRect.top = rowWidth / 2;
            outRect.bottom = rowWidth / 2;
        }
        MyLog.e("666666666666", "rect:" + outRect.toShortString());

    }


    /**
     * For a staggered grid laid out horizontally, the span index picks a row, so it splits
     * rowWidth into top and bottom. The position splits columnWidth into left and right, using the
     * same first-band, last-band and middle tests as the grid.
     */
    private void handleStaggeredHorizontalLayoutManager(Rect outRect, View view, RecyclerView parent) {
        int itemTotal = parent.getAdapter().getItemCount();
        int position = parent.getChildLayoutPosition(view);
        int spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        if (spanCount == 1) {
            outRect.top = 0;
            outRect.bottom = 0;
        } else if (spanIndex == 0) {
            outRect.top = 0;
            outRect.bottom = rowWidth / 2;
        } else if (spanIndex == spanCount - 1) {
            outRect.top = rowWidth / 2;
            outRect.bottom = 0;
        } else {
            outRect.top = rowWidth / 2;
            outRect.bottom = rowWidth / 2;
        }
        if (itemTotal <= spanCount) {
            outRect.left = 0;
            outRect.right = 0;
        } else if (position < spanCount) {
            outRect.left = 0;
            outRect.right = columnWidth / 2;
        } else if (position > itemTotal - spanCount + spanIndex) {
            outRect.left = columnWidth / 2;
            outRect.right = 0;
        } else {
            outRect.left = columnWidth / 2;
            outRect.right = columnWidth / 2;
        }
    }
}
