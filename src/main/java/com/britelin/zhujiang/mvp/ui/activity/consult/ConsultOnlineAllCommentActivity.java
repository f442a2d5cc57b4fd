/*
 * Shows a doctor's comments in a paged list. launch puts the doctor id into the Intent, and
 * loadBundle finishes the page if that id is empty. findViewByIds wires the toolbar, list and
 * adapter, then requests page 1 with a loading dialog. Load-more and retry both request the page
 * after the last one that succeeded. onNext merges each page into commentList and keeps a no-data
 * row or a trailing state footer after the comments.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineCommentBean;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.ConsultOnlineCommentAdapter;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 医生的全部评价（分页），请求参数与医生主页的评价列表相同
 */
public class ConsultOnlineAllCommentActivity extends BaseActivity {

    /**
     * The one key shared by launch and loadBundle, so the writer and the reader cannot drift
     * apart.
     */
    private static final String BUNDLE_KEY_DOCTOR_ID = "doctor_id";
    private static final int PAGE_SIZE = 20;

    /**
     * The last page that loaded successfully. It starts at 1 and advances only in onNext, so after
     * a failure the same page + 1 is requested again.
     */
    private int page = 1;

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private LoadMoreRecyclerView rlv_content;

    private String doctorId;

    private List<ConsultOnlineCommentBean> commentList;
    private ConsultOnlineCommentAdapter commentAdapter;

    /**
     * Callers supply only a context and the doctor id; the page is started without expecting a
     * result.
     */
    public static void launch(Context context, String doctorId) {
        Intent intent = new Intent(context, ConsultOnlineAllCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_DOCTOR_ID, doctorId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            doctorId = bundle.getString(BUNDLE_KEY_DOCTOR_ID);
        }
        // A missing or empty id toasts and finishes, and the false return stops onCreate before
        // setContentView.
        if (TextUtils.isEmpty(doctorId)) {
            ToastUtil.showToast("医生信息为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_consult_online_all_comment);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.rlv_content));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        rlv_content = findViewById(R.id.rlv_content);

        tv_toolbar_title.setText("全部评价");
        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });

        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are turned off above because every update redraws the whole list.
        // Load-more stays off until a page reports more data.
        rlv_content.setLoadMoreEnable(false);
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rlv_content.setOnLoadMoreListener(() -> {
            // cancel the current touch gesture before loading the next page
            rlv_content.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,
                    0, 0, 0));
            getCommentList(page + 1, false);
        });
        commentList = new ArrayList<>();
        // The no-data row shows until page 1 arrives and clears it.
        commentList.add(ConsultOnlineCommentAdapter.createNoDataBean());
        commentAdapter = new ConsultOnlineCommentAdapter(this, commentList);
        commentAdapter.setOnLoadFailedAndRetryListener(() -> {
            // Retry flips the footer back to LOADING and redraws it, then requests the page that
            // failed.
            ConsultOnlineCommentAdapter.changeLoadingBeanState(commentList, LoadingType.LOADING);
            commentAdapter.notifyItemRangeChanged(0, commentList.size());
            getCommentList(page + 1, false);
        });
        rlv_content.setAdapter(commentAdapter);

        // Only this first request shows the loading dialog; later pages show progress through the
        // footer row.
        getCommentList(1, true);
    }

    /**
     * 获取评价列表，成功后才更新 page
     */
    private void getCommentList(final int page, final boolean isShowLoading) {
        HashMap<String, String> map = new HashMap<>();
        map.put("doctorId", doctorId);
        map.put("objectId", "");
        map.put("objectType", "1");
        map.put("pageNum", page + "");
        map.put("pageSize", PAGE_SIZE + "");
        RetrofitManager.getServices(ConsultOnlineService.class).getCommentList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // The dialog appears only when isShowLoading is set, while doFinally hides it
                    // after every request, whether it succeeds or fails.
                    if (isShowLoading) {
                        showLoadingDialog();
                    }
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<ConsultOnlineCommentBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<ConsultOnlineCommentBean>>> response) {
                        if (response.isSuccess()) {
                            // The parameter page shadows the field, so the qualified name is
                            // required. An unqualified assignment would leave the field at 1 and
                            // load-more would keep fetching page 2.
                            ConsultOnlineAllCommentActivity.this.page = page;
                            if (page == 1) {
                                // Page 1 replaces everything, including the initial no-data row.
                                commentList.clear();
                            }
                            PageBean<List<ConsultOnlineCommentBean>> pageBean = response.getData();
                            // A missing page body ends paging: page 1 shows no data, and later
                            // pages mark the existing footer finished.
                            if (pageBean == null) {
                                rlv_content.setLoadMoreEnable(false);
                                if (page == 1) {
                                    commentList.add(ConsultOnlineCommentAdapter.createNoDataBean());
                                } else {
                                    ConsultOnlineCommentAdapter.changeLoadingBeanState(commentList, LoadingType.LOAD_FINISHED);
                                }
                                commentAdapter.notifyItemRangeChanged(0, commentList.size());
                            } else {
                                List<ConsultOnlineCommentBean> list = pageBean.getContent();
                                // The old footer is removed before appending so that the new
                                // footer added below stays last.
                                ConsultOnlineCommentAdapter.removeLoadingBean(commentList);
                                if (list != null && !list.isEmpty()) {
                                    commentList.addAll(list);
                                }
                                if (pageBean.noMoreData()) {
                                    rlv_content.setLoadMoreEnable(false);
                                    // Page 1 with no comments gets the no-data row; any other
                                    // finished case gets a LOAD_FINISHED footer.
                                    if (page == 1 && commentList.isEmpty()) {
                                        commentList.add(ConsultOnlineCommentAdapter.createNoDataBean());
                                    } else {
                                        commentList.add(ConsultOnlineCommentAdapter.createLoadingBean(LoadingType.LOAD_FINISHED));
                                    }
                                } else {
                                    rlv_content.setLoadMoreEnable(true);
                                    commentList.add(ConsultOnlineCommentAdapter.createLoadingBean(LoadingType.LOADING));
                                }
                                commentAdapter.notifyItemRangeChanged(0, commentList.size());
                            }
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            // page is left unchanged and the footer marked LOAD_FAILED, so retry
                            // requests this same page.
                            ConsultOnlineCommentAdapter.changeLoadingBeanState(commentList, LoadingType.LOAD_FAILED);
                            commentAdapter.notifyItemRangeChanged(0, commentList.size());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        ConsultOnlineCommentAdapter.changeLoadingBeanState(commentList, LoadingType.LOAD_FAILED);
                        commentAdapter.notifyItemRangeChanged(0, commentList.size());
                    }
                });
    }
}
