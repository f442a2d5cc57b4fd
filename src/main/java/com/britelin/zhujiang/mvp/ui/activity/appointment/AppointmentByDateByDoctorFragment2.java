/*
 * Shows the scheduled doctors of one department as a vertical list, and sends a tapped doctor with
 * the isFamous flag to the time-slot screen. The department and the flag travel in the arguments
 * bundle from newInstance to loadBundle. The first fetch waits until the view is built and the
 * fragment is visible, runs at most once, and every later onResume fetches again to update the
 * current rows. All requests go through getReservationDoctorList, which also sends isFamous as a
 * query parameter and hands successful data to a Callback on the main thread.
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

public class AppointmentByDateByDoctorFragment2 extends BaseFragment {
    /**
     * The first load needs isViewCreated and isVisibleToUser both true; isDataInitialized ensures
     * it runs once and enables refreshLeftNum.
     */
    private boolean isViewCreated;
    private boolean isVisibleToUser;
    private boolean isDataInitialized;
    private boolean isFamous;

    private DepartmentBean departmentBean;
    private RecyclerView rlv_content;

    /**
     * The adapter holds this exact list, so every update mutates it in place and then calls
     * notifyDataSetChanged.
     */
    private List<DoctorBean> doctorBeanList;
    private AppointmentByDateAdapter appointmentByDateAdapter;

    /**
     * Values are stored under "data" and "is_famous", the keys loadBundle expects.
     */
    public static AppointmentByDateByDoctorFragment2 newInstance(DepartmentBean departmentBean, boolean isFamous) {
        AppointmentByDateByDoctorFragment2 fragment = new AppointmentByDateByDoctorFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", departmentBean);
        bundle.putBoolean("is_famous", isFamous);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no arguments or no department parcel, departmentBean remains null, so a toast is shown
     * and the host activity is finished.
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
        // The cast requires the layout's root to be a RecyclerView.
        rlv_content = (RecyclerView) inflater.inflate(R.layout.fragment_appointment_by_date_by_doctor, container, false);
        return rlv_content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The department is read before isViewCreated becomes true, so any query started from here
        // has its DeptId.
        loadBundle();
        isViewCreated = true;

        rlv_content.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        doctorBeanList = new ArrayList<>();
        // A placeholder row from createNoDataBean shows the empty state until a non-empty response
        // replaces it.
        doctorBeanList.add(AppointmentByDateAdapter.createNoDataBean());

        appointmentByDateAdapter = new AppointmentByDateAdapter(activity, doctorBeanList);
        // The click position maps directly into doctorBeanList, the list the adapter displays.
        appointmentByDateAdapter.setOnItemClickListener(position -> {
            AppointmentTimeActivity.launch(activity, doctorBeanList.get(position), null, isFamous);
        });
        rlv_content.setAdapter(appointmentByDateAdapter);
        // This retries the load in case the visible hint came before the view existed.
        initLazyData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // May fire before the view exists; the load then waits on isViewCreated and is retried
        // from onViewCreated.
        initLazyData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This returns early before the first load; after that, each resume refetches and merges.
        refreshLeftNum();
    }

    private void initLazyData() {
        // The load proceeds only when the fragment is visible, the view exists and nothing has
        // been loaded yet.
        if (!isVisibleToUser || isDataInitialized || !isViewCreated) {
            return;
        }
        // The flag is set before the request, so a failed request is not retried by later hints.
        isDataInitialized = true;

        showLoadingDialog();
        getReservationDoctorList(list -> {
            // A null or empty list is ignored silently, leaving the placeholder row.
            if (list != null && !list.isEmpty()) {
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
        // This is evaluated before the request, so the merge-or-replace choice reflects the list
        // at refresh time.
        boolean hasContentData = AppointmentByDateAdapter.hasContentData(doctorBeanList);
        // This requires the host to be AppointmentByDate2Activity. The dialog is shown here only
        // when its current page is position 1.
        if (((AppointmentByDate2Activity) activity).getCurrentFragmentPosition() == 1) {
            showLoadingDialog();
        }
        getReservationDoctorList(list -> {
            if (list != null && !list.isEmpty()) {
                // Existing real rows are updated through refreshLeftNumByDoctorId using the fresh
                // list; a list holding only the placeholder is replaced entirely.
                if (hasContentData) {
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
        // Except for DeptId, deptName and isFamous, every filter key is sent as an empty string.
        HashMap<String, String> params = new HashMap<>();
        params.put("DeptId", departmentBean.getDeptId());
        params.put("DoctorId", "");
        params.put("BeginDate", "");
        params.put("EndDate", "");
        params.put("KeyWord", "");
        params.put("RegTypeId", "");
        // The boolean is encoded as "1" for true and "0" for false.
        params.put("isFamous", isFamous ? "1" : "0");
        params.put("deptName", departmentBean.getDeptName());
        // The work is done on the IO scheduler and delivered on the main thread. doOnSubscribe
        // shows the loading dialog, and doFinally hides it on completion, error or disposal.
        RetrofitManager.getServices(HomeService.class)
                .getReservationDoctorList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<List<DoctorBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<DoctorBean>> baseResponse) {
                        // Only a success response reaches the callback; otherwise the server
                        // message is shown as a toast.
                        if (baseResponse.isSuccess()) {
                            callback.onSucceed(baseResponse.getData());
                        } else {
                            ToastUtil.showToast(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures only surface as a toast; the displayed list stays as it was.
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * The callback is invoked only with the data of a successful response, which may still be null
     * or empty.
     */
    private interface Callback {
        void onSucceed(List<DoctorBean> list);
    }
}
