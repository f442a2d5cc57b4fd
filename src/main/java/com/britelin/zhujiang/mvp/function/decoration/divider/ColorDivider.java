package com.britelin.zhujiang.mvp.function.decoration.divider;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 纯色分割线. size is the thickness in pixels; a transparent color leaves only the gap.
 */
public class ColorDivider implements IDivider {

    /**
     * size is only reported for the offsets; draw fills whatever rectangle it is given.
     */
    private int size;
    private Paint paint;

    public ColorDivider(int color, int size) {
        this.size = size;
        // Anti-aliasing softens edges at the fractional coordinates that translated views produce.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    @Override
    public int getDividerSize() {
        return size;
    }

    @Override
    public int getType() {
        return TYPE_COLOR;
    }

    @Override
    public void draw(Canvas c, float l, float t, float r, float b) {
        // A fully transparent paint would draw nothing anyway.
        if (paint.getAlpha() == 0) return;
        c.drawRect(l, t, r, b, paint);
    }
}
