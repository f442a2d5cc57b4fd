/*
 * Shows system messages in a paged list. Page 1 loads as soon as the view is created, with no
 * visibility gating, and further pages load as the user scrolls or retries. The list is shared
 * with the adapter and ends in a no-data or footer item, and the page field advances only on
 * success. A tap or a separate mark-read action sends markRead for a message, and a success
 * updates that row and posts an event asking for the unread indicator to refresh.
 */
package com.britelin.zhujiang.mvp.ui.activity.message;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.SystemMessage;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.adapter.SystemMessageAdapter;
import com.britelin.zhujiang.mvp.ui.widget.PenetrateRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.MessageService;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SystemMessageFragment extends BaseFragment {

    /**
     * The inflated root view is this recycler view itself, as the cast in onCreateView requires.
     */
    private PenetrateRecyclerView rlv_content;

    private List<SystemMessage> systemMessageList;

    private SystemMessageAdapter systemMessageAdapter;

    /**
     * Last page that loaded successfully; the next load-more and retry both ask for page + 1.
     */
    private int page = 1;

    /**
     * Sent as pageSize on every list request.
     */
    private static final int PAGE_SIZE = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_message, container, false);
        rlv_content = (PenetrateRecyclerView) view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        rlv_content.setLoadMoreEnable(false);
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        rlv_content.setOnLoadMoreListener(() -> {
            // cancel the current touch gesture before loading the next page
            rlv_content.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_CANCEL, 0f, 0f, 0));
            // Load-more and retry send no loading dialog; the footer shows progress instead.
            getSystemMessageList(page + 1);
        });
        systemMessageList = new ArrayList<>();
        // Placeholder so the empty state shows before the first response.
        systemMessageList.add(SystemMessageAdapter.createNoDataBean());
        // The adapter also receives the recycler view, unlike the personal message adapter.
        systemMessageAdapter = new SystemMessageAdapter(activity, systemMessageList, rlv_content);
        // Retry turns the failed footer back to LOADING and asks again for page + 1.
        systemMessageAdapter.setOnLoadFailedAndRetryListener(() -> {
            SystemMessageAdapter.changeLoadingBeanState(systemMessageList, LoadingType.LOADING);
            systemMessageAdapter.notifyItemRangeChanged(0, systemMessageList.size());
            getSystemMessageList(page + 1);
        });
        systemMessageAdapter.setOnItemClickListener(new SystemMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The detail screen opens right away; it does not wait for the mark-read response.
                markRead(position);
                MessageDetailActivity.launch(activity, systemMessageList.get(position));
            }

            @Override
            public void onMarkRead(int position) {
                markRead(position);
            }

            @Override
            public void onDelete(int position) {
                ToastUtil.showToast("删除:" + position);
            }
        });
        rlv_content.setAdapter(systemMessageAdapter);
        // Loads the first page immediately, with no lazy gating.
        getSystemMessageList(1);
    }

    /**
     * No loading dialog is attached to this request.
     */
    private void getSystemMessageList(final int page) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", "" + page);
        map.put("pageSize", "" + PAGE_SIZE);
        RetrofitManager.getServices(MessageService.class)
                .getSystemMessageList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<SystemMessage>>>>() {

                    @Override
                    public void onNext(BaseResponse<PageBean<List<SystemMessage>>> response) {
                        if (response.isSuccess()) {
                            // Example: page 3 succeeds, so the next load-more asks for page 4.
                            SystemMessageFragment.this.page = page;
                            if (page == 1) {
                                systemMessageList.clear();
                            }
                            PageBean<List<SystemMessage>> pageBean = response.getData();
                            // With no data, page 1 shows the no-data item. A later page turns its
                            // footer to LOAD_FINISHED instead of removing it.
                            if (pageBean == null) {
                                rlv_content.setLoadMoreEnable(false);
                                if (page == 1) {
                                    systemMessageList.add(SystemMessageAdapter.createNoDataBean());
                                } else {
                                    SystemMessageAdapter.changeLoadingBeanState(systemMessageList, LoadingType.LOAD_FINISHED);
                                }
                                systemMessageAdapter.notifyItemRangeChanged(0, systemMessageList.size());
                            } else {
                                List<SystemMessage> systemMessagesNextPage = pageBean.getContent();
                                // The old footer is removed before appending, so new items land
                                // ahead of a fresh footer added below.
                                SystemMessageAdapter.removeLoadingBean(systemMessageList);
                                if (systemMessagesNextPage != null && !systemMessagesNextPage.isEmpty()) {
                                    systemMessageList.addAll(systemMessagesNextPage);
                                }
                                if (pageBean.noMoreData()) {
                                    rlv_content.setLoadMoreEnable(false);
                                    // Example: page 1 with empty content and no more data leaves
                                    // the list empty, so the no-data item is added. Otherwise a
                                    // LOAD_FINISHED footer marks the end.
                                    if (page == 1 && systemMessageList.isEmpty()) {
                                        systemMessageList.add(SystemMessageAdapter.createNoDataBean());
                                    } else {
                                        systemMessageList.add(SystemMessageAdapter.createLoadingBean(LoadingType.LOAD_FINISHED));
                                    }
                                    systemMessageAdapter.notifyItemRangeChanged(0, systemMessageList.size());
                                } else {
                                    rlv_content.setLoadMoreEnable(true);
                                    // A LOADING footer is appended; reaching it triggers the next
                                    // load-more.
                                    systemMessageList.add(SystemMessageAdapter.createLoadingBean(LoadingType.LOADING));
                                    systemMessageAdapter.notifyItemRangeChanged(0, systemMessageList.size());
                                }
                            }
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            // The list is kept and its footer becomes LOAD_FAILED so retry can ask
                            // again. Unlike the personal message tab, the load-more setting is
                            // left as it was.
                            SystemMessageAdapter.changeLoadingBeanState(systemMessageList, LoadingType.LOAD_FAILED);
                            systemMessageAdapter.notifyItemRangeChanged(0, systemMessageList.size());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        SystemMessageAdapter.changeLoadingBeanState(systemMessageList, LoadingType.LOAD_FAILED);
                        systemMessageAdapter.notifyItemRangeChanged(0, systemMessageList.size());
                    }
                });
    }


    /**
     * Sends the id of the message at position as notificationIds and shows a loading dialog for
     * the call. The same position is reused in onNext to update that row.
     */
    private void markRead(final int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("notificationIds", systemMessageList.get(position).getId());
        RetrofitManager.getServices(MessageService.class)
                .markRead(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<String>>() {

                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            // Marks the item read locally instead of refetching the page, then
                            // redraws only that row.
                            systemMessageList.get(position).setIsRead("1");
                            systemMessageAdapter.notifyItemChanged(position);
                            // ask for the unread indicator to be refreshed
                            EventBus.getDefault().post(new EventBusValue("REFRESH_HOME_UNREAD_POINT", null));
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }
}
