/*
 * Confirmation screen shown after a prescription payment. launch packs an optional order number
 * into the intent, onCreate reads it back before building the views, and findViewByIds shows or
 * hides the order line from it. The home button opens the main screen and then closes this one.
 */
package com.britelin.zhujiang.mvp.ui.activity.prescription_circulation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.MainActivity;
import com.britelin.zhujiang.utils.ScreenUtil;

/**
 * 处方缴费成功（非珠江版本）。订单号可以为 null（缴费完成后直接进入时不带订单号），有值时显示。
 */
public class PrescriptionCirculationPaySuccessActivity extends BaseActivity {

    /**
     * Extra key shared by launch and onCreate; both must use it for the order number to arrive.
     */
    private static final String BUNDLE_KEY_ORDER_NO = "order_no";

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private TextView tv_order_no;
    private TextView tv_back_to_home;

    private String orderNo;

    public static void launch(Context context, String orderNo) {
        Intent intent = new Intent(context, PrescriptionCirculationPaySuccessActivity.class);
        Bundle bundle = new Bundle();
        // A null orderNo is stored as-is; the receiving side treats it as no order number.
        bundle.putString(BUNDLE_KEY_ORDER_NO, orderNo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before findViewByIds, which sets the order line from orderNo; without extras
        // orderNo stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderNo = bundle.getString(BUNDLE_KEY_ORDER_NO);
        }
        setContentView(R.layout.activity_prescription_circulation_pay_success);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.ll_content));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_order_no = findViewById(R.id.tv_order_no);
        tv_back_to_home = findViewById(R.id.tv_back_to_home);

        tv_toolbar_title.setText("支付完成");
        // Null and empty both hide the line. For example, orderNo "12345" shows 订单号：12345.
        if (TextUtils.isEmpty(orderNo)) {
            tv_order_no.setVisibility(View.GONE);
        } else {
            tv_order_no.setVisibility(View.VISIBLE);
            tv_order_no.setText("订单号：" + orderNo);
        }

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });
        tv_back_to_home.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Finishing after launching takes this screen off the back stack, so Back from the
                // home screen does not return to the payment result.
                MainActivity.launch(context);
                finish();
            }
        });
    }
}
