/*
 * Runs the screen where a patient tops up an inpatient advance-payment account: they type or pick
 * an amount, choose a payment channel, then pay through the WeChat or Alipay app SDK. launch hands
 * over the patient card, and onCreate checks it, binds the views and starts three parallel
 * requests: preset amounts, payment channels and hospitalization detail. Three loading flags share
 * one loading dialog, and onResume refetches the detail and balance. The typed text and the preset
 * grid both write the amount into tv_pay_num through updateBottom. Both pay buttons and recharge
 * read the amount from that view, and recharge builds the order from the card and the selected
 * channel.
 */
package com.britelin.zhujiang.mvp.ui.activity.hospitalization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.interfaces.OnTextChangedListener;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.ConfigBean;
import com.britelin.zhujiang.mvp.bean.HospitalizationBean;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PayRequestBean;
import com.britelin.zhujiang.mvp.bean.PayResultBean;
import com.britelin.zhujiang.mvp.bean.PayWayBean;
import com.britelin.zhujiang.mvp.bean.RechargeNumBean;
import com.britelin.zhujiang.mvp.bean.WXPayRequestBean;
import com.britelin.zhujiang.mvp.function.decoration.GridItemDecoration;
import com.britelin.zhujiang.mvp.function.decoration.divider.ColorDivider;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.medical_card_advance_payment.MedicalCardAdvancePaymentRechargeSuccessActivity;
import com.britelin.zhujiang.mvp.ui.adapter.PayWayAdapter;
import com.britelin.zhujiang.mvp.ui.adapter.RechargeNumAdapter;
import com.britelin.zhujiang.mvp.ui.widget.FlowLayout;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.AppService;
import com.britelin.zhujiang.network.service.HospitalizationService;
import com.britelin.zhujiang.network.service.PayService;
import com.britelin.zhujiang.utils.CalculateUtil;
import com.britelin.zhujiang.utils.GsonUtil;
import com.britelin.zhujiang.utils.NetworkUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.StringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardUtil;
import com.britelin.zhujiang.utils.pay.AliPayUtil;
import com.britelin.zhujiang.utils.pay.WXPayUtil;
import com.britelin.zhujiang.wxapi.WXPayEntryActivity;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class HospitalizationAdvancePaymentRechargeActivity extends BaseActivity {

    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;

    private FlowLayout flow_layout_hospitalization_info;
    private TextView tv_name;
    private TextView tv_hospitalization_status;
    private TextView tv_area;
    private TextView tv_hospitalization_no;
    private TextView tv_in_date;

    private EditText et_recharge_num;
    private TextView tv_or_select_charge_num;
    private RecyclerView rlv_recharge_num;
    private RecyclerView rlv_pay_way;

    private TextView tv_pay_num;
    private TextView tv_pay;

    private TextView tv_pay_2;
    private TextView tv_pay_num_2;
    private TextView tv_balance;

    private List<RechargeNumBean> rechargeNumBeanList;
    private RechargeNumAdapter rechargeNumAdapter;

    private List<PayWayBean> payWayBeanList;
    private PayWayAdapter payWayAdapter;

    private JiuZhenCard jiuZhenCard;
    private HospitalizationBean hospitalizationInfoBean;

    /**
     * Intent extra key for the patient card; launch writes it and loadBundle reads it, so the two
     * must use the same key.
     */
    private static final String BUNDLE_KEY_DATA_2 = "data_2";

    /**
     * One flag per request started in initData, each cleared in that request's success or error
     * callback; whichever callback finds the other two already false hides the shared dialog, so
     * it closes only after all three have finished.
     */
    private boolean isRechargeNumLoading;
    private boolean isPayWayLoading;
    private boolean isDetailLoading;

    /**
     * Only entry point shown for this screen; the card must be non-null or loadBundle will close
     * the screen at once.
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard) {
        Intent intent = new Intent(context, HospitalizationAdvancePaymentRechargeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_DATA_2, jiuZhenCard);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false after showing a toast and calling finish when there are no extras or the card
     * extra is missing; callers must stop at once, since almost every later method reads
     * jiuZhenCard.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jiuZhenCard = bundle.getParcelable(BUNDLE_KEY_DATA_2);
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
        // Returning here skips setContentView and findViewByIds, so no listener or request is set
        // up for a screen that is already finishing.
        if (!loadBundle()) return;
        setContentView(R.layout.activity_hospitalization_advance_payment_recharge);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
        // Runs on the first show as well, so on first display the hospitalization detail is
        // requested both here and in initData; later it updates the balance when the user comes
        // back from a payment app or the success screen.
        refreshHospitalInfoAndBalance();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground, e.g. when a payment
        // app opens.
        KeyboardUtil.hideKeyboard(et_recharge_num);
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);

        flow_layout_hospitalization_info = findViewById(R.id.flow_layout_hospitalization_info);
        tv_name = findViewById(R.id.tv_name);
        tv_hospitalization_status = findViewById(R.id.tv_hospitalization_status);
        tv_area = findViewById(R.id.tv_area);
        tv_hospitalization_no = findViewById(R.id.tv_hospitalization_no);
        tv_in_date = findViewById(R.id.tv_in_date);

        et_recharge_num = findViewById(R.id.et_recharge_num);
        tv_or_select_charge_num = findViewById(R.id.tv_or_select_charge_num);
        rlv_recharge_num = findViewById(R.id.rlv_recharge_num);
        rlv_pay_way = findViewById(R.id.rlv_pay_way);

        tv_pay_num = findViewById(R.id.tv_pay_num);
        tv_pay = findViewById(R.id.tv_pay);

        tv_pay_2 = findViewById(R.id.tv_pay_2);
        tv_pay_num_2 = findViewById(R.id.tv_pay_num_2);
        tv_balance = findViewById(R.id.tv_balance);

        tv_toolbar_title.setText("选择缴纳金额");

        // Fires on both gaining and losing focus and writes the typed amount, with empty read as
        // 0, to the bottom bar. On focus gain the grid selection is cleared so that only the typed
        // value stands. On a grid click, clearFocus runs first and lands here, then the grid
        // amount overwrites the bar, which is why the grid value wins.
        et_recharge_num.setOnFocusChangeListener((v, hasFocus) -> {
            String rechargeNum = et_recharge_num.getText().toString();
            if (TextUtils.isEmpty(rechargeNum)) rechargeNum = "0";
            updateBottom(rechargeNum);
            if (hasFocus) {
                setAllUnSelected();
            }
        });
        et_recharge_num.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String rechargeNum = et_recharge_num.getText().toString();
                // A leading dot gets a zero put in front, and the cursor moves to the end. Typing
                // ".5" calls setText("0.5"), which fires this listener again with "0.5", and that
                // call updates the bar to "0.50". The return stops the first pass from working on
                // the old text.
                if (rechargeNum.startsWith(".")) {
                    et_recharge_num.setText("0" + rechargeNum);
                    et_recharge_num.setSelection(("0" + rechargeNum).length());
                    return;
                }
                if (TextUtils.isEmpty(rechargeNum)) rechargeNum = "0";
                updateBottom(rechargeNum);
            }
        });
        // The lists and adapters must exist before initData, because its callbacks clear and
        // refill them.
        initRechargeNumRecyclerView();
        initPayWayRecyclerView();

        initData();

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                HospitalizationAdvancePaymentRechargeActivity.this.finish();
            }
        });

        tv_pay.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // The check reads the formatted amount in tv_pay_num, not the edit text: "0.00"
                // compares equal to zero and is rejected.
                if (new BigDecimal("0.00").compareTo(new BigDecimal(tv_pay_num.getText().toString())) >= 0) {
                    ToastUtil.showToast("充值金额不能小于0.00元");
                    return;
                }
                // Only whole hundreds pass: "150.00" leaves a remainder of 50 and is rejected,
                // while "200.00" leaves 0 and goes on.
                if ((StringUtil.toDouble(tv_pay_num.getText().toString()) % 100) != 0) {
                    ToastUtil.showToast("充值金额请输入整百数值");
                    return;
                }
                // An empty channel list means the initial fetch failed or returned nothing, so it
                // is fetched again here with the dialog already showing. recharge(false) then
                // skips opening a second dialog, and its doFinally closes this one; when no
                // channel comes back, the dialog is hidden here because recharge never runs.
                if (payWayBeanList.isEmpty()) {
                    showLoadingDialog();
                    getPayWay(new Callback2() {
                        @Override
                        public void onSucceed(List<PayWayBean> data) {
                            if (data == null || data.isEmpty()) {
                                ToastUtil.showToast("暂无可支持的支付方式");
                                hideLoadingDialog();
                            } else {
                                payWayBeanList.clear();
                                payWayBeanList.addAll(data);
                                PayWayBean.setDefaultSelectPosition(payWayBeanList);
                                payWayAdapter.notifyDataSetChanged();
                                recharge(false);
                            }
                        }

                        @Override
                        public void onError() {
                            hideLoadingDialog();
                        }
                    });
                } else {
                    recharge(true);
                }

            }
        });

        tv_pay_2.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Same checks and flow as tv_pay. It also reads tv_pay_num, which updateBottom
                // always sets together with tv_pay_num_2, so both buttons charge the same amount.
                if (new BigDecimal("0.00").compareTo(new BigDecimal(tv_pay_num.getText().toString())) >= 0) {
                    ToastUtil.showToast("充值金额不能小于0.00元");
                    return;
                }
                if ((StringUtil.toDouble(tv_pay_num.getText().toString()) % 100) != 0) {
                    ToastUtil.showToast("充值金额请输入整百数值");
                    return;
                }
                if (payWayBeanList.isEmpty()) {
                    showLoadingDialog();
                    getPayWay(new Callback2() {
                        @Override
                        public void onSucceed(List<PayWayBean> data) {
                            if (data == null || data.isEmpty()) {
                                ToastUtil.showToast("暂无可支持的支付方式");
                                hideLoadingDialog();
                            } else {
                                payWayBeanList.clear();
                                payWayBeanList.addAll(data);
                                PayWayBean.setDefaultSelectPosition(payWayBeanList);
                                payWayAdapter.notifyDataSetChanged();
                                recharge(false);
                            }
                        }

                        @Override
                        public void onError() {
                            hideLoadingDialog();
                        }
                    });
                } else {
                    recharge(true);
                }

            }
        });
    }

    private void initData() {
        // All three flags are set before any request starts. Otherwise a fast callback could find
        // the others false and hide the dialog too early.
        isRechargeNumLoading = true;
        isPayWayLoading = true;
        isDetailLoading = true;
        showLoadingDialog();
        getRechargeNumList(new Callback3() {
            @Override
            public void onSucceed(ConfigBean configBean) {
                if (configBean != null) {
                    String inpatient_recharge = configBean.getInpatient_recharge();
                    if (!TextUtils.isEmpty(inpatient_recharge)) {
                        // The config value is a comma-separated list: "100,200,500" becomes three
                        // grid items. A value of only commas, such as ",,", splits into an empty
                        // array, and then the grid and its label are not shown.
                        String[] split = inpatient_recharge.split(",");
                        if (split.length > 0) {
                            rechargeNumBeanList.clear();
                            rechargeNumBeanList.addAll(RechargeNumAdapter.transfer(Arrays.asList(split)));
                            rechargeNumAdapter.notifyDataSetChanged();
                            // The label and the grid are made visible only here, that is, only
                            // when at least one preset amount has arrived.
                            tv_or_select_charge_num.setVisibility(View.VISIBLE);
                            rlv_recharge_num.setVisibility(View.VISIBLE);
                        }
                    }
                }
                isRechargeNumLoading = false;
                if (!isPayWayLoading && !isDetailLoading) hideLoadingDialog();
            }

            @Override
            public void onError() {
                isRechargeNumLoading = false;
                if (!isPayWayLoading && !isDetailLoading) hideLoadingDialog();
            }
        });

        getPayWay(new Callback2() {
            @Override
            public void onSucceed(List<PayWayBean> data) {
                if (data == null || data.isEmpty()) {
                    ToastUtil.showToast("暂无可支持的支付方式");
                } else {
                    payWayBeanList.clear();
                    payWayBeanList.addAll(data);
                    // Marks a default channel, so recharge always finds a selected item once the
                    // list is non-empty.
                    PayWayBean.setDefaultSelectPosition(payWayBeanList);
                    payWayAdapter.notifyDataSetChanged();
                }
                isPayWayLoading = false;
                if (!isRechargeNumLoading && !isDetailLoading) hideLoadingDialog();
            }

            @Override
            public void onError() {
                isPayWayLoading = false;
                if (!isRechargeNumLoading && !isDetailLoading) hideLoadingDialog();
            }
        });

        getPatientHospitalizationInfo(new Callback1() {
            @Override
            public void onSucceed(HospitalizationBean data) {
                if (data == null) {
                    // A successful response with no data is reported and leaves the info block
                    // empty, but it still clears the flag so the dialog can close.
                    ToastUtil.showToast("获取患者住院信息失败,请重试");
                } else {
                    hospitalizationInfoBean = data;
                    initHospitalizationInfo();
                }
                isDetailLoading = false;
                if (!isRechargeNumLoading && !isPayWayLoading) hideLoadingDialog();
            }

            @Override
            public void onError() {
                isDetailLoading = false;
                if (!isRechargeNumLoading && !isPayWayLoading) hideLoadingDialog();
            }
        });
    }

    private void refreshHospitalInfoAndBalance() {
        // Unlike initData, this shows no dialog and does not touch the loading flags. A null
        // result or an error keeps the info and balance already on screen.
        getPatientHospitalizationInfo(new Callback1() {
            @Override
            public void onSucceed(HospitalizationBean data) {
                if (data != null) {
                    hospitalizationInfoBean = data;
                    initHospitalizationInfo();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    private void initHospitalizationInfo() {
        // Needs hospitalizationInfoBean to be non-null, which both callers check first. The
        // single-line status shows "未住院" for any status other than "1", while the flow-layout row
        // below shows "已出院".
        tv_name.setText(jiuZhenCard.getName());
        if ("1".equals(hospitalizationInfoBean.getStatus())) {
            tv_hospitalization_status.setText("住院中");
        } else {
            tv_hospitalization_status.setText("未住院");
        }
        tv_area.setText(hospitalizationInfoBean.getDeptName());
        tv_hospitalization_no.setText(hospitalizationInfoBean.getInpatientNo());
        tv_in_date.setText(hospitalizationInfoBean.getInDate());

        flow_layout_hospitalization_info.setMargins(AutoSizeUtils.dp2px(this, 10), AutoSizeUtils.dp2px(this, 17));
        // Old rows are removed first, since this runs on every resume and would otherwise add five
        // more rows each time.
        flow_layout_hospitalization_info.removeAllViews();
        for (int i = 0; i < 5; i++) {
            TextView item = new TextView(this);
            item.setIncludeFontPadding(false);
            item.setTextColor(0xFF3F4551);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.sp2px(this, 14));
            switch (i) {
                case 0:
                    // Each row's label prefix is drawn in a lighter grey than its value by
                    // colouring just that prefix span.
                    item.setText(SpannableStringUtil.getInstance("姓　　名：" + jiuZhenCard.getName()).color(0xFF949FB4, "姓　　名：").get());
                    break;
                case 1:
                    String status;
                    if ("1".equals(hospitalizationInfoBean.getStatus())) {
                        status = "住院中";
                    } else {
                        status = "已出院";
                    }
                    item.setText(SpannableStringUtil.getInstance("住院状态：" + status).color(0xFF949FB4, "住院状态：").get());
                    break;
                case 2:
                    item.setText(SpannableStringUtil.getInstance("入院日期：" + hospitalizationInfoBean.getInDate()).color(0xFF949FB4, "入院日期：").get());
                    break;
                case 3:
                    item.setText(SpannableStringUtil.getInstance("入院次数：" + hospitalizationInfoBean.getInpatientNo()).color(0xFF949FB4, "入院次数：").get());
                    break;
                case 4:
                    item.setText(SpannableStringUtil.getInstance("病　　区：" + hospitalizationInfoBean.getDeptName()).color(0xFF949FB4, "病　　区：").get());
                    break;
            }
            // The minimum width of 160dp gives the rows in the flow layout a shared width, so they
            // line up.
            item.setMinWidth(AutoSizeUtils.dp2px(this, 160));
            flow_layout_hospitalization_info.addView(item);
        }
        updateBalance(hospitalizationInfoBean.getBalance());
    }

    private void updateBalance(String balance) {
        // Thousands separators are removed before parsing: "1,234.50" splits into "1" and
        // "234.50", is joined as "1234.50", then formatted with a "¥" in front; a null balance
        // shows as zero.
        if (balance == null) balance = "0.00";
        String[] split = balance.split(",");
        if (split.length > 0) {
            String b = "";
            for (String temp : split) {
                b = b + temp;
            }
            balance = b;
        }
        this.tv_balance.setText("¥" + CalculateUtil.obtainFormatAmount(StringUtil.toDouble(balance)));
    }

    private void initRechargeNumRecyclerView() {
        rechargeNumBeanList = new ArrayList<>();
        // A grid of four columns. The context here is the field inherited from BaseActivity, not a
        // local variable.
        rlv_recharge_num.setLayoutManager(new GridLayoutManager(context, 4));
        //添加分割线
        int widthPx0 = AutoSizeUtils.dp2px(context, 12);//列表左右间距
        int widthPx1 = AutoSizeUtils.dp2px(context, 10);//列表上下间距
        rlv_recharge_num.addItemDecoration(new GridItemDecoration.Builder(context)
                .rowDivider(new ColorDivider(0, widthPx0))
                .columnDivider(new ColorDivider(0, widthPx1))
                .build());

        rechargeNumAdapter = new RechargeNumAdapter(context, rechargeNumBeanList);
        // Clears the edit-text focus first, so the focus listener runs before the grid amount is
        // written. Then the tapped item is marked selected and its amount goes to the bottom bar.
        rechargeNumAdapter.setOnItemClickListener(position -> {
            et_recharge_num.clearFocus();
            RechargeNumAdapter.setSelected(rechargeNumBeanList, position);
            rechargeNumAdapter.notifyDataSetChanged();
            updateBottom(rechargeNumBeanList.get(position).getNum());
        });
        rlv_recharge_num.setAdapter(rechargeNumAdapter);
    }

    private void initPayWayRecyclerView() {
        rlv_pay_way.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        payWayBeanList = new ArrayList<>();
        payWayAdapter = new PayWayAdapter(this, payWayBeanList);
        payWayAdapter.setOnItemClickListener(position -> {
            int currentSelectPosition = PayWayBean.getCurrentSelectPosition(payWayBeanList);
            // A tap on the channel that is already selected returns early, which skips an adapter
            // refresh.
            if (position == currentSelectPosition) return;
            PayWayBean.setCurrentSelectPosition(payWayBeanList, position);
            payWayAdapter.notifyDataSetChanged();
        });
        rlv_pay_way.setAdapter(payWayAdapter);
    }

    private void updateBottom(String payNum) {
        // Rounds half up to two decimals: "12.345" becomes "12.35" and "200" becomes "200.00". The
        // pay buttons' checks and the order amount are read back from tv_pay_num as this string.
        String rechargeNum = new BigDecimal(payNum).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        tv_pay_num.setText(rechargeNum);
        tv_pay_num_2.setText("¥" + rechargeNum);
    }

    private void setAllUnSelected() {
        // Clears the flag on every preset amount and refreshes the grid, so no preset looks chosen
        // while the user types.
        for (RechargeNumBean bean : rechargeNumBeanList) {
            bean.setSelect(false);
        }
        rechargeNumAdapter.notifyDataSetChanged();
    }

    //获取支付渠道
    private void getPayWay(final Callback2 callback) {
        // Asks for the APP channels valid for inpatient recharge. A successful response passes its
        // data to the callback, which may be null or empty, so callers must check. A failed
        // response or a network error shows a toast and then calls onError.
        HashMap<String, String> map = new HashMap<>();
        map.put("payChannel", "APP");
        map.put("type", "IN_RECHARGE");
        RetrofitManager
                .getServices(PayService.class)
                .getPayChannelList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<List<PayWayBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<PayWayBean>> response) {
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

    //获取充值金额列表
    private void getRechargeNumList(final Callback3 callback) {
        // Requests the single config code that holds the comma-separated preset amounts. It
        // reports results through the callback in the same way as getPayWay.
        HashMap<String, String> map = new HashMap<>();
        map.put("codes", "inpatient_recharge");
        RetrofitManager
                .getServices(AppService.class)
                .getConfigInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<ConfigBean>>() {
                    @Override
                    public void onNext(BaseResponse<ConfigBean> response) {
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

    //充值
    private void recharge(final boolean isShowLoading) {
        // Needs a non-empty channel list with a valid selection; both pay buttons make sure the
        // list is non-empty before calling. The request combines the card's identity fields, the
        // selected channel's id and code, and the amount string from tv_pay_num.
        PayWayBean payWayBean = payWayBeanList.get(PayWayBean.getCurrentSelectPosition(payWayBeanList));
        final PayRequestBean payRequestBean = new PayRequestBean();
        payRequestBean.setChannelUserId(jiuZhenCard.getUserId());
        payRequestBean.setIdNo(jiuZhenCard.getIdNo());
        payRequestBean.setCardNo(jiuZhenCard.getCardNo());
        payRequestBean.setCardType(jiuZhenCard.getCardType());
        payRequestBean.setPatientId(jiuZhenCard.getPatientId());
        payRequestBean.setPatientName(jiuZhenCard.getName());
        payRequestBean.setCreateIp(NetworkUtil.getIpAddressString());
        payRequestBean.setObjectId("");
        payRequestBean.setObjectType("IN_RECHARGE");
        payRequestBean.setPayWay(payWayBean.getChannelId());
        payRequestBean.setPayWayCode(payWayBean.getChannelCode());
        PayRequestBean.RechargeRequest rechargeRequest = new PayRequestBean.RechargeRequest();
        rechargeRequest.setPayMoney(tv_pay_num.getText().toString());
        payRequestBean.setRechargeRequest(rechargeRequest);

        RetrofitManager
                .getServices(PayService.class)
                .pay(payRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Shows the dialog only when asked; when the pay button has already opened one
                    // during the channel refetch, it passes false.
                    if (isShowLoading) showLoadingDialog();
                })//此处可以利用doOnSubscribe弹窗
                .doFinally(this::hideLoadingDialog)//在事件序列终止 (error或complete) 或者取消订阅后执行。

                .subscribe(new CustomObserver<BaseResponse<PayResultBean>>() {
                    @Override
                    public void onNext(BaseResponse<PayResultBean> response) {
                        if (response.isSuccess()) {
                            final PayResultBean payResultBean = response.getData();
                            if (payResultBean != null) {
                                // The branch depends on the channel id taken before the request,
                                // not on any field in the response.
                                String payWay = payWayBean.getChannelId();
                                if ("WX_APP".equals(payWay)) {//wx app支付
                                    // For WeChat the credential is a JSON string parsed into the
                                    // SDK request; an empty credential or a null parse result is
                                    // reported as a failure.
                                    String credential = payResultBean.getCredential();
                                    if (TextUtils.isEmpty(credential)) {
                                        ToastUtil.showToast("支付失败,请重试");
                                    } else {
                                        WXPayRequestBean bean = GsonUtil.fromJson(credential, new TypeToken<WXPayRequestBean>() {
                                        }.getType());
                                        if (bean == null) {
                                            ToastUtil.showToast("支付失败,请重试");
                                        } else {
                                            // On success this shows a toast, then opens the
                                            // success screen with the card, the status label, the
                                            // order type, the order number from this response and
                                            // the channel id.
                                            WXPayUtil.startWechatPay(context, bean, new WXPayEntryActivity.WXPayResultCallback() {
                                                @Override
                                                public void onPaySucceed() {
                                                    ToastUtil.showToast("支付成功");
                                                    String status;
                                                    // The success screen shows "已出院" for any status
                                                    // other than "1". This uses the info held when
                                                    // payment started, or "已出院" if
                                                    // hospitalizationInfoBean has not loaded.
                                                    if (hospitalizationInfoBean != null && "1".equals(hospitalizationInfoBean.getStatus())) {
                                                        status = "住院中";
                                                    } else {
                                                        status = "已出院";
                                                    }
                                                    MedicalCardAdvancePaymentRechargeSuccessActivity.launch(context, jiuZhenCard, status, "IN_RECHARGE",
                                                            payResultBean.getOrderNo(), payWayBean.getChannelId());
                                                }

                                                @Override
                                                public void onPayFailed(int errCode, String errMsg) {
                                                    ToastUtil.showToast("支付失败");
                                                }
                                            });
                                        }
                                    }
                                } else if ("ALI_APP".equals(payWay)) {//ali app支付
                                    // For Alipay the credential string is passed to AliPayUtil
                                    // as-is as the payment info, and start() launches the payment.
                                    String credential = payResultBean.getCredential();
                                    if (TextUtils.isEmpty(credential)) {
                                        ToastUtil.showToast("支付失败,请重试");
                                    } else {
                                        AliPayUtil.with(context).payInfo(credential).callback(new AliPayUtil.Callback() {
                                            @Override
                                            public void onPaySucceed() {
                                                ToastUtil.showToast("支付成功");
                                                String status;
                                                // Chooses the status label the same way as the
                                                // WeChat branch.
                                                if (hospitalizationInfoBean != null && "1".equals(hospitalizationInfoBean.getStatus())) {
                                                    status = "住院中";
                                                } else {
                                                    status = "已出院";
                                                }
                                                MedicalCardAdvancePaymentRechargeSuccessActivity.launch(context, jiuZhenCard, status, "IN_RECHARGE",
                                                        payResultBean.getOrderNo(), payWayBean.getChannelId());
                                            }

                                            @Override
                                            public void onPayFailed() {
                                                ToastUtil.showToast("支付失败");
                                            }
                                        }).start();
                                    }
                                }
                            } else {
                                // A successful response with no data is still a failure, because
                                // there is no credential to pay with.
                                ToastUtil.showToast("支付失败,请重试");
                            }
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shows the error message as a toast; the dialog is closed by doFinally,
                        // not here.
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    //获取患者住院信息
    private void getPatientHospitalizationInfo(final Callback1 callback) {
        HashMap<String, String> map = new HashMap<>();
        // Looks up the detail by the card's number and type, so the card must be loaded before any
        // call, which loadBundle ensures.
        map.put("CardNo", this.jiuZhenCard.getCardNo());
        map.put("CardType", this.jiuZhenCard.getCardType());
        RetrofitManager
                .getServices(HospitalizationService.class)
                .getHospitalizationDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomObserver<BaseResponse<HospitalizationBean>>() {
                    @Override
                    public void onNext(BaseResponse<HospitalizationBean> response) {
                        if (response.isSuccess()) {
                            callback.onSucceed(response.getData());
                        } else {
                            ToastUtil.showToast(response.getMessage());
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        //JSON 解析错误不提示
                        if (!(e instanceof JsonSyntaxException)) ToastUtil.showToast(e.getMessage());
                        // Called even for a JSON parse failure that shows no toast, so initData
                        // can still clear isDetailLoading.
                        callback.onError();
                    }
                });
    }

    /**
     * Callback for the channel list: onSucceed gets the raw data, which may be null or empty, and
     * onError follows a toast that has already been shown.
     */
    private interface Callback2 {
        void onSucceed(List<PayWayBean> data);

        void onError();
    }

    /**
     * Callback for the hospitalization detail. onSucceed may receive null, which initData reports
     * and refreshHospitalInfoAndBalance ignores.
     */
    private interface Callback1 {
        void onSucceed(HospitalizationBean data);

        void onError();
    }

    /**
     * Callback for the config request; onSucceed may receive null, which initData skips.
     */
    private interface Callback3 {
        void onSucceed(ConfigBean data);

        void onError();
    }

}
