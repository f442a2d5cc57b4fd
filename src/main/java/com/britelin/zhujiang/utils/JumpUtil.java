/*
 * Starts an image-and-text consultation by first creating a payment order on the server for the
 * default patient card and the chosen doctor. It then opens the consultation screen with the
 * returned order number. The request runs on the IO scheduler and delivers its results on the main
 * thread. The calling activity's loading dialog covers the whole call.
 */
package com.britelin.zhujiang.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.britelin.zhujiang.mvp.bean.ConsultOnlineDoctorBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PayRequestBean;
import com.britelin.zhujiang.mvp.bean.PayResultBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultByImageAndTextActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.ConsultOnlineChatRoomActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.PayService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class JumpUtil {
    /**
     * 跳转到图文咨询
     */
    public static void toConsultByImageAndTextActivity(final BaseActivity baseActivity, final ConsultOnlineDoctorBean consultOnlineDoctorBean) {
        // The identity fields of the card returned by SPUtil fill the payer part of the request.
        JiuZhenCard jiuZhenCard = SPUtil.getDefaultJiuZhenCard();

        PayRequestBean payRequestBean = new PayRequestBean();

        payRequestBean.setChannelUserId(jiuZhenCard.getUserId());
        payRequestBean.setIdNo(jiuZhenCard.getIdNo());
        payRequestBean.setCardNo(jiuZhenCard.getCardNo());
        payRequestBean.setCardType(jiuZhenCard.getCardType());
        payRequestBean.setPatientId(jiuZhenCard.getPatientId());
        payRequestBean.setPatientName(jiuZhenCard.getName());
        payRequestBean.setCreateIp(NetworkUtil.getIpAddressString());

        payRequestBean.setObjectId("");
        // Fixed order kind and Alipay app channel; the pay way code carries the display text for
        // that channel.
        payRequestBean.setObjectType("ONLINE_PAY");
        payRequestBean.setPayWay("ALI_APP");
        payRequestBean.setPayWayCode("支付宝支付");

        // Department and doctor ids go into the nested online-pay part of the request.
        PayRequestBean.ConsultOnlineRequest consultOnlineRequest = new PayRequestBean.ConsultOnlineRequest();
        consultOnlineRequest.setDeptId(consultOnlineDoctorBean.getDeptId());
        consultOnlineRequest.setDoctorId(consultOnlineDoctorBean.getDoctorId());

        payRequestBean.setOnlinePayReq(consultOnlineRequest);

        // doOnSubscribe shows the dialog when the call starts, and doFinally hides it after
        // success, error or disposal. Neither callback below therefore handles the dialog.
        RetrofitManager.getServices(PayService.class)
                .pay(payRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> baseActivity.showLoadingDialog())
                .doFinally(baseActivity::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PayResultBean>>() {
                    @Override
                    public void onNext(BaseResponse<PayResultBean> response) {
                        // A reply counts only when isSuccess holds and it carries a non-empty
                        // orderNo. A missing data object leaves orderId null and ends in the toast
                        // below.
                        if (response.isSuccess()) {
                            String orderId = null;

                            PayResultBean bean = response.getData();
                            if (bean != null) {
                                orderId = bean.getOrderNo();
                            }

                            if (TextUtils.isEmpty(orderId)) {
                                ToastUtil.showToast("orderNo获取失败");
                            } else {
                                Intent intent;
                                intent = new Intent(baseActivity, ConsultByImageAndTextActivity.class);

                                Bundle bundle = new Bundle();
                                // The new screen gets the doctor under "doctor" and the order
                                // number under "order_id". putParcelable requires the doctor bean
                                // to be Parcelable.
                                bundle.putParcelable("doctor", consultOnlineDoctorBean);
                                bundle.putString("order_id", orderId);
                                intent.putExtras(bundle);

                                baseActivity.startActivity(intent);

                                // When started from the chat room, that screen is finished so that
                                // going back skips it; any other caller stays open.
                                if (baseActivity instanceof ConsultOnlineChatRoomActivity) {
                                    baseActivity.finish();
                                }
                            }
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport and parsing failures only show the throwable's message, and no
                        // retry is made.
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }
}
