/*
 * A load-more RecyclerView that, for every touch event it dispatches, tells a listener the adapter
 * position of the child under the touch point before normal handling.
 */
package com.britelin.zhujiang.mvp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;

public class PenetrateRecyclerView extends LoadMoreRecyclerView {

    public PenetrateRecyclerView(Context context) {
        super(context);
    }

    public PenetrateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PenetrateRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnTouchListener onTouchListener;

    /**
     * Takes this class's own OnTouchListener, so it overloads View.setOnTouchListener instead of
     * replacing it, and the two listeners stay separate.
     */
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (onTouchListener != null) {
            // Runs for down, move and up alike, and does not change whether the event is consumed.
            onTouchListener.onTouch(getChildAdapterPosition(findChildViewUnder(ev.getX(), ev.getY())));
        }

        return super.dispatchTouchEvent(ev);
    }

    public interface OnTouchListener {

        void onTouch(int position);
    }
}
