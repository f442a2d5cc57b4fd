/*
 * Describes a divider that reports its size and its kind, and draws itself into a float rectangle
 * on a Canvas.
 */
package com.britelin.zhujiang.mvp.function.decoration.divider;

import android.graphics.Canvas;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 分割线操作
 */

public interface IDivider {

    int TYPE_COLOR = 0;
    int TYPE_PAINT = 1;
    int TYPE_DRAWABLE = 2;

    /**
     * With SOURCE retention the annotation is gone after compilation; it only lets lint check that
     * getType returns 0, 1 or 2.
     */
    @IntDef({TYPE_COLOR, TYPE_PAINT, TYPE_DRAWABLE})
    @Retention(RetentionPolicy.SOURCE)
    @interface DividerType {

    }

    int getDividerSize();

    @DividerType
    int getType();

    void draw(Canvas c,float l,float t,float r,float b);
}
