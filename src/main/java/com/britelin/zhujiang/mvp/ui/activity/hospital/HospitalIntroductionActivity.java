/*
 * Shows the hospital introduction screen: a toolbar with a back button and three tappable
 * sections, each opening its own H5 page through H5Utils. onCreate inflates the layout, adjusts
 * the toolbar and scroll view for the full-screen status bar, then calls findViewByIds to bind the
 * views and attach the listeners. Every click goes through ClickIntervalListener's
 * onIntervalClick. The screen loads no data and holds no state beyond its view references.
 */
package com.britelin.zhujiang.mvp.ui.activity.hospital;

import android.content.Context;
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

public class HospitalIntroductionActivity extends BaseActivity {

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;

    private FrameLayout fl_hospital_introduction;
    private FrameLayout fl_hospital_leader;
    private FrameLayout fl_hospital_history;

    /**
     * No extras are added; the screen takes no arguments.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, HospitalIntroductionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_introduction);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        // The scroll view, not the toolbar, gets a margin so the content sits below the padded
        // toolbar.
        ScreenUtil.setImmersiveStatusBarModeOnlyViewMargin(findViewById(R.id.nested_scroll_view));
        findViewByIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume so the status bar style returns after coming back from the H5
        // pages.
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        fl_hospital_introduction = findViewById(R.id.fl_hospital_introduction);
        fl_hospital_leader = findViewById(R.id.fl_hospital_leader);
        fl_hospital_history = findViewById(R.id.fl_hospital_history);

        tv_toolbar_title.setText("医院介绍");

        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });
        // Each section calls its own H5Utils method with the inherited context field, so adding a
        // section means another FrameLayout lookup and listener here.
        fl_hospital_introduction.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                H5Utils.toHospitalIntroductionH5Page(context);
            }
        });
        fl_hospital_leader.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                H5Utils.toHospitalLeaderH5Page(context);
            }
        });
        fl_hospital_history.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                H5Utils.toHospitalHistoryH5Page(context);
            }
        });
    }
}
