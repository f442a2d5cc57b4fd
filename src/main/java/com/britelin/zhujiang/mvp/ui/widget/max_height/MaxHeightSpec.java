package com.britelin.zhujiang.mvp.ui.widget.max_height;

import android.view.View;

/**
 * Caps a height MeasureSpec at a maximum height.
 */
class MaxHeightSpec {

    private MaxHeightSpec() {
    }

    /**
     * UNSPECIFIED becomes AT_MOST maxHeight; AT_MOST and EXACTLY keep their mode with the size
     * limited to maxHeight. A maxHeight <= 0 leaves the spec unchanged.
     */
    static int cap(int heightMeasureSpec, int maxHeight) {
        if (maxHeight <= 0) {
            return heightMeasureSpec;
        }
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int size = View.MeasureSpec.getSize(heightMeasureSpec);
        if (mode == View.MeasureSpec.UNSPECIFIED) {
            // UNSPECIFIED, as inside a scrolling parent, would let the view grow without limit.
            // AT_MOST keeps wrapping but stops at maxHeight.
            return View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        // Example: EXACTLY 800 with max 500 becomes EXACTLY 500; AT_MOST 300 with max 500 stays
        // AT_MOST 300.
        return View.MeasureSpec.makeMeasureSpec(Math.min(size, maxHeight), mode);
    }
}
