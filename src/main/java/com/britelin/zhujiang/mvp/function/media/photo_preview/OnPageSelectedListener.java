package com.britelin.zhujiang.mvp.function.media.photo_preview;

import android.support.v4.view.ViewPager;

/**
 * ViewPager page-change listener for callers that only care which page got selected.
 */
public abstract class OnPageSelectedListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Re-declared abstract so subclasses must supply it, while the scroll callbacks stay no-ops.
     */
    @Override
    public abstract void onPageSelected(int position);

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
