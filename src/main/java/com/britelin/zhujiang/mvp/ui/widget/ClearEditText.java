/*
 * Turns the right-hand compound drawable of an edit field into a clear button. init picks the
 * icon, hides it and registers the widget as its own focus listener and text watcher. Icon
 * visibility is then recomputed on every focus change and, while focused, on every text change.
 * onTouchEvent empties the field when a lift lands on the visible icon. Screen listeners sit in a
 * list and run after the icon update.
 */
package com.britelin.zhujiang.mvp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * EditText with a clear icon at its right end. The icon shows while the field has focus and is not
 * empty; tapping it empties the field.
 * The icon is the drawableRight/drawableEnd given in XML, or a drawn grey circle with a cross.
 * The widget keeps its own focus listener, so screens add theirs with addOnFocusChangeListener.
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable clearDrawable;

    private final List<OnFocusChangeListener> onFocusChangeListeners = new ArrayList<>();

    public ClearEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Index 2 is the end slot of the relative array and the right slot of the absolute one, so
        // drawableEnd wins over drawableRight.
        Drawable[] relative = getCompoundDrawablesRelative();
        clearDrawable = relative[2] != null ? relative[2] : getCompoundDrawables()[2];
        if (clearDrawable == null) {
            // The default icon is 16dp square, converted to px by AutoSizeUtils.
            clearDrawable = new ClearDrawable(AutoSizeUtils.dp2px(context, 16));
        }
        // setCompoundDrawables uses the drawable's current bounds as they are. Without these
        // bounds the icon would draw with zero size and the tap area in onTouchEvent would have no
        // width.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // The 8dp gap is used only when the layout gave none. The same padding also widens the tap
        // area to the left of the icon.
        if (getCompoundDrawablePadding() == 0) {
            setCompoundDrawablePadding(AutoSizeUtils.dp2px(context, 8));
        }
        setClearIconVisible(false);
        // The superclass setter is used because this slot belongs to the widget; outside listeners
        // go through addOnFocusChangeListener.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * 添加焦点变化监听（不会替换清除按钮自身使用的监听）
     */
    public void addOnFocusChangeListener(OnFocusChangeListener listener) {
        // Null listeners are ignored, and so are listeners already in the list (compared with
        // equals).
        if (listener != null && !onFocusChangeListeners.contains(listener)) {
            onFocusChangeListeners.add(listener);
        }
    }

    /**
     * Only the right slot changes, between clearDrawable and null. The left, top and bottom
     * drawables are kept.
     */
    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-null right drawable means the icon is showing, so lifts while it is hidden never
        // clear the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // Worked example: width 300, paddingRight 20 and icon width 48 give right 280 and left
            // 232. With a drawable padding of 16, any lift from x 216 to x 300 clears the field.
            int left = right - clearDrawable.getBounds().width();
            // 图标左侧留出 drawablePadding 作为触摸余量
            if (event.getX() >= left - getCompoundDrawablePadding() && event.getX() <= getWidth()) {
                // This goes through onTextChanged, which hides the icon when the field has focus.
                setText("");
            }
        }
        // The event still reaches the superclass, so cursor placement and focus handling go on as
        // usual.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setClearIconVisible(hasFocus && length() > 0);
        // The loop runs over a copy, so a listener may add listeners during the callback without a
        // ConcurrentModificationException.
        for (OnFocusChangeListener listener : new ArrayList<>(onFocusChangeListeners)) {
            listener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The field can get text while unfocused (setText from code); the icon waits for focus.
        if (hasFocus()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Default clear icon: grey circle with a white cross.
     */
    private static class ClearDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        /**
         * size is in px and serves as both the intrinsic width and the intrinsic height.
         */
        ClearDrawable(int size) {
            this.size = size;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            // The radius is half the shorter side of the bounds, so the circle fits even when the
            // bounds are not square.
            float r = Math.min(b.width(), b.height()) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffc4cad6);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 6f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(0xffffffff);
            // Worked example: r 24 gives a stroke of 4 and arms reaching 9.12 px from the centre
            // along each diagonal.
            float d = r * 0.38f;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // The result is translucent because the circle leaves the corners of the bounds
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
