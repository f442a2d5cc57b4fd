package com.britelin.zhujiang.mvp.ui.widget.shadow;

/**
 * Border settings of a {@link ShadowRelativeLayout}. The setters chain; {@link #apply()} redraws
 * the view with them. "stroke" is the border while pressed, "unStroke" the border otherwise.
 */
public class ShadowHelper {

    private final ShadowRelativeLayout view;

    /**
     * Package-private so ShadowRelativeLayout.onDraw reads them directly. All start at 0, meaning
     * no border in either state until set.
     */
    int strokeWidth;
    int strokeColor;
    int unStrokeWidth;
    int unStrokeColor;

    ShadowHelper(ShadowRelativeLayout view) {
        this.view = view;
    }

    /**
     * 按下时的边框宽度（px），0 为无边框
     */
    public ShadowHelper setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    /**
     * 按下时的边框颜色
     */
    public ShadowHelper setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    /**
     * 未按下时的边框宽度（px），0 为无边框
     */
    public ShadowHelper setUnStrokeWidth(int unStrokeWidth) {
        this.unStrokeWidth = unStrokeWidth;
        return this;
    }

    /**
     * 未按下时的边框颜色
     */
    public ShadowHelper setUnStrokeColor(int unStrokeColor) {
        this.unStrokeColor = unStrokeColor;
        return this;
    }

    /**
     * 应用设置，重绘
     */
    public void apply() {
        // Only a redraw is needed because the border changes neither size nor padding. The setters
        // alone do not redraw.
        view.invalidate();
    }
}
