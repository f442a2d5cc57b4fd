/*
 * Callback handed the ImageView when a tap lands outside its photo.
 */
package com.britelin.zhujiang.mvp.function.media.photo_preview.widget;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {

   void onOutsidePhotoTap( ImageView imageView);

}
