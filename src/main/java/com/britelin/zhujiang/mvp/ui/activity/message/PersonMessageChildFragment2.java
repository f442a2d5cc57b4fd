/*
 * Shows one tab of personal messages for a single notice type and loads them page by page from the
 * message service into a recycler list that starts out holding only a no-data placeholder. Loading
 * is lazy: setUserVisibleHint and onViewCreated both call initLazyData, and whichever of them
 * completes the visible-and-created pair sends the first request. Pull-to-refresh reloads page 1,
 * while reaching the list end or tapping retry on a failed footer asks for page + 1. Every
 * response rewrites the shared list and the page field before the adapter is notified, with the
 * trailing no-data or loading item handled through the adapter's static helpers.
 */
package com.britelin.zhujiang.mvp.ui.activity.message;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PersonMessage;
import com.britelin.zhujiang.mvp.bean.RequestType;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentDetailActivity;
import com.britelin.zhujiang.mvp.ui.adapter.PersonMessageAdapter;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.MessageService;
import com.britelin.zhujiang.utils.SmartRefreshManager;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonMessageChildFragment2 extends BaseFragment {

    /**
     * Sent as pageSize on every request.
     */
    private static final int PAGE_SIZE = 10;
    private LoadMoreRecyclerView rlv_content;

    private SmartRefreshLayout smart_refresh_layout;

    /**
     * Backing list shared with the adapter and changed in place, so every change must be followed
     * by a notify call before the adapter shows it.
     */
    private List<PersonMessage> personMessageList;

    private PersonMessageAdapter personMessageAdapter;

    /**
     * Last page that loaded successfully; it changes only in onNext on success, so a failed
     * load-more or retry asks for the same page + 1 again.
     */
    private int page = 1;

    /**
     * Sent as noticeType on every request; falls back to "0" when no argument was given.
     */
    private String noticeType;

    /**
     * This flag, isDataInitialized and isViewCreated are the three conditions checked by
     * initLazyData.
     */
    private boolean isVisibleToUser;

    private boolean isDataInitialized;

    private boolean isViewCreated;

    /**
     * Stores the type under "notice_type", the key loadBundle reads back.
     */
    public static PersonMessageChildFragment2 newInstance(String type) {
        PersonMessageChildFragment2 recyclerViewFragment = new PersonMessageChildFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("notice_type", type);
        recyclerViewFragment.setArguments(bundle);
        return recyclerViewFragment;
    }

    /**
     * Defaults to "0" when there are no arguments or the key is absent, so the request map never
     * carries a null noticeType. It runs in onViewCreated before initLazyData can send anything.
     */
    private void loadBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            noticeType = bundle.getString("notice_type");
        }
        if (noticeType == null) {
            noticeType = "0";
        }
    }

    /**
     * The hint may arrive before the view exists; initLazyData then does nothing and onViewCreated
     * tries again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        initLazyData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_message_child_2, container, false);
        // The layout's root view must be the SmartRefreshLayout itself for this cast to succeed.
        smart_refresh_layout = (SmartRefreshLayout) view;
        return smart_refresh_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        rlv_content = view.findViewById(R.id.rlv_content);
        loadBundle();
        ClassicsHeader classicsHeader = SmartRefreshManager.obtainGlobalClassicHead(activity);
        smart_refresh_layout.setRefreshHeader(classicsHeader);

        smart_refresh_layout.setOnRefreshListener(refreshLayout -> {
            // A refresh always restarts from page 1 and shows the loading dialog.
            getPersonMessageList(RequestType.REFRESH, 1, true);
        });
        SmartRefreshManager.handleTransparentClassicFooter(smart_refresh_layout);
        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        // Load-more stays off until a response reports that more pages exist.
        rlv_content.setLoadMoreEnable(false);
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        rlv_content.setOnLoadMoreListener(() -> {
            getPersonMessageList(RequestType.LOAD_MORE, page + 1, false);
        });
        personMessageList = new ArrayList<>();
        // Placeholder so the empty state shows before the first response arrives.
        personMessageList.add(PersonMessageAdapter.createNoDataBean());
        personMessageAdapter = new PersonMessageAdapter(activity, personMessageList);
        personMessageAdapter.setOnItemClickListener(position -> {
            PersonMessage personMessage = personMessageList.get(position);
            // Only messages titled "挂号" open the appointment detail; taps on any other title do
            // nothing.
            if ("挂号".equals(personMessage.getTitle())) {
                AppointmentDetailActivity.launch(activity, personMessage.getObjectId(), "JUST_FINISH");
            }
        });
        // Retry turns the failed footer back to LOADING and asks again for page + 1 without the
        // dialog.
        personMessageAdapter.setOnLoadFailedAndRetryListener(() -> {
            PersonMessageAdapter.changeLoadingBeanState(personMessageList, LoadingType.LOADING);
            personMessageAdapter.notifyItemRangeChanged(0, personMessageList.size());
            getPersonMessageList(RequestType.LOAD_MORE, page + 1, false);
        });
        rlv_content.setAdapter(personMessageAdapter);
        // Covers the case where the visibility hint arrived before the view was created.
        initLazyData();
    }

    private void initLazyData() {
        // isDataInitialized makes the initial load fire only once per instance, so hiding and
        // showing the tab again does not reload it.
        if (isVisibleToUser && !isDataInitialized && isViewCreated) {
            isDataInitialized = true;
            getPersonMessageList(RequestType.INIT, 1, true);
        }
    }

    /**
     * The page parameter shadows the field; the field is written only after a successful response.
     */
    private void getPersonMessageList(final RequestType requestType, final int page, final boolean isShowLoading) {
        HashMap<String, String> map = new HashMap<>();
        map.put("noticeType", noticeType);
        map.put("pageNum", "" + page);
        map.put("pageSize", "" + PAGE_SIZE);
        RetrofitManager.getServices(MessageService.class)
                .getPersonMessageList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Only INIT and REFRESH pass true. Load-more relies on the list footer, yet
                    // doFinally hides the dialog in every case.
                    if (isShowLoading) {
                        showLoadingDialog();
                    }
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<PersonMessage>>>>() {

                    @Override
                    public void onNext(BaseResponse<PageBean<List<PersonMessage>>> response) {
                        if (response.isSuccess()) {
                            // Example: page 2 succeeds, the field becomes 2, and the next
                            // load-more asks for page 3.
                            PersonMessageChildFragment2.this.page = page;
                            if (page == 1) {
                                // Page 1 replaces everything, including the placeholder or footer.
                                personMessageList.clear();
                            }
                            PageBean<List<PersonMessage>> pageBean = response.getData();
                            // With no data, paging stops. Page 1 shows the no-data item, and a
                            // later page just drops its loading footer.
                            if (pageBean == null) {
                                rlv_content.setLoadMoreEnable(false);
                                if (page == 1) {
                                    personMessageList.add(PersonMessageAdapter.createNoDataBean());
                                } else {
                                    PersonMessageAdapter.removeLoadingBean(personMessageList);
                                }
                                personMessageAdapter.notifyItemRangeChanged(0, personMessageList.size());
                            } else {
                                List<PersonMessage> personMessagesNextPage = pageBean.getContent();
                                if (personMessagesNextPage != null && !personMessagesNextPage.isEmpty()) {
                                    PersonMessageAdapter.removeLoadingBean(personMessageList);
                                    personMessageList.addAll(personMessagesNextPage);
                                }
                                // Example: page 1 comes back with empty content and no more data.
                                // The list is empty after the clear, so the no-data item is added.
                                if (pageBean.noMoreData()) {
                                    rlv_content.setLoadMoreEnable(false);
                                    if (page == 1 && personMessageList.isEmpty()) {
                                        personMessageList.add(PersonMessageAdapter.createNoDataBean());
                                    } else {
                                        PersonMessageAdapter.removeLoadingBean(personMessageList);
                                    }
                                    personMessageAdapter.notifyItemRangeChanged(0, personMessageList.size());
                                } else {
                                    // More pages remain, so a LOADING footer is appended; reaching
                                    // it triggers the next load-more.
                                    rlv_content.setLoadMoreEnable(true);
                                    personMessageList.add(PersonMessageAdapter.createLoadingBean(LoadingType.LOADING));
                                    personMessageAdapter.notifyItemRangeChanged(0, personMessageList.size());
                                }
                            }
                            // Refresh and load-more animations are closed only after the list has
                            // been updated.
                            notifySmartRefreshRefreshFinish(requestType, true);
                        } else {
                            // On a server failure the list is kept and its footer turns
                            // LOAD_FAILED so the retry listener can ask again. After a failed
                            // refresh the old items stay on screen.
                            rlv_content.setLoadMoreEnable(false);
                            ToastUtil.showToast(response.getMessage());
                            PersonMessageAdapter.changeLoadingBeanState(personMessageList, LoadingType.LOAD_FAILED);
                            personMessageAdapter.notifyItemRangeChanged(0, personMessageList.size());
                            notifySmartRefreshRefreshFinish(requestType, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        PersonMessageAdapter.changeLoadingBeanState(personMessageList, LoadingType.LOAD_FAILED);
                        rlv_content.setLoadMoreEnable(false);
                        personMessageAdapter.notifyItemRangeChanged(0, personMessageList.size());
                        notifySmartRefreshRefreshFinish(requestType, false);
                    }
                });
    }

    /**
     * Ends the refresh animation only for REFRESH requests. It then marks the layout's own
     * load-more as finished in every case, because paging here is driven by the recycler view
     * rather than by the layout's footer.
     */
    private void notifySmartRefreshRefreshFinish(RequestType requestType, boolean isSucceed) {
        if (requestType == RequestType.REFRESH) {
            smart_refresh_layout.finishRefresh(isSucceed);
        }
        smart_refresh_layout.setNoMoreData(true);
        smart_refresh_layout.finishLoadMoreWithNoMoreData();
    }
}
