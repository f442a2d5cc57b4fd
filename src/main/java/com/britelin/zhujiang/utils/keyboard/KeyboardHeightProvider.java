/*
 * Measures the soft keyboard with an invisible, zero-width, full-height popup that resizes with
 * the input method, reporting how far its visible frame ends short of the screen bottom. The
 * constructor builds the popup and registers a layout listener. start() shows the popup over the
 * activity's content view once that view has a window token, and each later layout recomputes the
 * height. Observers hear only about changes in height or orientation, and close() drops the
 * observer and dismisses the popup.
 */
package com.britelin.zhujiang.utils.keyboard;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 软键盘高度获取：在页面上放一个宽 0、高满屏、随软键盘调整大小（adjustResize）的 PopupWindow，
 * 它的可见区域底部与屏幕底部之差即软键盘高度。不影响页面本身的 softInputMode。
 * <p>
 * 用法：new 之后 setKeyboardHeightObserver，在页面 attach 之后（decorView.post）调用 start()，onDestroy 时 close()
 */
public class KeyboardHeightProvider extends PopupWindow {

    private final Activity activity;
    private final View popupView;
    private final View parentView;

    private KeyboardHeightObserver observer;

    /**
     * -1 is never a real height or orientation, so the first layout always counts as a change and
     * is reported even with no keyboard shown.
     */
    private int lastKeyboardHeight = -1;
    private int lastOrientation = -1;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;

        popupView = new FrameLayout(activity);
        popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(popupView);

        // ADJUST_RESIZE makes the popup's window shrink above the keyboard, which is the frame
        // measured below; INPUT_METHOD_NEEDED lets the popup sit alongside the input method.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // Looked up in the constructor, so the activity's content must already be set; if it is
        // null, start() never shows the popup.
        parentView = activity.findViewById(android.R.id.content);

        // A zero width keeps the popup from covering the page while its full height still tracks
        // the resize.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this::handleOnGlobalLayout);
    }

    /**
     * 开始监听，需在页面窗口 attach 之后调用
     */
    public void start() {
        // Showing a window before the parent has a token would fail, so a call made too early or a
        // second call does nothing.
        if (!isShowing() && parentView != null && parentView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 停止监听
     */
    public void close() {
        // The observer is cleared before dismissing, so no report goes out after close even if a
        // layout pass still runs.
        this.observer = null;
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private void handleOnGlobalLayout() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        int orientation = activity.getResources().getConfiguration().orientation;
        // e.g. a 1920px screen with the visible frame ending at 1100 gives 820.
        int keyboardHeight = screenSize.y - rect.bottom;

        // 只在高度或方向变化时通知
        if (keyboardHeight == lastKeyboardHeight && orientation == lastOrientation) {
            return;
        }
        lastKeyboardHeight = keyboardHeight;
        lastOrientation = orientation;

        // The last values are updated even without an observer, so a change made before an
        // observer is set is not reported later.
        if (observer != null) {
            observer.onKeyboardHeightChanged(keyboardHeight, orientation);
        }
    }
}
