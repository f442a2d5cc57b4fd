/*
 * Adds swipe menus to RecyclerView rows through an adapter wrapper and a per-row container.
 * AdapterWrapper forwards all work and change notifications to the caller's adapter. At holder
 * creation it swaps the holder's itemView for a SwipeMenuLayout that wraps the original view, and
 * on each bind it rebuilds both menus. SwipeMenuLayout handles its own drags, scrolls its contents
 * sideways and reports openings and closings back here. openLayout tracks the single open row, so
 * opening another row starts closing it.
 */
package com.britelin.zhujiang.mvp.ui.widget.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import java.lang.reflect.Field;
import java.util.List;

/**
 * RecyclerView whose rows can be swiped sideways to show a menu.
 * <p>
 * setAdapter wraps the given adapter: when a {@link SwipeMenuCreator} is set, each row's view is
 * put into a {@link SwipeMenuLayout} (the holder's itemView is replaced by it), and on every bind
 * the creator is asked for the row's menus with the row's adapter position. Swiping a row left
 * shows its right menu, swiping right its left menu; a click on a menu item reaches the
 * {@link OnItemMenuClickListener}, a click on the row the {@link OnItemClickListener}.
 * Listeners and the creator must be set before setAdapter.
 */
public class SwipeRecyclerView extends RecyclerView {

    // 左侧菜单
    public static final int LEFT_DIRECTION = 1;
    // 右侧菜单
    public static final int RIGHT_DIRECTION = -1;

    /**
     * These four fields are read when holders are created, at each bind and inside the click and
     * drag handlers.
     */
    private SwipeMenuCreator swipeMenuCreator;
    private OnItemClickListener onItemClickListener;
    private OnItemMenuClickListener onItemMenuClickListener;
    /**
     * The flag is checked through canSwipe each time a drag could start. Turning it off does not
     * close a menu that is already open.
     */
    private boolean swipeItemMenuEnabled = true;

    /**
     * The wrapper is kept so its observer can be taken off the old adapter when another adapter is
     * set.
     */
    private AdapterWrapper adapterWrapper;

    // 当前展开（或正在展开）菜单的行
    private SwipeMenuLayout openLayout;

    public SwipeRecyclerView(Context context) {
        super(context);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        this.swipeMenuCreator = swipeMenuCreator;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener onItemMenuClickListener) {
        this.onItemMenuClickListener = onItemMenuClickListener;
    }

    /**
     * 设置是否允许侧滑显示菜单
     */
    public void setSwipeItemMenuEnabled(boolean enabled) {
        this.swipeItemMenuEnabled = enabled;
    }

    /**
     * 关闭当前展开的菜单（带动画）
     */
    public void smoothCloseMenu() {
        if (openLayout != null) {
            openLayout.smoothCloseMenu();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapterWrapper != null) {
            // Unregistering stops the old adapter's change notifications from reaching this view.
            adapterWrapper.release();
        }
        // A null adapter clears the list without creating a wrapper.
        adapterWrapper = adapter == null ? null : new AdapterWrapper(adapter);
        super.setAdapter(adapterWrapper);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // A touch outside the row whose menu is open only closes that menu.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && openLayout != null && openLayout.isMenuOpen()) {
            // The row container is the RecyclerView's direct child, so this compares whole rows.
            // Returning true keeps the touch from reaching any row.
            View child = findChildViewUnder(e.getX(), e.getY());
            if (child != openLayout) {
                openLayout.smoothCloseMenu();
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * This runs when a drag starts or an animated scroll to a nonzero offset begins. The previous
     * row starts closing immediately, before the new one finishes opening.
     */
    private void onMenuOpening(SwipeMenuLayout layout) {
        if (openLayout != null && openLayout != layout) {
            openLayout.smoothCloseMenu();
        }
        openLayout = layout;
    }

    private void onMenuClosed(SwipeMenuLayout layout) {
        // Only the current row is cleared, so a late close of an older row cannot clear a newer
        // open one.
        if (openLayout == layout) {
            openLayout = null;
        }
    }

    /**
     * Puts the row view into the swipe layout by replacing ViewHolder.itemView (a final field),
     * so the holder stays the one RecyclerView works with.
     */
    private static boolean replaceItemView(ViewHolder holder, View itemView) {
        // itemView is final, so it is set through reflection. On failure the holder keeps its
        // original view, and bindMenus then skips it, so that row has no menus.
        try {
            Field field = ViewHolder.class.getDeclaredField("itemView");
            field.setAccessible(true);
            field.set(holder, itemView);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Delegates to the caller's adapter and adds the swipe layout, menus and row click.
     */
    @SuppressWarnings("unchecked")
    private class AdapterWrapper extends Adapter<ViewHolder> {

        /**
         * The raw Adapter type lets any adapter be wrapped. The calls on it are unchecked.
         */
        private final Adapter adapter;

        /**
         * Positions map one to one between the two adapters, so each change is relayed unchanged
         * to the wrapper's observers.
         */
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // notifyItemMoved moves only one item, so a multi-item move falls back to a full
                // refresh.
                if (itemCount == 1) {
                    notifyItemMoved(fromPosition, toPosition);
                } else {
                    notifyDataSetChanged();
                }
            }
        };

        AdapterWrapper(Adapter adapter) {
            this.adapter = adapter;
            // setHasStableIds throws once observers are registered. It runs here, before
            // super.setAdapter registers the RecyclerView's observer.
            setHasStableIds(adapter.hasStableIds());
            adapter.registerAdapterDataObserver(observer);
        }

        void release() {
            adapter.unregisterAdapterDataObserver(observer);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inner adapter creates the holder, and this same holder object goes back to
            // RecyclerView, so both adapters work with one holder.
            final ViewHolder holder = adapter.onCreateViewHolder(parent, viewType);
            View contentView = holder.itemView;

            if (onItemClickListener != null) {
                // The listener goes on the original row view, so taps on menu items are not row
                // clicks. The position is read at click time because the holder may have been
                // rebound; NO_POSITION (for example a removed row) is skipped.
                contentView.setOnClickListener(v -> {
                    int position = holder.getAdapterPosition();
                    if (onItemClickListener != null && position != NO_POSITION) {
                        onItemClickListener.onItemClick(v, position);
                    }
                });
            }

            if (swipeMenuCreator != null) {
                // The container gets this RecyclerView so it can report open and close and read
                // the listeners and the enabled flag.
                SwipeMenuLayout layout = new SwipeMenuLayout(parent.getContext(), SwipeRecyclerView.this);
                // The holder's itemView is swapped first; setContentView then moves the row view's
                // layout params over to the container.
                if (replaceItemView(holder, layout)) {
                    layout.setContentView(contentView);
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // In a wrapped row, holder.itemView is the container by the time the inner adapter
            // binds.
            adapter.onBindViewHolder(holder, position);
            bindMenus(holder, position);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            adapter.onBindViewHolder(holder, position, payloads);
            // A partial bind with payloads also rebuilds both menus.
            bindMenus(holder, position);
        }

        private void bindMenus(ViewHolder holder, int position) {
            // Holders whose swap failed, or that were created with no creator, are not containers
            // and are skipped.
            if (swipeMenuCreator != null && holder.itemView instanceof SwipeMenuLayout) {
                SwipeMenu leftMenu = new SwipeMenu();
                SwipeMenu rightMenu = new SwipeMenu();
                // Fresh menus are built on every bind, so a reused holder never keeps the previous
                // row's items.
                swipeMenuCreator.onCreateMenu(leftMenu, rightMenu, position);
                ((SwipeMenuLayout) holder.itemView).setMenus(leftMenu, rightMenu, holder);
            }
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        /**
         * The lifecycle callbacks pass the same holder straight through to the inner adapter.
         */
        @Override
        public void onViewRecycled(ViewHolder holder) {
            adapter.onViewRecycled(holder);
        }

        @Override
        public boolean onFailedToRecycleView(ViewHolder holder) {
            return adapter.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            adapter.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            adapter.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    /**
     * Row container: the row view, with the right menu laid out just beyond its right edge and
     * the left menu just beyond its left edge. Dragging sideways scrolls the container so a menu
     * slides in; on release it settles open or closed.
     */
    static class SwipeMenuLayout extends ViewGroup {

        /**
         * Duration in ms of each animated settle or close.
         */
        private static final int SCROLL_DURATION = 250;

        private final SwipeRecyclerView recyclerView;
        private View contentView;
        private final LinearLayout leftMenuView;
        private final LinearLayout rightMenuView;

        /**
         * The scroller drives animated scrolls, which computeScroll applies frame by frame.
         */
        private final OverScroller scroller;
        private final int touchSlop;
        private final int minFlingVelocity;
        private VelocityTracker velocityTracker;

        private float downX, downY, lastX;
        private boolean dragging;

        SwipeMenuLayout(Context context, SwipeRecyclerView recyclerView) {
            super(context);
            this.recyclerView = recyclerView;
            scroller = new OverScroller(context);
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            // The fling threshold is four times the system minimum, so slower releases fall back
            // to the half-width rule in settle.
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;

            leftMenuView = new LinearLayout(context);
            leftMenuView.setOrientation(LinearLayout.HORIZONTAL);
            rightMenuView = new LinearLayout(context);
            rightMenuView.setOrientation(LinearLayout.HORIZONTAL);
            // Both menus take the full height; onMeasure later sets that height exactly to the
            // row's height.
            addView(leftMenuView, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(rightMenuView, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        /**
         * The row view's layout params (with its margins) move to this container, so RecyclerView
         * lays out the container the way it would have laid out the row.
         */
        void setContentView(View view) {
            contentView = view;
            LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                // For the RecyclerView these are the row's own params, so the container inherits
                // its margins and size.
                setLayoutParams(lp);
                // The row view fills the container's width and keeps its own height value (px,
                // MATCH_PARENT or WRAP_CONTENT).
                view.setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, lp.height));
            } else {
                // A row view with no params gets a full-width container with wrapped height.
                setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                view.setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Index 0 puts the row before both menus in the child order.
            addView(view, 0);
        }

        /**
         * Fills both menus for a (re)bound row; the row starts closed.
         */
        void setMenus(SwipeMenu leftMenu, SwipeMenu rightMenu, ViewHolder holder) {
            // The scroll is reset at once and any running animation is stopped, so a recycled row
            // never shows up half open.
            scroller.abortAnimation();
            scrollTo(0, 0);
            // This clears openLayout if the recycled row was the open one.
            recyclerView.onMenuClosed(this);
            fillMenu(leftMenuView, leftMenu, LEFT_DIRECTION, holder);
            fillMenu(rightMenuView, rightMenu, RIGHT_DIRECTION, holder);
        }

        private void fillMenu(LinearLayout menuView, SwipeMenu menu, final int direction, final ViewHolder holder) {
            // Holders are reused, so the previous row's items are removed first.
            menuView.removeAllViews();
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                View itemView = item.getItemView();
                // Items without a view are skipped, but i still counts them, so menuPosition is
                // the index in the full item list.
                if (itemView == null) {
                    continue;
                }
                // The item view is detached from any previous parent, because addView throws for a
                // view that already has one.
                if (itemView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) itemView.getParent()).removeView(itemView);
                }
                // The click handler is added only if a listener exists at fill time. The handler
                // reads the listener and the adapter position again at click time.
                if (recyclerView.onItemMenuClickListener != null) {
                    final int menuPosition = i;
                    itemView.setOnClickListener(v -> {
                        int adapterPosition = holder.getAdapterPosition();
                        OnItemMenuClickListener listener = recyclerView.onItemMenuClickListener;
                        if (listener != null && adapterPosition != NO_POSITION) {
                            // The bridge holds this layout, so its closeMenu closes exactly this
                            // row.
                            listener.onItemClick(new SwipeMenuBridge(this, direction, menuPosition), adapterPosition);
                        }
                    });
                }
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), item.getHeight()));
            }
        }

        boolean isMenuOpen() {
            // A positive scrollX shows the right menu and a negative one shows the left menu.
            return getScrollX() != 0;
        }

        void smoothCloseMenu() {
            smoothScrollTo(0);
        }

        private void smoothScrollTo(int x) {
            scroller.abortAnimation();
            // The scroll runs from the current offset to x over SCROLL_DURATION. The open or close
            // report below is made when the animation starts, not when it ends.
            scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, SCROLL_DURATION);
            if (x == 0) {
                recyclerView.onMenuClosed(this);
            } else {
                recyclerView.onMenuOpening(this);
            }
            // The invalidate leads to computeScroll, which applies each animation step.
            invalidate();
        }

        @Override
        public void computeScroll() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                // Invalidating again keeps frames coming until the scroller finishes.
                invalidate();
            }
        }

        private boolean canSwipe() {
            // Menu widths are 0 until the first layout or when a menu has no items, and then no
            // drag can start.
            return recyclerView.swipeItemMenuEnabled && contentView != null
                    && (leftMenuView.getWidth() > 0 || rightMenuView.getWidth() > 0);
        }

        /**
         * True when x (in this view's coordinates) is on the part of the row still visible beside
         * an open menu.
         */
        private boolean isOnContent(float x) {
            int scrollX = getScrollX();
            // Event x is relative to this view's edge, not its scrolled content. Worked example:
            // width 400 with a 120 px right menu open gives scrollX 120, and the row is visible
            // where x < 280. With a 100 px left menu open, scrollX is -100 and the row is visible
            // where x >= 100.
            return scrollX > 0 ? x < getWidth() - scrollX : x >= -scrollX;
        }

        private boolean startDragIfHorizontal(MotionEvent ev) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // A drag starts only when sideways movement is beyond touchSlop and larger than
            // vertical movement.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                dragging = true;
                lastX = ev.getX();
                // A drag counts as opening as soon as it starts, so any other open row begins
                // closing.
                recyclerView.onMenuOpening(this);
                if (getParent() != null) {
                    // This stops the RecyclerView from taking over the gesture as a vertical list
                    // scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = ev.getX();
                    downY = ev.getY();
                    dragging = false;
                    // Stopping the animation freezes a settle where it is, so the finger carries
                    // on from that offset.
                    scroller.abortAnimation();
                    // With a menu open, a touch on the row closes the menu instead of clicking.
                    return isMenuOpen() && isOnContent(ev.getX());
                case MotionEvent.ACTION_MOVE:
                    // The container takes the gesture from its children only once a sideways drag
                    // is recognised.
                    return canSwipe() && startDragIfHorizontal(ev);
                default:
                    return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // One tracker is created per gesture and recycled on up or cancel.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = ev.getX();
                    downY = ev.getY();
                    dragging = false;
                    // Claiming the down event makes the following moves arrive here when no child
                    // took the touch.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // When this view got the touch directly, a drag can also start here. Otherwise
                    // movement is ignored.
                    if (!dragging && !(canSwipe() && startDragIfHorizontal(ev))) {
                        break;
                    }
                    // Moving the finger left raises scrollX, toward the right menu. Worked
                    // example: lastX 200 and x 170 add 30.
                    int scrollX = getScrollX() + (int) (lastX - ev.getX());
                    lastX = ev.getX();
                    // Worked example: a left menu 150 wide and a right menu 120 wide limit scrollX
                    // to the range -150 to 120.
                    scrollX = Math.max(-leftMenuView.getWidth(), Math.min(rightMenuView.getWidth(), scrollX));
                    scrollTo(scrollX, 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        // The velocity is in px per second, the unit minFlingVelocity is compared
                        // in.
                        velocityTracker.computeCurrentVelocity(1000);
                        settle(velocityTracker.getXVelocity());
                    } else if (isMenuOpen()) {
                        // A tap with no drag on a row whose menu is open closes the menu.
                        smoothCloseMenu();
                    }
                    dragging = false;
                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
            }
            // Every event is consumed, so the gesture stays with this row until it ends.
            return true;
        }

        /**
         * Opens the menu that is partly shown when the finger flung towards it or it is more than
         * half out, otherwise closes it.
         */
        private void settle(float velocityX) {
            int scrollX = getScrollX();
            if (scrollX > 0) {
                int menuWidth = rightMenuView.getWidth();
                boolean open = velocityX < -minFlingVelocity
                        || (velocityX <= minFlingVelocity && scrollX > menuWidth / 2);
                // Worked example: a right menu 200 wide, scrollX 120 and velocity 0 give 120 >
                // 100, so it opens to 200. A rightward fling above the threshold closes it
                // instead.
                smoothScrollTo(open ? menuWidth : 0);
            } else if (scrollX < 0) {
                int menuWidth = leftMenuView.getWidth();
                boolean open = velocityX > minFlingVelocity
                        || (velocityX >= -minFlingVelocity && -scrollX > menuWidth / 2);
                // This is the mirror case: a rightward fling, or more than half of the left menu
                // showing, opens the left menu.
                smoothScrollTo(open ? -menuWidth : 0);
            } else {
                // A drag released exactly at 0 clears the openLayout that was set when the drag
                // started.
                recyclerView.onMenuClosed(this);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (contentView == null) {
                // Without a row view the default measure is used.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            LayoutParams lp = contentView.getLayoutParams();
            // The row is measured with its own params. The menus never add to the container's
            // size.
            contentView.measure(getChildMeasureSpec(widthMeasureSpec, horizontalPadding, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height));

            // Menus are as tall as the row; MATCH_PARENT menu items fill that height.
            int menuHeightSpec = MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight(), MeasureSpec.EXACTLY);
            // An UNSPECIFIED width lets each menu be exactly as wide as its items.
            int menuWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            leftMenuView.measure(menuWidthSpec, menuHeightSpec);
            rightMenuView.measure(menuWidthSpec, menuHeightSpec);

            setMeasuredDimension(resolveSize(contentView.getMeasuredWidth() + horizontalPadding, widthMeasureSpec),
                    resolveSize(contentView.getMeasuredHeight() + verticalPadding, heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (contentView == null) {
                return;
            }
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int contentRight = left + contentView.getMeasuredWidth();
            int bottom = top + contentView.getMeasuredHeight();
            // The row sits at the padding origin. Both menus lie outside the container's bounds
            // and show only when it scrolls.
            contentView.layout(left, top, contentRight, bottom);
            rightMenuView.layout(contentRight, top, contentRight + rightMenuView.getMeasuredWidth(), bottom);
            leftMenuView.layout(left - leftMenuView.getMeasuredWidth(), top, left, bottom);
        }

        @Override
        protected boolean checkLayoutParams(LayoutParams p) {
            return p instanceof MarginLayoutParams;
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected LayoutParams generateLayoutParams(LayoutParams p) {
            // Converted params keep width and height, with zero margins.
            return new MarginLayoutParams(p);
        }
    }
}
