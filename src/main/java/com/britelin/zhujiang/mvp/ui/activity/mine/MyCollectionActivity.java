/*
 * Shows the user's collected doctors as a paged list that grows as the user scrolls. onCreate
 * builds the views and then requests page 1 with a loading dialog. Each later page is requested as
 * the field page plus one, and page only advances when a response succeeds, so a failed page is
 * requested again on retry. Every response rewrites the shared doctorBeanList, whose tail holds
 * either a no-data bean or a loading footer whose state the adapter draws, and then repaints the
 * list. An EventBus tag reloads page 1 without the dialog.
 */
package com.britelin.zhujiang.mvp.ui.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.appointment.DoctorIntroductionActivity;
import com.britelin.zhujiang.mvp.ui.adapter.MyCollectionAdapter;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCollectionActivity extends BaseActivity {

    /**
     * Sent as pageSize on every request.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Last page loaded successfully. It starts at 0 so that page + 1 is 1 before anything has
     * loaded, since pages are numbered from 1.
     */
    private int page = 0;

    private ImageView iv_toolbar_back;

    private TextView tv_toolbar_title;

    private LoadMoreRecyclerView rlv_content;

    private MyCollectionAdapter collectionAdapter;

    /**
     * Adapter's backing list, changed in place by every response handler. Its last entry is a
     * no-data bean or a loading footer rather than a doctor.
     */
    private List<DoctorBean> doctorBeanList;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MyCollectionActivity.class);
        Bundle bundle = new Bundle();
        // An empty Bundle is attached, and this activity reads no extras.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        // Drops the window background so only the layout's own backgrounds are painted.
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.rlv_content));
        findViewByIds();
        getMyCollection(1, true);
        // Registered here and unregistered in onDestroy, so the subscription lasts as long as the
        // activity.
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
        rlv_content = findViewById(R.id.rlv_content);

        tv_toolbar_title.setText("我的收藏");
        iv_toolbar_back.setOnClickListener(view -> MyCollectionActivity.this.finish());
        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        // Stays off until a response reports that more pages exist, which is the only branch that
        // turns it back on.
        rlv_content.setLoadMoreEnable(false);
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        rlv_content.setOnLoadMoreListener(() -> {
            // 取消当前触摸事件后再加载下一页
            rlv_content.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
            // Uses the field, so the request is for the page after the last successful one.
            getMyCollection(page + 1, false);
        });

        doctorBeanList = new ArrayList<>();
        doctorBeanList.add(MyCollectionAdapter.createNoDataBean());
        collectionAdapter = new MyCollectionAdapter(this, doctorBeanList);
        collectionAdapter.setOnItemClickListener(position ->
                DoctorIntroductionActivity.launch(MyCollectionActivity.this.context, doctorBeanList.get(position)));
        // Retry from the failed footer: switch it back to LOADING, repaint, and ask again for page
        // + 1. That is still the failed page, because page was not advanced when it failed.
        collectionAdapter.setOnLoadFailedAndRetryListener(() -> {
            MyCollectionAdapter.changeLoadingBeanState(doctorBeanList, LoadingType.LOADING);
            collectionAdapter.notifyItemRangeChanged(0, doctorBeanList.size());
            getMyCollection(page + 1, false);
        });
        rlv_content.setAdapter(collectionAdapter);
    }

    /**
     * The page parameter shadows the field, and isShowLoading is true only for the first load from
     * onCreate. Requests run on the IO scheduler and results arrive on the main thread, so the
     * handlers can touch the list and adapter directly.
     */
    private void getMyCollection(final int page, final boolean isShowLoading) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", page + "");
        map.put("pageSize", PAGE_SIZE + "");
        map.put("source", "REG");

        RetrofitManager.getServices(HomeService.class)
                .getMyCollectionList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (isShowLoading) MyCollectionActivity.this.showLoadingDialog();
                })
                .doFinally(MyCollectionActivity.this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<DoctorBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<DoctorBean>>> response) {
                        if (response.isSuccess()) {
                            // Advance the field only on success. A failed page keeps the old
                            // value, so retry and load-more ask for the same page again.
                            MyCollectionActivity.this.page = page;
                            // Page 1 replaces the whole list, including the placeholder and any
                            // earlier pages, so a reload from the event does not duplicate rows.
                            if (page == 1) doctorBeanList.clear();

                            PageBean<List<DoctorBean>> pageBean = response.getData();
                            // No page body: stop paging. On page 1 the emptied list gets the
                            // no-data bean back; otherwise the existing footer is switched to
                            // finished.
                            if (pageBean == null) {
                                rlv_content.setLoadMoreEnable(false);
                                if (page == 1) doctorBeanList.add(MyCollectionAdapter.createNoDataBean());
                                else {
                                    MyCollectionAdapter.changeLoadingBeanState(doctorBeanList, LoadingType.LOAD_FINISHED);
                                }
                                collectionAdapter.notifyItemRangeChanged(0, doctorBeanList.size());
                            } else {
                                List<DoctorBean> list = pageBean.getContent();
                                // The old footer is removed before appending, so the new rows go
                                // ahead of the footer that is added back below.
                                MyCollectionAdapter.removeLoadingBean(doctorBeanList);
                                if (list != null && !list.isEmpty()) {
                                    doctorBeanList.addAll(list);
                                }

                                // Example: page 1 returns three doctors and noMoreData is true, so
                                // the list ends as three doctors plus a LOAD_FINISHED footer. Had
                                // it returned none, the list would hold only the no-data bean.
                                if (pageBean.noMoreData()) {
                                    rlv_content.setLoadMoreEnable(false);
                                    if (page == 1 && doctorBeanList.isEmpty())
                                        doctorBeanList.add(MyCollectionAdapter.createNoDataBean());
                                    else {
                                        doctorBeanList.add(MyCollectionAdapter.createLoadingBean(LoadingType.LOAD_FINISHED));
                                    }
                                    collectionAdapter.notifyItemRangeChanged(0, doctorBeanList.size());
                                } else {
                                    // More pages exist: re-enable load-more and end the list with
                                    // a LOADING footer.
                                    rlv_content.setLoadMoreEnable(true);
                                    doctorBeanList.add(MyCollectionAdapter.createLoadingBean(LoadingType.LOADING));
                                    collectionAdapter.notifyItemRangeChanged(0, doctorBeanList.size());
                                }
                            }
                        } else {
                            // Unsuccessful response: the rows already shown are kept, and only the
                            // footer state changes to LOAD_FAILED.
                            ToastUtil.showToast(response.getMessage());
                            MyCollectionAdapter.changeLoadingBeanState(doctorBeanList, LoadingType.LOAD_FAILED);
                            collectionAdapter.notifyItemRangeChanged(0, doctorBeanList.size());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A request error is handled the same way as an unsuccessful response.
                        ToastUtil.showToast(e.getMessage());
                        MyCollectionAdapter.changeLoadingBeanState(doctorBeanList, LoadingType.LOAD_FAILED);
                        collectionAdapter.notifyItemRangeChanged(0, doctorBeanList.size());
                    }
                });
    }

    /**
     * Delivered on the main thread. It reloads page 1 without the dialog when the tag matches and
     * ignores every other tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        if ("REFRESH_DOCTOR_INTRODUCTION_ACTIVITY".equals(eventBusValue.getTag())) {
            getMyCollection(1, false);
        }
    }
}
