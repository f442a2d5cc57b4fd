/*
 * Shows the prescription for one visit and builds the screen from the prescription's status. The
 * static launcher puts a card and a visit id into the intent, and onCreate checks both.
 * findViewByIds then styles the toolbar, shows the loading dialog and requests the prescription
 * detail. When the detail arrives, an ACViewHandler is built over ll_content and the status picks
 * one of three handlers, each of which chains more presenter calls that add layouts through it.
 * Every chain ends in getOutpatientSettlementTips, and its callbacks are the only place the
 * loading dialog is hidden.
 */
package com.britelin.zhujiang.mvp.ui.activity.prescription_circulation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PayWayBean;
import com.britelin.zhujiang.mvp.bean.PayWayOutBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationBean;
import com.britelin.zhujiang.mvp.bean.PrescriptionItemBean;
import com.britelin.zhujiang.mvp.bean.RechargeRecordBean;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.ConfirmDialog;
import com.britelin.zhujiang.mvp.presenter.PrescriptionCirculationPresenter;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.handler.ACViewHandler;
import com.britelin.zhujiang.utils.RandomUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import java.util.List;

public class PrescriptionCirculationWait4PayActivity extends BaseActivity {

    /**
     * Extra keys used both by launch and by loadBundle, so the two must stay identical for the
     * values to be read back.
     */
    private static final String BUNDLE_KEY_JIUIZHEN_CARD = "jiuzhen_card";
    private static final String BUNDLE_KEY_VISIT_ID = "visit_id";

    private FrameLayout fl_toolbar;
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private LinearLayout ll_content;

    /**
     * getPrescriptionDetailRequestId holds the random id of the detail request issued in
     * findViewByIds.
     */
    private String visitId, getPrescriptionDetailRequestId;
    private JiuZhenCard jiuZhenCard;
    /**
     * Created with this activity at construction, so it already exists when onCreate runs.
     */
    private PrescriptionCirculationPresenter presenter = new PrescriptionCirculationPresenter(this);
    private PrescriptionCirculationBean prescriptionCirculationBean;
    /**
     * Null until a non-null prescription detail arrives; the status handlers and their callbacks
     * call it without a check, so they must only run after it is set.
     */
    private ACViewHandler acViewHandler;

    /**
     * Returns null until findViewByIds has issued the detail request.
     */
    public String getGetPrescriptionDetailRequestId() {
        return getPrescriptionDetailRequestId;
    }

    /**
     * The card travels as a Parcelable and the visit id as a string; both are required by
     * loadBundle on the receiving side.
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard, String visitId) {
        Intent intent = new Intent(context, PrescriptionCirculationWait4PayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_JIUIZHEN_CARD, jiuZhenCard);
        bundle.putString(BUNDLE_KEY_VISIT_ID, visitId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false after a toast and finish() when the card is missing or the visit id is null or
     * empty. With no extras at all, both fields stay null, so that case fails too.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            visitId = bundle.getString(BUNDLE_KEY_VISIT_ID);
            jiuZhenCard = bundle.getParcelable(BUNDLE_KEY_JIUIZHEN_CARD);
        }
        if (jiuZhenCard == null || TextUtils.isEmpty(visitId)) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView when the extras are invalid; finish() has already been
        // called. Skipping findViewByIds keeps the view lookups and the detail request from
        // running without a card.
        if (!loadBundle()) return;
        setContentView(R.layout.activity_prescription_circulation_wait_4_pay);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarDarkMode(this);
    }

    private void findViewByIds() {
        fl_toolbar = findViewById(R.id.fl_toolbar);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        ll_content = findViewById(R.id.ll_content);
        fl_toolbar.setBackgroundColor(Color.TRANSPARENT);
        iv_toolbar_back.setImageResource(R.mipmap.ic_arrow_white);
        tv_toolbar_title.setTextColor(Color.WHITE);
        iv_toolbar_back.setOnClickListener(view -> finish());

        // The dialog stays up until a getOutpatientSettlementTips callback hides it, so every
        // success and error path below must end by calling that method.
        showLoadingDialog();
        // A fresh random id is made for each detail request, and the public getter returns this
        // same value.
        getPrescriptionDetailRequestId = RandomUtil.getRandomRequestId();
        presenter.getPrescriptionDetail(getPrescriptionDetailRequestId, jiuZhenCard, visitId, new PrescriptionCirculationPresenter.Callback2() {
            @Override
            public void onSucceed(PrescriptionCirculationBean bean) {
                // A null bean is treated as a failure: no handler is built and no status screen
                // appears, and fetching the tips only dismisses the loading dialog.
                if (bean == null) {
                    ToastUtil.showToast("获取处方详情失败,请重试");
                    getOutpatientSettlementTips();
                    return;
                }
                prescriptionCirculationBean = bean;
                // The card is attached to the bean before the handler is built from it.
                prescriptionCirculationBean.setJiuZhenCard(jiuZhenCard);
                acViewHandler = new ACViewHandler(context, ll_content, prescriptionCirculationBean);
                acViewHandler.addJiuZhenPersonInfoLayout();
                String status = prescriptionCirculationBean.getStatus();
                // "0" leads to the payment flow and "1" to the finished view. "2", any other value
                // and a null status all use the expired view. For example, status "3" falls into
                // the default case and shows the title set by handleExpired.
                if (status != null) {
                    switch (status) {
                        case "0":
                            handleWait4Pay();
                            break;
                        case "1":
                            handleAlreadyFinished();
                            break;
                        case "2":
                            handleExpired();
                            break;
                        default:
                            handleExpired();
                            break;
                    }
                } else {
                    handleExpired();
                }
            }

            @Override
            public void onError() {
                getOutpatientSettlementTips();
            }
        });
    }

    /**
     * Fetches the tip text; both callbacks hide the loading dialog first.
     */
    private void getOutpatientSettlementTips() {
        presenter.getOutpatientSettlementTips(new PrescriptionCirculationPresenter.Callback6() {
            @Override
            public void onSucceed(String outpatient_settlement_tips) {
                hideLoadingDialog();
                // A null or empty tip string shows no dialog, so on that path the call only
                // dismisses the loading indicator.
                if (!TextUtils.isEmpty(outpatient_settlement_tips)) {
                    ConfirmDialog confirmDialog = (ConfirmDialog) DialogFactory.createDialog(context, DialogFactory.DialogType.CONFIRM);
                    confirmDialog.getTitleTextView().setText("温馨提示");
                    confirmDialog.getContentTextView().setText(outpatient_settlement_tips);
                    confirmDialog.getConfirmTextView().setText("确定");
                    confirmDialog.show();
                }
            }

            @Override
            public void onError() {
                hideLoadingDialog();
            }
        });
    }

    /**
     * 待缴费
     */
    private void handleWait4Pay() {
        tv_toolbar_title.setText("待缴费");
        // Three requests run in order: the item list, then the pay ways, then the tips. Each step
        // starts only from the previous step's success callback.
        presenter.getPrescriptionItemDetail(jiuZhenCard.getPatientId(), visitId, "", new PrescriptionCirculationPresenter.Callback3() {
            @Override
            public void onSucceed(List<PrescriptionItemBean> list) {
                // An empty or missing item list ends the chain with a toast, so no pay-way request
                // is made.
                if (list != null && !list.isEmpty()) {
                    acViewHandler.addMedicineInfoLayout(list);
                    // The pay-way request is given the total fee from the prescription detail
                    // fetched earlier.
                    presenter.getPayWay(jiuZhenCard, prescriptionCirculationBean.getTotalFee(), visitId, new PrescriptionCirculationPresenter.Callback4() {
                        @Override
                        public void onSucceed(PayWayOutBean payWayOutBean) {
                            // The tips are fetched before the pay-way result is inspected, so the
                            // loading dialog is dismissed even when no channel can be used.
                            getOutpatientSettlementTips();
                            if (payWayOutBean == null) {
                                ToastUtil.showToast("暂无可支持的支付方式");
                            } else {
                                List<PayWayBean> list = payWayOutBean.getPayChannels();
                                // The pay-way layout and the pay button are added only when at
                                // least one channel exists. Otherwise the page shows the medicine
                                // list with no way to pay.
                                if (list != null && !list.isEmpty()) {
                                    // The full pay-way bean is handed to the handler before the
                                    // layouts that are built from its channel list.
                                    acViewHandler.setPayWayOutBean(payWayOutBean);
                                    acViewHandler.addPayWayLayout(list);
                                    acViewHandler.addPayNowButton();
                                } else {
                                    ToastUtil.showToast("暂无可支持的支付方式");
                                }
                            }
                        }

                        @Override
                        public void onError() {
                            getOutpatientSettlementTips();
                        }
                    });
                } else {
                    // The same toast-then-tips ending is used when the server returns no billable
                    // items.
                    ToastUtil.showToast("暂无需要缴费的项目");
                    getOutpatientSettlementTips();
                }
            }

            @Override
            public void onError() {
                getOutpatientSettlementTips();
            }
        });

    }

    /**
     * 已完成
     */
    private void handleAlreadyFinished() {
        tv_toolbar_title.setText("已完成");
        // The order info is requested first. Its layout is added only when a non-null record comes
        // back, and the item list is requested whether or not this call succeeds.
        presenter.getOrderInfo(jiuZhenCard, visitId, new PrescriptionCirculationPresenter.Callback5() {

            @Override
            public void onSucceed(RechargeRecordBean bean) {
                if (bean != null) {
                    acViewHandler.addOrderInfoLayout(bean);
                }
                // This request starts only after the order layout, if any, has been added, so the
                // order layout is always added before the medicine layout.
                presenter.getPrescriptionItemDetail(jiuZhenCard.getPatientId(), visitId, "", new PrescriptionCirculationPresenter.Callback3() {
                    @Override
                    public void onSucceed(List<PrescriptionItemBean> list) {
                        // The tips are fetched before the list is checked, so an empty list still
                        // dismisses the loading dialog.
                        getOutpatientSettlementTips();
                        if (list != null && !list.isEmpty()) {
                            acViewHandler.addMedicineInfoLayout(list);
                        }
                    }

                    @Override
                    public void onError() {
                        getOutpatientSettlementTips();
                    }
                });
            }

            @Override
            public void onError() {
                // A failed order lookup still shows the prescription items, just without an order
                // layout.
                presenter.getPrescriptionItemDetail(jiuZhenCard.getPatientId(), visitId, "", new PrescriptionCirculationPresenter.Callback3() {
                    @Override
                    public void onSucceed(List<PrescriptionItemBean> list) {
                        getOutpatientSettlementTips();
                        if (list != null && !list.isEmpty()) {
                            acViewHandler.addMedicineInfoLayout(list);
                        }
                    }

                    @Override
                    public void onError() {
                        getOutpatientSettlementTips();
                    }
                });
            }
        });
    }

    /**
     * 已过期
     */
    private void handleExpired() {
        // Uses the same order-then-items chain as handleAlreadyFinished; only the toolbar title
        // differs.
        tv_toolbar_title.setText("已过期");
        presenter.getOrderInfo(jiuZhenCard, visitId, new PrescriptionCirculationPresenter.Callback5() {

            @Override
            public void onSucceed(RechargeRecordBean bean) {
                // A null record adds no order layout, and the item request below still runs.
                if (bean != null) {
                    acViewHandler.addOrderInfoLayout(bean);
                }
                presenter.getPrescriptionItemDetail(jiuZhenCard.getPatientId(), visitId, "", new PrescriptionCirculationPresenter.Callback3() {
                    @Override
                    public void onSucceed(List<PrescriptionItemBean> list) {
                        getOutpatientSettlementTips();
                        if (list != null && !list.isEmpty()) {
                            acViewHandler.addMedicineInfoLayout(list);
                        }
                    }

                    @Override
                    public void onError() {
                        getOutpatientSettlementTips();
                    }
                });
            }

            @Override
            public void onError() {
                // The items are loaded even when the order lookup fails, so an expired
                // prescription still lists its medicines.
                presenter.getPrescriptionItemDetail(jiuZhenCard.getPatientId(), visitId, "", new PrescriptionCirculationPresenter.Callback3() {
                    @Override
                    public void onSucceed(List<PrescriptionItemBean> list) {
                        getOutpatientSettlementTips();
                        if (list != null && !list.isEmpty()) {
                            acViewHandler.addMedicineInfoLayout(list);
                        }
                    }

                    @Override
                    public void onError() {
                        getOutpatientSettlementTips();
                    }
                });
            }
        });
    }


}
