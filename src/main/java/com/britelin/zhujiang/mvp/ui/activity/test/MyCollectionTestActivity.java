/*
 * Shows the user's collected doctors as a paged list with pull-to-refresh and scroll-to-end
 * loading. getMyCollection handles every request: the initial load, a refresh, a load-more, the
 * adapter's retry and an EventBus signal all call it with a page number, and its observer rewrites
 * doctorBeanList in place and notifies the adapter. Besides real items, the list holds helper rows
 * from MyCollectionAdapter: a no-data placeholder when it is empty, and a trailing loading row
 * while more pages remain, which is marked failed when a request fails. The page field and the
 * isLoadMoreLoading flag are the shared state that keeps page numbers and overlapping requests in
 * order.
 */
package com.britelin.zhujiang.mvp.ui.activity.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.RequestType;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.MyCollectionAdapter;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.SmartRefreshManager;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCollectionTestActivity extends BaseActivity {

    /**
     * Number of items requested per page.
     */
    private static final int PAGE_SIZE = 10;

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private SmartRefreshLayout smart_refresh_layout;
    private LoadMoreRecyclerView rlv_content;

    private MyCollectionAdapter collectionAdapter;

    private List<DoctorBean> doctorBeanList;

    /**
     * Last page that loaded successfully. Load-more and retry ask for page + 1, and this changes
     * only on a successful response, so a failed page is requested again rather than skipped.
     */
    private int page = 1;

    /**
     * load more 是否正在加载
     */
    private boolean isLoadMoreLoading;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MyCollectionTestActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection_test);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.smart_refresh_layout));
        findViewByIds();
        // Loads page 1 with a loading dialog; until it returns, the list shows only the no-data
        // placeholder.
        getMyCollection(RequestType.INIT, 1, true);
        // Registered so onEventBus can reload the list; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        smart_refresh_layout = findViewById(R.id.smart_refresh_layout);
        rlv_content = findViewById(R.id.rlv_content);
        tv_toolbar_title.setText("我的收藏");
        iv_toolbar_back.setOnClickListener(view -> finish());
        ClassicsHeader classicsHeader = SmartRefreshManager.obtainGlobalClassicHead(context);
        smart_refresh_layout.setRefreshHeader(classicsHeader);
        smart_refresh_layout.setOnRefreshListener(refreshLayout -> {
            // While a load-more is in flight, refresh sends no request and ends the pull at once.
            // This keeps a page-1 clear from running at the same time as an append to
            // doctorBeanList.
            if (isLoadMoreLoading) {
                classicsHeader.onStateChanged(smart_refresh_layout, null, RefreshState.Loading);
                smart_refresh_layout.finishRefresh(false);
            } else {
                getMyCollection(RequestType.REFRESH, 1, true);
            }
        });
        SmartRefreshManager.handleTransparentClassicFooter(smart_refresh_layout);
        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        // Load-more stays off until a response reports that more pages remain.
        rlv_content.setLoadMoreEnable(false);
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Requests the page after the last one loaded, without a dialog.
        rlv_content.setOnLoadMoreListener(() -> getMyCollection(RequestType.LOAD_MORE, page + 1, false));
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        doctorBeanList = new ArrayList<>();
        // Starting with the placeholder lets the adapter show an empty state before the first
        // response arrives.
        doctorBeanList.add(MyCollectionAdapter.createNoDataBean());
        collectionAdapter = new MyCollectionAdapter(this, doctorBeanList);
        // A retry from a failed row asks again for the same next page, because page did not
        // advance on the failure.
        collectionAdapter.setOnLoadFailedAndRetryListener(() -> getMyCollection(RequestType.LOAD_MORE, page + 1, false));
        rlv_content.setAdapter(collectionAdapter);
    }

    /**
     * 获取我的收藏列表数据
     *
     * @param requestType   初始化、刷新、上拉加载
     * @param page          第几页
     * @param isShowLoading 是否显示加载框
     */
    private void getMyCollection(RequestType requestType, int page, boolean isShowLoading) {
        // The flag is set before subscribing and cleared in doFinally, so the refresh listener
        // sees it for the whole life of the load-more request, whether it succeeds, fails or
        // errors.
        if (requestType == RequestType.LOAD_MORE) {
            isLoadMoreLoading = true;
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pageNum", page + "");
        paramsMap.put("pageSize", PAGE_SIZE + "");
        paramsMap.put("source", "REG");
        RetrofitManager.getServices(HomeService.class)
                .getMyCollectionList(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (isShowLoading) {
                        showLoadingDialog();
                    }
                })
                .doFinally(() -> {
                    hideLoadingDialog();
                    if (requestType == RequestType.LOAD_MORE) {
                        isLoadMoreLoading = false;
                    }
                })
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<DoctorBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<DoctorBean>>> response) {
                        if (response.isSuccess()) {
                            // The parameter page shadows the field, so the field is set through
                            // the outer instance.
                            MyCollectionTestActivity.this.page = page;
                            // Page 1 replaces the list; later pages append to it.
                            if (page == 1) {
                                doctorBeanList.clear();
                            }
                            PageBean<List<DoctorBean>> pageBean = response.getData();
                            // Missing page data ends paging: a first page gets the placeholder,
                            // and a later page only drops its trailing loading row.
                            if (pageBean == null) {
                                rlv_content.setLoadMoreEnable(false);
                                if (page == 1) {
                                    doctorBeanList.add(MyCollectionAdapter.createNoDataBean());
                                } else {
                                    MyCollectionAdapter.removeLoadingBean(doctorBeanList);
                                }
                                collectionAdapter.notifyItemRangeChanged(0, doctorBeanList.size());
                            } else {
                                List<DoctorBean> dataList = pageBean.getContent();
                                // The loading row is removed before appending, so it does not end
                                // up between the old and new items.
                                if (dataList != null && !dataList.isEmpty()) {
                                    MyCollectionAdapter.removeLoadingBean(doctorBeanList);
                                    doctorBeanList.addAll(dataList);
                                }
                                // Worked example with PAGE_SIZE 10: page 1 returns 10 items with
                                // more remaining, so the list becomes 10 items plus a loading row
                                // (11 rows) and load-more is turned on. Page 2 then returns 3
                                // items with no more data, so the loading row is dropped, the 3
                                // items are appended to give 13 rows, and load-more is turned off.
                                if (pageBean.noMoreData()) {
                                    rlv_content.setLoadMoreEnable(false);
                                    // Only a first page that leaves the list empty shows the
                                    // placeholder; in every other case any leftover loading row is
                                    // removed.
                                    if (page == 1 && doctorBeanList.isEmpty()) {
                                        doctorBeanList.add(MyCollectionAdapter.createNoDataBean());
                                    } else {
                                        MyCollectionAdapter.removeLoadingBean(doctorBeanList);
                                    }
                                    collectionAdapter.notifyItemRangeChanged(0, doctorBeanList.size());
                                } else {
                                    rlv_content.setLoadMoreEnable(true);
                                    // Appends the loading row; the next scroll to the end turns it
                                    // into a request for page + 1.
                                    doctorBeanList.add(MyCollectionAdapter.createLoadingBean(LoadingType.LOADING));
                                    collectionAdapter.notifyItemRangeChanged(0, doctorBeanList.size());
                                }
                            }
                            notifySmartRefreshRefreshFinish(requestType, true);
                        } else {
                            // On a failed response the trailing loading row, if there is one, is
                            // marked failed and load-more is turned off, so further pages come
                            // only through the adapter's retry; onError does the same.
                            rlv_content.setLoadMoreEnable(false);
                            ToastUtil.showToast(response.getMessage());
                            MyCollectionAdapter.changeLoadingBeanState(doctorBeanList, LoadingType.LOAD_FAILED);
                            collectionAdapter.notifyItemRangeChanged(0, doctorBeanList.size());
                            notifySmartRefreshRefreshFinish(requestType, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        MyCollectionAdapter.changeLoadingBeanState(doctorBeanList, LoadingType.LOAD_FAILED);
                        rlv_content.setLoadMoreEnable(false);
                        collectionAdapter.notifyItemRangeChanged(0, doctorBeanList.size());
                        notifySmartRefreshRefreshFinish(requestType, false);
                    }
                });
    }

    /**
     * A REFRESH_DOCTOR_INTRODUCTION_ACTIVITY event reloads page 1 without a dialog; because it is
     * sent as INIT, it does not finish a pull-to-refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        if ("REFRESH_DOCTOR_INTRODUCTION_ACTIVITY".equals(eventBusValue.getTag())) {
            getMyCollection(RequestType.INIT, 1, false);
        }
    }

    /**
     * Only a REFRESH request has a pull gesture to close. The layout's own footer is marked as
     * having no more data on every call, because paging here is driven by rlv_content's load-more
     * listener rather than by the refresh layout.
     */
    private void notifySmartRefreshRefreshFinish(RequestType requestType, boolean isSucceed) {
        if (requestType == RequestType.REFRESH) {
            smart_refresh_layout.finishRefresh(isSucceed);
        }
        smart_refresh_layout.setNoMoreData(true);
        smart_refresh_layout.finishLoadMoreWithNoMoreData();
    }

}
