/*
 * Fragment base that forwards loading-dialog and permission requests to its host activity, and
 * does nothing when that host is not a BaseActivity. Each forwarding method reads getActivity()
 * again on every call, so it follows whichever activity the fragment is attached to at that
 * moment.
 */
package com.britelin.zhujiang.mvp.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.britelin.zhujiang.mvp.function.dialog.product.LoadingDialog;
import com.britelin.zhujiang.utils.PermissionUtils;

public class BaseFragment extends Fragment {

    protected BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once on creation; this cast throws if the host activity is not a BaseActivity,
        // unlike the instanceof checks below.
        this.activity = (BaseActivity) getActivity();
    }

    /**
     * 显示加载框
     */
    public void showLoadingDialog() {
        // getActivity() is null while the fragment is detached, and instanceof is false for null,
        // so the call is simply skipped then.
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity)(activity)).showLoadingDialog();
        }
    }

    /**
     * 隐藏加载框
     */
    public void hideLoadingDialog() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity)(activity)).hideLoadingDialog();
        }
    }

    /**
     * 获取加载框
     */
    public LoadingDialog getLoadingDialog() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity)(activity)).getLoadingDialog();
        }
        // Null when the fragment is detached or hosted by another activity type, so callers must
        // check the result.
        return null;
    }

    public void requestPermission(String[] permissions, PermissionUtils.PermissionCallback permissionCallback) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity)(activity)).requestPermission(permissions, permissionCallback);
        }
    }


}
