/*
 * Single-method callback handed a RectF when a matrix change is reported.
 */
package com.britelin.zhujiang.mvp.function.media.photo_preview.widget;

import android.graphics.RectF;

public interface OnMatrixChangedListener {

   void onMatrixChanged( RectF rect);

}
