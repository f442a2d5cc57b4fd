/*
 * Shows the outcome of one medical card recharge order. launch packs the card, hospitalization
 * status, order type, order id and payment channel into extras; loadBundle checks them, and
 * onCreate stops if a required one is missing. findViewByIds fills the card fields, picks the rows
 * and title by order type, then shows a loading dialog and calls getRechargeDetail, which queries
 * the recharge record list filtered by this order number and passes the matching record back
 * through RechargeDetailCallback. loadOrderInfo then writes the amount, payment channel label and
 * pay time, and the record button opens the record list for the same card and order type.
 */
package com.britelin.zhujiang.mvp.ui.activity.medical_card_advance_payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PageBean;
import com.britelin.zhujiang.mvp.bean.PayParameterBean;
import com.britelin.zhujiang.mvp.bean.RechargeRecordBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.PayService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

/**
 * 就诊卡预充值
 * 充值结果
 */
public class MedicalCardAdvancePaymentRechargeSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private TextView tv_jiuzhen_person_name;
    private RelativeLayout rl_jiuzhen_person_card_no;
    private RelativeLayout rl_hospitalization_status;
    private TextView tv_jiuzhen_person_card_no;
    private TextView tv_hospitalization_status;
    private TextView tv_recharge_fee;
    private TextView tv_balance;
    private TextView tv_pay_way;
    private TextView tv_pay_time;
    private TextView tv_back;
    private TextView tv_view_recharge_record;

    private JiuZhenCard jiuZhenCard;
    private String orderType;
    private String orderId;
    private String channelId;//支付渠道
    /**
     * Display text only; unlike the other extras it is not checked, so it may be null.
     */
    private String hospitalizationStatus;

    /**
     * The extra keys written here must match those read in loadBundle.
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard, String hospitalizationStatus, String orderType, String orderId, String channelId) {
        Intent intent = new Intent(context, MedicalCardAdvancePaymentRechargeSuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("medical_card", jiuZhenCard);
        bundle.putString("order_type", orderType);
        bundle.putString("order_id", orderId);
        bundle.putString("channel_id", channelId);
        bundle.putString("hospitalization_status", hospitalizationStatus);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Finishes and returns false when the card is missing or any of order type, order id or
     * channel id is null or empty; hospitalization status is optional.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.jiuZhenCard = bundle.getParcelable("medical_card");
            this.orderType = bundle.getString("order_type");
            this.orderId = bundle.getString("order_id");
            this.channelId = bundle.getString("channel_id");
            this.hospitalizationStatus = bundle.getString("hospitalization_status");
        }
        if (jiuZhenCard == null || TextUtils.isEmpty(orderType)
                || TextUtils.isEmpty(orderId)
                || TextUtils.isEmpty(channelId)) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Return before setContentView so a finishing activity never looks up views or sends the
        // detail request.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_medical_card_advance_payment_recharge_success);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_jiuzhen_person_name = findViewById(R.id.tv_jiuzhen_person_name);
        rl_jiuzhen_person_card_no = findViewById(R.id.rl_jiuzhen_person_card_no);
        rl_hospitalization_status = findViewById(R.id.rl_hospitalization_status);
        tv_hospitalization_status = findViewById(R.id.tv_hospitalization_status);
        tv_jiuzhen_person_card_no = findViewById(R.id.tv_jiuzhen_person_card_no);
        tv_recharge_fee = findViewById(R.id.tv_recharge_fee);
        tv_balance = findViewById(R.id.tv_balance);
        tv_pay_way = findViewById(R.id.tv_pay_way);
        tv_pay_time = findViewById(R.id.tv_pay_time);
        tv_back = findViewById(R.id.tv_back);
        tv_view_recharge_record = findViewById(R.id.tv_view_recharge_record);

        tv_jiuzhen_person_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_person_card_no.setText(jiuZhenCard.getCardNo());
        tv_hospitalization_status.setText(hospitalizationStatus);
        // IN_RECHARGE shows the hospitalization status row instead of the card number row;
        // OUT_RECHARGE and any other type show the card number row.
        if ("IN_RECHARGE".equals(orderType)) {
            rl_jiuzhen_person_card_no.setVisibility(View.GONE);
            rl_hospitalization_status.setVisibility(View.VISIBLE);
        } else if ("OUT_RECHARGE".equals(orderType)) {
            rl_jiuzhen_person_card_no.setVisibility(View.VISIBLE);
            rl_hospitalization_status.setVisibility(View.GONE);
        } else {
            rl_jiuzhen_person_card_no.setVisibility(View.VISIBLE);
            rl_hospitalization_status.setVisibility(View.GONE);
        }
        // Only the two known types set a title; any other type keeps the layout's own title text.
        if ("IN_RECHARGE".equals(orderType)) {
            tv_toolbar_title.setText("住院预交金充值");
        } else if ("OUT_RECHARGE".equals(orderType)) {
            tv_toolbar_title.setText("就诊卡充值");
        }

        iv_toolbar_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_view_recharge_record.setOnClickListener(this);

        // The dialog is shown here rather than in the request chain, so both callback methods
        // below must hide it.
        showLoadingDialog();
        getRechargeDetail(new RechargeDetailCallback() {
            @Override
            public void onSucceed(RechargeRecordBean rechargeRecordBean) {
                // A successful response that holds no record with this order number still reaches
                // onSucceed, with null.
                if (rechargeRecordBean == null) {
                    ToastUtil.showToast("获取订单详情失败");
                } else {
                    loadOrderInfo(rechargeRecordBean);
                }
                hideLoadingDialog();
            }

            @Override
            public void onError() {
                hideLoadingDialog();
            }
        });
    }

    private void loadOrderInfo(RechargeRecordBean rechargeRecordBean) {
        // The amount is shown as the server returned it, with a currency sign in front and no
        // formatting.
        tv_recharge_fee.setText("¥" + rechargeRecordBean.getTotalAmount());
        tv_balance.setText("¥" + "0.00");
        // Known channel codes map to display names; any other code leaves the pay-way text as the
        // layout set it.
        if ("ALI_APP".equals(rechargeRecordBean.getChannelId())) {
            tv_pay_way.setText("支付宝");
        } else if ("WX_APP".equals(rechargeRecordBean.getChannelId())) {
            tv_pay_way.setText("微信");
        }
        tv_pay_time.setText(rechargeRecordBean.getPaySuccTime());
    }

    @Override
    public void onClick(View v) {
        // The toolbar arrow and the back button both only finish; the record button starts the
        // list screen without finishing this one.
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_view_recharge_record:
                MedicalCardAdvancePaymentRechargeRecordActivity.launch(context, jiuZhenCard, orderType);
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * Each response leads to one of the two methods: onSucceed for a server success, with the
     * record or null, and onError for a server failure or a network error, after a toast.
     */
    private interface RechargeDetailCallback {
        void onSucceed(RechargeRecordBean rechargeRecordBean);

        void onError();
    }

    private void getRechargeDetail(RechargeDetailCallback callback) {
        // Reuses the record-list query: month is empty and orderNo carries this order id, so the
        // server narrows the result to this order.
        HashMap<String, String> map = new HashMap<>();
        map.put("beginDate", "");
        map.put("cardNo", jiuZhenCard.getCardNo());
        map.put("cardType", jiuZhenCard.getCardType());
        map.put("month", "");
        map.put("orderNo", orderId);
        map.put("objectType", orderType);
        map.put("pageNum", "1");
        // 2147483647 is Integer.MAX_VALUE, so the single page-1 request asks for every matching
        // record rather than a limited page.
        map.put("pageSize", "2147483647");
        RetrofitManager.getServices(PayService.class)
                .getRechargeRecordList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<PageBean<List<RechargeRecordBean>>>>() {
                    @Override
                    public void onNext(BaseResponse<PageBean<List<RechargeRecordBean>>> baseResponse) {
                        if (baseResponse.isSuccess()) {
                            RechargeRecordBean rechargeRecordBean = null;
                            PageBean<List<RechargeRecordBean>> pageBean = baseResponse.getData();
                            if (pageBean != null) {
                                // The server's filter is checked again on the client: only a
                                // record whose orderNo equals orderId is taken.
                                rechargeRecordBean = obtainRechargeRecordBeanByOrderNo(pageBean.getContent(), orderId);
                            }
                            callback.onSucceed(rechargeRecordBean);
                        } else {
                            ToastUtil.showToast(baseResponse.getMessage());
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

    /**
     * Returns the first record whose orderNo equals orderNo, or null when orderNo is null or
     * empty, the list is null or empty, or nothing matches; records with a null orderNo never
     * match because equals is called on the argument.
     */
    private RechargeRecordBean obtainRechargeRecordBeanByOrderNo(List<RechargeRecordBean> list, String orderNo) {
        if (TextUtils.isEmpty(orderNo)) {
            return null;
        }
        if (list != null && !list.isEmpty()) {
            for (RechargeRecordBean rechargeRecordBean : list) {
                if (orderNo.equals(rechargeRecordBean.getOrderNo())) {
                    return rechargeRecordBean;
                }
            }
            return null;
        }
        return null;
    }

    private void getPayStatus() {
        HashMap<String, String> map = new HashMap<>();
        map.put("accountType", "");
        map.put("cardNo", jiuZhenCard.getCardNo());
        map.put("cardType", jiuZhenCard.getCardType());
        map.put("depositType", channelId);
        map.put("hisOrderNo", "");
        map.put("idNo", "");
        map.put("isRefund", "");
        map.put("orderId", orderId);
        map.put("tradeType", "");
        map.put("userName", "");
        RetrofitManager.getServices(PayService.class)
                .getPayStatus(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoadingDialog())
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PayParameterBean>>() {
                    @Override
                    public void onNext(BaseResponse<PayParameterBean> baseResponse) {
                        if (!baseResponse.isSuccess()) {
                            ToastUtil.showToast(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

}
