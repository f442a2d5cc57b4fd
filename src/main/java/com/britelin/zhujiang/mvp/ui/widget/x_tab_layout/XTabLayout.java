/*
 * Keeps a horizontal tab strip in step with a ViewPager. setupWithViewPager builds one TextView
 * per page inside a LinearLayout strip, and both taps and pager movement end in selectTab, which
 * restyles the tabs, notifies the listeners and snaps the indicator. While the pager is dragging
 * or settling, onPageScrolled calls setScrollPosition on each frame, so the indicator slides
 * between tabs and the strip scrolls with it. When the pager is idle, selectTab, onLayout and the
 * idle callback snap the indicator instead, and PageChangeListener's shared scrollState decides
 * which path runs. The tabs are built only from an adapter that is already set.
 */
package com.britelin.zhujiang.mvp.ui.widget.x_tab_layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Tab strip for a ViewPager. {@link #setupWithViewPager(ViewPager)} builds one tab per page from
 * the adapter's page titles; tapping a tab moves the pager to that page, and a page change (tap
 * or swipe) selects its tab, moves the indicator and notifies the OnTabSelectedListeners.
 * Styling comes from the xTab* attributes (res/values/attrs_widgets.xml). In "fixed" mode (the
 * default) the tabs share the width equally; in "scrollable" mode they take their text width and
 * the strip scrolls to keep the selected tab in view.
 */
public class XTabLayout extends HorizontalScrollView {

    /**
     * Values of the xTabMode attribute. Fixed mode gives each tab weight 1 so they split the width
     * equally; scrollable mode sizes each tab to its text.
     */
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    private final SlidingTabStrip tabStrip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> onTabSelectedListeners = new ArrayList<>();

    /**
     * -1 means nothing is selected; removeAllTabs resets it, and the indicator snaps and onDraw
     * check it, so no indicator appears before a selection.
     */
    private int selectedPosition = -1;

    private ViewPager viewPager;
    /**
     * One instance is reused, so setupWithViewPager can detach it from the previous pager before
     * attaching it to the next.
     */
    private final PageChangeListener pageChangeListener = new PageChangeListener();

    private int mode;
    private int textColor;
    private int selectedTextColor;
    private float textSize;
    private float selectedTextSize;
    private boolean textBold;
    private boolean selectedTextBold;
    private int indicatorWidth;
    private int tabPaddingHorizontal;

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the view's width, which fixed mode needs
        // so its zero-width weighted tabs have space to share.
        setFillViewport(true);

        int mainColor = context.getResources().getColor(R.color.color_main_green);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XTabLayout, defStyleAttr, 0);
        int indicatorColor = a.getColor(R.styleable.XTabLayout_xTabIndicatorColor, mainColor);
        int indicatorHeight = a.getDimensionPixelSize(R.styleable.XTabLayout_xTabIndicatorHeight,
                AutoSizeUtils.dp2px(context, 2));
        indicatorWidth = a.getDimensionPixelSize(R.styleable.XTabLayout_xTabIndicatorWidth, 0);
        textColor = a.getColor(R.styleable.XTabLayout_xTabTextColor, 0xff3f4551);
        selectedTextColor = a.getColor(R.styleable.XTabLayout_xTabSelectedTextColor, mainColor);
        textSize = a.getDimension(R.styleable.XTabLayout_xTabTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        // Defaults to the unselected size, so without the attribute selection changes only colour
        // and, if set, weight.
        selectedTextSize = a.getDimension(R.styleable.XTabLayout_xTabSelectedTextSize, textSize);
        textBold = a.getBoolean(R.styleable.XTabLayout_xTabTextBold, false);
        selectedTextBold = a.getBoolean(R.styleable.XTabLayout_xTabTextSelectedBold, false);
        mode = a.getInt(R.styleable.XTabLayout_xTabMode, MODE_FIXED);
        a.recycle();

        // Padding on both sides of every tab; indicatorBounds subtracts it, so the indicator stays
        // within the text area.
        tabPaddingHorizontal = AutoSizeUtils.dp2px(context, 12);

        tabStrip = new SlidingTabStrip(context, indicatorColor, indicatorHeight);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Binds the tabs to a ViewPager whose adapter is already set: one tab per page, titled by
     * the adapter's getPageTitle, the current page selected.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // Detaching first stops the old pager from still driving this strip.
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        removeAllTabs();
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Reset because a previous pager may have left a non-idle state, which would make
        // selectTab skip the indicator snap.
        pageChangeListener.scrollState = ViewPager.SCROLL_STATE_IDLE;

        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            for (int i = 0, count = adapter.getCount(); i < count; i++) {
                addTab(adapter.getPageTitle(i));
            }
            if (!tabs.isEmpty()) {
                // Clamped to the last tab in case the pager's current item lies past the number of
                // tabs.
                selectTab(Math.min(viewPager.getCurrentItem(), tabs.size() - 1));
            }
        }
    }

    /**
     * Null and duplicate listeners are ignored, so each registered listener is called once per
     * event.
     */
    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (listener != null && !onTabSelectedListeners.contains(listener)) {
            onTabSelectedListeners.add(listener);
        }
    }

    private void removeAllTabs() {
        tabs.clear();
        tabStrip.removeAllViews();
        selectedPosition = -1;
    }

    private void addTab(CharSequence text) {
        // The position is fixed at creation and equals the index in tabs and in tabStrip. This
        // holds because tabs are only appended or all cleared together.
        final Tab tab = new Tab(tabs.size());
        tabs.add(tab);

        TextView tabView = new TextView(getContext());
        tabView.setGravity(Gravity.CENTER);
        tabView.setSingleLine();
        tabView.setEllipsize(TextUtils.TruncateAt.END);
        tabView.setPadding(tabPaddingHorizontal, 0, tabPaddingHorizontal, 0);
        tabView.setText(text);
        // The click reads the position from the Tab captured here, not from the view's index in
        // the strip.
        tabView.setOnClickListener(v -> onTabClick(tab.getPosition()));
        tab.view = tabView;
        updateTabView(tab, false);

        LinearLayout.LayoutParams lp = mode == MODE_FIXED
                ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tabStrip.addView(tabView, lp);
    }

    private void updateTabView(Tab tab, boolean selected) {
        tab.view.setTextColor(selected ? selectedTextColor : textColor);
        tab.view.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectedTextSize : textSize);
        tab.view.setTypeface(Typeface.DEFAULT, (selected ? selectedTextBold : textBold) ? Typeface.BOLD : Typeface.NORMAL);
    }

    private void onTabClick(int position) {
        // With a pager, a tap on another tab only moves the pager, so selection and the listeners
        // run once, from onPageSelected. A tap on the current tab, or any tap without a pager or
        // adapter, calls selectTab directly; for the current tab that reports a reselection.
        if (viewPager != null && viewPager.getAdapter() != null && position != selectedPosition) {
            // The pager's page change selects the tab (see PageChangeListener.onPageSelected).
            viewPager.setCurrentItem(position);
        } else {
            selectTab(position);
        }
    }

    /**
     * Selects the tab: restyles the tabs, moves the indicator (unless the pager is animating it)
     * and notifies the listeners; selecting the selected tab again reports a reselection.
     */
    private void selectTab(int position) {
        // Out-of-range positions are ignored, which covers every position when there are no tabs.
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        Tab tab = tabs.get(position);
        if (position == selectedPosition) {
            // Listeners are iterated over a copy, so a callback can add listeners without a
            // ConcurrentModificationException.
            for (OnTabSelectedListener listener : new ArrayList<>(onTabSelectedListeners)) {
                listener.onTabReselected(tab);
            }
            return;
        }
        Tab oldTab = selectedPosition >= 0 ? tabs.get(selectedPosition) : null;
        selectedPosition = position;
        // Every tab is restyled, not only the old and new ones, so the first selection (with no
        // old tab) also leaves each tab styled correctly.
        for (Tab t : tabs) {
            updateTabView(t, t == tab);
        }
        // While the pager is scrolling, onPageScrolled moves the indicator step by step.
        if (pageChangeListener.scrollState == ViewPager.SCROLL_STATE_IDLE) {
            setScrollPosition(position, 0f);
        }
        // Unselected is reported before selected, and not at all on the first selection.
        if (oldTab != null) {
            for (OnTabSelectedListener listener : new ArrayList<>(onTabSelectedListeners)) {
                listener.onTabUnselected(oldTab);
            }
        }
        for (OnTabSelectedListener listener : new ArrayList<>(onTabSelectedListeners)) {
            listener.onTabSelected(tab);
        }
    }

    /**
     * Places the indicator between tab position and position + 1 and scrolls the strip so that
     * point stays centred (only matters when the tabs are wider than the view).
     */
    private void setScrollPosition(int position, float positionOffset) {
        tabStrip.setIndicatorPosition(position, positionOffset);
        View tabView = tabStrip.getChildAt(position);
        if (tabView == null || getWidth() == 0) {
            // Not laid out yet: scrolling is done again once the tabs have their sizes.
            return;
        }
        View nextView = tabStrip.getChildAt(position + 1);
        // Example: a tab at left 200 and width 100 has centre 250, and the next tab at left 300
        // and width 120 has centre 360. At offset 0.5 the point is 305, so a 400 px wide view
        // scrolls to 105.
        float center = tabView.getLeft() + tabView.getWidth() / 2f;
        if (nextView != null) {
            float nextCenter = nextView.getLeft() + nextView.getWidth() / 2f;
            center += (nextCenter - center) * positionOffset;
        }
        // HorizontalScrollView clamps the target to its scroll range, so negative targets near the
        // first tab stay at 0. When the strip fits the view, nothing moves.
        scrollTo((int) (center - getWidth() / 2f), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A layout pass with changed bounds redoes the snap that setScrollPosition skipped while
        // the width was still 0.
        if (changed && selectedPosition >= 0 && pageChangeListener.scrollState == ViewPager.SCROLL_STATE_IDLE) {
            setScrollPosition(selectedPosition, 0f);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Written by onPageScrollStateChanged and by the reset in setupWithViewPager. Read by
         * selectTab and onLayout, which leave the indicator to onPageScrolled while the pager
         * moves.
         */
        int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // ViewPager passes the leftmost visible page and a 0 to 1 fraction towards the next
            // page, which are the parameters setScrollPosition expects.
            if (position >= 0 && position < tabs.size()) {
                setScrollPosition(position, positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            // Snapping when scrolling ends clears any fractional offset left by the last
            // onPageScrolled.
            if (state == ViewPager.SCROLL_STATE_IDLE && selectedPosition >= 0) {
                setScrollPosition(selectedPosition, 0f);
            }
        }
    }

    /**
     * Horizontal row of tab views that draws the indicator under the selected tab.
     */
    private class SlidingTabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int indicatorHeight;

        /**
         * The tab the indicator starts from and the fraction of the way to the next tab.
         * setScrollPosition sets them and onDraw reads them.
         */
        private int indicatorPosition;
        private float indicatorOffset;

        SlidingTabStrip(Context context, int indicatorColor, int indicatorHeight) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw by default; without this the indicator would never be
            // drawn.
            setWillNotDraw(false);
            indicatorPaint.setColor(indicatorColor);
            this.indicatorHeight = indicatorHeight;
        }

        void setIndicatorPosition(int position, float offset) {
            indicatorPosition = position;
            indicatorOffset = offset;
            invalidate();
        }

        /**
         * Left and right of the indicator under one tab: the given width, or the title width,
         * centred on the tab.
         */
        private float[] indicatorBounds(TextView tabView) {
            float width = indicatorWidth;
            if (width <= 0) {
                CharSequence text = tabView.getText();
                // The text width is capped at the content width, so an ellipsized title gets no
                // wider indicator than the tab allows. Example: a 200 px tab at left 0 with 12 px
                // padding per side and a 60 px title gives min(60, 176) = 60, centred at 100, so
                // the bounds are 70 to 130.
                width = Math.min(tabView.getPaint().measureText(text, 0, text.length()),
                        tabView.getWidth() - tabView.getPaddingLeft() - tabView.getPaddingRight());
            }
            float center = tabView.getLeft() + tabView.getWidth() / 2f;
            return new float[]{center - width / 2f, center + width / 2f};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tabView = getChildAt(indicatorPosition);
            // Nothing is drawn before a selection or before the tab has been laid out.
            if (selectedPosition < 0 || tabView == null || tabView.getWidth() == 0) {
                return;
            }
            float[] bounds = indicatorBounds((TextView) tabView);
            View nextView = getChildAt(indicatorPosition + 1);
            // The edges interpolate separately, so the indicator also changes width between tabs
            // of different sizes. Moving from 70–130 towards 260–340 at offset 0.25, it spans
            // 117.5 to 182.5.
            if (indicatorOffset > 0f && nextView != null) {
                float[] next = indicatorBounds((TextView) nextView);
                bounds[0] += (next[0] - bounds[0]) * indicatorOffset;
                bounds[1] += (next[1] - bounds[1]) * indicatorOffset;
            }
            // The rectangle is drawn on the bottom edge, indicatorHeight px tall (2 dp by
            // default).
            canvas.drawRect(bounds[0], getHeight() - indicatorHeight, bounds[1], getHeight(), indicatorPaint);
        }
    }

    public static final class Tab {

        private final int position;
        private TextView view;

        private Tab(int position) {
            this.position = position;
        }

        /**
         * 该Tab的位置（与ViewPager页码一致）
         */
        public int getPosition() {
            return position;
        }
    }

    /**
     * Called from selectTab. On a change, onTabUnselected fires for the previous tab (if any),
     * then onTabSelected; on the current tab, only onTabReselected fires.
     */
    public interface OnTabSelectedListener {

        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
