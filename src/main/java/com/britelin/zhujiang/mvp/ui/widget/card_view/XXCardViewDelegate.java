package com.britelin.zhujiang.mvp.ui.widget.card_view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Interface implemented by classes which can back a card view.
 */
public interface XXCardViewDelegate {

    /**
     * Sets the background of the card.
     *
     * @param drawable The drawable to be used as background.
     */
    void setCardBackground(Drawable drawable);

    /**
     * Padding that leaves room for the card's shadow around its content.
     */
    void setShadowPadding(int left, int top, int right, int bottom);

    boolean getUseCompatPadding();

    boolean getPreventCornerOverlap();

    Drawable getCardBackground();

    /**
     * Sets the minimum size the card view may take.
     */
    void setMinWidthHeightInternal(int width, int height);

    View getCardView();
}
