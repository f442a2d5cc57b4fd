/*
 * Fetches department lists and the visit-notice configuration for the appointment screen, and
 * hands the results back through small callback interfaces. Each request builds a string map of
 * query fields, runs the Retrofit call on an io thread and delivers results on the main thread, so
 * callbacks may touch views directly. The level-one and level-two department lists come from the
 * same endpoint and differ only in the parent id. The level-two call also drops any response whose
 * request id no longer matches the activity's current one. Failures show the server or exception
 * message as a toast.
 */
package com.britelin.zhujiang.mvp.presenter;

import com.britelin.zhujiang.mvp.bean.ConfigBean;
import com.britelin.zhujiang.mvp.bean.DepartmentBean;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.AppService;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class AppointmentActivityPresenter {
    /**
     * Consulted only for the current level-two request id.
     */
    private AppointmentActivity appointmentActivity;

    public AppointmentActivityPresenter(AppointmentActivity appointmentActivity) {
        this.appointmentActivity = appointmentActivity;
    }

    /**
     * Shared by both department queries; on any failure, onError is called after the toast.
     */
    public interface Callback1 {
        void onSucceed(List<DepartmentBean> list);

        void onError();
    }

    //获取一级科室列表
    public void getLevelOneDepartmentList(final Callback1 callback, boolean isFamous) {
        HashMap<String, String> map = new HashMap<>();
        // Dates and keyword are sent as empty strings; this presenter never fills them in.
        map.put("BeginDate", "");
        map.put("EndDate", "");
        map.put("KeyWord", "");
        // The parent id "0" is what separates this query from the level-two one, which passes the
        // chosen parent id.
        map.put("PDeptId", "0");
        // The flag is "1" when true and an empty string otherwise, never "0".
        map.put("isFamous", isFamous ? "1" : "");
        RetrofitManager.getServices(HomeService.class).getDepartmentList1(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<DepartmentBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<DepartmentBean>> response) {
                        // A response can arrive yet be unsuccessful; its message is then shown and
                        // onError still fires.
                        if (response.isSuccess()) {
                            callback.onSucceed(response.getData());
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        callback.onError();
                    }
                });
    }

    //获取二级科室列表
    public void getLevelTwoDepartmentList(final String requestId, String PDeptId, final Callback1 callback, boolean isFamous) {
        HashMap<String, String> map = new HashMap<>();
        map.put("BeginDate", "");
        map.put("EndDate", "");
        map.put("KeyWord", "");
        map.put("PDeptId", PDeptId);
        map.put("isFamous", isFamous ? "1" : "");
        RetrofitManager.getServices(HomeService.class).getDepartmentList1(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<DepartmentBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<DepartmentBean>> response) {
                        // A reply to an older request, after the activity has stored a different
                        // id, is dropped with no toast and no callback, so a slow earlier reply
                        // cannot overwrite the list for a newer selection. requestId must be
                        // non-null here.
                        if (!requestId.equals(appointmentActivity.getGetLevelTwoDepartmentListRequestId())) {
                            return;
                        }
                        if (response.isSuccess()) {
                            callback.onSucceed(response.getData());
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stale errors are ignored in the same way.
                        if (!requestId.equals(appointmentActivity.getGetLevelTwoDepartmentListRequestId())) {
                            return;
                        }
                        ToastUtil.showToast(e.getMessage());
                        callback.onError();
                    }
                });
    }

    //就诊须知
    public interface Callback2 {
        void onSucceed(String his_config_visit_notice);

        void onError();
    }

    /**
     * Requests the config entry named by the "codes" value.
     */
    public void getMedicalNotice(final Callback2 callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("codes", "his_config_visit_notice");
        RetrofitManager.getServices(AppService.class).getConfigInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<ConfigBean>>() {
                    @Override
                    public void onNext(BaseResponse<ConfigBean> response) {
                        if (response.isSuccess()) {
                            String his_config_visit_notice = null;
                            ConfigBean bean = response.getData();
                            // A success with no data body passes null to onSucceed, so the
                            // callback must handle a null notice.
                            if (bean != null) {
                                his_config_visit_notice = bean.getHis_config_visit_notice();
                            }
                            callback.onSucceed(his_config_visit_notice);
                        } else {
                            // Unlike the department queries, failure here only shows a toast: this
                            // method never calls callback.onError, so the caller gets no signal.
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }
}
