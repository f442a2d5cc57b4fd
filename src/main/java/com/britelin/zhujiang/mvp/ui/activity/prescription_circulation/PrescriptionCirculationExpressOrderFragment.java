/*
 * Shows one tab of express orders, filtered by a status Type, and loads them in pages with a
 * footer row that drives load-more. Loading is lazy: setUserVisibleHint and onViewCreated can
 * arrive in either order, so both call initLazyData, and the first page is requested only once
 * both have happened. onViewCreated builds the list with a no-data placeholder row, then wires the
 * adapter, the load-more listener and the retry listener. getExpressOrderList fetches a page for
 * the default card and this tab's status. Page 1 replaces the list and later pages append to it.
 * Each response leaves the list ending in either a no-data row or a footer whose state, together
 * with setLoadMoreEnable, decides whether more pages are requested.
 */
package com.britelin.zhujiang.mvp.ui.activity.prescription_circulation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.LoadingType;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationExpressBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.adapter.PrescriptionCirculationExpressOrderAdapter;
import com.britelin.zhujiang.mvp.ui.holder.PrescriptionCirculationExpressOrderHolder;
import com.britelin.zhujiang.mvp.ui.widget.load_more.LoadMoreRecyclerView;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.PrescriptionCirculationService;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrescriptionCirculationExpressOrderFragment extends BaseFragment {
    private static final int PAGE_SIZE = 20;

    /**
     * These three flags together gate initLazyData. isDataInitialized is set once and never
     * cleared here, so the first page is fetched at most once per fragment instance.
     */
    private boolean isVisibleToUser;
    private boolean isViewCreated;
    private boolean isDataInitialized;

    /**
     * Holds the last page that loaded successfully. Load-more and retry both request page + 1.
     */
    private int page = 1;
    private LoadMoreRecyclerView rlv_content;
    private List<PrescriptionCirculationExpressBean> prescriptionCirculationExpressBeanList;
    private PrescriptionCirculationExpressOrderAdapter prescriptionCirculationExpressOrderAdapter;

    private Type type;

    /**
     * Maps each tab to the value sent as expressOrderStatus. ALL sends an empty status value.
     */
    public enum  Type {
        ALL(""),
        WAIT_4_PAY("1"),
        FINISHED("3");

        String status;

        Type(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * The Type is stored as a Serializable under "type", which is the key loadBundle reads back,
     * so the two keys must stay equal.
     */
    public static PrescriptionCirculationExpressOrderFragment newInstance(Type type) {

        Bundle args = new Bundle();
        args.putSerializable("type", type);
        PrescriptionCirculationExpressOrderFragment fragment = new PrescriptionCirculationExpressOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every request calls type.getStatus(), so a missing type is reported with a toast and the
     * host activity is finished.
     */
    private void loadBundle() {
        Bundle args = getArguments();
        if (args != null) {
            type = (Type) args.getSerializable("type");
        }
        if (type == null) {
            ToastUtil.showToast("类型为空");
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is cast directly to LoadMoreRecyclerView. Wrapping that root in
        // another view would make this cast fail.
        rlv_content = (LoadMoreRecyclerView) inflater.inflate(R.layout.fragment_prescription_circulation_express_order, container, false);
        return rlv_content;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the view exists. initLazyData checks isViewCreated, so an
        // early call only records visibility.
        this.isVisibleToUser = isVisibleToUser;
        initLazyData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The flag is set before initLazyData is called further down, so a tab that is already
        // visible loads here.
        isViewCreated = true;

        loadBundle();
        prescriptionCirculationExpressBeanList = new ArrayList<>();
        // The placeholder row is shown until the first response either clears it or keeps it.
        prescriptionCirculationExpressBeanList.add(PrescriptionCirculationExpressOrderAdapter.createNoDataBean());

        rlv_content.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Load-more stays off until a page reports that more data exists.
        rlv_content.setLoadMoreEnable(false);
        // The first load passes true, which shows the loading dialog. Load-more passes false and
        // relies on the footer row to show progress.
        rlv_content.setOnLoadMoreListener(() -> getExpressOrderList(page + 1, false));
        prescriptionCirculationExpressOrderAdapter = new PrescriptionCirculationExpressOrderAdapter(activity, prescriptionCirculationExpressBeanList);
        prescriptionCirculationExpressOrderAdapter.setOnItemClickListener(new PrescriptionCirculationExpressOrderHolder.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
        // The footer is put back into LOADING and every row is refreshed. The same next page is
        // then requested again, because page only advances on success.
        prescriptionCirculationExpressOrderAdapter.setOnLoadFailedAndRetryListener(() -> {
            PrescriptionCirculationExpressOrderAdapter.changeLoadingBeanState(prescriptionCirculationExpressBeanList, LoadingType.LOADING);
            prescriptionCirculationExpressOrderAdapter.notifyItemRangeChanged(0, prescriptionCirculationExpressBeanList.size());
            getExpressOrderList(page + 1, false);
        });
        rlv_content.setAdapter(prescriptionCirculationExpressOrderAdapter);

        initLazyData();
    }

    private void initLazyData() {
        // Example: a tab that becomes visible before its view is created fails this check.
        // onViewCreated then finds isVisibleToUser already true and loads page 1.
        if (isVisibleToUser && !isDataInitialized && isViewCreated) {
            isDataInitialized = true;
            getExpressOrderList(1, true);
        }
    }

    /**
     * The page argument shadows the page field, which is updated only after a successful response,
     * so a failed request keeps the old page and a retry asks for the same next page again.
     */
    private void getExpressOrderList(int page, boolean isLoadingMore) {
        // The card comes from the stored default card, not from the fragment arguments.
        JiuZhenCard jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        HashMap<String, String> params = new HashMap<>();
        params.put("cardNo", jiuZhenCard.getCardNo());
        params.put("cardType", jiuZhenCard.getCardType());
        params.put("expressOrderStatus", type.getStatus());
        params.put("pageNum", "" + page);
        // This sends a fixed "20" rather than reading PAGE_SIZE.
        params.put("pageSize", "20");
        RetrofitManager.getServices(PrescriptionCirculationService.class)
                .getExpressOrderList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((Disposable disposable) -> {
                    if (isLoadingMore) {
                        showLoadingDialog();
                    }
                })
                .doFinally(() -> {
                    hideLoadingDialog();
                })
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<PrescriptionCirculationExpressBean>>>>() {

                    @Override
                    public void onNext(BaseResponse<PageBean<List<PrescriptionCirculationExpressBean>>> response) {
                        // An unsuccessful response is routed into onError so that it gets the same
                        // toast and failed-footer handling as a network error.
                        if (!response.isSuccess()) {
                            onError(new Throwable(response.getMessage()));
                            return;
                        }
                        // The field is committed only here, after success.
                        PrescriptionCirculationExpressOrderFragment.this.page = page;
                        // Page 1 replaces the list, including the placeholder row. Later pages
                        // append to it, in place of the loading footer.
                        if (page == 1) {
                            prescriptionCirculationExpressBeanList.clear();
                        }
                        // The old footer is removed before new items are added, so it never ends
                        // up in the middle of the list.
                        PrescriptionCirculationExpressOrderAdapter.removeLoadingBean(prescriptionCirculationExpressBeanList);
                        PageBean<List<PrescriptionCirculationExpressBean>> pageBean = response.getData();
                        if (pageBean != null && pageBean.getContent() != null) {
                            prescriptionCirculationExpressBeanList.addAll(pageBean.getContent());
                        }
                        // A null page is treated as the end of the data.
                        boolean noMoreData = pageBean == null || pageBean.noMoreData();
                        rlv_content.setLoadMoreEnable(!noMoreData);
                        // An empty first page shows the no-data row; otherwise the list ends with a
                        // finished footer, or a loading one while more pages remain.
                        if (prescriptionCirculationExpressBeanList.isEmpty()) {
                            prescriptionCirculationExpressBeanList.add(PrescriptionCirculationExpressOrderAdapter.createNoDataBean());
                        } else {
                            // Example: page 2 returns 20 items with more remaining. The list gets
                            // those items plus a LOADING footer, and load-more stays enabled for
                            // page 3.
                            prescriptionCirculationExpressBeanList.add(PrescriptionCirculationExpressOrderAdapter.createLoadingBean(
                                    noMoreData ? LoadingType.LOAD_FINISHED : LoadingType.LOADING));
                        }
                        prescriptionCirculationExpressOrderAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        // The footer is marked LOAD_FAILED, which the adapter uses to offer retry.
                        // The whole range is refreshed because the footer's position isn't
                        // tracked.
                        PrescriptionCirculationExpressOrderAdapter.changeLoadingBeanState(prescriptionCirculationExpressBeanList, LoadingType.LOAD_FAILED);
                        prescriptionCirculationExpressOrderAdapter.notifyItemRangeChanged(0, prescriptionCirculationExpressBeanList.size());
                    }
                });
    }
}
