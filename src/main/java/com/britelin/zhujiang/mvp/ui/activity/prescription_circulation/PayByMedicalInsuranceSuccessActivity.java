/*
 * Shows the screen reached after the medical-insurance pooled part of a visit is settled, where
 * the remaining fee is paid with another channel or the insurance part is rolled back. launch
 * passes a parcelable bean that onCreate reads back before any view is built, and every request
 * then takes the card and visit data from it. findViewByIds binds the views and asks prePay for
 * channels, removes the MedicalInsurance channel and keeps the rest in payWayBeanList. The pay
 * button sends the selected channel to PayService and hands the returned credential to the WeChat
 * or Alipay SDK helper. Back opens a dialog whose refund button cancels the insurance settlement,
 * and successful payment or cancel posts two refresh events and finishes.
 */
package com.britelin.zhujiang.mvp.ui.activity.prescription_circulation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.MedicalInsuranceCancelResultBean;
import com.britelin.zhujiang.mvp.bean.PayByMedicalInsuranceSuccessActivityBundleBean;
import com.britelin.zhujiang.mvp.bean.PayRequestBean;
import com.britelin.zhujiang.mvp.bean.PayResultBean;
import com.britelin.zhujiang.mvp.bean.PayWayBean;
import com.britelin.zhujiang.mvp.bean.PayWayOutBean;
import com.britelin.zhujiang.mvp.bean.WXPayRequestBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.MedicalInsurancePartPaySucceedDialog;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.PayWayAdapter;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.PayService;
import com.britelin.zhujiang.network.service.PrescriptionCirculationService;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.NetworkUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.pay.AliPayUtil;
import com.britelin.zhujiang.utils.pay.WXPayUtil;
import com.britelin.zhujiang.wxapi.WXPayEntryActivity;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 医保结算已完成后的医保取消跳转界面
 */
public class PayByMedicalInsuranceSuccessActivity extends BaseActivity {

    /**
     * launch stores the bean under this key and loadBundle reads it back, so both sides must keep
     * using the same key.
     */
    private static final String BUNDLE_KEY_DATA = "data";

    /**
     * Set only in loadBundle. getPayWay, pay and cancelPayByMedicalInsurance all read it without a
     * null check, which is safe only because onCreate stops when it is missing.
     */
    private PayByMedicalInsuranceSuccessActivityBundleBean bundleBean;

    /**
     * 控件
     */
    private FrameLayout fl_toolbar;
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;

    private TextView tv_fee;
    private RecyclerView rlv_pay_way;
    private TextView tv_pay;

    /**
     * Starts empty and is filled in place by getPayWay, followed by notifyDataSetChanged. The pay
     * button treats an empty list as a reason to fetch channels again.
     */
    private List<PayWayBean> payWayBeanList;
    private PayWayAdapter payWayAdapter;

    /**
     * 弹窗
     */
    private MedicalInsurancePartPaySucceedDialog medicalInsurancePartPaySucceedDialog;

    /**
     * The bean goes into the intent with putParcelable under BUNDLE_KEY_DATA, so it must be
     * Parcelable.
     */
    public static void launch(Context context,PayByMedicalInsuranceSuccessActivityBundleBean bundleBean){
        Intent intent = new Intent(context,PayByMedicalInsuranceSuccessActivity.class);
        Bundle bundle= new Bundle();
        bundle.putParcelable(BUNDLE_KEY_DATA,bundleBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 加载跳转数据
     * @return 是否加载成功
     */
    private boolean loadBundle(){
        // Extras are null when the activity is started without launch. bundleBean then stays null
        // and the toast branch below is taken.
        Bundle bundle = getIntent().getExtras();
        if(null != bundle){
            bundleBean = bundle.getParcelable(BUNDLE_KEY_DATA);
        }
        // A false result makes onCreate return before setContentView, so no view is bound and no
        // network call is made.
        if(bundleBean == null){
            ToastUtil.showToast("参数为空");
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before findViewByIds, because that method reads the fee and the card
        // from bundleBean.
        if(!loadBundle()){
            return;
        }
        setContentView(R.layout.activity_pay_by_medical_insurance_success);
        getWindow().setBackgroundDrawable(null);
        /* 状态栏目 */
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only once in onCreate, so the dark status-bar mode is
        // applied again each time the screen comes back to the front.
        ScreenUtil.setStatusBarDarkMode(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key never closes the screen by itself.
        // The screen only finishes after a successful payment or a successful insurance cancel.
        onBackClick();
    }

    private void findViewByIds(){
        fl_toolbar = findViewById(R.id.fl_toolbar);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_fee = findViewById(R.id.tv_fee);
        rlv_pay_way = findViewById(R.id.rlv_pay_way);
        tv_pay = findViewById(R.id.tv_pay);

        // The toolbar is made transparent, with a white arrow and white title, so it shows over
        // the layout behind it.
        fl_toolbar.setBackgroundColor(Color.TRANSPARENT);
        iv_toolbar_back.setImageResource(R.mipmap.ic_arrow_white);
        tv_toolbar_title.setTextColor(Color.WHITE);

        tv_toolbar_title.setText("支付成功");
        // The unpaid fee string is shown exactly as given, with no formatting. For example,
        // "12.50" is shown as "待支付：12.50".
        tv_fee.setText("待支付："+ bundleBean.getUnpaidFee());

        initPayWayRecyclerView();

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // The toolbar back arrow goes through the same dialog as the hardware back key.
                onBackClick();
            }
        });

        tv_pay.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // The list is still empty when the first fetch failed or returned no usable
                // channel. In that case the click fetches again with isPay true, and pay runs only
                // after the list has been filled.
                if(payWayBeanList.isEmpty()){
                    getPayWay(true);
                }else {
                    pay();
                }
            }
        });
        // The first fetch runs with isPay false, so it only fills and shows the channels and does
        // not start a payment.
        getPayWay(false);
    }

    private void initPayWayRecyclerView(){
        rlv_pay_way.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        payWayBeanList = new ArrayList<>();
        payWayAdapter = new PayWayAdapter(this,(ArrayList<PayWayBean>) payWayBeanList);
        payWayAdapter.setOnItemClickListener(position -> {
            // A row tap changes the selection only when it hits a different row. The whole list is
            // then redrawn, because two rows change their selected state at once.
            int currentPosition = PayWayBean.getCurrentSelectPosition(payWayBeanList);
            if (position!=currentPosition){
                PayWayBean.setCurrentSelectPosition(payWayBeanList,position);
                payWayAdapter.notifyDataSetChanged();
            }
        });
        rlv_pay_way.setAdapter(payWayAdapter);
    }

    private void onBackClick(){
        showMedicalInsurancePartPaySucceedDialog();
    }

    /**
     * 提示医保统筹部分已支付，可继续支付或返回重新选择
     */
    private void showMedicalInsurancePartPaySucceedDialog(){
        // The dialog is built on the first back press and reused after that, so its click
        // listeners are attached only once.
        if(medicalInsurancePartPaySucceedDialog == null){
            medicalInsurancePartPaySucceedDialog = (MedicalInsurancePartPaySucceedDialog)DialogFactory.createDialog(context, DialogFactory.DialogType.MEDICAL_INSURANCE_PART_PAY_SUCCEED);
            medicalInsurancePartPaySucceedDialog.getContentTextView().setText("您使用医保统筹部分已支付成功，点击继续支付则支付剩余费用，点击返回选择则医保统筹部分退还至原账户，重新选择支付方式");
            medicalInsurancePartPaySucceedDialog.getRefundTextView().setText("返回选择");
            medicalInsurancePartPaySucceedDialog.getRefundTextView().setOnClickListener(new ClickIntervalListener() {
                @Override
                public void onIntervalClick(View v) {
                    // The refund button asks the server to return the pooled insurance part. On
                    // success that call posts the refresh events and finishes the screen.
                    cancelPayByMedicalInsurance();
                }
            });
            medicalInsurancePartPaySucceedDialog.getConfirmTextView().setOnClickListener(new ClickIntervalListener() {
                @Override
                public void onIntervalClick(View v) {
                    // The continue button only dismisses the dialog, which leaves the user on this
                    // screen to pay the remaining fee.
                    medicalInsurancePartPaySucceedDialog.dismiss();
                }
            });
        }
        medicalInsurancePartPaySucceedDialog.show();
    }

    /**
     * isPay is true only for the pay-button retry. It makes pay run right after a non-empty
     * channel list arrives.
     */
    private void getPayWay(boolean isPay){
        HashMap<String,String> map = new HashMap<>();
        JiuZhenCard jiuZhenCard = bundleBean.getJiuZhenCard();

        map.put("cardNo",jiuZhenCard.getCardNo());
        map.put("cardType",jiuZhenCard.getCardType());
        map.put("idCard",jiuZhenCard.getIdNo());
        map.put("fee",bundleBean.getUnpaidFee());
        // No registration receipt applies here, so regReciptId is always sent empty.
        map.put("regReciptId","");
        map.put("source","APP");
        map.put("visitId",bundleBean.getVisitId());

        RetrofitManager.getServices(PrescriptionCirculationService.class)
                .prePay(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((v)->showLoadingDialog())
                .doFinally(()->hideLoadingDialog())
                .subscribe(new CustomObserver<BaseResponse<PayWayOutBean>>() {
                    @Override
                    public void onNext(BaseResponse<PayWayOutBean> response) {
                        if (response.isSuccess()) {
                            PayWayOutBean outBean = response.getData();
                            // When the data is null, or the list is empty after filtering, the
                            // user gets the same toast and payWayBeanList keeps its earlier
                            // contents.
                            if (outBean == null) {
                                ToastUtil.showToast("暂无可支持的支付方式");
                                return;
                            }

                            List<PayWayBean> list = outBean.getPayChannels();
                            // The filter runs before the emptiness check, so a reply holding only
                            // the MedicalInsurance channel counts as having no channel. For
                            // example, [MedicalInsurance, WX_APP] becomes [WX_APP].
                            removeMedicalInsurance(list);
                            if(list == null || list.isEmpty()){
                                ToastUtil.showToast("暂无可支持的支付方式");
                                return;
                            }
                            payWayBeanList.clear();
                            payWayBeanList.addAll(list);
                            // A selection is marked here, before pay reads the selected entry by
                            // its index.
                            PayWayBean.setDefaultSelectPosition(payWayBeanList);
                            payWayAdapter.notifyDataSetChanged();

                            if(isPay) pay();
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

    private void pay(){
        // This relies on the list being non-empty and on the selected index pointing into it. Both
        // click paths call pay only after the list has been filled.
        PayWayBean payWayBean = payWayBeanList.get(PayWayBean.getCurrentSelectPosition(payWayBeanList));
        JiuZhenCard jiuZhenCard = bundleBean.getJiuZhenCard();

        PayRequestBean payRequestBean = new PayRequestBean();
        payRequestBean.setChannelUserId(jiuZhenCard.getUserId());
        payRequestBean.setIdNo(jiuZhenCard.getIdNo());
        payRequestBean.setCardNo(jiuZhenCard.getCardNo());
        payRequestBean.setCardType(jiuZhenCard.getCardType());
        payRequestBean.setPatientId(jiuZhenCard.getPatientId());
        payRequestBean.setPatientName(jiuZhenCard.getName());
        payRequestBean.setCreateIp(NetworkUtil.getIpAddressString());
        payRequestBean.setObjectId(bundleBean.getVisitId());
        payRequestBean.setObjectType("OUT_PAY");
        payRequestBean.setPayWay(payWayBean.getChannelId());
        payRequestBean.setPayWayCode(payWayBean.getChannelCode());

        PayRequestBean.PrescriptionRequest prescriptionRequest = new PayRequestBean.PrescriptionRequest();
        // When there is no HIS order number, the visit id is used in its place. For example, a
        // null hisOrderNo with visitId "V1" sends "V1".
        if(TextUtils.isEmpty(bundleBean.getHisOrderNo())){
            prescriptionRequest.setHisOrderNo(bundleBean.getVisitId());
        }else {
            prescriptionRequest.setHisOrderNo(bundleBean.getHisOrderNo());
        }
        prescriptionRequest.setRegReciptId("");
        prescriptionRequest.setVisitId(bundleBean.getVisitId());
        prescriptionRequest.setVisitType("1");

        payRequestBean.setRecipelReq(prescriptionRequest);

        RetrofitManager.getServices(PayService.class)
                .pay(payRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((v)->showLoadingDialog())
                .doFinally(()->hideLoadingDialog())
                .subscribe(new CustomObserver<BaseResponse<PayResultBean>>() {
                    @Override
                    public void onNext(BaseResponse<PayResultBean> response) {
                        if (response.isSuccess()) {
                            PayResultBean payResultBean = response.getData();
                            if(payResultBean == null){
                                ToastUtil.showToast("支付失败,请重试");
                                return;
                            }

                            // The channel is read from the payWayBean captured when the request
                            // was built. Changing the selection while the request is running
                            // therefore does not change which SDK is started.
                            String payWay = payWayBean.getChannelId();
                            // For WX_APP the credential is a JSON string that is parsed into
                            // WXPayRequestBean. An empty credential or one that cannot be parsed
                            // stops with a toast.
                            if("WX_APP".equals(payWay)){
                                String credential = payResultBean.getCredential();
                                if(TextUtils.isEmpty(credential)){
                                    ToastUtil.showToast("支付失败,请重试");
                                    return;
                                }
                                WXPayRequestBean wxPayRequestBean = (WXPayRequestBean) GsonUtil.fromJson(credential,new TypeToken<WXPayRequestBean>(){}.getType());
                                if(wxPayRequestBean == null){
                                    ToastUtil.showToast("支付失败,请重试");
                                    return;
                                }
                                WXPayUtil.startWechatPay(PayByMedicalInsuranceSuccessActivity.this.context, wxPayRequestBean, new WXPayEntryActivity.WXPayResultCallback() {
                                    @Override
                                    public void onPaySucceed() {
                                        ToastUtil.showToast("支付成功");
                                        // Both refresh events are posted before finish, so the
                                        // prescription screens that receive them can reload the
                                        // paid state. A successful cancel posts the same pair.
                                        EventBus.getDefault().post(new EventBusValue("REFRESH_PRESCRIPTION_CIRCULATION_ACTIVITY", null));
                                        EventBus.getDefault().post(new EventBusValue("REFRESH_PRESCRIPTION_CIRCULATION_LIST_ACTIVITY", null));
                                        finish();
                                    }

                                    @Override
                                    public void onPayFailed(int errCode, String errorMessage) {
                                        // On failure the screen stays open, so the user can retry
                                        // or pick another channel.
                                        ToastUtil.showToast("支付失败");
                                    }
                                });
                            }else if("ALI_APP".equals(payWay)){
                                String credential = payResultBean.getCredential();
                                if(TextUtils.isEmpty(credential)){
                                    ToastUtil.showToast("支付失败,请重试");
                                    return;
                                }
                                AliPayUtil.with(PayByMedicalInsuranceSuccessActivity.this.context).payInfo(credential).callback(new AliPayUtil.Callback() {
                                    @Override
                                    public void onPaySucceed() {
                                        ToastUtil.showToast("支付成功");
                                        EventBus.getDefault().post(new EventBusValue("REFRESH_PRESCRIPTION_CIRCULATION_ACTIVITY", null));
                                        EventBus.getDefault().post(new EventBusValue("REFRESH_PRESCRIPTION_CIRCULATION_LIST_ACTIVITY", null));
                                        finish();
                                    }

                                    @Override
                                    public void onPayFailed() {
                                        ToastUtil.showToast("支付失败");
                                    }
                                }).start();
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

    private void cancelPayByMedicalInsurance(){
        HashMap<String,String> map = new HashMap<>();
        JiuZhenCard jiuZhenCard = bundleBean.getJiuZhenCard();

        map.put("cardNo",jiuZhenCard.getCardNo());
        map.put("cardType",jiuZhenCard.getCardType());
        map.put("patientId",jiuZhenCard.getPatientId());
        // hisOrderNo is sent exactly as the bean holds it, with no fallback to the visit id.
        map.put("hisOrderNo",bundleBean.getHisOrderNo());
        map.put("visitId",bundleBean.getVisitId());

        RetrofitManager.getServices(PayService.class)
                .cancelPayByMedicalInsurance(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((v)->showLoadingDialog())
                .doFinally(()->hideLoadingDialog())
                .subscribe(new CustomObserver<BaseResponse<MedicalInsuranceCancelResultBean>>() {
                    @Override
                    public void onNext(BaseResponse<MedicalInsuranceCancelResultBean> response) {
                        if (response.isSuccess()) {
                            ToastUtil.showToast("取消成功");
                            EventBus.getDefault().post(new EventBusValue("REFRESH_PRESCRIPTION_CIRCULATION_ACTIVITY", null));
                            EventBus.getDefault().post(new EventBusValue("REFRESH_PRESCRIPTION_CIRCULATION_LIST_ACTIVITY", null));
                            // The screen finishes only when the cancel succeeds. On a failed
                            // response or an error the message is toasted and the user stays here.
                            finish();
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
     * Entries are removed in place through the iterator, which avoids the
     * ConcurrentModificationException that list.remove would throw during a for-each loop. The
     * list passed in must therefore allow removal, and any null entry is skipped and kept.
     */
    private void removeMedicalInsurance(List<PayWayBean> list){
        if(list == null || list.isEmpty()){
            return;
        }
        Iterator<PayWayBean> iterator = list.iterator();
        while (iterator.hasNext()){
            PayWayBean payWayBean = iterator.next();
            if(payWayBean == null){
                continue;
            }
            if("MedicalInsurance".equals(payWayBean.getChannelId())){
                iterator.remove();
            }
        }
    }
}
