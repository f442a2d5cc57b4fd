/*
 * Fetches the data behind a prescription-circulation screen: visit records, prescription items,
 * the payment order, pay ways, the prescription list and settlement tips. Each comes from one
 * Retrofit service call built from a string map, subscribed on an IO thread with results observed
 * on the Android main thread. A success hands the unwrapped data to a matching nested callback
 * interface, and a failure shows the server's or the exception's message as a toast. Record
 * lookups fetch a list and then pick the entry with the matching id through the obtain* helpers.
 * The bound activity supplies the loading dialog and, for detail requests, the id of its newest
 * request.
 */
package com.britelin.zhujiang.mvp.presenter;

import android.text.TextUtils;

import com.britelin.zhujiang.mvp.bean.ConfigBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PayWayOutBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionItemBean;
import com.britelin.zhujiang.mvp.bean.RechargeRecordBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationActivity;
import com.britelin.zhujiang.mvp.ui.activity.prescription_circulation.PrescriptionCirculationWait4PayActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.AppService;
import com.britelin.zhujiang.network.service.ConsultOnlineService;
import com.britelin.zhujiang.network.service.PayService;
import com.britelin.zhujiang.network.service.PrescriptionCirculationService;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class PrescriptionCirculationPresenter {

    /**
     * Activity this presenter serves; its runtime type decides whether detail responses are
     * checked for staleness, and it hosts the loading dialog.
     */
    private BaseActivity baseActivity;

    public PrescriptionCirculationPresenter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * Asks for the first visit record (page 1, size 1) for the card and visit. requestId tags this
     * call: the activity keeps the id of its newest request, and a reply carrying any other id is
     * dropped without a toast or a callback. For example, if the user triggers request A and then
     * B, A's late reply finds the activity holding B and returns early.
     */
    public void getPrescriptionDetail(String requestId, JiuZhenCard jiuZhenCard, String visitId, Callback2 callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cardNo", jiuZhenCard.getCardNo());
        params.put("cardType", jiuZhenCard.getCardType());
        params.put("patientId", jiuZhenCard.getPatientId());
        params.put("date", "");
        params.put("visitId", visitId);
        params.put("pageNum", "1");
        params.put("pageSize", "1");
        RetrofitManager.getServices(PrescriptionCirculationService.class)
                .getVisitRecordList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<PrescriptionCirculationBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<PrescriptionCirculationBean>>> response) {
                        // Only the two circulation activities are checked; with any other activity
                        // every response is delivered.
                        if (baseActivity instanceof PrescriptionCirculationActivity) {
                            if (!requestId.equals(((PrescriptionCirculationActivity) baseActivity).getGetPrescriptionDetailRequestId())) {
                                return;
                            }
                        } else if (baseActivity instanceof PrescriptionCirculationWait4PayActivity) {
                            if (!requestId.equals(((PrescriptionCirculationWait4PayActivity) baseActivity).getGetPrescriptionDetailRequestId())) {
                                return;
                            }
                        }
                        if (response.isSuccess()) {
                            List<PrescriptionCirculationBean> list = null;
                            PageBean<List<PrescriptionCirculationBean>> listPageBean = response.getData();
                            if (listPageBean != null) {
                                list = listPageBean.getContent();
                            }
                            // May pass null: a null page, an empty list, or a record for a
                            // different visit all end in null.
                            callback.onSucceed(obtainPrescriptionCirculationBeanByVisitId(list, visitId));
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Same staleness check as onNext, so a failed outdated request shows no
                        // toast either.
                        if (baseActivity instanceof PrescriptionCirculationActivity) {
                            if (!requestId.equals(((PrescriptionCirculationActivity) baseActivity).getGetPrescriptionDetailRequestId())) {
                                return;
                            }
                        } else if (baseActivity instanceof PrescriptionCirculationWait4PayActivity) {
                            if (!requestId.equals(((PrescriptionCirculationWait4PayActivity) baseActivity).getGetPrescriptionDetailRequestId())) {
                                return;
                            }
                        }
                        ToastUtil.showToast(t.getMessage());
                        callback.onError();
                    }
                });
    }

    /**
     * Loads the prescription items of one visit, with prescId left blank and visitType fixed to 1,
     * and passes the list to the callback unchanged. On failure only a toast appears and the
     * callback is not called.
     */
    public void getPrescriptionItemDetail(String patientId, String visitId, String type, Callback3 callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", patientId);
        params.put("prescId", "");
        params.put("type", type);
        params.put("visitId", visitId);
        params.put("visitType", "1");
        RetrofitManager.getServices(PrescriptionCirculationService.class)
                .getPrescriptionItemDetail(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<PrescriptionItemBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<PrescriptionItemBean>> response) {
                        if (response.isSuccess()) {
                            callback.onSucceed(response.getData());
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtil.showToast(t.getMessage());
                    }
                });
    }

    /**
     * Finds the payment order for a visit by listing recharge records filtered by objectId =
     * visitId, with dates, month, order number, object type and paging left blank. onSucceed gets
     * the matching record, or null when the page is missing or nothing matches. A server or
     * network failure shows a toast and then calls onError.
     */
    public void getOrderInfo(JiuZhenCard jiuZhenCard, String visitId, Callback5 callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("beginDate", "");
        params.put("cardNo", jiuZhenCard.getCardNo());
        params.put("cardType", jiuZhenCard.getCardType());
        params.put("month", "");
        params.put("orderNo", "");
        params.put("objectType", "");
        params.put("objectId", visitId);
        params.put("pageNum", "");
        params.put("pageSize", "");
        RetrofitManager.getServices(PayService.class)
                .getRechargeRecordList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<RechargeRecordBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<RechargeRecordBean>>> response) {
                        if (response.isSuccess()) {
                            RechargeRecordBean rechargeRecordBean = null;
                            PageBean<List<RechargeRecordBean>> pageBean = response.getData();
                            if (pageBean != null) {
                                List<RechargeRecordBean> list = pageBean.getContent();
                                rechargeRecordBean = obtainOrderInfoBeanByVisitId(list, visitId);
                            }
                            callback.onSucceed(rechargeRecordBean);
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtil.showToast(t.getMessage());
                        callback.onError();
                    }
                });
    }

    /**
     * Pre-pays the given fee for the visit, tagged with source APP and the card's id number, and
     * passes the returned pay-way data to the callback. Failures only show a toast.
     */
    public void getPayWay(JiuZhenCard jiuZhenCard, String fee, String visitId, Callback4 callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cardNo", jiuZhenCard.getCardNo());
        params.put("cardType", jiuZhenCard.getCardType());
        params.put("fee", fee);
        params.put("idCard", jiuZhenCard.getIdNo());
        params.put("regReciptId", "");
        params.put("source", "APP");
        params.put("visitId", visitId);
        RetrofitManager.getServices(PrescriptionCirculationService.class)
                .prePay(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<PayWayOutBean>>() {
                    @Override
                    public void onNext(BaseResponse<PayWayOutBean> response) {
                        if (response.isSuccess()) {
                            callback.onSucceed(response.getData());
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtil.showToast(t.getMessage());
                    }
                });
    }

    /**
     * Lists the prescriptions of a visit for the card stored as default in SPUtil, not a card
     * passed in. The loading dialog opens when the subscription starts. doFinally closes it after
     * success, error or disposal, so the dialog is closed however the call ends.
     */
    public void getPrescriptionList(Callback1 callback, String visitId) {
        JiuZhenCard jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
        HashMap<String, String> params = new HashMap<>();
        params.put("cardNo", jiuZhenCard.getCardNo());
        params.put("cardType", jiuZhenCard.getCardType());
        params.put("patientId", jiuZhenCard.getPatientId());
        params.put("visitId", visitId);
        params.put("visitType", "1");
        RetrofitManager.getServices(ConsultOnlineService.class)
                .getPrescriptionList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> baseActivity.showLoadingDialog())
                .doFinally(() -> baseActivity.hideLoadingDialog())
                .subscribe(new CustomObserver<BaseResponse<List<PrescriptionBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<PrescriptionBean>> response) {
                        if (response.isSuccess()) {
                            callback.onSuccess(response.getData());
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtil.showToast(t.getMessage());
                    }
                });

    }

    /**
     * Reads one config entry by its code and hands its text to the callback; the text is null when
     * the response carries no config. Failures only show a toast.
     */
    public void getOutpatientSettlementTips(Callback6 callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("codes", "outpatient_settlement_tips");
        RetrofitManager.getServices(AppService.class)
                .getConfigInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<ConfigBean>>() {
                    @Override
                    public void onNext(BaseResponse<ConfigBean> response) {
                        if (response.isSuccess()) {
                            String msg = null;
                            ConfigBean configBean = response.getData();
                            if (configBean != null) {
                                msg = configBean.getOutpatient_settlement_tips();
                            }
                            callback.onSucceed(msg);
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtil.showToast(t.getMessage());
                    }
                });
    }

    /**
     * Helper for callers holding a list from getPrescriptionList: returns the first bean whose
     * prescId equals the given id. Returns null for an empty id, a null or empty list, or no
     * match.
     */
    public PrescriptionBean obtainByPrescId(List<PrescriptionBean> list, String prescId) {

        if (TextUtils.isEmpty(prescId)) {
            return null;
        }

        if (list == null || list.isEmpty()) {
            return null;
        }

        for (PrescriptionBean bean : list) {
            if (prescId.equals(bean.getPrescId())) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Returns the first record whose visitId equals the given one, or null for a null or empty
     * list, an empty visitId, or no match. getPrescriptionDetail relies on it to confirm that the
     * one-item page belongs to the requested visit.
     */
    private PrescriptionCirculationBean obtainPrescriptionCirculationBeanByVisitId(List<PrescriptionCirculationBean> list, String visitId) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        if (TextUtils.isEmpty(visitId)) {
            return null;
        }

        for (PrescriptionCirculationBean bean : list) {
            if (visitId.equals(bean.getVisitId())) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Compares visitId with each record's hisOrderId and returns the first equal one. Returns null
     * for a null or empty list, an empty visitId, or no match.
     */
    private RechargeRecordBean obtainOrderInfoBeanByVisitId(List<RechargeRecordBean> list, String visitId) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        if (TextUtils.isEmpty(visitId)) {
            return null;
        }

        for (RechargeRecordBean bean : list) {
            if (visitId.equals(bean.getHisOrderId())) {
                return bean;
            }
        }
        return null;
    }

    /**
     * One callback per request: Callback1 serves getPrescriptionList, Callback2
     * getPrescriptionDetail, Callback3 getPrescriptionItemDetail, Callback4 getPayWay, Callback5
     * getOrderInfo and Callback6 getOutpatientSettlementTips. Each is invoked on the main thread.
     */
    public interface Callback1 {
        void onSuccess(List<PrescriptionBean> list);
    }

    public interface Callback2 {
        void onSucceed(PrescriptionCirculationBean prescriptionCirculationBean);

        void onError();
    }

    public interface Callback3 {
        void onSucceed(List<PrescriptionItemBean> prescriptionItemBeans);

        void onError();
    }

    public interface Callback4 {
        void onSucceed(PayWayOutBean payWayOutBean);

        void onError();
    }

    public interface Callback5 {
        void onSucceed(RechargeRecordBean rechargeRecordBean);

        void onError();
    }

    public interface Callback6 {
        void onSucceed(String outpatientSettlementTips);

        void onError();
    }
}
