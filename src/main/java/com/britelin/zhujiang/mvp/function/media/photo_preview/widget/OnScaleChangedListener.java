/*
 * Callback receiving a scale factor and the focus point it applies around.
 */
package com.britelin.zhujiang.mvp.function.media.photo_preview.widget;

public interface OnScaleChangedListener {

    void onScaleChange( float scaleFactor, float focusX, float focusY);

}
