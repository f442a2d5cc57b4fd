/*
 * Pays for an appointment whose slot is already locked. onCreate reads the card, payment info and
 * exit mode from the intent and fills the header. preRegConfirm then loads the payment channels
 * and HIS order number into payWayBeanList. The pay button calls pay, which sends the selected
 * channel to payment/appointment and starts the WeChat or Alipay SDK with the returned credential.
 * The back button and a successful payment both leave through onBackClick, which uses finishWhich
 * to decide whether to open appointment detail first. payWayBeanList is only changed in place, and
 * each change is followed by notifyDataSetChanged.
 */
package com.britelin.zhujiang.mvp.ui.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PayInfoBean;
import com.britelin.zhujiang.mvp.bean.PayParameterBean;
import com.britelin.zhujiang.mvp.bean.PayWayBean;
import com.britelin.zhujiang.mvp.bean.PayWayOutBean;
import com.britelin.zhujiang.mvp.bean.WXPayRequestBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.PayWayAdapter;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.HomeService;
import com.britelin.zhujiang.network.service.PayService;
import com.britelin.zhujiang.utils.CalculateUtil;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.NetworkUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.pay.AliPayUtil;
import com.britelin.zhujiang.utils.pay.WXPayUtil;
import com.britelin.zhujiang.wxapi.WXPayEntryActivity;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 挂号缴费：支付已锁号的预约。
 * 先调用 reg/preRegConfirm 获取可用支付方式，再调用 payment/appointment 获取支付参数，拉起微信或支付宝。
 * 离开本页时（支付成功或返回）：
 * JUST_FINISH 只关闭自己（从预约详情 / 预约记录进入）；
 * FINISH_AND_JUMP_TO_APPOINTMENT_DETAIL（从确认预约进入）关闭确认预约页并打开预约详情，
 * 与挂号费为 0 时确认预约页的处理相同。
 */
public class AppointmentPayActivity extends BaseActivity {

    /**
     * These are the values for finishWhich passed to launch. Anything else, including null,
     * behaves like JUST_FINISH, because onBackClick only tests for the jump value.
     */
    public static final String JUST_FINISH = "JUST_FINISH";
    public static final String FINISH_AND_JUMP_TO_APPOINTMENT_DETAIL = "FINISH_AND_JUMP_TO_APPOINTMENT_DETAIL";

    private static final String BUNDLE_KEY_JIUZHEN_CARD = "jiuzhen_card";
    private static final String BUNDLE_KEY_PAY_INFO = "pay_info";
    private static final String BUNDLE_KEY_FINISH_WHICH = "finish_which";

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private TextView tv_jiuzhen_card_name;
    private TextView tv_jiuzhen_card_no;
    private TextView tv_fee;
    private RecyclerView rlv_pay_way;
    private TextView tv_pay_num;
    private TextView tv_pay;

    private JiuZhenCard jiuZhenCard;
    private PayInfoBean payInfoBean;
    private String finishWhich;

    /**
     * Filled in place by preRegConfirm. An empty list means the channels have not loaded, which
     * the pay button checks before calling pay.
     */
    private List<PayWayBean> payWayBeanList;
    private PayWayAdapter payWayAdapter;
    /** 支付前确认返回的 HIS 订单号 */
    private String hisOrderNo;

    /**
     * The finish mode is stored as a string extra next to the two parcelables, and loadBundle
     * reads all three back with the same keys.
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard, PayInfoBean payInfoBean, String finishWhich) {
        Intent intent = new Intent(context, AppointmentPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_JIUZHEN_CARD, jiuZhenCard);
        bundle.putParcelable(BUNDLE_KEY_PAY_INFO, payInfoBean);
        bundle.putString(BUNDLE_KEY_FINISH_WHICH, finishWhich);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jiuZhenCard = bundle.getParcelable(BUNDLE_KEY_JIUZHEN_CARD);
            payInfoBean = bundle.getParcelable(BUNDLE_KEY_PAY_INFO);
            finishWhich = bundle.getString(BUNDLE_KEY_FINISH_WHICH);
        }
        // Both objects are dereferenced throughout, so a missing one ends the activity.
        // finishWhich may stay null.
        if (jiuZhenCard == null || payInfoBean == null) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After finish in loadBundle, the rest of setup is skipped, because findViewByIds reads
        // jiuZhenCard and payInfoBean.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_appointment_pay);
        // Drops the window background so that only the layout draws behind the content.
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        findViewByIds();
        // With false, the channels are only loaded and shown here, not paid.
        preRegConfirm(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        tv_fee = findViewById(R.id.tv_fee);
        rlv_pay_way = findViewById(R.id.rlv_pay_way);
        tv_pay_num = findViewById(R.id.tv_pay_num);
        tv_pay = findViewById(R.id.tv_pay);

        tv_toolbar_title.setText("挂号缴费");
        tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_card_no.setText("就诊ID号：" + jiuZhenCard.getCardNo());
        String fee = "¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(payInfoBean.getFee()));
        tv_fee.setText(fee);
        tv_pay_num.setText(fee);

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                onBackClick();
            }
        });

        rlv_pay_way.setNestedScrollingEnabled(false);
        rlv_pay_way.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        payWayBeanList = new ArrayList<>();
        payWayAdapter = new PayWayAdapter(this, payWayBeanList);
        // The selection is stored in the beans themselves. Tapping the current channel does
        // nothing; tapping any other moves the selection and redraws the list.
        payWayAdapter.setOnItemClickListener(position -> {
            int currentSelectPosition = PayWayBean.getCurrentSelectPosition(payWayBeanList);
            if (position != currentSelectPosition) {
                PayWayBean.setCurrentSelectPosition(payWayBeanList, position);
                payWayAdapter.notifyDataSetChanged();
            }
        });
        rlv_pay_way.setAdapter(payWayAdapter);

        tv_pay.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // 支付方式没有加载成功时，先重新获取，成功后直接支付
                if (payWayBeanList.isEmpty()) {
                    preRegConfirm(true);
                } else {
                    pay();
                }
            }
        });
    }

    /**
     * 预约挂号支付前确认，返回支付方式和 HIS 订单号
     *
     * @param isPayAfter 成功后是否直接支付
     */
    private void preRegConfirm(final boolean isPayAfter) {
        // Identifies the locked registration by card, department, doctor, schedule, reserve number
        // and registration id; source marks the call as coming from the app.
        HashMap<String, String> map = new HashMap<>();
        map.put("cardNo", payInfoBean.getCardNo());
        map.put("cardType", payInfoBean.getCardType());
        map.put("deptId", payInfoBean.getDeptId());
        map.put("doctorId", payInfoBean.getDoctorId());
        map.put("fee", payInfoBean.getFee());
        map.put("patientId", payInfoBean.getPatientId());
        map.put("regId", payInfoBean.getRegId());
        map.put("reserveNo", payInfoBean.getReserveNo());
        map.put("schedulingId", payInfoBean.getSchedulingId());
        map.put("source", "APP");
        // The loading dialog is shown when the request is subscribed and hidden in doFinally,
        // which runs after success, server failure or a network error alike.
        RetrofitManager.getServices(HomeService.class)
                .preRegConfirm(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PayWayOutBean>>() {
                    @Override
                    public void onNext(BaseResponse<PayWayOutBean> response) {
                        if (response.isSuccess()) {
                            PayWayOutBean payWayOutBean = response.getData();
                            List<PayWayBean> list = payWayOutBean == null ? null : payWayOutBean.getPayChannels();
                            // With no channels, the old list and hisOrderNo are kept, and if the
                            // list is still empty the pay button requests the channels again.
                            if (list == null || list.isEmpty()) {
                                ToastUtil.showToast("暂无可支持的支付方式");
                                return;
                            }
                            hisOrderNo = payWayOutBean.getHisOrderNo();
                            // payWayBeanList was passed to PayWayAdapter when the adapter was
                            // created, so the field is refilled in place rather than reassigned.
                            payWayBeanList.clear();
                            payWayBeanList.addAll(list);
                            // Marks a default channel before the redraw, so pay can read a
                            // selection from the beans.
                            PayWayBean.setDefaultSelectPosition(payWayBeanList);
                            payWayAdapter.notifyDataSetChanged();
                            // Only the retry from the pay button pays right away; the first load
                            // from onCreate stops here.
                            if (isPayAfter) {
                                pay();
                            }
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * 提交预约的支付信息，获取支付参数后拉起对应的支付 SDK
     */
    private void pay() {
        // Reads the selected channel from the bean flags. pay is only reached with a non-empty
        // list.
        final PayWayBean payWayBean = payWayBeanList.get(PayWayBean.getCurrentSelectPosition(payWayBeanList));
        HashMap<String, String> map = new HashMap<>();
        // Patient details come from the card, and registration details come from payInfoBean,
        // using the same registration fields that preRegConfirm sent.
        map.put("channelUserId", jiuZhenCard.getUserId());
        map.put("idNo", jiuZhenCard.getIdNo());
        map.put("patientName", jiuZhenCard.getName());
        map.put("cardNo", payInfoBean.getCardNo());
        map.put("cardType", payInfoBean.getCardType());
        map.put("patientId", payInfoBean.getPatientId());
        map.put("deptId", payInfoBean.getDeptId());
        map.put("doctorId", payInfoBean.getDoctorId());
        map.put("fee", payInfoBean.getFee());
        map.put("regId", payInfoBean.getRegId());
        map.put("reserveNo", payInfoBean.getReserveNo());
        map.put("schedulingId", payInfoBean.getSchedulingId());
        // 没有 HIS 订单号时用挂号单号代替，与门诊缴费的处理一致
        map.put("hisOrderNo", TextUtils.isEmpty(hisOrderNo) ? payInfoBean.getRegId() : hisOrderNo);
        // createIp is the device's current IP address string from NetworkUtil.
        map.put("createIp", NetworkUtil.getIpAddressString());
        // payWay carries the channel id that the response handler later compares with WX_APP and
        // ALI_APP; payWayCode carries the channel code.
        map.put("payWay", payWayBean.getChannelId());
        map.put("payWayCode", payWayBean.getChannelCode());

        RetrofitManager.getServices(PayService.class)
                .appointment(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PayParameterBean>>() {
                    @Override
                    public void onNext(BaseResponse<PayParameterBean> response) {
                        if (!response.isSuccess()) {
                            ToastUtil.showToast(response.getMessage());
                            return;
                        }
                        PayParameterBean payParameterBean = response.getData();
                        // A successful response with no data or an empty credential is treated as
                        // a failure, because both SDK branches need the credential.
                        String credential = payParameterBean == null ? null : payParameterBean.getCredential();
                        if (TextUtils.isEmpty(credential)) {
                            ToastUtil.showToast("支付失败,请重试");
                            return;
                        }
                        String payWay = payWayBean.getChannelId();
                        // For WeChat, the credential is a JSON object parsed into
                        // WXPayRequestBean, and a null parse result stops the payment.
                        if ("WX_APP".equals(payWay)) {//微信支付
                            WXPayRequestBean wxPayRequestBean = GsonUtil.fromJson(credential, new TypeToken<WXPayRequestBean>() {
                            }.getType());
                            if (wxPayRequestBean == null) {
                                ToastUtil.showToast("支付失败,请重试");
                                return;
                            }
                            // The result comes back through this WXPayEntryActivity callback.
                            // Success leaves the page, while failure only shows a toast, so the
                            // user can pay again.
                            WXPayUtil.startWechatPay(context, wxPayRequestBean, new WXPayEntryActivity.WXPayResultCallback() {
                                @Override
                                public void onPaySucceed() {
                                    onPaySucceedFinish();
                                }

                                @Override
                                public void onPayFailed(int errCode, String errStr) {
                                    ToastUtil.showToast("支付失败");
                                }
                            });
                        } else if ("ALI_APP".equals(payWay)) {//支付宝支付
                            // For Alipay, the credential string is passed to the SDK unchanged.
                            AliPayUtil.with(context)
                                    .payInfo(credential)
                                    .callback(new AliPayUtil.Callback() {
                                        @Override
                                        public void onPaySucceed() {
                                            onPaySucceedFinish();
                                        }

                                        @Override
                                        public void onPayFailed() {
                                            ToastUtil.showToast("支付失败");
                                        }
                                    }).start();
                        } else {
                            // Any other channel id returned by preRegConfirm cannot be paid from
                            // this page.
                            ToastUtil.showToast("暂不支持该支付方式");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * 支付成功：通知预约详情、预约记录刷新，再按入口离开本页
     */
    private void onPaySucceedFinish() {
        // Both refresh events are posted before leaving, so any detail or record screen that is
        // subscribed reloads.
        ToastUtil.showToast("支付成功");
        EventBus.getDefault().post(new EventBusValue("REFRESH_APPOINTMENT_DETAIL_ACTIVITY", null));
        EventBus.getDefault().post(new EventBusValue("REFRESH_APPOINTMENT_RECORD_ACTIVITY", null));
        onBackClick();
    }

    /**
     * System back takes the same exit as the toolbar button, so the jump to detail also happens on
     * back.
     */
    @Override
    public void onBackPressed() {
        onBackClick();
    }

    /**
     * 从确认预约进入时，号源已锁定，离开本页即关闭确认预约页并进入预约详情（可在详情中继续支付或取消）；
     * 其他入口只关闭自己。
     */
    private void onBackClick() {
        // When the page was opened from the confirm page with the jump value, leaving posts
        // FINISH_CONFIRM_RESERVATION and opens detail for payInfoBean's regId with
        // FINISH_AND_JUMP_TO_RECORD. When it was opened with JUST_FINISH or null, only this page
        // closes.
        if (FINISH_AND_JUMP_TO_APPOINTMENT_DETAIL.equals(finishWhich)) {
            EventBus.getDefault().post(new EventBusValue("FINISH_CONFIRM_RESERVATION", null));
            AppointmentDetailActivity.launch(context, payInfoBean.getRegId(), AppointmentDetailActivity.FINISH_AND_JUMP_TO_RECORD);
        }
        // finish runs in both cases, after any launch.
        finish();
    }
}
