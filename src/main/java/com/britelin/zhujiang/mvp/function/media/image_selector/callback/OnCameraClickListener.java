/*
 * Single no-argument callback for a click on the camera cell.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector.callback;

public interface OnCameraClickListener {
    void onCameraClick();
}
