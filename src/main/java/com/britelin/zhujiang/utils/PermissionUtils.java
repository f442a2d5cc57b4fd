package com.britelin.zhujiang.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

/**
 * 管理应用权限
 * 封装回调接口：{@link PermissionCallback}
 */
public class PermissionUtils {

    /**
     * Results come back through onRequestPermissionsResult, which ignores every other request
     * code.
     */
    private static final int REQ_CODE_REQUEST_PERMISSION = 0x270;

    /**
     * 请求权限接口
     *
     * @param activity 请求权限的Activity
     * @param perms    应用需要的权限数组
     * @param callback 请求权限接口回调
     */
    public static void requestPermissions(Activity activity, String[] perms, PermissionCallback callback) {

        //6.0 以下无需运行时权限处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 permissions are granted at install time, so success is reported
            // synchronously and no result callback follows.
            callback.onPermissionsGranted();
            return;
        }
        //申请权限
        ActivityCompat.requestPermissions(activity, perms, REQ_CODE_REQUEST_PERMISSION);
    }

    /**
     * Activity回调方法调用此方法
     *
     * @param requestCode  请求码
     * @param grantResults 请求结果数组
     * @param callback     请求权限接口回调
     */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults, PermissionCallback callback) {

        // Results for other request codes are dropped without calling either callback.
        if (requestCode != REQ_CODE_REQUEST_PERMISSION) return;
        if (isPermissionGranted(grantResults)) {
            callback.onPermissionsGranted();
        } else {
            callback.onPermissionsDenied();
        }
    }

    /**
     * 检查应用权限是否全部授权通过
     *
     * @param grantResults 请求结果数组
     * @return true：授权通过，false：有没授权的权限
     */
    private static boolean isPermissionGranted(int[] grantResults) {
        // An empty results array means the request was cancelled, so it counts as not granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 应用权限处理接口
     */
    public interface PermissionCallback {
        void onPermissionsGranted();

        void onPermissionsDenied();
    }
}
