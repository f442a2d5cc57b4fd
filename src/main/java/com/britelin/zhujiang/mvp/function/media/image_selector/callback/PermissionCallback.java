/*
 * Two callbacks that report whether the requested permissions were granted or denied.
 */
package com.britelin.zhujiang.mvp.function.media.image_selector.callback;

public interface PermissionCallback {
    void onPermissionsGranted();

    void onPermissionsDenied();
}
