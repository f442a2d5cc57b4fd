package com.britelin.zhujiang.mvp.ui.activity.consult.bottom_nav.record;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PrescriptionBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlinePrescriptionDetailActivity;
import com.britelin.zhujiang.mvp.ui.adapter.PrescriptionAdapter;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazily loads the electronic prescriptions for the default card and lists them in a RecyclerView.
 * The fetch starts only once the page is visible to the user and its view exists, and it runs only
 * once. Three flags hold this state, and initLazyData checks them from both setUserVisibleHint and
 * onViewCreated, because the pager can call those in either order. Results replace the contents of
 * the one list the adapter shares. A placeholder no-data item stands in whenever the list would
 * otherwise be empty.
 */
public class ConsultOnlineRecord_PrescriptionFragment extends BaseFragment {
    /**
     * Set by the ViewPager through setUserVisibleHint.
     */
    private boolean isVisibleToUser;
    private boolean isViewCreated;
    /**
     * Never reset, so each fragment instance fetches at most once, even if that request fails.
     */
    private boolean isDataInitialized;

    private RecyclerView rlv_content;
    private PrescriptionAdapter prescriptionAdapter;
    private List<PrescriptionBean> prescriptionBeanList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself, so the inflated view is cast and returned
        // unchanged.
        rlv_content = (RecyclerView) inflater.inflate(R.layout.fragment_consult_online_record_prescription, container, false);
        return rlv_content;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // May arrive before the view exists; initLazyData checks isViewCreated before using any
        // view.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        initLazyData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the adapter is built, and initLazyData runs only at the end of this method,
        // so no fetch can start before the adapter exists.
        isViewCreated = true;

        rlv_content.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        //设置列表适配器
        prescriptionBeanList = new ArrayList<>();
        // Starts with the placeholder so the list shows something before data arrives.
        prescriptionBeanList.add(PrescriptionAdapter.createNoDataBean());
        prescriptionAdapter = new PrescriptionAdapter(activity, prescriptionBeanList);
        // The click looks up the shared list by position; this works because the adapter was given
        // this same list object.
        prescriptionAdapter.setOnItemClickListener(position -> {
            ConsultOnlinePrescriptionDetailActivity.launch(activity, prescriptionBeanList.get(position).getVisitId());
        });
        rlv_content.setAdapter(prescriptionAdapter);

        //获取电子处方列表
        initLazyData();
    }

    private void initLazyData() {
        // For example, on the first tab the hint (true) arrives before the view, so nothing
        // happens; onViewCreated then completes the three conditions and fetches. On a later tab
        // the view comes first and the hint's call does the fetch.
        if (isVisibleToUser && !isDataInitialized && isViewCreated) {
            // Set before the request, so repeated hints or view recreation do not send it again.
            isDataInitialized = true;
            getPrescriptionList(true);
        }
    }

    private void getPrescriptionList(final boolean isShowLoading) {
        JiuZhenCard defaultJiuZhenCard = SPUtil.getDefaultJiuZhenCard();

        // Patient identity comes from the default card, which must not be null; visitId is sent
        // empty and visitType is fixed.
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("cardNo", defaultJiuZhenCard.getCardNo());
        requestMap.put("cardType", defaultJiuZhenCard.getCardType());
        requestMap.put("patientId", defaultJiuZhenCard.getPatientId());
        requestMap.put("visitId", "");
        requestMap.put("visitType", "2");

        // The request runs on an IO thread and its result is delivered on the main thread, so the
        // callbacks may touch views and the adapter.
        RetrofitManager.getServices(ConsultOnlineService.class)
                .getPrescriptionList(requestMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // doOnSubscribe sits after observeOn, so it runs on the thread that calls
                    // subscribe, here the UI thread.
                    if (isShowLoading)
                        showLoadingDialog();
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<PrescriptionBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<PrescriptionBean>> baseResponse) {
                        if (baseResponse.isSuccess()) {
                            List<PrescriptionBean> data = baseResponse.getData();

                            // The list is cleared and refilled in place rather than replaced,
                            // because the adapter and the click listener both hold this reference.
                            prescriptionBeanList.clear();
                            if (data != null && !data.isEmpty())
                                prescriptionBeanList.addAll(data);
                            // A null or empty result falls back to the placeholder, so the list
                            // always has at least one item.
                            if (prescriptionBeanList.isEmpty())
                                prescriptionBeanList.add(PrescriptionAdapter.createNoDataBean());
                            prescriptionAdapter.notifyDataSetChanged();
                        } else {
                            // On a failed response the list is left as it was, normally still
                            // showing the placeholder.
                            ToastUtil.showToast(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }
}
