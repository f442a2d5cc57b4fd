/*
 * Draws a scanning overlay: a translucent dark mask over the whole view with a rounded rectangular
 * window cut out, outlined by a white dashed border. The window's size is fixed in the constructor
 * as dp values converted to pixels; only its right edge follows the view width at draw time.
 */
package com.britelin.zhujiang.mvp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class ScanIDCardMaskView extends View {

    private Paint mPaint;
    private PorterDuffXfermode mPorterDuffXfermode;

    private RectF mRectF;

    private Context mContext;

    private int mRadius;
    private int mMarginLR;
    private int mMarginTop;
    private int mHeight;

    private int mMaskColor;

    public ScanIDCardMaskView(Context context) {
        this(context, null);
    }

    public ScanIDCardMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanIDCardMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        mRectF = new RectF();

        mRadius = AutoSizeUtils.dp2px(mContext, 9);
        mMarginLR = AutoSizeUtils.dp2px(mContext, 15);
        mMarginTop = AutoSizeUtils.dp2px(mContext, 150);
        mHeight = AutoSizeUtils.dp2px(mContext, 192);

        // ARGB value: alpha 0x99, which is 153 of 255 or about 60 percent, over black.
        mMaskColor = 0x99000000;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // The window spans from 15 dp to the width minus 15 dp across, and from 150 dp down to 342
        // dp.
        mRectF.set(mMarginLR, mMarginTop, w - mMarginLR, mMarginTop + mHeight);

        // Drawing into an offscreen layer lets CLEAR erase only the mask drawn here, leaving a
        // see-through hole instead of erasing whatever lies beneath the view.
        int saveCount = canvas.saveLayer(0, 0, w, h, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mMaskColor);
        canvas.drawRect(0, 0, w, h, mPaint);
        mPaint.setXfermode(mPorterDuffXfermode);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.TRANSPARENT);
        canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
        // Reset so that the next onDraw does not draw its mask fill with CLEAR, which would erase
        // it.
        mPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
        mPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
        canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);

    }
}
