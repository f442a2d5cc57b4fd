/*
 * Lists the recharge records of one medical card for one order type and one year-month, twenty per
 * request page. The card and type arrive as intent extras written by launch and read by
 * loadBundle, and onCreate stops early if they are missing. findViewByIds builds the month dialog
 * and the adapter, then loads page 1 of the current month. getRechargeRecordList is the single
 * data path: the first page, a new month, scrolling to the end and tapping retry on a failed
 * footer all go through it. Its response handler rewrites the shared list that the adapter
 * renders, then notifies the adapter.
 */
package com.britelin.zhujiang.mvp.ui.activity.medical_card_advance_payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.RechargeRecordBean;
import com.britelin.zhujiang.mvp.function.dialog.product.SelectYearMonthDialog;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.RechargeRecordAdapter;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.PayService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;
import com.britelin.zhujiang.utils.time.DateUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 就诊卡预充值
 * 充值记录
 */
public class MedicalCardAdvancePaymentRechargeRecordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private FrameLayout fl_time_in;
    private TextView tv_time_in;
    private LoadMoreRecyclerView rlv_content;
    /**
     * Last page number that loaded successfully; it changes only in the success branch of
     * getRechargeRecordList, so a failed load-more leaves it alone and retry asks again for page +
     * 1. For example, after page 2 loads, scrolling requests page 3; if that fails, retry requests
     * page 3 again.
     */
    private int page = 1;

    private JiuZhenCard jiuZhenCard;
    private String orderType;

    /**
     * Backing list handed to the adapter; it is changed in place and each change is followed by a
     * notify call, so it must not be replaced by a new list object.
     */
    private List<RechargeRecordBean> rechargeRecordBeanList;
    private RechargeRecordAdapter rechargeRecordAdapter;

    private SelectYearMonthDialog selectYearMonthDialog;

    private static final int PAGE_SIZE = 20;

    /**
     * The extra keys written here must match the ones loadBundle reads.
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard, String orderType) {
        Intent intent = new Intent(context, MedicalCardAdvancePaymentRechargeRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("medical_card", jiuZhenCard);
        bundle.putString("order_type", orderType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false and finishes the activity when the card is absent or the order type is null or
     * empty; callers must stop on false because both values are sent in every request.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.jiuZhenCard = bundle.getParcelable("medical_card");
            this.orderType = bundle.getString("order_type");
        }
        if (jiuZhenCard == null || TextUtils.isEmpty(orderType)) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Return before setContentView so no view lookups or requests run for an activity that is
        // already finishing.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_medical_card_advance_payment_recharge_record);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        fl_time_in = findViewById(R.id.fl_time_in);
        tv_time_in = findViewById(R.id.tv_time_in);
        rlv_content = findViewById(R.id.rlv_content);
        // The dialog's listener uses the list and adapter created in initAdapter below; that order
        // works because the listener only runs after the user picks a month.
        initSelectYearMonthDialog();
        tv_toolbar_title.setText("充值记录");
        iv_toolbar_back.setOnClickListener(this);
        fl_time_in.setOnClickListener(this);
        initAdapter();
        // The month text in tv_time_in doubles as state: load-more and retry read it back, so it
        // must always hold a yyyy-MM string.
        String yearMonth = DateUtil.getFormatTimeByDate(new Date(), "yyyy-MM");
        tv_time_in.setText(yearMonth);
        getRechargeRecordList(1, yearMonth, true);
    }

    private void initAdapter() {
        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        // Load-more stays off until a response says more pages exist.
        rlv_content.setLoadMoreEnable(false);
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rlv_content.setOnLoadMoreListener(() -> {
            // Sends a synthetic ACTION_CANCEL so any touch in progress on the list ends before the
            // next page is requested.
            rlv_content.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
            getRechargeRecordList(page + 1, tv_time_in.getText().toString(), false);
        });
        rechargeRecordBeanList = new ArrayList<>();
        // Start with a no-data item so the list has something to show before page 1 arrives.
        rechargeRecordBeanList.add(RechargeRecordAdapter.createNoDataBean());
        rechargeRecordAdapter = new RechargeRecordAdapter(this, rechargeRecordBeanList);
        rechargeRecordAdapter.setOnLoadFailedAndRetryListener(() -> {
            // Switch the failed footer back to loading and ask again for the page after the last
            // one that succeeded.
            RechargeRecordAdapter.changeLoadingBeanState(rechargeRecordBeanList, LoadingType.LOADING);
            rechargeRecordAdapter.notifyItemRangeChanged(0, rechargeRecordBeanList.size());
            getRechargeRecordList(page + 1, tv_time_in.getText().toString(), false);
        });
        rlv_content.setAdapter(rechargeRecordAdapter);
    }

    private void initSelectYearMonthDialog() {
        selectYearMonthDialog = new SelectYearMonthDialog(context);
        selectYearMonthDialog.setOnTimeSelectListener((date, v) -> {
            String yearMonth = DateUtil.getFormatTimeByDate(date, "yyyy-MM");
            tv_time_in.setText(yearMonth);
            // Reset to a single no-data item before loading page 1 of the new month, so rows from
            // the previous month are not shown; the page field becomes 1 only when this load
            // succeeds.
            rechargeRecordBeanList.clear();
            rechargeRecordBeanList.add(RechargeRecordAdapter.createNoDataBean());
            rechargeRecordAdapter.notifyDataSetChanged();
            getRechargeRecordList(1, yearMonth, true);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_time_in:
                selectYearMonthDialog.show();
                break;
            case R.id.iv_toolbar_back:
                finish();
                break;
        }
    }

    /**
     * @param yearAndMonth    必须是yyyy-MM格式
     */
    private void getRechargeRecordList(int page, String yearAndMonth, boolean isShowLoading) {
        // Builds the query for one page; beginDate and orderNo are sent empty, so the server
        // filters by card, card type, month and order type. The loading dialog appears only when
        // isShowLoading is true, which callers pass for page 1 loads; doFinally hides it after
        // success or error.
        HashMap<String, String> map = new HashMap<>();
        map.put("beginDate", "");
        map.put("cardNo", jiuZhenCard.getCardNo());
        map.put("cardType", jiuZhenCard.getCardType());
        map.put("month", yearAndMonth);
        map.put("orderNo", "");
        map.put("objectType", orderType);
        map.put("pageNum", page + "");
        map.put("pageSize", PAGE_SIZE + "");
        RetrofitManager.getServices(PayService.class)
                .getRechargeRecordList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (isShowLoading) {
                        showLoadingDialog();
                    }
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<RechargeRecordBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<RechargeRecordBean>>> baseResponse) {
                        if (baseResponse.isSuccess()) {
                            MedicalCardAdvancePaymentRechargeRecordActivity.this.page = page;
                            // Page 1 replaces everything, including the no-data item added before
                            // the request.
                            if (page == 1) {
                                rechargeRecordBeanList.clear();
                            }
                            PageBean<List<RechargeRecordBean>> pageBean = baseResponse.getData();
                            // With no page object the list ends here: page 1 shows no-data, later
                            // pages turn the existing footer into the finished state.
                            if (pageBean == null) {
                                rlv_content.setLoadMoreEnable(false);
                                if (page == 1) {
                                    rechargeRecordBeanList.add(RechargeRecordAdapter.createNoDataBean());
                                } else {
                                    RechargeRecordAdapter.changeLoadingBeanState(rechargeRecordBeanList, LoadingType.LOAD_FINISHED);
                                }
                                rechargeRecordAdapter.notifyItemRangeChanged(0, rechargeRecordBeanList.size());
                            } else {
                                List<RechargeRecordBean> list = pageBean.getContent();
                                // Drop the old footer before appending, so exactly one footer sits
                                // at the end after this response.
                                RechargeRecordAdapter.removeLoadingBean(rechargeRecordBeanList);
                                if (list != null && !list.isEmpty()) {
                                    rechargeRecordBeanList.addAll(list);
                                }
                                // More pages remain: re-add a loading footer and enable load-more
                                // so reaching it fires the next request.
                                if (!pageBean.noMoreData()) {
                                    rlv_content.setLoadMoreEnable(true);
                                    rechargeRecordBeanList.add(RechargeRecordAdapter.createLoadingBean(LoadingType.LOADING));
                                    rechargeRecordAdapter.notifyItemRangeChanged(0, rechargeRecordBeanList.size());
                                } else {
                                    rlv_content.setLoadMoreEnable(false);
                                    // Last page: an empty first page shows no-data instead of a
                                    // footer, otherwise a finished footer closes the list. For
                                    // example, page 1 with 0 records gives one no-data item; page
                                    // 1 with 5 records gives 5 rows plus a finished footer.
                                    if (page == 1 && rechargeRecordBeanList.isEmpty()) {
                                        rechargeRecordBeanList.add(RechargeRecordAdapter.createNoDataBean());
                                    } else {
                                        rechargeRecordBeanList.add(RechargeRecordAdapter.createLoadingBean(LoadingType.LOAD_FINISHED));
                                    }
                                    rechargeRecordAdapter.notifyItemRangeChanged(0, rechargeRecordBeanList.size());
                                }
                            }
                        } else {
                            ToastUtil.showToast(baseResponse.getMessage());
                            // A server failure and a network error both mark the footer failed,
                            // which lets the retry listener request the same next page.
                            RechargeRecordAdapter.changeLoadingBeanState(rechargeRecordBeanList, LoadingType.LOAD_FAILED);
                            rechargeRecordAdapter.notifyItemRangeChanged(0, rechargeRecordBeanList.size());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        RechargeRecordAdapter.changeLoadingBeanState(rechargeRecordBeanList, LoadingType.LOAD_FAILED);
                        rechargeRecordAdapter.notifyItemRangeChanged(0, rechargeRecordBeanList.size());
                    }
                });
    }

}
