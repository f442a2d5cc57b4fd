/*
 * Shows the detail page for one prescription drug order, given an order id and a visit card passed
 * in the launching Intent. onCreate reads and checks those extras, inflates the layout and wires
 * the views; the order is then fetched once over the network. On success the returned bean is
 * stored, given to the AAViewHandler, and initLayout sets the status text and asks the handler to
 * add sections to ll_content based on the order status string.
 */
package com.britelin.zhujiang.mvp.ui.activity.prescription_circulation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.PrescriptionOrderDetailBean;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.handler.AAViewHandler;
import com.britelin.zhujiang.network.BaseResponse;
import com.britelin.zhujiang.network.CustomObserver;
import com.britelin.zhujiang.network.RetrofitManager;
import com.britelin.zhujiang.network.service.PrescriptionCirculationService;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 药品订单详情
 */
public class PrescriptionCirculationDrugOrderDetailActivity extends BaseActivity {

    /**
     * Toolbar views are restyled in findViewByIds with a transparent background, white back arrow
     * and white title.
     */
    private FrameLayout fl_toolbar;
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;

    private TextView tv_status;
    private TextView tv_create_time;
    private TextView tv_hint;
    private LinearLayout ll_content;

    /**
     * Both values come only from the launching Intent; onCreate stops early unless orderId is
     * non-empty and jiuZhenCard is non-null.
     */
    private String orderId;
    private JiuZhenCard jiuZhenCard;

    /**
     * Stays null until the detail request succeeds; initLayout reads it and runs only from that
     * success callback.
     */
    private PrescriptionOrderDetailBean mDetailBean; // 详情内容
    /**
     * Built over ll_content, so the sections it adds land in the container that initLayout clears
     * first.
     */
    private AAViewHandler aaViewHandler;

    /**
     * The "order_id" and "jiuzhen_card" keys must match those read in loadBundle, or the new
     * screen finishes at once.
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard, String orderId) {
        Intent intent = new Intent(context, PrescriptionCirculationDrugOrderDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("order_id", orderId);
        bundle.putParcelable("jiuzhen_card", jiuZhenCard);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns false and finishes the activity when there are no extras, the order id is null or
     * empty, or the card is missing; with no extras both fields stay null, so the same check
     * handles that case.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("order_id");
            jiuZhenCard = bundle.getParcelable("jiuzhen_card");
        }

        if (TextUtils.isEmpty(orderId) || jiuZhenCard == null) {
            ToastUtil.showToast("参数为空");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving before setContentView keeps findViewByIds and the network request from running
        // on a screen that is already finishing.
        if (!loadBundle()) {
            return;
        }
        setContentView(R.layout.activity_prescription_circulation_drug_order_detail);
        // Clears the window background so the layout alone draws what is behind the content.
        getWindow().setBackgroundDrawable(null);

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.nested_scroll_view));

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

        tv_status = findViewById(R.id.tv_status);
        tv_create_time = findViewById(R.id.tv_create_time);
        tv_hint = findViewById(R.id.tv_hint);
        ll_content = findViewById(R.id.ll_content);
        // The card is handed to the handler before the request starts, so it is already set when
        // the detail arrives.
        aaViewHandler = new AAViewHandler(ll_content);
        aaViewHandler.setJiuZhenCard(jiuZhenCard);


        fl_toolbar.setBackgroundColor(Color.TRANSPARENT);
        iv_toolbar_back.setImageResource(R.mipmap.ic_arrow_white);
        tv_toolbar_title.setTextColor(Color.WHITE);
        tv_toolbar_title.setText("订单详情");

        // The assignment must come before initLayout, which reads mDetailBean; the loading dialog
        // is shown for this first load.
        getOrderDetail(true, detailBean -> {
            mDetailBean = detailBean;
            aaViewHandler.setDetailBean(detailBean);
            initLayout();
        });

        // The back arrow just finishes the activity, the same as the system back action.
        iv_toolbar_back.setOnClickListener(v -> finish());
    }

    /**
     * Called only with a non-null bean; failures are reported by toast and never reach it.
     */
    private interface DetailCallback {
        void onSucceed(PrescriptionOrderDetailBean detailBean);
    }

    /**
     * Sends the order id as the single "orderId" entry, runs the request on the io scheduler and
     * delivers results on the main thread so the callback can touch views. doOnSubscribe shows the
     * dialog only when isShowLoading is true, while doFinally hides it after success, error or
     * disposal in every case.
     */
    private void getOrderDetail(boolean isShowLoading, DetailCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        RetrofitManager.getServices(PrescriptionCirculationService.class)
                .getPrescriptionOrderDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (isShowLoading) {
                        showLoadingDialog();
                    }
                })
                .doFinally(this::hideLoadingDialog)
                .subscribe(new CustomObserver<BaseResponse<PrescriptionOrderDetailBean>>() {
                    @Override
                    public void onNext(BaseResponse<PrescriptionOrderDetailBean> response) {
                        // Three outcomes: success with data calls the callback, success with null
                        // data shows a retry toast, and a failed response shows the server
                        // message.
                        if (response.isSuccess()) {
                            PrescriptionOrderDetailBean detailBean = response.getData();
                            if (detailBean == null) {
                                ToastUtil.showToast("获取订单详情失败,请重试");
                            } else {
                                callback.onSucceed(detailBean);
                            }
                        } else {
                            ToastUtil.showToast(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors only show the exception message; the page
                        // stays without content.
                        ToastUtil.showToast(e.getMessage());
                    }
                });
    }

    /**
     * Hides the hint and empties ll_content first, so a later call rebuilds the sections rather
     * than adding a second copy.
     */
    private void initLayout() {
        tv_hint.setVisibility(View.GONE);
        ll_content.removeAllViews();

        String orderStatus = mDetailBean.getPrescOrderStatus();
        // A null status is handled before the switch because switching on a null String throws
        // NullPointerException; it shows the same three sections as the default case.
        if (orderStatus == null) {
            tv_status.setText("未知状态");
            tv_create_time.setText(mDetailBean.getModifyTime());

            // 患者信息
            aaViewHandler.addJiuZhenPersonInfoLayout(true);
            // 诊断信息
            aaViewHandler.addDiagnosisLayout(false);
            // 诊断药品列表
            aaViewHandler.addMedicineTableLayout();
            return;
        }

        switch (orderStatus) {
            // Status "1" is the only one that shows the hint and adds a countdown and two buttons
            // after the delivery way section.
            case "1":
                tv_status.setText("待支付");
                tv_create_time.setText(mDetailBean.getModifyTime());

                tv_hint.setVisibility(View.VISIBLE);
                tv_hint.setText("温馨提示：为了避免耽误您就诊，请在开方当日完成支付");

                // 患者信息
                aaViewHandler.addJiuZhenPersonInfoLayout(true);
                // 诊断信息
                aaViewHandler.addDiagnosisLayout(false);
                // 诊断药品列表
                aaViewHandler.addMedicineTableLayout();
                // 送货方式
                aaViewHandler.addDeliverWayLayout();
                // 倒计时
                aaViewHandler.addACountDownTimer();
                // 按钮
                aaViewHandler.addTwoButton();
                break;

            // 已支付
            case "2":
                tv_status.setText("已支付");
                tv_create_time.setText(mDetailBean.getModifyTime());

                // 患者信息
                aaViewHandler.addJiuZhenPersonInfoLayout(true);
                // 诊断信息
                aaViewHandler.addDiagnosisLayout(false);
                // 诊断药品列表
                aaViewHandler.addMedicineTableLayout();
                // 送货方式
                aaViewHandler.addDeliverWayLayout();
                // 订单信息
                aaViewHandler.addOrderInfoLayout();
                break;

            // 待取药
            case "3":
                tv_status.setText("待取药");
                tv_create_time.setText(mDetailBean.getModifyTime());

                // 患者信息
                aaViewHandler.addJiuZhenPersonInfoLayout(true);
                // 诊断信息
                aaViewHandler.addDiagnosisLayout(false);
                // 诊断药品列表
                aaViewHandler.addMedicineTableLayout();
                // 送货方式
                aaViewHandler.addDeliverWayLayout();

                // 订单信息
                aaViewHandler.addOrderInfoLayout();
                break;

            // 待发货
            case "4":
                tv_status.setText("待发货");
                tv_create_time.setText(mDetailBean.getModifyTime());

                // 患者信息
                aaViewHandler.addJiuZhenPersonInfoLayout(true);
                // 诊断信息
                aaViewHandler.addDiagnosisLayout(false);
                // 诊断药品列表
                aaViewHandler.addMedicineTableLayout();
                // 送货方式
                aaViewHandler.addDeliverWayLayout();

                // 订单信息
                aaViewHandler.addOrderInfoLayout();
                break;

            // 待收货
            case "5":
                tv_status.setText("待收货");
                tv_create_time.setText(mDetailBean.getModifyTime());

                // 患者信息
                aaViewHandler.addJiuZhenPersonInfoLayout(true);
                // 诊断信息
                aaViewHandler.addDiagnosisLayout(false);
                // 诊断药品列表
                aaViewHandler.addMedicineTableLayout();

                // 订单信息
                aaViewHandler.addOrderInfoLayout();
                break;

            // 已关闭
            case "6":
                tv_status.setText("已关闭");
                tv_create_time.setText(mDetailBean.getModifyTime());

                // 患者信息
                aaViewHandler.addJiuZhenPersonInfoLayout(true);
                // 诊断信息
                aaViewHandler.addDiagnosisLayout(false);
                // 诊断药品列表
                aaViewHandler.addMedicineTableLayout();

                // 订单信息
                aaViewHandler.addOrderInfoLayout();
                break;

            // 已完成
            case "7":
                tv_status.setText("已完成");
                tv_create_time.setText(mDetailBean.getModifyTime());

                // 患者信息
                aaViewHandler.addJiuZhenPersonInfoLayout(true);
                // 诊断信息
                aaViewHandler.addDiagnosisLayout(false);
                // 诊断药品列表
                aaViewHandler.addMedicineTableLayout();
                // 送货方式
                aaViewHandler.addDeliverWayLayout();

                // 订单信息
                aaViewHandler.addOrderInfoLayout();

                // 按钮
                aaViewHandler.addOneButton();
                break;

            // Any other value, for example "0" or "8", falls back to "未知状态" with only the patient,
            // diagnosis and medicine sections, the same as a null status.
            default:
                tv_status.setText("未知状态");
                tv_create_time.setText(mDetailBean.getModifyTime());

                // 患者信息
                aaViewHandler.addJiuZhenPersonInfoLayout(true);
                // 诊断信息
                aaViewHandler.addDiagnosisLayout(false);
                // 诊断药品列表
                aaViewHandler.addMedicineTableLayout();
                break;
        }
    }

}
