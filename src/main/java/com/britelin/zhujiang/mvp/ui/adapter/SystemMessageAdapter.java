/*
 * Drives a system-message list in which each bean is a no-data placeholder, a loading footer or a
 * message row, with the view type read from the bean's adapter type. Message rows sit in a
 * horizontal scroll view that reveals a 112dp drawer holding the mark-read and delete buttons. The
 * scroll view's callbacks record the row whose drawer is open in currentOpenedDrawerPosition. A
 * touch on a different row then shrinks that row's mask back, and recycling resets it. The static
 * helpers edit the caller's list in place and never notify the adapter.
 */
package com.britelin.zhujiang.mvp.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.SystemMessage;
import com.britelin.zhujiang.mvp.ui.holder.LoadingHolder;
import com.britelin.zhujiang.mvp.ui.holder.NoDataHolder;
import com.britelin.zhujiang.mvp.ui.holder.SystemMessageHolder;
import com.britelin.zhujiang.mvp.ui.widget.PenetrateClickHorizontalScrollView;
import com.britelin.zhujiang.mvp.ui.widget.PenetrateRecyclerView;

import java.util.Iterator;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class SystemMessageAdapter extends RecyclerView.Adapter {

    //无数据
    private static final int VIEW_TYPE_NO_DATA = 1;
    //加载中
    private static final int VIEW_TYPE_LOADING = 2;
    //内容
    private static final int VIEW_TYPE_CONTENT = 0;

    private Context context;
    private List<SystemMessage> list;
    private LayoutInflater inflater;

    //当前打开抽屉的位置
    private int currentOpenedDrawerPosition = -1;
    /**
     * One animator is shared by every row, so its listeners are cleared before each run to stop an
     * earlier run's callbacks from acting on a different holder.
     */
    private ValueAnimator animator = new ValueAnimator();
    private OnItemClickListener onItemClickListener;
    private LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener;

    /**
     * The recycler view's touch callback receives the adapter position under the finger and closes
     * the drawer that is open on any other row.
     */
    public SystemMessageAdapter(Context context, List<SystemMessage> list, PenetrateRecyclerView rlv_content) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        rlv_content.setOnTouchListener(touchedPosition -> {
            //点击其他item，当前打开的item需要copy一下，防止动画回调时，找不到操作item
            RecyclerView.ViewHolder h = rlv_content.findViewHolderForAdapterPosition(currentOpenedDrawerPosition);
            // Nothing happens when no message holder is bound at the stored position, for example
            // when the open row has scrolled off screen.
            if (!(h instanceof SystemMessageHolder)) {
                return;
            }
            SystemMessageHolder openedViewHolder = (SystemMessageHolder) h;
            // Touching the row whose drawer is already open leaves it to the scroll view itself.
            if (currentOpenedDrawerPosition == -1 || touchedPosition == currentOpenedDrawerPosition) {
                return;
            }
            int scrollX = openedViewHolder.horizontal_scroll_view.getScrollX();
            // A zero scroll offset means the drawer is already shut, so there is nothing to
            // animate.
            if (scrollX <= 0) {
                return;
            }
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            // The mask width tracks the scroll offset down to zero: with an offset of 336px the
            // width runs 336→0 over 50 ms.
            animator.setIntValues(scrollX, 0);
            animator.setDuration(50);
            animator.addUpdateListener(animation -> {
                openedViewHolder.v_mask.getLayoutParams().width = (int) animation.getAnimatedValue();
                openedViewHolder.v_mask.setLayoutParams(openedViewHolder.v_mask.getLayoutParams());
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    //抽屉回弹后再把蒙层的宽度设置进去，这样回弹的动画就看不到蒙层了
                    new Handler().postDelayed(() -> {
                        openedViewHolder.v_mask.getLayoutParams().width = AutoSizeUtils.dp2px(context, 112);
                        openedViewHolder.v_mask.setLayoutParams(openedViewHolder.v_mask.getLayoutParams());
                        currentOpenedDrawerPosition = -1;
                    }, 20);
                }
            });
            animator.start();
        });
    }

    /**
     * Placeholder bean that selects the no-data holder; it carries no message fields.
     */
    public static SystemMessage createNoDataBean() {
        SystemMessage bean = new SystemMessage();
        bean.setAdapterType(VIEW_TYPE_NO_DATA);
        return bean;
    }

    /**
     * The loading type is stored on the bean and passed to the loading holder at bind time.
     */
    public static SystemMessage createLoadingBean(LoadingType loadingType) {
        SystemMessage bean = new SystemMessage();
        bean.setAdapterType(VIEW_TYPE_LOADING);
        bean.setLoadingType(loadingType);
        return bean;
    }

    /**
     * Removes every loading bean through the iterator, which is required because removing inside a
     * for-each loop would throw ConcurrentModificationException.
     */
    public static void removeLoadingBean(List<SystemMessage> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Iterator<SystemMessage> iterator = list.iterator();
        while (iterator.hasNext()) {
            SystemMessage bean = iterator.next();
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                iterator.remove();
            }
        }
    }

    /**
     * Updates the loading beans in place; the footer shows the new state only after the caller
     * refreshes the adapter.
     */
    public static void changeLoadingBeanState(List<SystemMessage> list, LoadingType loadingType) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (SystemMessage bean : list) {
            if (bean.getAdapterType() == VIEW_TYPE_LOADING) {
                bean.setLoadingType(loadingType);
            }
        }
    }

    public void setOnLoadFailedAndRetryListener(LoadingHolder.OnLoadFailedAndRetryListener onLoadFailedAndRetryListener) {
        this.onLoadFailedAndRetryListener = onLoadFailedAndRetryListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_NO_DATA:
                return NoDataHolder.create(inflater, parent);
            case VIEW_TYPE_LOADING:
                // The retry listener is copied into the holder when the holder is created, so it
                // must be set before the first loading footer is inflated.
                LoadingHolder loadingHolder = LoadingHolder.create(inflater, parent);
                loadingHolder.setOnLoadFailedAndRetryListener(onLoadFailedAndRetryListener);
                return loadingHolder;
            case VIEW_TYPE_CONTENT:
                return SystemMessageHolder.create(inflater, parent);
        }
        // Reached for any adapter type other than the three constants.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NoDataHolder) {
            ((NoDataHolder) holder).bind("无消息");
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bind(list.get(position).getLoadingType(), "无更多消息");
        } else if (holder instanceof SystemMessageHolder) {
            SystemMessage systemMessage = list.get(position);
            // The first row gets a 7dp top margin and the others 2dp; a reused holder keeps its
            // old margin unless it is set again here.
            if (position == 0) {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = AutoSizeUtils.dp2px(context, 7);
            } else {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = AutoSizeUtils.dp2px(context, 2);
            }
            //itemview的边距设置，每次都需要重新设置；
            holder.itemView.setLayoutParams(holder.itemView.getLayoutParams());

            //内容可滑动区域的临界宽度，手指抬起时，滑动偏移量小于临界宽度，那么回弹归位，否则完全打开
            ((SystemMessageHolder) holder).horizontal_scroll_view.setCriticalWidth(AutoSizeUtils.dp2px(context, 360));
            //隐藏区域（即抽屉）的宽度
            ((SystemMessageHolder) holder).horizontal_scroll_view.setHideAreaWidth(AutoSizeUtils.dp2px(context, 112));
            //抽屉打开和关闭后的回调
            ((SystemMessageHolder) holder).horizontal_scroll_view.setOnHideAreaOpenListener(new PenetrateClickHorizontalScrollView.OnHideAreaOpenListener() {
                @Override
                public void onHideAreaOpened() {
                    // Stores the position the holder had at bind time, which the recycler touch
                    // callback compares against.
                    currentOpenedDrawerPosition = position;
                }

                @Override
                public void onHideAreaClosed() {
                    currentOpenedDrawerPosition = -1;
                }

                @Override
                public void onClick() {
                    // The live adapter position is read at click time, so the listener gets the
                    // right index after earlier rows are removed, and gets nothing (NO_POSITION)
                    // for a row that is already being removed.
                    int currentPosition = holder.getAdapterPosition();
                    if (onItemClickListener != null && currentPosition != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(currentPosition);
                    }
                }
            });
            ((SystemMessageHolder) holder).iv_mark_read.setOnClickListener(v -> {
                int currentPosition = holder.getAdapterPosition();
                if (onItemClickListener != null && currentPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener.onMarkRead(currentPosition);
                }
            });
            ((SystemMessageHolder) holder).iv_delete.setOnClickListener(v -> {
                int currentPosition = holder.getAdapterPosition();
                if (onItemClickListener != null && currentPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener.onDelete(currentPosition);
                }
            });

            ((SystemMessageHolder) holder).tv_time.setText(systemMessage.getCreateTime());
            // The value "1" marks a message as read; unread rows show the dot and indent the title
            // by four spaces.
            if ("1".equals(systemMessage.getIsRead())) {
                ((SystemMessageHolder) holder).v_unread_point.setVisibility(View.INVISIBLE);
                ((SystemMessageHolder) holder).tv_title.setText(systemMessage.getTitle());
            } else {
                ((SystemMessageHolder) holder).v_unread_point.setVisibility(View.VISIBLE);
                ((SystemMessageHolder) holder).tv_title.setText("    " + systemMessage.getTitle());
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own adapter type is the view type, so every list entry must carry one of the
        // three constants.
        return list.get(position).getAdapterType();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {//解决rv的item复用问题
        super.onViewRecycled(holder);
        // A holder that is recycled while scrolled open is snapped shut and the open position is
        // cleared, so the reused view does not appear with its drawer open. Cancelling the
        // animator also calls onAnimationEnd on its listeners, so any pending mask restore is
        // still posted.
        if ((holder instanceof SystemMessageHolder) && (((SystemMessageHolder) holder).horizontal_scroll_view.getScrollX() > 0)) {
            animator.cancel();
            ((SystemMessageHolder) holder).horizontal_scroll_view.scrollTo(0, 0);
            currentOpenedDrawerPosition = -1;
        }
    }

    /**
     * Each callback receives the adapter position at the moment of the click.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onMarkRead(int position);

        void onDelete(int position);
    }
}
