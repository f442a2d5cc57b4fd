/*
 * Callback receiving a fling's two MotionEvents and its velocities; it returns a boolean result.
 */
package com.britelin.zhujiang.mvp.function.media.photo_preview.widget;

import android.view.MotionEvent;

public interface OnSingleFlingListener {

   boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX,
                   float velocityY);

}
