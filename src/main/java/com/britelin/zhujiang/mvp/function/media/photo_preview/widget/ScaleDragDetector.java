/*
 * Converts a view's touch stream into pinch, drag and fling callbacks on one OnGestureListener.
 * Every event goes first to the platform ScaleGestureDetector, which forwards each valid scale
 * factor with its focus point. A switch then tracks one active pointer, its last position and a
 * dragging flag. ACTION_DOWN resets that state and obtains a VelocityTracker, ACTION_MOVE feeds
 * it, and ACTION_UP or ACTION_CANCEL recycles it, so the owner must pass a complete event sequence
 * that starts with a down. isScaling lets the owner tell a pinch in progress from a one-finger
 * drag.
 */
package com.britelin.zhujiang.mvp.function.media.photo_preview.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns raw touch events into the three OnGestureListener callbacks: onScale for a two-finger
 * pinch, onDrag for each move of the tracked finger once it has passed the touch slop, and
 * onFling when a drag ends fast enough. When the tracked finger lifts while another stays down,
 * tracking moves to the remaining finger without a jump.
 */
class ScaleDragDetector {

    private static final int INVALID_POINTER_ID = -1;

    private final OnGestureListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    private final float minimumVelocity;

    private VelocityTracker velocityTracker;
    /**
     * This is the id, not the index, of the finger being followed. Indexes shift as fingers come
     * and go, so each MOVE looks the index up again.
     */
    private int activePointerId = INVALID_POINTER_ID;
    private float lastX;
    private float lastY;
    private boolean dragging;

    ScaleDragDetector(Context context, OnGestureListener listener) {
        this.listener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Returning false for a NaN or infinite factor leaves the event unhandled. The
                // detector then keeps accumulating span, so the next valid factor is measured from
                // the last accepted one.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) return false;
                ScaleDragDetector.this.listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    void onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = false;
                recycleVelocityTracker();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                // A negative index means the tracked pointer is not in this event, so the move is
                // ignored.
                if (index < 0) break;
                float x = ev.getX(index);
                float y = ev.getY(index);
                float dx = x - lastX;
                float dy = y - lastY;
                if (!dragging) {
                    // Until the slop is passed, lastX and lastY stay at the down point, so dx and
                    // dy hold the whole offset. For example, with a slop of 8 and x offsets of 3,
                    // 6 and then 9 px from the start, the first two fire nothing and the third
                    // fires onDrag(9, 0).
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;
                }
                if (velocityTracker != null) velocityTracker.addMovement(ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == activePointerId) {
                    // Tracking passes to the other of the first two pointers, and lastX and lastY
                    // restart at its position. This keeps the next MOVE delta from jumping across
                    // the distance between the fingers.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newIndex);
                    lastX = ev.getX(newIndex);
                    lastY = ev.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // The value 1000 gives velocities in pixels per second, the same unit as the
                    // scaled minimum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity(activePointerId);
                    float vy = velocityTracker.getYVelocity(activePointerId);
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity) {
                        listener.onFling(lastX, lastY, vx, vy);
                    }
                }
                activePointerId = INVALID_POINTER_ID;
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                recycleVelocityTracker();
                break;
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
