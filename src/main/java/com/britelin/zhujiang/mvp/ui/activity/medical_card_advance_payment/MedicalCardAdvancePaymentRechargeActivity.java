/*
 * Tops up a patient visit card: it reads the card from the launching intent, shows its name and
 * number, and loads preset amounts and payment channels from the server. The bottom pay amount
 * follows either the typed amount or the tapped preset. On pay, it sends a request and hands the
 * returned credential to WeChat Pay or Alipay. Three loading flags, set in initData and cleared as
 * each initial load ends, let the shared loading dialog close only after all of them are done. A
 * confirmed payment opens the success screen, posts a refresh event and calls getBalance.
 */
package com.britelin.zhujiang.mvp.ui.activity.medical_card_advance_payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.interfaces.OnTextChangedListener;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.ConfigBean;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PayRequestBean;
import com.britelin.zhujiang.mvp.bean.PayResultBean;
import com.britelin.zhujiang.mvp.bean.PayWayBean;
import com.britelin.zhujiang.mvp.bean.RechargeNumBean;
import com.britelin.zhujiang.mvp.bean.WXPayRequestBean;
import com.britelin.zhujiang.mvp.function.decoration.GridItemDecoration;
import com.britelin.zhujiang.mvp.function.decoration.divider.ColorDivider;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.PayWayAdapter;
import com.britelin.zhujiang.mvp.ui.adapter.RechargeNumAdapter;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.AppService;
import com.britelin.zhujiang.network.service.PayService;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.NetworkUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;
import com.britelin.zhujiang.utils.pay.AliPayUtil;
import com.britelin.zhujiang.utils.pay.WXPayUtil;
import com.britelin.zhujiang.wxapi.WXPayEntryActivity;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 就诊卡充值
 */
public class MedicalCardAdvancePaymentRechargeActivity extends BaseActivity {
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private TextView tv_balance;
    private TextView tv_jiuzhen_card_name;
    private TextView tv_jiuzhen_card_no;
    private EditText et_recharge_num;
    private TextView tv_or_select_charge_num;
    private RecyclerView rlv_recharge_num;
    private RecyclerView rlv_pay_way;
    private TextView tv_pay_num;
    private TextView tv_pay;

    /**
     * Card passed in by launch; loadBundle guarantees it is non-null before any view code reads
     * its name, number or ids.
     */
    private JiuZhenCard jiuZhenCard;

    /**
     * Both lists are created once in the init methods and afterwards only cleared and refilled in
     * place, followed by notifyDataSetChanged, so the reference given to each adapter at
     * construction is never replaced.
     */
    private List<RechargeNumBean> rechargeNumBeanList;
    private List<PayWayBean> payWayBeanList;

    private RechargeNumAdapter rechargeNumAdapter;
    private PayWayAdapter payWayAdapter;

    /**
     * One flag per initial request. Each request clears its own flag when it ends and then calls
     * hideLoading, which closes the dialog only once all three are false.
     */
    private boolean isRechargeNumLoading;
    private boolean isPayWayLoading;
    private boolean isBalanceLoading;

    /**
     * Stores the card under the key "medical_card", the same key loadBundle reads back.
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard) {
        Intent intent = new Intent(context, MedicalCardAdvancePaymentRechargeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("medical_card", jiuZhenCard);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false and finishes the activity when there are no extras or the parcelable is
     * missing. onCreate then stops before setContentView, so no view or field that needs the card
     * is touched.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jiuZhenCard = bundle.getParcelable("medical_card");
        }
        if (jiuZhenCard == null) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!loadBundle()) {
            return;
        }

        setContentView(R.layout.activity_medical_card_advance_payment_recharge);

        // The window background is cleared, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);

        // The activity is drawn full screen under the status bar, then the toolbar gets top
        // padding and the scroll view a top margin from ScreenUtil so their content is not
        // covered.
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));

        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when leaving the screen, since the amount field may still hold
        // focus.
        KeyboardUtil.hideKeyboard(et_recharge_num);
    }

    /**
     * Binds views, attaches listeners and starts all network loads through initData. It must run
     * after loadBundle because it reads jiuZhenCard directly.
     */
    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_balance = findViewById(R.id.tv_balance);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        et_recharge_num = findViewById(R.id.et_recharge_num);
        tv_or_select_charge_num = findViewById(R.id.tv_or_select_charge_num);
        rlv_recharge_num = findViewById(R.id.rlv_recharge_num);
        rlv_pay_way = findViewById(R.id.rlv_pay_way);
        tv_pay_num = findViewById(R.id.tv_pay_num);
        tv_pay = findViewById(R.id.tv_pay);

        tv_toolbar_title.setText("就诊卡充值");

        tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_card_no.setText("就诊ID号：" + jiuZhenCard.getCardNo());

        //输入框焦点变化
        et_recharge_num.setOnFocusChangeListener((view, hasFocus) -> {
            String rechargeNum = et_recharge_num.getText().toString();
            if (TextUtils.isEmpty(rechargeNum)) {
                rechargeNum = "0";
            }
            updateBottom(rechargeNum);
            if (hasFocus) {
                setAllUnSelected();
            }

        });
        //文字改变监听
        et_recharge_num.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A leading dot gets a "0" in front: ".5" becomes "0.5" with the cursor moved to
                // the end, and the bottom shows "0.50". The setText call fires this listener again
                // with "0.5", which no longer starts with a dot, so the fix-up does not repeat.
                String rechargeNum = et_recharge_num.getText().toString();
                if (rechargeNum.startsWith(".")) {
                    et_recharge_num.setText("0" + rechargeNum);
                    et_recharge_num.setSelection(("0" + rechargeNum).length());
                    rechargeNum = "0" + rechargeNum;
                }
                if (TextUtils.isEmpty(rechargeNum)) {
                    rechargeNum = "0";
                }
                updateBottom(rechargeNum);
            }
        });

        //充值金额
        initRechargeNumRecyclerView();

        //支付方式
        initPayWayRecyclerView();

        //初始化数据
        initData();

        //点击事件

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });
        // The amount is read back from the bottom label, not from the input field. Zero or less is
        // rejected, for example "0.00" compares equal to 0.00. An empty channel list, because the
        // first load failed or returned nothing, triggers a fresh channel fetch that then pays;
        // otherwise recharge shows its own dialog.
        tv_pay.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                if (new BigDecimal("0.00").compareTo(new BigDecimal(tv_pay_num.getText().toString())) >= 0) {
                    ToastUtil.showToast("充值金额不能小于0.00元");
                } else {
                    if (payWayBeanList.isEmpty()) {
                        getPayWayAndPay();
                    } else {
                        recharge(true);
                    }
                }
            }
        });
    }

    /**
     * All three flags are set before the dialog opens and the requests start, so an early finish
     * by one request cannot close the dialog while the others are pending.
     */
    private void initData() {
        isRechargeNumLoading = true;
        isPayWayLoading = true;
        isBalanceLoading = true;
        showLoadingDialog();

        //充值金额列表
        getRechargeNumList();
        //支付方式列表
        getPayWay(new Callback1() {
            @Override
            public void onSucceed(List<PayWayBean> payWayBeans) {
                if (payWayBeans == null || payWayBeans.isEmpty()) {
                    ToastUtil.showToast("暂无可支持的支付方式");
                    return;
                }
                payWayBeanList.clear();
                payWayBeanList.addAll(payWayBeans);
                PayWayBean.setDefaultSelectPosition(payWayBeanList);
                payWayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {

            }
        });

        //获取余额
        getBalance();
    }

    /**
     * Normalises the amount to two decimals, rounding half up: "5" becomes "5.00" and "12.345"
     * becomes "12.35". The pay button and recharge both use this label text as the amount.
     */
    private void updateBottom(String payNum) {
        String rechargeNum = new BigDecimal(payNum).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        tv_pay_num.setText(rechargeNum);
    }

    /**
     * Presets are laid out in a four-column grid. Transparent dividers give 12dp between rows and
     * 10dp between columns.
     */
    private void initRechargeNumRecyclerView() {
        rechargeNumBeanList = new ArrayList<>();
        rlv_recharge_num.setLayoutManager(new GridLayoutManager(context, 4));

        int RowDeviderAndTopAndBottom = AutoSizeUtils.dp2px(context, 12f);
        int ColumnDeviderAndLeftAndRight = AutoSizeUtils.dp2px(context, 10f);

        rlv_recharge_num.addItemDecoration(new GridItemDecoration.Builder(context)
                .rowDivider(new ColorDivider(Color.TRANSPARENT, RowDeviderAndTopAndBottom))
                .columnDivider(new ColorDivider(Color.TRANSPARENT, ColumnDeviderAndLeftAndRight))
                .build());
        rechargeNumAdapter = new RechargeNumAdapter(context, rechargeNumBeanList);
        // Clearing focus first lets the focus listener run before the selection is set, so the
        // preset amount written last is the one shown at the bottom.
        rechargeNumAdapter.setOnItemClickListener((pos) -> {
            et_recharge_num.clearFocus();
            RechargeNumAdapter.setSelected(rechargeNumBeanList, pos);
            rechargeNumAdapter.notifyDataSetChanged();
            updateBottom(rechargeNumBeanList.get(pos).getNum());
        });
        rlv_recharge_num.setAdapter(rechargeNumAdapter);
    }

    /**
     * Called when the amount field gains focus, so no preset stays highlighted while the user
     * types a custom amount.
     */
    private void setAllUnSelected() {
        for (RechargeNumBean rechargeNumBean : rechargeNumBeanList) {
            rechargeNumBean.setSelect(false);
        }
        rechargeNumAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the config service for "outpatient_recharge", a comma-separated list of amounts, so
     * "50,100,200" yields three presets. The length check matters because split drops trailing
     * empty strings: a value of "," gives zero entries. The preset heading and grid become visible
     * only when entries exist.
     */
    private void getRechargeNumList() {
        HashMap<String, String> parameterMap = new HashMap<>();
        parameterMap.put("codes", "outpatient_recharge");
        RetrofitManager.getServices(AppService.class)
                .getConfigInfo(parameterMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    isRechargeNumLoading = false;
                    hideLoading();
                })
                .subscribe(new CustomObserver<BaseResponse<ConfigBean>>() {
                    @Override
                    public void onNext(BaseResponse<ConfigBean> baseResponse) {
                        if (baseResponse.isSuccess()) {
                            ConfigBean configBean = baseResponse.getData();
                            if (configBean == null) {
                                return;
                            }
                            String outpatient_recharge = configBean.getOutpatient_recharge();
                            if (TextUtils.isEmpty(outpatient_recharge)) {
                                return;
                            }
                            String[] rechargeNumArray = outpatient_recharge.split(",");
                            if (rechargeNumArray.length <= 0) {
                                return;
                            }
                            rechargeNumBeanList.clear();
                            rechargeNumBeanList.addAll(RechargeNumAdapter.transfer(Arrays.asList(rechargeNumArray)));
                            rechargeNumAdapter.notifyDataSetChanged();
                            tv_or_select_charge_num.setVisibility(View.VISIBLE);
                            rlv_recharge_num.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtil.showToast(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }


    /**
     * Vertical list of channels. A tap changes the selection and refreshes the list only when a
     * different row is tapped.
     */
    private void initPayWayRecyclerView() {
        rlv_pay_way.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        payWayBeanList = new ArrayList<>();
        payWayAdapter = new PayWayAdapter(this, payWayBeanList);
        payWayAdapter.setOnItemClickListener((pos) -> {
            int currentSelectPosition = PayWayBean.getCurrentSelectPosition(payWayBeanList);
            if (pos != currentSelectPosition) {
                PayWayBean.setCurrentSelectPosition(payWayBeanList, pos);
                payWayAdapter.notifyDataSetChanged();
            }
        });
        rlv_pay_way.setAdapter(payWayAdapter);
    }

    /**
     * Sends the channel request used by the initial load and reports through the callback. A
     * server-side failure and a network error both show a toast before onError.
     */
    private void getPayWay(Callback1 callback) {
        HashMap<String, String> parameterMap = new HashMap<>();
        parameterMap.put("payChannel", "APP");
        parameterMap.put("type", "OUT_RECHARGE");

        RetrofitManager.getServices(PayService.class)
                .getPayChannelList(parameterMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    isPayWayLoading = false;
                    hideLoading();
                })
                .subscribe(new CustomObserver<BaseResponse<List<PayWayBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<PayWayBean>> baseResponse) {
                        if (baseResponse.isSuccess()) {
                            callback.onSucceed(baseResponse.getData());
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
     * Repeats the channel request when the list is empty at pay time. It does not use the loading
     * flags; each failure path hides the dialog itself. On success it fills the list and calls
     * recharge(false), which reuses the already-open dialog and closes it when the payment request
     * ends.
     */
    private void getPayWayAndPay() {
        showLoadingDialog();
        HashMap<String, String> parameterMap = new HashMap<>();
        parameterMap.put("payChannel", "APP");
        parameterMap.put("type", "OUT_RECHARGE");
        RetrofitManager.getServices(PayService.class)
                .getPayChannelList(parameterMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<PayWayBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<PayWayBean>> baseResponse) {
                        if (baseResponse.isSuccess()) {
                            List<PayWayBean> payWayBeans = baseResponse.getData();
                            if (payWayBeans == null || payWayBeans.isEmpty()) {
                                ToastUtil.showToast("暂无可支持的支付方式");
                                hideLoadingDialog();
                                return;
                            }
                            payWayBeanList.clear();
                            payWayBeanList.addAll(payWayBeans);
                            PayWayBean.setDefaultSelectPosition(payWayBeanList);
                            payWayAdapter.notifyDataSetChanged();

                            recharge(false);
                        } else {
                            ToastUtil.showToast(baseResponse.getMessage());
                            hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Closes the dialog only when the balance, preset and channel flags are all false.
     */
    private void hideLoading() {
        if (!isRechargeNumLoading && !isPayWayLoading && !isBalanceLoading) {
            hideLoadingDialog();
        }
    }

    /**
     * Builds the order from the card fields, the selected channel and the amount shown at the
     * bottom. The channel list must be non-empty; both pay paths check this before calling. Pass
     * false when the caller already shows the loading dialog.
     */
    private void recharge(boolean isShowLoading) {
        PayWayBean payWayBean = payWayBeanList.get(PayWayBean.getCurrentSelectPosition(payWayBeanList));
        PayRequestBean requestBean = new PayRequestBean();
        requestBean.setChannelUserId(jiuZhenCard.getUserId());
        requestBean.setIdNo(jiuZhenCard.getIdNo());
        requestBean.setCardNo(jiuZhenCard.getCardNo());
        requestBean.setCardType(jiuZhenCard.getCardType());
        requestBean.setPatientId(jiuZhenCard.getPatientId());
        requestBean.setPatientName(jiuZhenCard.getName());
        requestBean.setCreateIp(NetworkUtil.getIpAddressString());
        requestBean.setObjectId("");
        requestBean.setObjectType("OUT_RECHARGE");
        requestBean.setPayWay(payWayBean.getChannelId());
        requestBean.setPayWayCode(payWayBean.getChannelCode());
        PayRequestBean.RechargeRequest rechargeRequest = new PayRequestBean.RechargeRequest();
        rechargeRequest.setPayMoney(tv_pay_num.getText().toString());
        requestBean.setRechargeRequest(rechargeRequest);

        RetrofitManager.getServices(PayService.class)
                .pay(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((disposable) -> {
                    if (isShowLoading) {
                        showLoadingDialog();
                    }
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PayResultBean>>() {
                    @Override
                    public void onNext(BaseResponse<PayResultBean> baseResponse) {
                        if (baseResponse.isSuccess()) {
                            PayResultBean payResultBean = baseResponse.getData();
                            if (payResultBean == null) {
                                ToastUtil.showToast("支付失败,请重试");
                                return;
                            }
                            // The route is chosen by channel id: "WX_APP" parses the credential as
                            // JSON into a WeChat request, and "ALI_APP" passes the credential
                            // as-is to the Alipay helper. Any other id gets no further action
                            // after a successful response.
                            String payWay = payWayBean.getChannelId();
                            if ("WX_APP".equals(payWay)) {//微信支付
                                String credential = payResultBean.getCredential();
                                if (TextUtils.isEmpty(credential)) {
                                    ToastUtil.showToast("支付失败,请重试");
                                    return;
                                }
                                WXPayRequestBean wxPayRequestBean = GsonUtil.fromJson(credential, new TypeToken<WXPayRequestBean>() {
                                }.getType());
                                if (wxPayRequestBean == null) {
                                    ToastUtil.showToast("支付失败,请重试");
                                } else {
                                    WXPayUtil.startWechatPay(context, wxPayRequestBean, new WXPayEntryActivity.WXPayResultCallback() {
                                        @Override
                                        public void onPaySucceed() {
                                            ToastUtil.showToast("支付成功");
                                            // After a confirmed payment, this opens the result
                                            // screen with the order id and channel, tells the
                                            // card's advance-payment screen to refresh through
                                            // EventBus, and calls getBalance.
                                            MedicalCardAdvancePaymentRechargeSuccessActivity.launch(context, jiuZhenCard, null, "OUT_RECHARGE", payResultBean.getOrderId(), payWayBean.getChannelId());
                                            EventBus.getDefault().post(new EventBusValue("REFRESH_MEDICAL_CARD_ADVANCE_PAYMENT_ACTIVITY", null));
                                            getBalance();
                                        }

                                        @Override
                                        public void onPayFailed(int errCode, String errMsg) {
                                            ToastUtil.showToast("支付失败");
                                        }
                                    });
                                }
                            } else if ("ALI_APP".equals(payWay)) {//支付宝支付
                                String credential = payResultBean.getCredential();
                                if (TextUtils.isEmpty(credential)) {
                                    ToastUtil.showToast("支付失败,请重试");
                                    return;
                                }
                                AliPayUtil.with(context)
                                        .payInfo(credential)
                                        .callback(new AliPayUtil.Callback() {
                                            @Override
                                            public void onPaySucceed() {
                                                ToastUtil.showToast("支付成功");
                                                // Same success steps as the WeChat branch, so both
                                                // channels lead to the same result screen and
                                                // refresh event.
                                                MedicalCardAdvancePaymentRechargeSuccessActivity.launch(context, jiuZhenCard, null, "OUT_RECHARGE", payResultBean.getOrderId(), payWayBean.getChannelId());
                                                EventBus.getDefault().post(new EventBusValue("REFRESH_MEDICAL_CARD_ADVANCE_PAYMENT_ACTIVITY", null));
                                                getBalance();
                                            }

                                            @Override
                                            public void onPayFailed() {
                                                ToastUtil.showToast("支付失败");
                                            }
                                        }).start();
                            }
                        } else {
                            ToastUtil.showToast(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * Only clears the balance flag and issues no request. In initData it runs last and
     * synchronously, so its flag is already false while the other two loads are pending.
     */
    private void getBalance() {
        isBalanceLoading = false;
    }

    /**
     * Result of getPayWay: onSucceed receives the server's list, which may be null or empty;
     * onError follows a failed response or a network error.
     */
    private interface Callback1 {
        void onSucceed(List<PayWayBean> payWayBeans);

        void onError();
    }

    private interface Callback2 {
        void onSucceed(PayResultBean payResultBean);

        void onError();
    }
}
