/*
 * Builds a SpannableString through a chained wrapper: the text is fixed at creation, each color or
 * onClick call attaches a span over a character range and returns the same instance, and get()
 * hands back the result. Ranges are checked against the text, and bad ones are ignored, so no call
 * in a chain throws on bad indices.
 */
package com.britelin.zhujiang.utils;

import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * SpannableString 链式构建：SpannableStringUtil.getInstance(text).color(...).onClick(...).get()
 */
public class SpannableStringUtil {

    private final String text;
    private final SpannableString spannableString;

    private SpannableStringUtil(String text) {
        // A null text becomes empty, so every later range check fails and each styling call does
        // nothing.
        this.text = text == null ? "" : text;
        this.spannableString = new SpannableString(this.text);
    }

    public static SpannableStringUtil getInstance(String text) {
        return new SpannableStringUtil(text);
    }

    /**
     * 给 part 第一次出现的位置设置文字颜色，找不到则不处理
     */
    public SpannableStringUtil color(int color, String part) {
        if (part == null || part.length() == 0) {
            return this;
        }
        // Only the first occurrence is styled; e.g. "ab" in "xab ab" covers the range from 1 to 3.
        int start = text.indexOf(part);
        if (start < 0) {
            return this;
        }
        return color(color, start, start + part.length());
    }

    /**
     * 给 [start, end) 设置文字颜色
     */
    public SpannableStringUtil color(int color, int start, int end) {
        if (!isValidRange(start, end)) {
            return this;
        }
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * 给 [start, end) 设置点击事件（TextView 需要 setMovementMethod(LinkMovementMethod.getInstance())），
     * 文字颜色保持 color() 设置的颜色
     *
     * @param isShowUnderline 是否显示下划线
     */
    public SpannableStringUtil onClick(int start, int end, View.OnClickListener listener, boolean isShowUnderline) {
        if (!isValidRange(start, end)) {
            return this;
        }
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // A null listener still installs a span that takes clicks, but the click does
                // nothing.
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super.updateDrawState is not called, so ClickableSpan's default link color is
                // not applied and the text keeps whatever color span covers it.
                ds.setUnderlineText(isShowUnderline);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableString get() {
        return spannableString;
    }

    private boolean isValidRange(int start, int end) {
        // Ranges are half-open: start must be at least 0 and below end, and end may equal the
        // length; e.g. for "abc" the range (0, 3) is valid and (2, 2) is not.
        return start >= 0 && end <= text.length() && start < end;
    }
}
