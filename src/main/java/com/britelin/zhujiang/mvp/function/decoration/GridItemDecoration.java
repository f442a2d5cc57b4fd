package com.britelin.zhujiang.mvp.function.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.britelin.zhujiang.mvp.function.decoration.divider.IDivider;
import com.britelin.zhujiang.mvp.function.decoration.provider.IGridProvider;

/**
 * 网格分割线, for a vertical GridLayoutManager. The column divider sits between neighbouring
 * columns and the row divider between neighbouring rows; the outer edges get none. The column gap
 * is shared out so every cell keeps the same width: with 4 spans and a 12px divider each cell
 * gives up 9px, e.g. offsets (0,9) (3,6) (6,3) (9,0).
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private IGridProvider provider;

    private GridItemDecoration(IGridProvider provider) {
        this.provider = provider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Because of this reset, every early return below leaves the item with zero offsets.
        outRect.set(0, 0, 0, 0);
        // Other layout managers get no offsets, and onDraw draws nothing for them.
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) return;
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position, e.g. one being removed, gets no gap.
        if (position == RecyclerView.NO_POSITION) return;
        GridLayoutManager lm = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = lm.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = lm.getSpanSizeLookup();
        int spanIndex = lookup.getSpanIndex(position, spanCount);
        int spanSize = lookup.getSpanSize(position);

        if (provider.isColumnNeedDraw(position)) {
            int size = provider.createColumnDivider(position).getDividerSize();
            // Column i (0-based) starts i*size/spanCount into the gap it shares with its left
            // neighbour, and leaves the rest of its own right gap.
            outRect.left = spanIndex * size / spanCount;
            // A 2-span item at spanIndex 1 with 4 spans and size 12 gets left 3 and right 12 -
            // 36/4 = 3. Division rounds down: 3 spans and size 10 give (0,7) (3,4) (6,0).
            outRect.right = size - (spanIndex + spanSize) * size / spanCount;
        }
        // The last row gets no bottom gap, so the list ends flush with its last items.
        if (provider.isRowNeedDraw(position) && !isLastRow(lm, position, state.getItemCount())) {
            outRect.bottom = provider.createRowDivider(position).getDividerSize();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) return;
        GridLayoutManager lm = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = lm.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = lm.getSpanSizeLookup();
        int itemCount = state.getItemCount();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Margins and translation are included so the dividers follow items while they
            // animate.
            float left = child.getLeft() - lp.leftMargin + child.getTranslationX();
            float right = child.getRight() + lp.rightMargin + child.getTranslationX();
            float top = child.getTop() - lp.topMargin + child.getTranslationY();
            float bottom = child.getBottom() + lp.bottomMargin + child.getTranslationY();
            int spanIndex = lookup.getSpanIndex(position, spanCount);
            // An item that spans up to the final span counts as the last column and draws no
            // column gap.
            boolean lastColumn = spanIndex + lookup.getSpanSize(position) >= spanCount;

            // The column gap to the right of this cell; its width is the whole divider size.
            float columnSize = 0;
            // A cell's right offset plus the next cell's left offset always add up to size, so the
            // rectangle from right to right + columnSize covers exactly that gap.
            if (!lastColumn && provider.isColumnNeedDraw(position)) {
                IDivider divider = provider.createColumnDivider(position);
                columnSize = divider.getDividerSize();
                divider.draw(c, right, top, right + columnSize, bottom);
            }
            // The row gap below this cell, reaching across the column gap so crossings are filled.
            if (provider.isRowNeedDraw(position) && !isLastRow(lm, position, itemCount)) {
                IDivider divider = provider.createRowDivider(position);
                divider.draw(c, left, bottom, right + columnSize, bottom + divider.getDividerSize());
            }
        }
    }

    private boolean isLastRow(GridLayoutManager lm, int position, int itemCount) {
        // With no items every position counts as the last row, so no row divider is added or
        // drawn.
        if (itemCount <= 0) return true;
        GridLayoutManager.SpanSizeLookup lookup = lm.getSpanSizeLookup();
        int spanCount = lm.getSpanCount();
        // The last row is the span group holding the final item, so a partly filled last row still
        // counts.
        return lookup.getSpanGroupIndex(position, spanCount) == lookup.getSpanGroupIndex(itemCount - 1, spanCount);
    }

    public static class Builder {
        private Context context;
        private IDivider rowDivider;
        private IDivider columnDivider;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 行与行之间的分割线
         */
        public Builder rowDivider(IDivider rowDivider) {
            this.rowDivider = rowDivider;
            return this;
        }

        /**
         * 列与列之间的分割线
         */
        public Builder columnDivider(IDivider columnDivider) {
            this.columnDivider = columnDivider;
            return this;
        }

        /**
         * A divider left unset is simply not drawn and takes no space.
         */
        public GridItemDecoration build() {
            return new GridItemDecoration(new SameDividerProvider(rowDivider, columnDivider));
        }
    }

    /**
     * Gives every position the same row and column divider.
     */
    private static class SameDividerProvider implements IGridProvider {
        private IDivider rowDivider;
        private IDivider columnDivider;

        SameDividerProvider(IDivider rowDivider, IDivider columnDivider) {
            this.rowDivider = rowDivider;
            this.columnDivider = columnDivider;
        }

        @Override
        public boolean isColumnNeedDraw(int position) {
            return columnDivider != null;
        }

        @Override
        public boolean isRowNeedDraw(int position) {
            return rowDivider != null;
        }

        @Override
        public IDivider createColumnDivider(int position) {
            return columnDivider;
        }

        @Override
        public IDivider createRowDivider(int position) {
            return rowDivider;
        }

        @Override
        public void release() {
            rowDivider = null;
            columnDivider = null;
        }
    }
}
