/*
 * Shows one status-filtered, paged list of prescription drug orders and loads it lazily, once the
 * fragment is both visible and has its view. getDataList fetches pages of PAGE_SIZE rows using the
 * host activity's card and the status passed to newInstance. It rewrites a bean list that it
 * shares with the adapter; that list also carries a placeholder bean for the no-data, loading,
 * finished or failed state. Row actions first re-fetch the order detail through
 * getPrescriptionOrderDetail, then open the detail page or express tracking, or confirm receipt.
 * Confirming receipt chains confirmReceipt between two detail fetches. The host activity must be a
 * PrescriptionCirculationDrugOrderActivity, because it is cast to read the card.
 */
package com.britelin.zhujiang.mvp.ui.activity.prescription_circulation;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationDrugOrderBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionOrderDetailBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmCancelDialog;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.adapter.PrescriptionCirculationDrugOrderAdapter;
import com.britelin.zhujiang.mvp.ui.holder.PrescriptionCirculationDrugOrderHolder;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.PrescriptionCirculationService;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.WrapContentLinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrescriptionCirculationDrugOrderFragment extends BaseFragment {

    /**
     * Argument key that newInstance writes and loadBundle reads.
     */
    private static final String BUNDLE_KEY_DATA = "bundle_key_data";
    /**
     * Rows requested per page, sent as the pageSize parameter.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Status filter sent as prescStatus with every list request; it stays null when the fragment
     * has no arguments.
     */
    private String prescStatus;

    /**
     * These three flags gate initLazyData: the first request runs only once the fragment is
     * visible and its view exists, and isDataInitialized keeps it to once per instance.
     */
    private boolean isVisibleToUser;
    private boolean isViewCreated;
    private boolean isDataInitialized;

    /**
     * Last page that loaded successfully; only a successful onNext changes it, so load-more and
     * retry after a failure ask for the same page+1 again.
     */
    private int page = 1;

    private LoadMoreRecyclerView rlv_content;

    private PrescriptionCirculationDrugOrderAdapter prescriptionCirculationDrugOrderAdapter;
    /**
     * Shared by reference with the adapter: code changes this list and then calls notify methods
     * so the rows redraw. It holds order beans plus placeholder beans from the adapter's factory
     * methods.
     */
    private List<PrescriptionCirculationDrugOrderBean> prescriptionCirculationDrugOrderBeanList;

    /**
     * The status travels in the fragment arguments, so it is restored when the system re-creates
     * the fragment.
     */
    public static PrescriptionCirculationDrugOrderFragment newInstance(String prescStatus) {
        PrescriptionCirculationDrugOrderFragment fragment = new PrescriptionCirculationDrugOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_DATA, prescStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called from onViewCreated before initLazyData, so prescStatus is set before the first
     * request is built.
     */
    private void loadBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            prescStatus = bundle.getString(BUNDLE_KEY_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is the LoadMoreRecyclerView itself, so the cast depends on the
        // layout keeping that root.
        rlv_content = (LoadMoreRecyclerView) inflater.inflate(R.layout.fragment_prescription_circulation_drug_order, container, false);
        return rlv_content;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A ViewPager can deliver this before the view exists; initLazyData then does nothing and
        // the call in onViewCreated picks it up.
        this.isVisibleToUser = isVisibleToUser;
        initLazyData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;

        loadBundle();

        ((SimpleItemAnimator) rlv_content.getItemAnimator()).setSupportsChangeAnimations(false);
        // Load-more stays off until a response reports that more pages exist.
        rlv_content.setLoadMoreEnable(false);

        rlv_content.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        rlv_content.setOnLoadMoreListener(() -> {
            // A synthetic ACTION_CANCEL ends the touch gesture in progress before the next page is
            // requested.
            rlv_content.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0f, 0f, 0));
            getDataList(page + 1, false);
        });

        prescriptionCirculationDrugOrderBeanList = new ArrayList<>();
        // Starts with a single no-data placeholder, so the list has a row before the first
        // response arrives.
        prescriptionCirculationDrugOrderBeanList.add(PrescriptionCirculationDrugOrderAdapter.createNoDataBean());

        prescriptionCirculationDrugOrderAdapter = new PrescriptionCirculationDrugOrderAdapter(activity, prescriptionCirculationDrugOrderBeanList);
        prescriptionCirculationDrugOrderAdapter.setOnItemClickListener(new PrescriptionCirculationDrugOrderHolder.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // The bean is captured now; the callback later updates this same object.
                PrescriptionCirculationDrugOrderBean bean = prescriptionCirculationDrugOrderBeanList.get(position);
                // Hidden in the callback below, or by getPrescriptionOrderDetail itself when the
                // fetch fails.
                showLoadingDialog();
                //重新获取详情
                getPrescriptionOrderDetail(position, prescriptionOrderDetailBean -> {
                    hideLoadingDialog();
                    //如果有更新，通知刷新这一条
                    if (!bean.getPrescOrderStatus().equals(prescriptionOrderDetailBean.getPrescOrderStatus())) {
                        bean.setPrescOrderStatus(prescriptionOrderDetailBean.getPrescOrderStatus());
                        prescriptionCirculationDrugOrderAdapter.notifyItemChanged(position);
                    }

                    PrescriptionCirculationDrugOrderDetailActivity.launch(activity,
                            ((PrescriptionCirculationDrugOrderActivity) activity).getJiuZhenCard(),
                            bean.getOrderNo());
                });
            }

            @Override
            public void onViewExpress(int position) {
                // No loading dialog here; the tracking page gets its order and express numbers
                // from the fresh detail.
                getPrescriptionOrderDetail(position, detail -> PrescriptionCirculationLogisticsTrackingActivity.launch(activity,
                        detail.getOrderNo(), detail.getExpressNo()));
            }

            @Override
            public void onConfirmReceipt(int position) {
                ConfirmCancelDialog confirmCancelDialog = (ConfirmCancelDialog)
                        DialogFactory.createDialog(activity, DialogFactory.DialogType.CONFIRM_CANCEL);
                confirmCancelDialog.getContentTextView()
                        .setText("您确定已收货吗?");
                confirmCancelDialog.getConfirmTextView()
                        .setOnClickListener(view1 -> {
                            confirmCancelDialog.dismiss();
                            showLoadingDialog();
                            // Chain: the first detail fetch supplies the express number,
                            // confirmReceipt posts it, and the second fetch reads the new status.
                            // A failure at any step hides the dialog inside the failing method and
                            // stops the chain.
                            getPrescriptionOrderDetail(position, prescriptionOrderDetailBean -> {
                                confirmReceipt(position, prescriptionOrderDetailBean.getExpressNo(), () -> {
                                    getPrescriptionOrderDetail(position, prescriptionOrderDetailBean2 -> {
                                        hideLoadingDialog();
                                        ToastUtil.showToast("确认收货成功");
                                        // Stores the status the server returns after confirmation
                                        // and redraws just that row.
                                        prescriptionCirculationDrugOrderBeanList.get(position)
                                                .setPrescOrderStatus(prescriptionOrderDetailBean2.getPrescOrderStatus());
                                        prescriptionCirculationDrugOrderAdapter.notifyItemChanged(position);
                                    });
                                });
                            });
                        });
                confirmCancelDialog.show();
            }
        });
        // Runs when the placeholder is in its failed state: it switches back to LOADING and
        // re-requests page+1, which is the page that failed, because page did not advance.
        prescriptionCirculationDrugOrderAdapter.setOnLoadFailedAndRetryListener(() -> {
            PrescriptionCirculationDrugOrderAdapter.changeLoadingBeanState(prescriptionCirculationDrugOrderBeanList, LoadingType.LOADING);
            prescriptionCirculationDrugOrderAdapter.notifyItemRangeChanged(0, prescriptionCirculationDrugOrderBeanList.size());
            getDataList(page + 1, false);
        });
        rlv_content.setAdapter(prescriptionCirculationDrugOrderAdapter);

        // Covers the case where the visible hint arrived before the view was created.
        initLazyData();
    }

    private void initLazyData() {
        // For example, an offscreen pager page gets its view while its hint is false, so it waits
        // until the user selects it.
        if (isVisibleToUser && !isDataInitialized && isViewCreated) {
            isDataInitialized = true;
            getDataList(1, true);
        }
    }

    /**
     * The parameter shadows the field; onNext copies it to the field only on success.
     */
    private void getDataList(final int page, final boolean isShowLaoding) {
        JiuZhenCard jiuZhenCard = ((PrescriptionCirculationDrugOrderActivity) activity).getJiuZhenCard();

        HashMap<String, String> params = new HashMap<>();
        params.put("cardNo", jiuZhenCard.getCardNo());
        params.put("cardType", jiuZhenCard.getCardType());
        // Values are sent as strings; for example, page 3 becomes "3" and the size becomes "20".
        params.put("pageNum", page + "");
        params.put("pageSize", PAGE_SIZE + "");
        params.put("prescStatus", prescStatus);

        RetrofitManager.getServices(PrescriptionCirculationService.class)
                .getPrescriptionOrderList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((disposable -> {
                    // Only the first load shows the dialog; load-more and retry rely on the
                    // placeholder row instead. doFinally hides the dialog in every case.
                    if (isShowLaoding) {
                        showLoadingDialog();
                    }
                }))
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<PrescriptionCirculationDrugOrderBean>>>>() {

                    @Override
                    public void onNext(BaseResponse<PageBean<List<PrescriptionCirculationDrugOrderBean>>> response) {
                        if (response.isSuccess()) {
                            PrescriptionCirculationDrugOrderFragment.this.page = page;
                            // Page 1 replaces everything, including the initial no-data
                            // placeholder.
                            if (page == 1) {
                                prescriptionCirculationDrugOrderBeanList.clear();
                            }

                            PageBean<List<PrescriptionCirculationDrugOrderBean>> prescriptionCirculationDrugOrderPageBean
                                    = response.getData();
                            // Null data ends paging. On page 1 it shows the no-data row; on later
                            // pages the existing loading placeholder turns into LOAD_FINISHED.
                            if (prescriptionCirculationDrugOrderPageBean == null) {
                                //page = 1  确认数据为空
                                //page != 1 num>size
                                rlv_content.setLoadMoreEnable(false);
                                if (page == 1) {
                                    prescriptionCirculationDrugOrderBeanList.add(
                                            PrescriptionCirculationDrugOrderAdapter.createNoDataBean());
                                } else {
                                    PrescriptionCirculationDrugOrderAdapter.changeLoadingBeanState(prescriptionCirculationDrugOrderBeanList, LoadingType.LOAD_FINISHED);
                                }

                                prescriptionCirculationDrugOrderAdapter.notifyItemRangeChanged(0, prescriptionCirculationDrugOrderBeanList.size());
                            } else {
                                List<PrescriptionCirculationDrugOrderBean> prescriptionCirculationDrugOrderList = prescriptionCirculationDrugOrderPageBean.getContent();
                                //移除旧的无数据标识内容或者加载更多
                                PrescriptionCirculationDrugOrderAdapter.removeLoadingBean(prescriptionCirculationDrugOrderBeanList);
                                if (prescriptionCirculationDrugOrderList != null && !prescriptionCirculationDrugOrderList.isEmpty()) {
                                    prescriptionCirculationDrugOrderBeanList.addAll(prescriptionCirculationDrugOrderList);
                                }
                                if (prescriptionCirculationDrugOrderPageBean.noMoreData()) {
                                    rlv_content.setLoadMoreEnable(false);
                                    // Checked after clearing and appending. Page 1 with no rows
                                    // gives the no-data row; page 1 with 5 rows gives 5 rows plus
                                    // a finished footer.
                                    if (page == 1 && prescriptionCirculationDrugOrderBeanList.isEmpty()) {
                                        prescriptionCirculationDrugOrderBeanList.add(
                                                PrescriptionCirculationDrugOrderAdapter.createNoDataBean());
                                    } else {
                                        prescriptionCirculationDrugOrderBeanList.add(
                                                PrescriptionCirculationDrugOrderAdapter.createLoadingBean(LoadingType.LOAD_FINISHED));
                                    }
                                    prescriptionCirculationDrugOrderAdapter.notifyItemRangeChanged(0, prescriptionCirculationDrugOrderBeanList.size());
                                } else {
                                    // More pages remain: load-more is enabled and a LOADING footer
                                    // is appended, whose scroll-in triggers the listener above.
                                    rlv_content.setLoadMoreEnable(true);
                                    prescriptionCirculationDrugOrderBeanList.add(
                                            PrescriptionCirculationDrugOrderAdapter.createLoadingBean(LoadingType.LOADING));
                                    prescriptionCirculationDrugOrderAdapter.notifyItemRangeChanged(0, prescriptionCirculationDrugOrderBeanList.size());
                                }
                            }
                        } else {
                            // A failed response keeps page unchanged and marks the placeholder
                            // LOAD_FAILED, which enables the retry listener.
                            ToastUtil.showToast(response.getMessage());
                            PrescriptionCirculationDrugOrderAdapter.changeLoadingBeanState(prescriptionCirculationDrugOrderBeanList, LoadingType.LOAD_FAILED);
                            prescriptionCirculationDrugOrderAdapter.notifyItemRangeChanged(0, prescriptionCirculationDrugOrderBeanList.size());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        PrescriptionCirculationDrugOrderAdapter.changeLoadingBeanState(prescriptionCirculationDrugOrderBeanList, LoadingType.LOAD_FAILED);
                        prescriptionCirculationDrugOrderAdapter.notifyItemRangeChanged(0, prescriptionCirculationDrugOrderBeanList.size());
                    }
                });
    }

    /**
     * 确认收货
     */
    private void confirmReceipt(final int position, final String expressNo, final Callback2 callback2) {
        // Sends the express number and the order number, as orderId. On success the callback takes
        // over hiding the loading dialog; otherwise it is hidden here.
        PrescriptionCirculationDrugOrderBean bean = prescriptionCirculationDrugOrderBeanList.get(position);

        HashMap<String, String> params = new HashMap<>();
        params.put("expressNo", expressNo);
        params.put("orderId", bean.getOrderNo());

        RetrofitManager.getServices(PrescriptionCirculationService.class)
                .confirmReceipt(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<String>>() {
                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.isSuccess()) {
                            if (callback2 != null) {
                                callback2.onSucceed();
                            } else {
                                hideLoadingDialog();
                            }
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * 获取处方订单详情
     */
    private void getPrescriptionOrderDetail(final int position, final Callback1 callback1) {
        // The callback runs only on a successful response with non-null data and then owns hiding
        // the dialog. Null data, a failed response or an error shows a toast and hides the dialog
        // here.
        PrescriptionCirculationDrugOrderBean bean = prescriptionCirculationDrugOrderBeanList.get(position);

        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", bean.getOrderNo());

        RetrofitManager.getServices(PrescriptionCirculationService.class)
                .getPrescriptionOrderDetail(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<PrescriptionOrderDetailBean>>() {
                    @Override
                    public void onNext(BaseResponse<PrescriptionOrderDetailBean> response) {
                        if (response.isSuccess()) {
                            PrescriptionOrderDetailBean prescriptionOrderDetailBean = response.getData();
                            if (prescriptionOrderDetailBean == null) {
                                ToastUtil.showToast("获取订单详情失败,请重试");
                                hideLoadingDialog();
                                return;
                            }

                            if (callback1 != null) {
                                callback1.onSucceed(prescriptionOrderDetailBean);
                            } else {
                                hideLoadingDialog();
                            }
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Receives the freshly fetched order detail.
     */
    private interface Callback1 {
        void onSucceed(PrescriptionOrderDetailBean prescriptionOrderDetailBean);
    }

    /**
     * Signals that receipt confirmation succeeded.
     */
    private interface Callback2 {
        void onSucceed();
    }
}
