/*
 * Base for the app's activities. It keeps a self reference for subclasses, creates one loading
 * dialog lazily and reuses it, and routes runtime permission results through PermissionUtils to
 * the callback given with the latest request.
 */
package com.britelin.zhujiang.mvp.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.britelin.zhujiang.mvp.function.dialog.product.LoadingDialog;
import com.britelin.zhujiang.utils.PermissionUtils;

/**
 * 所有页面的基类：提供 context、加载框和运行时权限申请
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Points at this activity once onCreate has run, for use inside anonymous listeners in
     * subclasses.
     */
    protected BaseActivity context;

    private LoadingDialog loadingDialog;

    /**
     * 当前这次权限申请的回调，结果在 onRequestPermissionsResult 中交给它
     */
    private PermissionUtils.PermissionCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving its activity's window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 获取加载框（第一次调用时创建）
     */
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }

    /**
     * 显示加载框
     */
    public void showLoadingDialog() {
        // No dialog is created or shown once the activity is finishing, since its window is going
        // away.
        if (isFinishing()) {
            return;
        }
        LoadingDialog dialog = getLoadingDialog();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 隐藏加载框
     */
    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 申请权限，结果通过 permissionCallback 回调
     */
    public void requestPermission(String[] permissions, PermissionUtils.PermissionCallback permissionCallback) {
        // Each call replaces the stored callback, so when requests overlap only the latest
        // callback receives results.
        this.permissionCallback = permissionCallback;
        PermissionUtils.requestPermissions(this, permissions, permissionCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results that arrive before any request was made through this class are ignored.
        if (permissionCallback != null) {
            PermissionUtils.onRequestPermissionsResult(requestCode, grantResults, permissionCallback);
        }
    }
}
