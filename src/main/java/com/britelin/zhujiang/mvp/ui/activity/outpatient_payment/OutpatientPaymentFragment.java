/*
 * Shows one paged list of outpatient payment records, unpaid or paid depending on the type
 * argument, inside OutpatientPaymentActivity. The first request is made lazily, once the view
 * exists and the tab is visible, and fetches page one with a loading dialog. Later pages are
 * requested when the list reaches its footer or when a failed footer is tapped, each asking for
 * the page after the last one that loaded. Every request uses the host activity's current card,
 * and each response rewrites the shared row list, including its trailing footer or "no data" row,
 * before the adapter redraws.
 */
package com.britelin.zhujiang.mvp.ui.activity.outpatient_payment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationBean;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.adapter.OutpatientPaymentAdapter;
import com.britelin.zhujiang.mvp.ui.holder.OutpatientPaymentHolder;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.OutpatientPaymentService;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 门诊缴费，缴费/查询
 */
public class OutpatientPaymentFragment extends BaseFragment {
    /**
     * Selects which records are requested: WAIT_4_PAY sends payStatus "0" and ALREADY_PAYED sends
     * "1".
     */
    public enum Type{
        WAIT_4_PAY, ALREADY_PAYED
    }

    private static final int PAGE_SIZE = 10;
    private Type type;
    /**
     * Last page that loaded successfully; it advances only in onNext, so a page that failed is
     * requested again on retry.
     */
    private int page = 1;//当前页码
    /**
     * Holds the records plus one extra row at the end, which is either the "no data" placeholder
     * or the loading footer.
     */
    private List<PrescriptionCirculationBean> outpatientPaymentBeanList;//数据列表
    private OutpatientPaymentAdapter outpatientPaymentAdapter;
    private LoadMoreRecyclerView rlv_content;
    /**
     * Together with isViewCreated, these flags gate the first load in initLazyData, and
     * isDataInitialized makes that load happen at most once.
     */
    private boolean isVisibleToUser;
    private boolean isViewCreated;
    private boolean isDataInitialized;//懒加载

    /**
     * Keeps the type in the fragment arguments so it survives the system recreating the fragment;
     * loadBundle reads it back.
     */
    public static OutpatientPaymentFragment newInstance(Type type){
        OutpatientPaymentFragment fragment = new OutpatientPaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 加载bundle参数
     */
    private void loadBundle() {
        Bundle bundle = getArguments();
        if(bundle != null){
            type = (Type) bundle.getSerializable("type");
        }
        if(type == null){
            type = Type.ALREADY_PAYED;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rlv_content = (LoadMoreRecyclerView) inflater.inflate(R.layout.fragment_outpatient_payment, container, false);
        return rlv_content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        loadBundle();

        //关闭条目变更动画，防止刷新时闪烁
        ((SimpleItemAnimator)rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);

        rlv_content.setLoadMoreEnable(false);
        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Before asking for the next page, an ACTION_CANCEL event ends the gesture in progress so
        // the list stops handling that touch; this request shows no dialog.
        rlv_content.setOnLoadMoreListener(() -> {
            //派发取消事件，释放当前的触摸事件
            MotionEvent lvActionCancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
            rlv_content.dispatchTouchEvent(lvActionCancelEvent);
            getDataList(page + 1, false);
        });

        outpatientPaymentBeanList = new ArrayList<>();
        outpatientPaymentBeanList.add(OutpatientPaymentAdapter.createNoDataBean());//列表默认无数据
        outpatientPaymentAdapter = new OutpatientPaymentAdapter(activity, outpatientPaymentBeanList);
        outpatientPaymentAdapter.setOnItemClickListener(new OutpatientPaymentHolder.OnItemClickListener() {
            @Override
            public void onPay(int position) {
                //TODO 支付处理位置
                ToastUtil.showToast("支付:" + position);
            }
        });
        // Tapping a failed footer turns it back into a loading footer and requests page + 1 again;
        // the page field did not advance on the failure, so the same page is fetched.
        outpatientPaymentAdapter.setOnLoadFailedAndRetryListener(() -> {
            OutpatientPaymentAdapter.changeLoadingBeanState(outpatientPaymentBeanList, LoadingType.LOADING);
            outpatientPaymentAdapter.notifyItemRangeChanged(0, outpatientPaymentBeanList.size());
            getDataList(page + 1, false);
        });

        rlv_content.setAdapter(outpatientPaymentAdapter);

        // If the tab became visible before the view existed, the first load starts here.
        initLazyData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager can call this before the view is created, so the flag is only recorded and
        // initLazyData decides whether the load can start.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        initLazyData();
    }

    /**
     * 刷新数据
     * @param isShowLoading 是否显示加载框
     */
    public void refresh(boolean isShowLoading){
        // Before the lazy first load nothing is fetched, so a tab that was never shown stays
        // unloaded until it is shown.
        if(isDataInitialized){
            getDataList(1, isShowLoading);
        }
    }

    /**
     * 懒加载数据
     */
    private void initLazyData() {
        //懒加载初始化网络请求数据
        if(isVisibleToUser && !isDataInitialized && isViewCreated){
            // The flag is set before the request, so a failed first load is not repeated by
            // visibility changes; only refresh or the footer retry request again.
            isDataInitialized = true;
            getDataList(1, true);
        }
    }

    /**
     * 获取数据
     */
    private void getDataList(final int page, final boolean isShowLoading) {
        // The host must be OutpatientPaymentActivity; the card is read when the call is made, so a
        // card switched in the activity is used by the next request.
        JiuZhenCard jiuZhenCard = ((OutpatientPaymentActivity) activity).getJiuZhenCard();

        HashMap<String, String> params = new HashMap<>();
        params.put("pageNum", "" + page);
        params.put("pageSize", "" + PAGE_SIZE);
        params.put("cardNo", jiuZhenCard.getCardNo());
        params.put("cardType", jiuZhenCard.getCardType());
        params.put("date", "");
        params.put("patientId", jiuZhenCard.getPatientId());
        String payStatus = "";
        if(type == Type.WAIT_4_PAY){
            payStatus = "0";
        }else if(type == Type.ALREADY_PAYED){
            payStatus = "1";
        }
        params.put("payStatus", payStatus);

        RetrofitManager.getServices(OutpatientPaymentService.class)
                .getOutpatientPaymentList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // The dialog appears only for page-one loads from initLazyData or
                    // refresh(true); doFinally hides it once the stream ends by success, error or
                    // disposal.
                    if(isShowLoading){
                        showLoadingDialog();
                    }
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<PrescriptionCirculationBean>>>>(){

                    @Override
                    public void onNext(BaseResponse<PageBean<List<PrescriptionCirculationBean>>> response) {
                        if (response.isSuccess()) {
                            // The field is updated only after a successful response, so it always
                            // names the last page that loaded.
                            OutpatientPaymentFragment.this.page = page;
                            // A page-one response replaces the whole list, which is how refresh
                            // drops old rows and the placeholder.
                            if (page == 1) {
                                outpatientPaymentBeanList.clear();
                            }
                            PageBean<List<PrescriptionCirculationBean>> pageBean = response.getData();
                            if (pageBean == null) {//未返回分页数据
                                // With no paging data, further pages are turned off: page one
                                // shows the placeholder, and a later page marks the existing
                                // footer finished.
                                rlv_content.setLoadMoreEnable(false);
                                if(page == 1){
                                    outpatientPaymentBeanList.add(OutpatientPaymentAdapter.createNoDataBean());//无数据
                                }else{
                                    OutpatientPaymentAdapter.changeLoadingBeanState(outpatientPaymentBeanList, LoadingType.LOAD_FINISHED);
                                }
                                outpatientPaymentAdapter.notifyItemRangeChanged(0, outpatientPaymentBeanList.size());
                            } else {
                                List<PrescriptionCirculationBean> receivedList = pageBean.getContent();
                                // The old footer is always removed; every branch below adds a
                                // fresh footer or a "no data" row.
                                OutpatientPaymentAdapter.removeLoadingBean(outpatientPaymentBeanList);
                                if(receivedList != null && !receivedList.isEmpty()){
                                    outpatientPaymentBeanList.addAll(receivedList);
                                }

                                // Example: page one returns 10 records with more remaining, giving
                                // 10 rows plus a loading footer with load-more on; page two then
                                // returns 3 records and no more data, so the footer is dropped,
                                // the 3 are appended and a finished footer is added, 14 rows in
                                // all.
                                if (pageBean.noMoreData()) {
                                    rlv_content.setLoadMoreEnable(false);
                                    if(page == 1 && outpatientPaymentBeanList.isEmpty()){
                                        outpatientPaymentBeanList.add(OutpatientPaymentAdapter.createNoDataBean());//无数据
                                    }else{
                                        outpatientPaymentBeanList.add(OutpatientPaymentAdapter.createLoadingBean(LoadingType.LOAD_FINISHED));//加载更多时加载完成
                                    }
                                    outpatientPaymentAdapter.notifyItemRangeChanged(0, outpatientPaymentBeanList.size());
                                } else {
                                    rlv_content.setLoadMoreEnable(true);
                                    outpatientPaymentBeanList.add(OutpatientPaymentAdapter.createLoadingBean(LoadingType.LOADING));//加载更多
                                    outpatientPaymentAdapter.notifyItemRangeChanged(0, outpatientPaymentBeanList.size());
                                }
                            }
                        } else {
                            // On failure the list and page stay unchanged, and the footer is
                            // marked failed so it can be retried.
                            ToastUtil.showToast(response.getMessage());
                            OutpatientPaymentAdapter.changeLoadingBeanState(outpatientPaymentBeanList, LoadingType.LOAD_FAILED);
                            outpatientPaymentAdapter.notifyItemRangeChanged(0, outpatientPaymentBeanList.size());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        // An error from the request stream gets the same handling as an
                        // unsuccessful response in onNext.
                        OutpatientPaymentAdapter.changeLoadingBeanState(outpatientPaymentBeanList, LoadingType.LOAD_FAILED);
                        outpatientPaymentAdapter.notifyItemRangeChanged(0, outpatientPaymentBeanList.size());
                    }
                });
    }
}
