/*
 * Switches a Camera's flash between steady torch and off, with both public methods going through
 * one helper that skips a null camera or an unsupported mode and prints any exception raised while
 * reading or applying the parameters.
 */
package com.britelin.zhujiang.utils;

import android.hardware.Camera;

/**
 * 相机闪光灯
 */
public class CameraUtil {

    /**
     * 打开闪光灯（常亮）
     */
    public static void openFlash(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * 关闭闪光灯
     */
    public static void closeFlash(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    private static void setFlashMode(Camera camera, String flashMode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // A camera without a flash reports null supported modes, so both a null list and a
            // missing mode leave the parameters untouched.
            if (parameters.getSupportedFlashModes() == null
                    || !parameters.getSupportedFlashModes().contains(flashMode)) {
                return;
            }
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
