/*
 * Lists the doctors who have schedules in one department in a vertical RecyclerView, and opens the
 * time-slot screen for the doctor the user taps. newInstance writes the department and an isFamous
 * flag into the arguments, and loadBundle reads them back in onViewCreated. The first fetch is
 * lazy: it runs only once the view exists and the fragment has been marked visible. Each later
 * onResume fetches again to update the rows already shown. Both paths go through
 * getReservationDoctorList, which queries the department on an IO thread and passes a successful
 * payload to a Callback on the main thread.
 */
package com.britelin.zhujiang.mvp.ui.activity.appointment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.bean.DoctorBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.adapter.AppointmentByDateAdapter;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppointmentByDateByDoctorFragment extends BaseFragment {
    /**
     * These three flags gate initLazyData. The first load needs both isViewCreated and
     * isVisibleToUser, and isDataInitialized limits it to one run and also lets refreshLeftNum
     * proceed.
     */
    private boolean isViewCreated;
    private boolean isVisibleToUser;
    private boolean isDataInitialized;
    private boolean isFamous;

    private DepartmentBean departmentBean;
    private RecyclerView rlv_content;

    /**
     * This is the same list object the adapter was built with, so clear/addAll followed by
     * notifyDataSetChanged is how rows change.
     */
    private List<DoctorBean> doctorBeanList;
    private AppointmentByDateAdapter appointmentByDateAdapter;

    /**
     * The keys "data" and "is_famous" must match the ones loadBundle reads.
     */
    public static AppointmentByDateByDoctorFragment newInstance(DepartmentBean departmentBean, boolean isFamous) {
        AppointmentByDateByDoctorFragment fragment = new AppointmentByDateByDoctorFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", departmentBean);
        bundle.putBoolean("is_famous", isFamous);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * If the arguments or the parcel are missing, departmentBean stays null, so the fragment shows
     * a toast and finishes the host activity.
     */
    private void loadBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            departmentBean = bundle.getParcelable("data");
            isFamous = bundle.getBoolean("is_famous");
        }
        if (departmentBean == null) {
            ToastUtil.showToast("科室信息为空");
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cast directly, so the layout's root element must be a RecyclerView.
        rlv_content = (RecyclerView) inflater.inflate(R.layout.fragment_appointment_by_date_by_doctor, container, false);
        return rlv_content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are loaded before isViewCreated is set, so departmentBean is already present
        // whenever initLazyData can build a query.
        loadBundle();
        isViewCreated = true;

        rlv_content.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        doctorBeanList = new ArrayList<>();
        // The list starts with a single placeholder row so an empty state is drawn until data
        // arrives; hasContentData later tells this state apart from real rows.
        doctorBeanList.add(AppointmentByDateAdapter.createNoDataBean());

        appointmentByDateAdapter = new AppointmentByDateAdapter(activity, doctorBeanList);
        // position indexes doctorBeanList, the list backing the adapter, so the tapped doctor is
        // passed on together with isFamous.
        appointmentByDateAdapter.setOnItemClickListener(position -> {
            AppointmentTimeActivity.launch(activity, doctorBeanList.get(position), null, isFamous);
        });
        rlv_content.setAdapter(appointmentByDateAdapter);
        // This covers a visibility hint that arrived before the view existed.
        initLazyData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Can run before onViewCreated; initLazyData then waits on isViewCreated, and
        // onViewCreated retries it.
        initLazyData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until the first lazy load has run this does nothing; after it, every resume fetches
        // again.
        refreshLeftNum();
    }

    private void initLazyData() {
        // The method returns unless the fragment is visible, the view is built and no load has
        // started yet.
        if (!isVisibleToUser || isDataInitialized || !isViewCreated) {
            return;
        }
        // The flag is set before the request, so repeated hints cannot start a second load. It
        // stays true even if the request fails, so initLazyData never retries.
        isDataInitialized = true;

        showLoadingDialog();
        getReservationDoctorList(list -> {
            // A null or empty result keeps the placeholder row and only shows a toast.
            if (list == null || list.isEmpty()) {
                ToastUtil.showToast("该科室暂无排班医生");
            } else {
                doctorBeanList.clear();
                doctorBeanList.addAll(list);
                appointmentByDateAdapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshLeftNum() {
        if (!isDataInitialized) {
            return;
        }
        // This is captured before the request, so the callback chooses between an in-place update
        // and a full replacement based on the list as it was when the refresh began.
        boolean hasContentData = AppointmentByDateAdapter.hasContentData(doctorBeanList);
        // The host is cast to AppointmentByDateActivity, so this fragment must live in that
        // activity. The explicit dialog call here happens only when the activity reports position
        // 1.
        if (((AppointmentByDateActivity) activity).getCurrentFragmentPosition() == 1) {
            showLoadingDialog();
        }
        getReservationDoctorList(list -> {
            // A null or empty result leaves the current rows untouched and shows no message.
            if (list != null && !list.isEmpty()) {
                if (hasContentData) {
                    // When real rows exist, the same list object is kept and passed with the fresh
                    // list to refreshLeftNumByDoctorId; otherwise the placeholder is replaced
                    // wholesale.
                    AppointmentByDateAdapter.refreshLeftNumByDoctorId(doctorBeanList, list);
                    appointmentByDateAdapter.notifyDataSetChanged();
                } else {
                    doctorBeanList.clear();
                    doctorBeanList.addAll(list);
                    appointmentByDateAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void getReservationDoctorList(Callback callback) {
        // Only DeptId and deptName carry values; the other filter keys are sent as empty strings.
        HashMap<String, String> params = new HashMap<>();
        params.put("DeptId", departmentBean.getDeptId());
        params.put("DoctorId", "");
        params.put("BeginDate", "");
        params.put("EndDate", "");
        params.put("KeyWord", "");
        params.put("RegTypeId", "");
        params.put("deptName", departmentBean.getDeptName());
        // The request runs on the IO scheduler and is observed on the main thread, so the callback
        // can touch the adapter. doFinally hides the dialog after success, error or disposal.
        RetrofitManager.getServices(HomeService.class)
                .getReservationDoctorList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<DoctorBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<DoctorBean>> baseResponse) {
                        // On a non-success response the server message is shown and the callback
                        // is not invoked.
                        if (baseResponse.isSuccess()) {
                            callback.onSucceed(baseResponse.getData());
                        } else {
                            ToastUtil.showToast(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport or parsing failure only shows a toast, so the list keeps
                        // whatever it had.
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * onSucceed receives the payload of a successful response as is, which the callers check for
     * null or empty.
     */
    private interface Callback {
        void onSucceed(List<DoctorBean> list);
    }
}
