/*
 * Callback handed the tapped View together with the tap's x and y coordinates.
 */
package com.britelin.zhujiang.mvp.function.media.photo_preview.widget;

import android.view.View;

public interface OnViewTapListener {

   void onViewTap( View view, float x, float y);
}
