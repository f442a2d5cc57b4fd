/*
 * Shows the signed-in user's collected doctors for online consultation as a paged list that grows
 * as the user scrolls. onCreate wires the views, requests page 1 with a loading dialog and
 * registers with EventBus, and onDestroy unregisters. getMyCollection fetches one page off the
 * main thread, then on the main thread rewrites doctorBeanList so it always ends in one sentinel
 * row: no-data, LOADING or LOAD_FINISHED, which becomes LOAD_FAILED after a failure. The page
 * field records the last page that loaded successfully, so load-more and retry both ask for page +
 * 1. An EventBus event with the refresh tag reloads page 1 without the dialog.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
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
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineDoctorIntroductionActivity;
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
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsultOnlineMyCollectionActivity extends BaseActivity {
    /**
     * Sent as the pageSize query value on every request.
     */
    private static final int PAGE_SIZE = 10;

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private LoadMoreRecyclerView rlv_content;

    private MyCollectionAdapter collectionAdapter;
    private List<DoctorBean> doctorBeanList;
    /**
     * Last page that loaded successfully. It is 0 until the first successful response and is set
     * only in onNext when the response succeeds, so a failed page keeps the old value.
     */
    private int page = 0;

    /**
     * Opens the screen with an empty extras bundle; this screen reads no extras.
     */
    public static void launch(Context from) {
        Intent intent = new Intent(from, ConsultOnlineMyCollectionActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_online_my_collection);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(ConsultOnlineMyCollectionActivity.this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.rlv_content));
        findViewByIds();
        // The first load shows the loading dialog; the refresh event calls the same method without
        // it.
        getMyCollection(1, true);
        // Registration here pairs with the unregister in onDestroy, so events are received only
        // while the activity exists.
        EventBus.getDefault().register(ConsultOnlineMyCollectionActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(ConsultOnlineMyCollectionActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(ConsultOnlineMyCollectionActivity.this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        rlv_content = findViewById(R.id.rlv_content);

        tv_toolbar_title.setText("我的收藏");
        iv_toolbar_back.setOnClickListener(v -> finish());

        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        // Load-more stays off until a response reports that more pages exist.
        rlv_content.setLoadMoreEnable(false);
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(ConsultOnlineMyCollectionActivity.this, LinearLayoutManager.VERTICAL, false));
        rlv_content.setOnLoadMoreListener(() -> {
            // Cancel the ongoing touch gesture before loading the next page
            rlv_content.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
            // The next page is worked out from the last successful one, e.g. after page 2 has
            // loaded this asks for page 3.
            getMyCollection(page + 1, false);
        });

        doctorBeanList = new ArrayList<>();
        // The list starts with a no-data placeholder so the adapter has a row to show before the
        // first response arrives.
        doctorBeanList.add(MyCollectionAdapter.createNoDataBean());
        collectionAdapter = new MyCollectionAdapter(ConsultOnlineMyCollectionActivity.this, doctorBeanList);
        collectionAdapter.setOnItemClickListener(position -> {
            // Adapter positions index doctorBeanList directly, so the list and the adapter must
            // stay in step, sentinel rows included.
            DoctorBean doctorBean = doctorBeanList.get(position);
            ConsultOnlineDoctorIntroductionActivity.launch(context, doctorBean.getDeptId(), doctorBean.getDeptName(), doctorBean.getDoctorId());
        });
        collectionAdapter.setOnLoadFailedAndRetryListener(() -> {
            MyCollectionAdapter.changeLoadingBeanState(doctorBeanList, LoadingType.LOADING);
            collectionAdapter.notifyItemRangeChanged(0, doctorBeanList.size());
            // Because page advances only on success, retry asks again for the page that failed.
            getMyCollection(page + 1, false);
        });
        rlv_content.setAdapter(collectionAdapter);
    }

    /**
     * The page parameter shadows the field; the field is updated only once a successful response
     * arrives. Every query value is sent as a string.
     */
    private void getMyCollection(final int page, final boolean isShowLoading) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", page + "");
        map.put("pageSize", PAGE_SIZE + "");
        map.put("source", "ONLINE");
        RetrofitManager
                .getServices(HomeService.class)
                .getMyCollectionListForConsultOnline(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // The dialog is shown only when asked for, but doFinally hides it after every
                    // call, whether it succeeded or failed.
                    if (isShowLoading) {
                        showLoadingDialog();
                    }
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<DoctorBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<DoctorBean>>> response) {
                        if (response.isSuccess()) {
                            ConsultOnlineMyCollectionActivity.this.page = page;
                            // Page 1 replaces the whole list, dropping the old sentinel along with
                            // it; later pages are appended after the existing rows.
                            if (page == 1) doctorBeanList.clear();
                            final PageBean<List<DoctorBean>> pageBean = response.getData();
                            // With no page data, load-more is turned off. On page 1 the list
                            // becomes the no-data placeholder; on later pages the existing
                            // sentinel is marked finished.
                            if (pageBean == null) {
                                rlv_content.setLoadMoreEnable(false);
                                if (page == 1) {
                                    doctorBeanList.add(MyCollectionAdapter.createNoDataBean());
                                } else {
                                    MyCollectionAdapter.changeLoadingBeanState(doctorBeanList, LoadingType.LOAD_FINISHED);
                                }
                                collectionAdapter.notifyDataSetChanged();
                            } else {
                                final List<DoctorBean> list = pageBean.getContent();
                                // The old sentinel is always removed, because the branch below
                                // adds a fresh one.
                                MyCollectionAdapter.removeLoadingBean(doctorBeanList);
                                // Null or empty content adds no rows but still goes on to the
                                // noMoreData check below.
                                if (list != null && !list.isEmpty()) {
                                    doctorBeanList.addAll(list);
                                }
                                if (pageBean.noMoreData()) {
                                    rlv_content.setLoadMoreEnable(false);
                                    // For example, page 1 with empty content and no more data
                                    // shows the no-data row, while page 3 returning 4 doctors with
                                    // no more data ends in those doctors and a LOAD_FINISHED row.
                                    if (page == 1 && doctorBeanList.isEmpty()) {
                                        doctorBeanList.add(MyCollectionAdapter.createNoDataBean());
                                    } else {
                                        doctorBeanList.add(MyCollectionAdapter.createLoadingBean(LoadingType.LOAD_FINISHED));
                                    }
                                    collectionAdapter.notifyDataSetChanged();
                                } else {
                                    // More pages remain, so load-more is re-enabled and a LOADING
                                    // row marks where the next page will appear.
                                    rlv_content.setLoadMoreEnable(true);
                                    doctorBeanList.add(MyCollectionAdapter.createLoadingBean(LoadingType.LOADING));
                                    collectionAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // An unsuccessful response leaves page unchanged and marks the
                            // sentinel LOAD_FAILED, which the adapter's retry listener can act on.
                            ToastUtil.showToast(response.getMessage());
                            MyCollectionAdapter.changeLoadingBeanState(doctorBeanList, LoadingType.LOAD_FAILED);
                            collectionAdapter.notifyItemRangeChanged(0, doctorBeanList.size());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors are handled like an unsuccessful response: a
                        // toast, then the sentinel becomes LOAD_FAILED.
                        ToastUtil.showToast(e.getMessage());
                        MyCollectionAdapter.changeLoadingBeanState(doctorBeanList, LoadingType.LOAD_FAILED);
                        collectionAdapter.notifyItemRangeChanged(0, doctorBeanList.size());
                    }
                });
    }

    /**
     * Delivered on the main thread because the handler reaches the list and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        // Only this tag triggers a reload, restarting from page 1 without the dialog; events with
        // any other tag are ignored.
        if ("REFRESH_CONSULT_ONLINE_MY_COLLECTION_ACTIVITY".equals(eventBusValue.getTag())) {
            getMyCollection(1, false);
        }
    }
}
