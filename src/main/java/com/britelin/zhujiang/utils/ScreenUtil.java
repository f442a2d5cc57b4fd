/*
 * Implements immersive status bars. One call makes the window draw behind a transparent status
 * bar, after which the padding and margin helpers push a title bar or content area down by the
 * status bar height. Other calls switch the status bar icons between dark and light and report
 * status bar and screen sizes. Every immersive step is skipped below 4.4. On 4.4 the
 * translucent-status flag is used, and from 5.0 on the layout visibility flags with a transparent
 * bar color.
 */
package com.britelin.zhujiang.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕 / 状态栏工具
 * 沉浸式：内容延伸到状态栏下面（状态栏透明），标题栏用 paddingTop、内容区用 marginTop 让出状态栏高度
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    /**
     * 是否支持沉浸式状态栏（4.4 及以上）
     */
    private static boolean isImmersiveSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 全屏沉浸模式：布局延伸到状态栏下面，状态栏底色透明
     */
    public static void setImmersiveStatusBarModeOnlyFullScreen(Activity activity) {
        if (!isImmersiveSupported()) {
            return;
        }
        Window window = activity.getWindow();
        // From 5.0 on, setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // set and FLAG_TRANSLUCENT_STATUS cleared, hence the clear before the add.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            // 保留已设置的状态栏文字颜色
            int visibility = decorView.getSystemUiVisibility();
            // LAYOUT_FULLSCREEN lets content lay out under the status bar; LAYOUT_STABLE keeps the
            // insets steady when system bars are shown or hidden.
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(visibility);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // 4.4 has no status bar color API, so the translucent flag is the only way to draw
            // behind the bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 给 view 的 paddingTop 加上状态栏高度（固定高度的 view 同时加高，内容区不被压缩）
     */
    public static void setImmersiveStatusBarModeOnlyViewPadding(View view) {
        if (view == null || !isImmersiveSupported()) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed height grows, e.g. a 144px bar with a 72px status bar becomes 216px with
        // 72px more top padding, so its content area stays 144px; MATCH_PARENT and WRAP_CONTENT
        // are negative and are left as they are.
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            view.setLayoutParams(lp);
        }
        // Each call adds the height again, so calling this twice on one view shifts its content by
        // twice the status bar height.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * 给 view 的 topMargin 加上状态栏高度
     */
    public static void setImmersiveStatusBarModeOnlyViewMargin(View view) {
        if (view == null || !isImmersiveSupported()) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Layout params without margins are left unchanged; as with the padding helper, each call
        // adds the height once more.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin += getStatusBarHeight(view.getContext());
            view.setLayoutParams(lp);
        }
    }

    /**
     * 状态栏亮色模式：状态栏文字、图标为深色（用于浅色标题栏）
     */
    public static void setStatusBarLightMode(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from 6.0; OR-ing it in keeps the layout flags set
        // by the immersive call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 6.0 以下无法改变状态栏文字颜色，用半透明底色保证白色文字可见
            window.setStatusBarColor(0x33000000);
        }
    }

    /**
     * 状态栏暗色模式：状态栏文字、图标为白色（用于深色标题栏或图片背景）
     */
    public static void setStatusBarDarkMode(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Undoes the dark backdrop that light mode sets below 6.0, going back to a transparent
            // bar.
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 状态栏高度（px）
     */
    public static int getStatusBarHeight(Context context) {
        // The height comes from the framework's status_bar_height dimen; getIdentifier returns 0
        // when it is absent, and then 0 is returned so callers shift nothing.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 沉浸式下内容需要让出的状态栏高度：支持沉浸式时为状态栏高度，否则为 0
     */
    public static int getImmersiveStatusBarHeight(Context context) {
        // Returns 0 below 4.4, where content never sits under the status bar, so the value can be
        // used directly as an offset.
        return isImmersiveSupported() ? getStatusBarHeight(context) : 0;
    }

    /**
     * 沉浸式页面的屏幕高度（包含状态栏）；页面不是沉浸式（布局不延伸到状态栏下面）时返回 0
     */
    public static int getImmersiveScreenHeight(Activity activity) {
        if (activity == null || !isImmersiveSupported()) {
            return 0;
        }
        Window window = activity.getWindow();
        // A page counts as immersive if either mechanism is active: the 4.4 translucent flag or
        // the layout-fullscreen bit set on 5.0 and later.
        boolean isTranslucent = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        boolean isLayoutFullScreen = (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
        if (!isTranslucent && !isLayoutFullScreen) {
            return 0;
        }
        Point size = new Point();
        // Display.getSize gives the app's usable size, which can leave out system decorations such
        // as a navigation bar.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
