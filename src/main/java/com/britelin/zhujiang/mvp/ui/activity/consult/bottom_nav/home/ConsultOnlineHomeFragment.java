/*
 * Builds the online consultation home screen, which has a toolbar, a search entry, consult-type
 * shortcuts, a four-column grid of frequently used departments and a short list of recommended
 * doctors. onViewCreated binds the views, creates each list together with its adapter and only
 * then calls initData, which starts two independent network requests. Each request refills its
 * list in place and notifies the adapter. Both requests share one loading dialog, which closes
 * only after both have set their finished flag. Clicks on the static views go through onClick,
 * which launches other consult screens or shows a toast.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult.bottom_nav.home;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineAllDepartmentActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineDoctorIntroductionActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineDoctorListActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineSearchDepartmentAndDoctorActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.bottom_nav.mine.ConsultOnlineMineActivity;
import com.britelin.zhujiang.mvp.ui.adapter.ConsultOnlineAdapter;
import com.britelin.zhujiang.mvp.ui.adapter.FrequentlyUsedDepartmentAdapter;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.AppService;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 在线问诊-首页-fragment
 */
public class ConsultOnlineHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound once in onViewCreated; every clickable view here gets this fragment as its listener,
     * and onClick tells them apart by view id.
     */
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private TextView tv_toolbar_right;
    private FrameLayout fl_search;
    private LinearLayout ll_consult_by_image_and_text;
    private LinearLayout ll_consult_by_video;
    private LinearLayout ll_consult_by_phone;
    private TextView tv_all_department;
    private ImageView iv_all_department;
    private RecyclerView rlv_frequently_used_department;
    /**
     * Created before its adapter and handed to it, then refilled with clear and addAll rather than
     * reassigned, so the grid's click handler indexes the same list object the response filled.
     */
    private List<DepartmentBean> frequentlyUsedDepartmentList;
    private FrequentlyUsedDepartmentAdapter frequentlyUsedDepartmentAdapter;
    //全部推荐医生
    private TextView tv_all_recommend_doctor;
    private ImageView iv_all_recommend_doctor;
    private RecyclerView rlv_all_recommend_doctor;
    /**
     * Same rule as the department list: created once, passed to the adapter, and only cleared and
     * refilled by getRecommendDoctorList.
     */
    private List<ConsultOnlineDoctorBean> consultOnlineDoctorBeanList;
    private ConsultOnlineAdapter consultOnlineAdapter;

    /**
     * One flag per request; hideLoading reads both so that the single loading dialog closes only
     * after the slower of the two requests ends.
     */
    private boolean isFrequentlyDepartmentLoadFinished;
    private boolean isRecommendDoctorLoadFinished;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_consult_online_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pads the toolbar frame so its content clears the status bar in immersive mode.
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(view.findViewById(R.id.fl_toolbar));
        iv_toolbar_back = view.findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = view.findViewById(R.id.tv_toolbar_title);
        tv_toolbar_right = view.findViewById(R.id.tv_toolbar_right);
        fl_search = view.findViewById(R.id.fl_search);
        ll_consult_by_image_and_text = view.findViewById(R.id.ll_consult_by_image_and_text);
        ll_consult_by_video = view.findViewById(R.id.ll_consult_by_video);
        ll_consult_by_phone = view.findViewById(R.id.ll_consult_by_phone);
        tv_all_department = view.findViewById(R.id.tv_all_department);
        iv_all_department = view.findViewById(R.id.iv_all_department);
        rlv_frequently_used_department = view.findViewById(R.id.rlv_frequently_used_department);
        tv_all_recommend_doctor = view.findViewById(R.id.tv_all_recommend_doctor);
        iv_all_recommend_doctor = view.findViewById(R.id.iv_all_recommend_doctor);
        rlv_all_recommend_doctor = view.findViewById(R.id.rlv_all_recommend_doctor);

        // UI 绑定 、 事件绑定
        tv_toolbar_title.setText("在线问诊");
        tv_toolbar_right.setText("我的");
        tv_toolbar_right.setVisibility(View.VISIBLE);
        iv_toolbar_back.setOnClickListener(this);
        tv_toolbar_right.setOnClickListener(this);
        fl_search.setOnClickListener(this);
        ll_consult_by_image_and_text.setOnClickListener(this);
        ll_consult_by_video.setOnClickListener(this);
        ll_consult_by_phone.setOnClickListener(this);
        tv_all_department.setOnClickListener(this);
        iv_all_department.setOnClickListener(this);
        tv_all_recommend_doctor.setOnClickListener(this);
        iv_all_recommend_doctor.setOnClickListener(this);
        //1.全部推荐医生
        consultOnlineDoctorBeanList = new ArrayList<>();
        rlv_all_recommend_doctor.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        consultOnlineAdapter = new ConsultOnlineAdapter(activity, consultOnlineDoctorBeanList);
        // The clicked position indexes the fragment's doctor list, so it is correct only while
        // that list and the adapter's rows stay in the same order.
        consultOnlineAdapter.setOnItemClickListener(position -> {
            ConsultOnlineDoctorBean doctorBean = consultOnlineDoctorBeanList.get(position);
            ConsultOnlineDoctorIntroductionActivity.launch(activity, doctorBean.getDeptId(), doctorBean.getDeptName(), doctorBean.getDoctorId());
        });
        rlv_all_recommend_doctor.setAdapter(consultOnlineAdapter);
        //2.常用科室
        frequentlyUsedDepartmentList = new ArrayList<>();
        // Four departments per row.
        rlv_frequently_used_department.setLayoutManager(new GridLayoutManager(activity, 4));
        frequentlyUsedDepartmentAdapter = new FrequentlyUsedDepartmentAdapter(activity, frequentlyUsedDepartmentList);
        // Passes the whole DepartmentBean of the clicked cell, with its id and name, to the doctor
        // list screen.
        frequentlyUsedDepartmentAdapter.setOnItemClickListener(position -> ConsultOnlineDoctorListActivity.launch(activity, frequentlyUsedDepartmentList.get(position)));
        rlv_frequently_used_department.setAdapter(frequentlyUsedDepartmentAdapter);
        // 请求数据
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The status bar style is set again whenever this fragment is shown after being
            // hidden, because another screen may have changed it in the meantime.
            ScreenUtil.setStatusBarLightMode(getActivity());
        }
    }

    /**
     * Shows the dialog once and clears both flags before firing both requests. If a flag kept true
     * from an earlier load, the first request to end could close the dialog while the other was
     * still pending.
     */
    private void initData() {
        showLoadingDialog();
        //1.常用科室
        isFrequentlyDepartmentLoadFinished = false;
        getCommonDepartmentList();
        //2.全部推荐医生
        isRecommendDoctorLoadFinished = false;
        getRecommendDoctorList();
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart only by view id. Each text and arrow pair for "all departments"
        // and "all doctors" shares one case.
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                activity.finish();
                break;
            case R.id.tv_toolbar_right:
                ConsultOnlineMineActivity.launch(activity);
                break;
            case R.id.fl_search:
                // 搜索科室和医生
                ConsultOnlineSearchDepartmentAndDoctorActivity.launch(activity);
                break;
            case R.id.ll_consult_by_image_and_text:// 图文问诊
                // The department gets only a display name and no id. This is the same "all
                // doctors" bean the recommend-doctor header builds, so the image-and-text shortcut
                // opens the unfiltered doctor list.
                DepartmentBean departmentBean = new DepartmentBean();
                departmentBean.setDeptName("所有医生");
                ConsultOnlineDoctorListActivity.launch(activity, departmentBean);
                break;
            case R.id.ll_consult_by_video:// 视频问诊
                // The video and phone consult types show a "coming soon" toast and open no screen.
                ToastUtil.showToast("敬请期待");
                break;
            case R.id.ll_consult_by_phone:// 电话问诊
                ToastUtil.showToast("敬请期待");
                break;
            case R.id.tv_all_department:
            case R.id.iv_all_department:
                //所有科室
                ConsultOnlineAllDepartmentActivity.launch(activity);
                break;
            case R.id.tv_all_recommend_doctor:
            case R.id.iv_all_recommend_doctor:
                //所有医生
                DepartmentBean departmentBean2 = new DepartmentBean();
                departmentBean2.setDeptName("所有医生");
                ConsultOnlineDoctorListActivity.launch(activity, departmentBean2);
                break;
            default:
                break;
        }
    }

    private void getCommonDepartmentList() {
        // The work runs on the io scheduler and results come back on the main thread, so both
        // flags and both lists are only touched from the main thread.
        RetrofitManager.getServices(AppService.class).getCommonDepartment()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideLoading)
                .subscribe(new CustomObserver<BaseResponse<List<DepartmentBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<DepartmentBean>> response) {
                        // Set before the response is checked, so a response that fails at the
                        // server level still counts as finished for hideLoading.
                        isFrequentlyDepartmentLoadFinished = true;
                        if (response.isSuccess()) {
                            // Cleared before adding, so a reload replaces the old departments. A
                            // successful response with null data leaves the grid empty.
                            frequentlyUsedDepartmentList.clear();
                            List<DepartmentBean> list = response.getData();
                            if (list != null) {
                                frequentlyUsedDepartmentList.addAll(list);
                            }
                            frequentlyUsedDepartmentAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error also marks the request finished, so the dialog is not
                        // left open waiting on it.
                        isFrequentlyDepartmentLoadFinished = true;
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    //图文问诊的全部推荐医生
    private void getRecommendDoctorList() {
        // Asks for the first page of five online doctors for image-and-text consultation. An empty
        // deptId means no department filter.
        HashMap<String, String> map = new HashMap<>();
        // 选择【所有医生】时传deptId=''
        map.put("deptId", "");
        map.put("isOnline", "1");
        map.put("pageNum", "1");
        map.put("pageSize", "5");
        // 咨询量降序
        map.put("scoreOrder", "desc");
        // 图文问诊type传imageText
        map.put("type", "imageText");
        RetrofitManager.getServices(ConsultOnlineService.class).getDoctorList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideLoading)
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<ConsultOnlineDoctorBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<ConsultOnlineDoctorBean>>> response) {
                        isRecommendDoctorLoadFinished = true;
                        if (response.isSuccess()) {
                            // Cleared on every successful response, so a null page or an empty
                            // content list leaves no recommended doctors shown.
                            consultOnlineDoctorBeanList.clear();
                            PageBean<List<ConsultOnlineDoctorBean>> pageBean = response.getData();
                            if (pageBean != null) {
                                List<ConsultOnlineDoctorBean> list = pageBean.getContent();
                                if (list != null && !list.isEmpty()) {
                                    // 还需要降序
                                    sortByVisitCount(list);

                                    consultOnlineDoctorBeanList.addAll(list);
                                }
                            }
                            consultOnlineAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Marks this request finished on error and shows the exception message as
                        // a toast.
                        isRecommendDoctorLoadFinished = true;
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * Runs from the doFinally of each request. The first request to end finds the other flag still
     * false and leaves the dialog open, and the second one closes it.
     */
    private void hideLoading() {
        if (isFrequentlyDepartmentLoadFinished && isRecommendDoctorLoadFinished) {
            hideLoadingDialog();
        }
    }

    /**
     * 按visitCount降序排列
     */
    private void sortByVisitCount(List<ConsultOnlineDoctorBean> list) {
        // A null or empty list returns at once without sorting.
        if (list == null || list.isEmpty()) {
            return;
        }
        // 根据visitCount值进行降序排列
        Collections.sort(list, (bean1, bean2) -> {
            // visitCount arrives as a string and is turned into an int for comparison with
            // StringUtil.toInt.
            int visitCount1 = StringUtil.toInt(bean1.getVisitCount());
            int visitCount2 = StringUtil.toInt(bean2.getVisitCount());
            // The arguments are swapped to get descending order. For counts 12 and 30, compare(30,
            // 12) is positive, so the doctor with 30 visits comes first.
            return Integer.compare(visitCount2, visitCount1);
        });
    }
}
