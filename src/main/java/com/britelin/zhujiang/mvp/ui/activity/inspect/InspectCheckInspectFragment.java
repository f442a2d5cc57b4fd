/*
 * Fragment for the inspection-report tab. It loads its list lazily, once it is both visible and
 * has a view, for the card, type and visit id taken from the InspectCheckActivity host. A
 * date-range dialog and the public refresh method reload the list. Each load is tagged with a
 * System.nanoTime value, and only the response whose tag matches the newest request updates the
 * shared list. That list is shared with the adapter and falls back to a single no-data placeholder
 * whenever it would be empty.
 */
package com.britelin.zhujiang.mvp.ui.activity.inspect;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.CustomSelectBean;
import com.britelin.zhujiang.mvp.bean.InspectCheckInspectBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.CustomSelectDialog_Android;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.adapter.InspectCheckInspectAdapter;
import com.britelin.zhujiang.network.ApiUtils;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.JianChaJianYanService;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.time.DateUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 检验报告列表（InspectCheckActivity 的“检验”页，与检查页 InspectCheckCheckFragment 结构相同）
 */
public class InspectCheckInspectFragment extends BaseFragment {
    /**
     * Set true when the first load starts, not when it succeeds, so a failed first load is not
     * retried automatically. refresh still reloads it.
     */
    private boolean isDataInitialized; // 标记数据是否已经初始化
    private boolean isVisibleToUser; // 界面是否可见
    private boolean isViewCreated;
    private FrameLayout fl_time_in; // 时间段过滤
    private TextView tv_time_in;
    private List<CustomSelectBean> filterByDateList;
    private CustomSelectDialog_Android filterByDateDialog; // 时间段过滤弹窗
    private RecyclerView rlv_content;
    private List<InspectCheckInspectBean> inspectCheckInspectBeanList;
    private InspectCheckInspectAdapter inspectCheckInspectAdapter;
    /**
     * Written just before every getInspectList call. A response whose own tag differs from this
     * field is ignored.
     */
    private long getInspectListRequestTime; // 最新的请求标记

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inspect_check_inspect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks the view ready before initLazyData runs below. setUserVisibleHint can arrive
        // before the view exists, and then this later call is what starts the load.
        isViewCreated = true;
        fl_time_in = view.findViewById(R.id.fl_time_in);
        tv_time_in = view.findViewById(R.id.tv_time_in);
        rlv_content = view.findViewById(R.id.rlv_content);
        inspectCheckInspectBeanList = new ArrayList<>();
        inspectCheckInspectBeanList.add(InspectCheckInspectAdapter.createNoDataBean());
        rlv_content.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        inspectCheckInspectAdapter = new InspectCheckInspectAdapter(activity, inspectCheckInspectBeanList);
        inspectCheckInspectAdapter.setOnItemClickListener(position -> {
            // Opens the detail page with the bean at that row. After a successful load, that bean
            // carries the current card.
            InspectCheckInspectDetailActivity.launch(activity, inspectCheckInspectBeanList.get(position));
        });
        rlv_content.setAdapter(inspectCheckInspectAdapter);

        // Must run before initLazyData, because getBeginTimeAndEndTime reads filterByDateDialog,
        // which would still be null.
        initFilterByDateDialog();
        initLazyData();
        // 住江项目，都可以选择日期
        if (ApiUtils.isZhuJiang()) {
            fl_time_in.setVisibility(View.VISIBLE);
        } else {
            // 其他项目，未指定类型时才可以选择日期
            if (TextUtils.isEmpty(((InspectCheckActivity) activity).getType())) {
                fl_time_in.setVisibility(View.VISIBLE);
            } else {
                fl_time_in.setVisibility(View.GONE);
            }
        }

        fl_time_in.setOnClickListener((v) -> {
            filterByDateDialog.show();
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Each visibility change retries the lazy load. The checks inside make it start at most
        // once.
        initLazyData();
    }

    /**
     * 供外部调用的刷新方法
     */
    public void refresh(boolean isShowLoading) {
        // Does nothing before the first lazy load; that load fetches the data anyway. After it,
        // the placeholder is shown and a new tag invalidates any request still running.
        if (isDataInitialized) {
            inspectCheckInspectBeanList.clear();
            inspectCheckInspectBeanList.add(InspectCheckInspectAdapter.createNoDataBean());
            inspectCheckInspectAdapter.notifyDataSetChanged();
            getInspectListRequestTime = System.nanoTime();
            getInspectList(getInspectListRequestTime, getBeginTimeAndEndTime()[0], getBeginTimeAndEndTime()[1], isShowLoading);
        }
    }

    /**
     * 根据日期过滤的弹窗
     */
    private void initFilterByDateDialog() {
        filterByDateList = new ArrayList<>();
        // The first entry is built with true and its name becomes the initial label, matching
        // position 0 in getBeginTimeAndEndTime.
        filterByDateList.add(new CustomSelectBean("三个月内", true));
        filterByDateList.add(new CustomSelectBean("半年内", false));
        filterByDateList.add(new CustomSelectBean("一年内", false));
        // The cast depends on the factory returning a CustomSelectDialog_Android for
        // CUSTOM_SELECT.
        filterByDateDialog = (CustomSelectDialog_Android) DialogFactory.createDialog(activity, DialogFactory.DialogType.CUSTOM_SELECT);
        filterByDateDialog.setDataList(filterByDateList);
        filterByDateDialog.setOnItemClickListener(position -> {
            tv_time_in.setText(filterByDateList.get(position).getName());
            // setSelected must come before getBeginTimeAndEndTime below, which reads the
            // selection. Otherwise the request would use the old range.
            filterByDateDialog.setSelected(position);
            filterByDateDialog.dismiss();
            inspectCheckInspectBeanList.clear();
            inspectCheckInspectBeanList.add(InspectCheckInspectAdapter.createNoDataBean());
            inspectCheckInspectAdapter.notifyDataSetChanged();
            getInspectListRequestTime = System.nanoTime();
            getInspectList(getInspectListRequestTime, getBeginTimeAndEndTime()[0], getBeginTimeAndEndTime()[1], true);
        });
        tv_time_in.setText(filterByDateList.get(0).getName());
    }

    /**
     * 得到开始和结束时间
     */
    private String[] getBeginTimeAndEndTime() {
        // Maps the dialog selection to a [begin, end] pair. Position 1, for example, pairs
        // getCurrentDate_BeforeOneHalfYear(null) with getCurrentDate(null).
        int modifyPosition = filterByDateDialog.getSelected();
        String[] result = new String[2];
        switch (modifyPosition) {
            case 0: // 3个月内
                result[0] = DateUtil.getCurrentDate_BeforeThreeMonths(null);
                result[1] = DateUtil.getCurrentDate(null);
                break;
            case 1: // 半年内
                result[0] = DateUtil.getCurrentDate_BeforeOneHalfYear(null);
                result[1] = DateUtil.getCurrentDate(null);
                break;
            case 2: // 一年内
                result[0] = DateUtil.getCurrentDate_BeforeOneYear(null);
                result[1] = DateUtil.getCurrentDate(null);
                break;
            // Any position other than 0 to 2 sends empty BeginDate and EndDate.
            default:
                result[0] = "";
                result[1] = "";
                break;
        }
        return result;
    }

    /**
     * 数据懒加载
     */
    private void initLazyData() {
        // All three conditions are needed: visible, not yet loaded, and a view to fill.
        if (isVisibleToUser && !isDataInitialized && isViewCreated) {
            isDataInitialized = true;
            getInspectListRequestTime = System.nanoTime();
            getInspectList(getInspectListRequestTime, getBeginTimeAndEndTime()[0], getBeginTimeAndEndTime()[1], true);
        }
    }

    /**
     * 得到检验报告列表
     */
    private void getInspectList(final long requestTime, String beginDate, String endDate, final boolean isShowLoading) {
        // The card comes from the host and must be non-null here, because its card number and type
        // are read below.
        final JiuZhenCard jiuZhenCard = ((InspectCheckActivity) activity).getJiuZhenCard();
        String type = ((InspectCheckActivity) activity).getType();
        String visitId = ((InspectCheckActivity) activity).getVisitId();

        HashMap<String, String> map = new HashMap<>();
        map.put("BeginDate", beginDate);
        map.put("EndDate", endDate);
        map.put("CardNo", jiuZhenCard.getCardNo());
        map.put("CardType", jiuZhenCard.getCardType());
        map.put("ReportId", ""); // 此参数为空
        map.put("inpatientNo", "");
        // Null type or visit id are sent as empty strings rather than left out.
        map.put("type", type == null ? "" : type);
        map.put("visitId", visitId == null ? "" : visitId);

        RetrofitManager.getServices(JianChaJianYanService.class)
                .getJianYanReportList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // The loading dialog is shown only on request, so a quiet refresh(false)
                    // reloads without it.
                    if (isShowLoading) {
                        showLoadingDialog();
                    }
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<InspectCheckInspectBean>>>() {
                    // Example: the first load gets tag T1, then the user picks a new range and the
                    // tag becomes T2. When T1's response arrives, the field holds T2, so T1 is
                    // dropped and only T2's list is shown.
                    @Override
                    public void onNext(BaseResponse<List<InspectCheckInspectBean>> response) {
                        // 最新请求才处理数据
                        if (getInspectListRequestTime != requestTime) {
                            return;
                        }
                        if (response.isSuccess()) {
                            // A successful response replaces the list. An empty or null result
                            // leaves only the placeholder.
                            inspectCheckInspectBeanList.clear();
                            List<InspectCheckInspectBean> list = response.getData();
                            if (list != null && !list.isEmpty()) {
                                // 添加就诊人信息到每条记录中
                                addJiuZhenPersonInfoToList(list, jiuZhenCard);
                                inspectCheckInspectBeanList.addAll(list);
                            }
                            if (inspectCheckInspectBeanList.isEmpty()) {
                                inspectCheckInspectBeanList.add(InspectCheckInspectAdapter.createNoDataBean());
                            }
                            inspectCheckInspectAdapter.notifyDataSetChanged();
                        } else {
                            // On failure the placeholder put in place before the request stays on
                            // screen.
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 最新请求才处理数据
                        if (getInspectListRequestTime != requestTime) {
                            return;
                        }
                        // Errors from superseded requests are dropped above, so only the newest
                        // request can show a toast.
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * 添加就诊人信息到每条记录中
     */
    private void addJiuZhenPersonInfoToList(List<InspectCheckInspectBean> list, JiuZhenCard jiuZhenCard) {
        // Null or empty lists and a null card leave the records unchanged.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (jiuZhenCard == null) {
            return;
        }
        // 检验详情页从每条记录中读取就诊人（姓名、性别、年龄），所以每条都要带上当前就诊卡
        for (InspectCheckInspectBean inspectCheckInspectBean : list) {
            // Every record gets the same card object.
            inspectCheckInspectBean.setJiuZhenCard(jiuZhenCard);
        }
    }
}
