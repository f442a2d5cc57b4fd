/*
 * Menu of five hospital guide entries. Each row's click passes the inherited context to its own
 * H5Utils method, and the screen keeps no state beyond its views. launch takes an Activity rather
 * than a Context, so callers must start this screen from an activity.
 */
package com.britelin.zhujiang.mvp.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.utils.H5Utils;
import com.britelin.zhujiang.utils.ScreenUtil;

/**
 * 就医指南：挂号指引、就诊流程、来院交通、医保政策、就医须知，每一项都通过 H5Utils 打开对应的网页
 */
public class MedicalGuideActivity extends BaseActivity {

    /**
     * Only the toolbar and the five clickable rows are kept; the page content comes from the web
     * pages.
     */
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;

    private FrameLayout fl_appointment_guide;
    private FrameLayout fl_treatment_process;
    private FrameLayout fl_traffic;
    private FrameLayout fl_insure_policy;
    private FrameLayout fl_medical_guide;

    /**
     * Accepts only an Activity, unlike the Context-based launchers of the other screens here.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MedicalGuideActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_guide);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        // The margin goes on the scroll container, so all five rows scroll below the toolbar.
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从网页返回时恢复状态栏样式
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        fl_appointment_guide = findViewById(R.id.fl_appointment_guide);
        fl_treatment_process = findViewById(R.id.fl_treatment_process);
        fl_traffic = findViewById(R.id.fl_traffic);
        fl_insure_policy = findViewById(R.id.fl_insure_policy);
        fl_medical_guide = findViewById(R.id.fl_medical_guide);

        // The title is set in code rather than in the layout, as on the other screens here.
        tv_toolbar_title.setText("就医指南");

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });
        // Each row maps to exactly one helper. A new entry needs a layout row, a field, a lookup
        // above and a listener here.
        fl_appointment_guide.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Opens the appointment guide page; no login check applies to any of these
                // entries.
                H5Utils.toAppointmentGuide(context);
            }
        });
        fl_treatment_process.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                H5Utils.toTreatmentProcessH5Page(context);
            }
        });
        fl_traffic.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // Opens the page on getting to the hospital.
                H5Utils.toTheTrafficOfComingToHospitalH5Page(context);
            }
        });
        fl_insure_policy.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                H5Utils.toInsurePolicyH5Page(context);
            }
        });
        fl_medical_guide.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                // The last row opens the medical notices page.
                H5Utils.toMedicalGuideH5Page(context);
            }
        });
    }
}
