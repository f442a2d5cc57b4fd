/*
 * Lets a list row slide sideways to reveal a hidden area, then snaps it fully open or shut on
 * release. dispatchTouchEvent compares the scroll offset with halfHideAreaWidth and criticalWidth,
 * which callers set beforehand. It keeps isHideAreaOpened in step and reports opening, closing, or
 * a plain tap on an unscrolled row to the listener. In most cases it then hands the event on to
 * HorizontalScrollView.
 */
package com.britelin.zhujiang.mvp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class PenetrateClickHorizontalScrollView extends HorizontalScrollView {

    private int halfHideAreaWidth;

    private int criticalWidth;

    private boolean touchable = true;

    private boolean isHideAreaOpened;

    public PenetrateClickHorizontalScrollView(Context context) {
        super(context);
    }

    public PenetrateClickHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PenetrateClickHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHideAreaWidth(int hideAreaWidth) {
        // Integer division, so a width of 201 gives a threshold of 100; a release scrolled past it
        // opens the area.
        this.halfHideAreaWidth = hideAreaWidth / 2;
    }

    public void setCriticalWidth(int criticalWidth) {
        this.criticalWidth = criticalWidth;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    private OnHideAreaOpenListener onHideAreaOpenListener;

    public void setOnHideAreaOpenListener(OnHideAreaOpenListener onHideAreaOpenListener) {
        this.onHideAreaOpenListener = onHideAreaOpenListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // criticalWidth minus the scroll offset is where content position criticalWidth
                // now sits in view coordinates: with criticalWidth 600 and scroll 200 it sits at
                // 400, so a down at x 450 closes the row.
                int subtract = criticalWidth - getScrollX();

                if (ev.getX() - subtract > 0) {
                    fullScroll(FOCUS_LEFT);
                    isHideAreaOpened = false;
                    if (onHideAreaOpenListener != null) {
                        onHideAreaOpenListener.onHideAreaClosed();
                    }
                    // Returning false without calling super declines the gesture, so this view
                    // gets no further events of it.
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // When touchable is false, moves are swallowed without scrolling.
                if (!touchable) return true;
                break;

            case MotionEvent.ACTION_UP:
                if (isHideAreaOpened) {
                    post(() -> fullScroll(FOCUS_LEFT));
                    isHideAreaOpened = false;
                    if (onHideAreaOpenListener != null) {
                        onHideAreaOpenListener.onHideAreaClosed();
                    }
                    return super.dispatchTouchEvent(ev);
                }
                int scrollX = getScrollX();
                // With halfHideAreaWidth 100, a release at scroll 130 opens the area, one at 60
                // closes it, and one at 0 counts as a click.
                if (scrollX > halfHideAreaWidth) {
                    post(() -> fullScroll(FOCUS_RIGHT));
                    isHideAreaOpened = true;

                    if (onHideAreaOpenListener != null) {
                        onHideAreaOpenListener.onHideAreaOpened();
                    }
                } else if (scrollX > 0) {
                    post(() -> fullScroll(FOCUS_LEFT));
                    isHideAreaOpened = false;

                    if (onHideAreaOpenListener != null) {
                        onHideAreaOpenListener.onHideAreaClosed();
                    }
                } else if (onHideAreaOpenListener != null) {
                    onHideAreaOpenListener.onClick();
                }
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public interface OnHideAreaOpenListener {

        void onHideAreaOpened();

        void onHideAreaClosed();

        void onClick();
    }
}
