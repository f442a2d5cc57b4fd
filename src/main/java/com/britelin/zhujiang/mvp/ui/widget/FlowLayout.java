/*
 * Wraps child views into lines. onMeasure and onLayout walk the children in the same order with
 * the same wrapping rule, so the lines placed match the lines counted. onMeasure adds up the
 * widest line and the stacked line heights. onLayout moves a running x and y. Both passes skip
 * GONE children and cast each child's params to MarginLayoutParams, which the layout-param
 * overrides guarantee.
 */
package com.britelin.zhujiang.mvp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when a child no longer fits.
 * Children may carry MarginLayoutParams; the spacing set by setMargins goes between neighbours.
 */
public class FlowLayout extends ViewGroup {

    // 同一行相邻子View的水平间距
    private int horizontalSpacing;
    // 相邻两行的垂直间距
    private int verticalSpacing;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置子View间距
     *
     * @param horizontalSpacing 水平间距（px）
     * @param verticalSpacing   垂直间距（px）
     */
    public void setMargins(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        // A new layout pass is requested because spacing changes both the measured size and the
        // child positions.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width nothing ever wraps, and every child goes on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int widest = 0;
        // hasLine says whether the current line has a child yet. The first child of a line gets no
        // leading spacing, and it never wraps, even when it is wider than maxLineWidth.
        boolean hasLine = false;

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Used width 0 means each child is measured against the full width, not against the
            // space left on its line.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Worked example: maxLineWidth 300, spacing 10, a line already 250 wide and a child 60
            // wide give 320, which is more than 300, so the child starts a new line.
            if (hasLine && lineWidth + horizontalSpacing + childWidth > maxLineWidth) {
                // 换行
                widest = Math.max(widest, lineWidth);
                // Vertical spacing is added only between lines, never after the last one.
                totalHeight += lineHeight + verticalSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (hasLine ? horizontalSpacing : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
                hasLine = true;
            }
        }
        // The loop never closes the last line, so it is added here. With no visible children the
        // size is padding only.
        if (hasLine) {
            widest = Math.max(widest, lineWidth);
            totalHeight += lineHeight;
        }

        // resolveSize keeps the spec size under EXACTLY and caps the content size at the spec
        // under AT_MOST.
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit is in this view's own coordinates, from its width minus the right
        // padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean hasLine = false;

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // The test mirrors onMeasure, with x minus the left padding standing in for lineWidth.
            if (hasLine && x + horizontalSpacing + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            } else if (hasLine) {
                x += horizontalSpacing;
            }
            hasLine = true;

            // Margins are applied inside each child's slot, so they add to the spacing between
            // neighbours.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            // x advances by the full width including margins, matching childWidth in onMeasure.
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false here makes addView convert the params through
        // generateLayoutParams(LayoutParams).
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        // Plain params are converted with their width and height and zero margins.
        return new MarginLayoutParams(p);
    }
}
