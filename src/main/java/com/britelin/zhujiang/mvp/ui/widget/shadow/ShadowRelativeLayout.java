package com.britelin.zhujiang.mvp.ui.widget.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * RelativeLayout drawn as a white rounded card with a soft shadow around it and an optional
 * border. The shadow needs room, so the view adds the shadow size to its padding on every side;
 * the layout should not give it a background of its own.
 * Border width/colour are set through {@link #getShadowHelper()}: the "stroke" values apply while
 * the card is pressed, the "unStroke" values otherwise.
 */
public class ShadowRelativeLayout extends RelativeLayout {

    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private ShadowHelper shadowHelper;

    // 阴影扩散半径、卡片圆角（px）
    private int shadowSize;
    private int cornerRadius;

    public ShadowRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 5dp of shadow room on each side and 6dp card corners.
        shadowSize = AutoSizeUtils.dp2px(context, 5);
        cornerRadius = AutoSizeUtils.dp2px(context, 6);

        cardPaint.setStyle(Paint.Style.FILL);
        // The shadow blurs by 0.8 of shadowSize and drops 0.2 of it downward; for example,
        // shadowSize 10px gives blur 8px and offset 2px.
        cardPaint.setColor(0xffffffff);
        // Shadow layers on shapes are drawn only by the software renderer.
        cardPaint.setShadowLayer(shadowSize * 0.8f, 0, shadowSize * 0.2f, 0x1f3f4551);
        // The software layer covers the whole view, so its children are also drawn in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        strokePaint.setStyle(Paint.Style.STROKE);

        // ViewGroups skip onDraw by default; without this the card and shadow are never drawn.
        setWillNotDraw(false);
        // Adds to the padding from XML, so children sit on the card and not over the shadow
        // margin.
        setPadding(getPaddingLeft() + shadowSize, getPaddingTop() + shadowSize,
                getPaddingRight() + shadowSize, getPaddingBottom() + shadowSize);

        shadowHelper = new ShadowHelper(this);
    }

    public ShadowHelper getShadowHelper() {
        return shadowHelper;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The card is the view minus the shadow margin on every side, matching the padding added
        // in init.
        rect.set(shadowSize, shadowSize, getWidth() - shadowSize, getHeight() - shadowSize);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, cardPaint);

        boolean pressed = isPressed();
        int strokeWidth = pressed ? shadowHelper.strokeWidth : shadowHelper.unStrokeWidth;
        if (strokeWidth > 0) {
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(pressed ? shadowHelper.strokeColor : shadowHelper.unStrokeColor);
            // A stroke is centred on its path. Insetting by half keeps the whole border inside the
            // card edge. Example: cornerRadius 18px with stroke 4 gives inset 2 and border radius
            // 16.
            float half = strokeWidth / 2f;
            rect.inset(half, half);
            canvas.drawRoundRect(rect, cornerRadius - half, cornerRadius - half, strokePaint);
        }
        // Children are drawn after onDraw, so they appear on top of the card and border.
        super.onDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // 按下与未按下的边框不同
        invalidate();
    }
}
