package com.britelin.zhujiang.mvp.function.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

/**
 * 支持双指缩放手势的SurfaceView (camera preview). Spreading two fingers reports onZoomOut (放大)
 * and pinching them together reports onZoomIn (缩小), once per SCALE_STEP of finger distance, so
 * the listener can move the camera zoom one step each time. A one-finger tap still reaches the
 * click listener; a two-finger gesture never does.
 */
public class ScaleGestureSurfaceView extends SurfaceView {

    /**
     * Fingers must spread or close by 4% since the last reported step before the next is reported.
     */
    private static final float SCALE_STEP = 1.04f;

    public interface OnScaleGestureListener {
        /**
         * 放大
         */
        void onZoomOut();

        /**
         * 缩小
         */
        void onZoomIn();
    }

    private ScaleGestureDetector scaleGestureDetector;
    private OnScaleGestureListener onScaleGestureListener;
    /**
     * Set once a second finger touches during the current gesture, so the final ACTION_UP is not
     * taken as a click.
     */
    private boolean multiTouch;

    public ScaleGestureSurfaceView(Context context) {
        this(context, null);
    }

    public ScaleGestureSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleGestureSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Returning false keeps the detector measuring from the last reported step, so
                // slow movements add up instead of being lost.
                float factor = detector.getScaleFactor();
                // Example: fingers 200 px apart spreading to 208 px give 1.04 and one onZoomOut.
                // Closing from 200 px to 192 px gives 0.96, which is below 1/1.04 (about 0.9615),
                // and one onZoomIn.
                if (factor >= SCALE_STEP) {
                    if (onScaleGestureListener != null) onScaleGestureListener.onZoomOut();
                    // True makes the detector measure the next factor from this span, so the
                    // fingers must move another 4% before the next step.
                    return true;
                } else if (factor <= 1 / SCALE_STEP) {
                    if (onScaleGestureListener != null) onScaleGestureListener.onZoomIn();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnScaleGestureListener(OnScaleGestureListener onScaleGestureListener) {
        this.onScaleGestureListener = onScaleGestureListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the detector first, including those kept from super below, so it
        // sees the whole gesture.
        scaleGestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new gesture starts with one finger, so the flag left over from the previous
            // gesture is dropped here.
            multiTouch = false;
        }
        if (!multiTouch && event.getPointerCount() > 1) {
            multiTouch = true;
            // Cancels the press the first finger started, so no click follows the gesture.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        // From the second finger until the next ACTION_DOWN nothing reaches super, not even the
        // last ACTION_UP.
        if (multiTouch) return true;
        return super.onTouchEvent(event);
    }
}
