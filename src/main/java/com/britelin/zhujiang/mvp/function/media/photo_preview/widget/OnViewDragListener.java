/*
 * Callback receiving a drag's horizontal and vertical offsets, dx and dy.
 */
package com.britelin.zhujiang.mvp.function.media.photo_preview.widget;

public interface OnViewDragListener {

   void onDrag(float dx, float dy);
}
