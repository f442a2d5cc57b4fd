/*
 * Callback handed the tapped ImageView together with the tap's x and y coordinates.
 */
package com.britelin.zhujiang.mvp.function.media.photo_preview.widget;

import android.widget.ImageView;

public interface OnPhotoTapListener {

   void onPhotoTap( ImageView view, float x, float y);

}
