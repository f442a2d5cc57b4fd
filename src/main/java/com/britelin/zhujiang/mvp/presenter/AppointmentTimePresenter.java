/*
 * Loads one day's reservation schedule in two stages and reports one combined result.
 * getOneDayReservation fetches the scheduling records, wraps each in a ReservationAll, then fires
 * one period request per record. Each reply fills the matching wrapper and is counted in
 * requestCountList. Once the count equals the number of wrappers, checkIsFinish drops the wrappers
 * that have no periods and calls onFinishHasData or onFinishError. Both lists are presenter state
 * shared by all replies of one run and reset at the start of the next; each reply is checked
 * against the activity's current request id, so replies from a superseded run do nothing.
 */
package com.britelin.zhujiang.mvp.presenter;

import com.britelin.zhujiang.mvp.bean.ReservationBean;
import com.britelin.zhujiang.mvp.bean.ReservationTotalBean;
import com.britelin.zhujiang.mvp.ui.activity.appointment.AppointmentTimeActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.utils.MyLog;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AppointmentTimePresenter {
    /**
     * Optional, and null-checked at every use, so with no callback set the requests still run but
     * report nowhere.
     */
    private Callback callback;
    private AppointmentTimeActivity appointmentTimeActivity;
    /**
     * One wrapper per scheduling record of the current run, in server order; later trimmed to the
     * records that have periods.
     */
    private List<ReservationAll> resultList = new ArrayList<>();
    /**
     * Holds one entry per finished period request; only its size matters, as a count of replies.
     */
    private List<Integer> requestCountList = new ArrayList<>();

    public AppointmentTimePresenter(AppointmentTimeActivity appointmentTimeActivity) {
        this.appointmentTimeActivity = appointmentTimeActivity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void getOneDayReservation(final String requestId, final String deptId, final String doctorId, final String beginDate, final String endDate, String isFamous) {
        // Both lists are cleared before the new run starts, discarding any count or results from a
        // previous run; that run's callbacks are blocked by the request id check.
        resultList.clear();
        requestCountList.clear();
        if (callback != null) {
            callback.onStart();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("DeptId", deptId);
        map.put("DoctorId", doctorId);
        map.put("BeginDate", beginDate);
        map.put("EndDate", endDate);
        map.put("isFamous", isFamous);
        RetrofitManager.getServices(HomeService.class).getReservationList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<ReservationTotalBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<ReservationTotalBean>> response) {
                        if (!requestId.equals(appointmentTimeActivity.getGetOneDayReservationRequestId())) {
                            return;
                        }
                        if (response.isSuccess()) {
                            List<ReservationTotalBean> list = response.getData();
                            // An empty or missing record list ends the run at once with the
                            // no-schedule message and starts no period requests.
                            if (list != null && !list.isEmpty()) {
                                // All wrappers are added before any period request is made, so
                                // resultList.size() is the full number of expected replies when
                                // checkIsFinish compares sizes.
                                for (int i = 0, size = list.size(); i < size; i++) {
                                    ReservationAll reservationAll = new ReservationAll();
                                    reservationAll.setTotalBean(list.get(i));
                                    resultList.add(reservationAll);
                                }

                                // Example: three records give three wrappers and three period
                                // requests, and the run finishes on the third counted reply.
                                for (int i = 0, size = list.size(); i < size; i++) {
                                    getResPeriodList(requestId, deptId, doctorId, beginDate, endDate, list.get(i));
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFinishError("该日期暂无排班信息");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFinishError(response.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!requestId.equals(appointmentTimeActivity.getGetOneDayReservationRequestId())) {
                            return;
                        }
                        if (callback != null) {
                            callback.onFinishError(e.getMessage());
                        }
                    }
                });
    }


    /**
     * Queries the periods of one scheduling record; the keys here are BeginTime and EndTime,
     * carrying the same date values that were sent as BeginDate and EndDate above.
     */
    private void getResPeriodList(final String requestId, String deptId, String doctorId, String beginDate, String endDate, final ReservationTotalBean totalBean) {
        HashMap<String, String> map = new HashMap<>();
        map.put("DeptId", deptId);
        map.put("DoctorId", doctorId);
        map.put("BeginTime", beginDate);
        map.put("EndTime", endDate);
        map.put("SchedulingId", totalBean.getSchedulingId());
        RetrofitManager.getServices(HomeService.class).getResPeriodList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<ReservationBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<ReservationBean>> response) {
                        // A stale reply is neither counted nor merged, so it cannot complete the
                        // current run.
                        if (!requestId.equals(appointmentTimeActivity.getGetOneDayReservationRequestId())) {
                            return;
                        }
                        if (response.isSuccess()) {
                            // A failed response leaves the wrapper's list null, which gets it
                            // removed later.
                            add(response.getData(), totalBean);
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                        // Counted whether or not the reply succeeded, so one failed period request
                        // does not stall the run.
                        requestCountList.add(1);
                        checkIsFinish(requestId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!requestId.equals(appointmentTimeActivity.getGetOneDayReservationRequestId())) {
                            return;
                        }
                        ToastUtil.showToast(e.getMessage());
                        // Errors are counted too, for the same reason.
                        requestCountList.add(1);
                        checkIsFinish(requestId);

                        MyLog.e("6666666666",e.getMessage());
                    }
                });
    }

    /**
     * Matches wrappers by scheduling id, and every wrapper with an equal id receives the same
     * list; a null or empty list is ignored, leaving the wrapper empty.
     */
    private void add(List<ReservationBean> list, ReservationTotalBean totalBean) {
        if (list != null && !list.isEmpty()) {
            for (ReservationAll reservationAll : resultList) {
                if (totalBean.getSchedulingId().equals(reservationAll.getTotalBean().getSchedulingId())) {
                    reservationAll.setReservationBeanList(list);
                }
            }
        }
    }

    private void checkIsFinish(final String requestId) {
        // The sizes match only after every period reply of this run has been counted, and nothing
        // is reported before that. Example: with three wrappers, the first two replies just return
        // here.
        if (resultList.size() == requestCountList.size()) {
            Iterator<ReservationAll> it = resultList.iterator();
            // The iterator's remove is used so wrappers can be deleted while walking the list.
            while (it.hasNext()) {
                ReservationAll reservationAll = it.next();
                List<ReservationBean> reservationBeanList = reservationAll.getReservationBeanList();
                if (reservationBeanList == null || reservationBeanList.isEmpty()) {
                    it.remove();
                }
            }

            // If every record came back without periods, the run ends with the same message as
            // when there are no records at all.
            if (resultList.isEmpty()) {
                if (callback != null) {
                    callback.onFinishError("该日期暂无排班信息");
                }
            } else {
                if (callback != null) {
                    // Hands over resultList itself, not a copy; the next getOneDayReservation call
                    // clears this same list.
                    callback.onFinishHasData(resultList);
                }
            }
        }
    }

    public interface Callback {
        void onStart();

        void onFinishError(String error);

        void onFinishHasData(List<ReservationAll> list);
    }

    /**
     * Pairs a scheduling record with its period list; the list stays null until a successful,
     * non-empty reply for that record arrives.
     */
    public class ReservationAll {
        private ReservationTotalBean totalBean;
        private List<ReservationBean> reservationBeanList;

        public ReservationTotalBean getTotalBean() {
            return totalBean;
        }

        public void setTotalBean(ReservationTotalBean totalBean) {
            this.totalBean = totalBean;
        }

        public List<ReservationBean> getReservationBeanList() {
            return reservationBeanList;
        }

        public void setReservationBeanList(List<ReservationBean> reservationBeanList) {
            this.reservationBeanList = reservationBeanList;
        }
    }
}
