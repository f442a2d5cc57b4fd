/*
 * Package-private callback that receives drag offsets, fling start points with velocities, and
 * scale factors about a focus point.
 */
package com.britelin.zhujiang.mvp.function.media.photo_preview.widget;

interface OnGestureListener {

   void onDrag( float dx, float dy);

   void onFling( float startX, float startY, float velocityX,
                float velocityY);

   void onScale( float scaleFactor, float focusX, float focusY);

}
