/*
 * Hosts the three bottom-tab screens (home, health records, mine) in one container and switches
 * between them by hiding every fragment and showing the chosen one. onCreate binds the tab views,
 * adds or reuses the fragments, selects the home tab, then checks the stored privacy-policy
 * consent. Crash reporting through Bugly starts only once consent is stored, either at once or
 * when the user confirms the dialog. currentTabPosition records the selected tab so repeated taps
 * on it are ignored, and back must be pressed twice within two seconds to leave.
 */
package com.britelin.zhujiang.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.BuildConfig;
import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.function.dialog.factory.DialogFactory;
import com.britelin.zhujiang.mvp.function.dialog.product.PrivacyPolicyDialog;
import com.britelin.zhujiang.mvp.ui.activity.bottom_nav.healthy_records.HealthyRecordsFragment;
import com.britelin.zhujiang.mvp.ui.activity.bottom_nav.home.HomeFragment;
import com.britelin.zhujiang.mvp.ui.activity.bottom_nav.mine.MineFragment;
import com.britelin.zhujiang.utils.H5Utils;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.SpannableStringUtil;
import com.britelin.zhujiang.utils.ToastUtil;
import com.tencent.bugly.Bugly;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private HomeFragment homeFragment;
    private HealthyRecordsFragment healthyRecordsFragment;
    private MineFragment mineFragment;

    /**
     * 0 for home, 1 for health records, 2 for mine; it starts at 0 to match the home tab selected
     * in onCreate, so a first tap on home does nothing.
     */
    private int currentTabPosition;

    private FrameLayout fl_home;
    private ImageView iv_home;
    private TextView tv_home;
    private FrameLayout fl_healthy_records;
    private ImageView iv_healthy_records;
    private TextView tv_healthy_records;
    private FrameLayout fl_mine;
    private ImageView iv_mine;
    private TextView tv_mine;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show it.
     */
    private long lastTime = 0;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets callers that are not an activity, such as an application context, start
        // this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        findViewByIds();
        initAllFragments();

        // The initial tab state is set by hand here, repeating the fl_home branch of onClick,
        // because that branch is skipped while currentTabPosition is already 0.
        resetAllBottomView();
        iv_home.setBackgroundResource(R.mipmap.ic_home_tab_home_pressed);
        tv_home.setTextColor(0xff131a2a);
        hideAllFragmentAndShowFragment(homeFragment);

        checkIfShowPrivacyPolicy();

    }

    private void checkIfShowPrivacyPolicy() {
        // A missing stored value (null) is treated the same as a refusal, so the dialog shows on
        // first launch.
        Boolean isAgreed = SPUtil.getPrivacyPolicyAgreed();
        if (isAgreed == null || !isAgreed) {
            PrivacyPolicyDialog privacyPolicyDialog = (PrivacyPolicyDialog) DialogFactory.createDialog(this, DialogFactory.DialogType.PRIVACY_POLICY);
            privacyPolicyDialog.setCanceledOnTouchOutside(false);
            // Neither outside touches nor the back key can close the dialog, so the user has to
            // pick one of its two buttons.
            privacyPolicyDialog.setCancelable(false);
            privacyPolicyDialog.getCancelTextView().setOnClickListener(v -> {
                // Declining closes this activity without storing anything, so the dialog appears
                // again on the next launch.
                finish();
            });
            privacyPolicyDialog.getConfirmTextView().setOnClickListener(v -> {
                privacyPolicyDialog.dismiss();
                // Consent is stored before Bugly starts, so the else branch below handles every
                // later launch.
                SPUtil.setPrivacyPolicyAgreed(true);
                Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", BuildConfig.DEBUG);
            });
            TextView tv_content = privacyPolicyDialog.getContentTextView();
            // LinkMovementMethod is needed for the click spans added below to receive taps.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            String privacyPolicy = getString(R.string.privacy_policy_1);
            String part1 = "《用户协议》";
            String part2 = "《隐私政策》";
            // Span ranges come from indexOf, so both bracketed phrases must appear in the string
            // resource; a phrase found at index 10 gets the clickable range 10 to 16, since each
            // phrase is six characters long.
            int partIndexStart1 = privacyPolicy.indexOf(part1);
            int partIndexEnd1 = partIndexStart1 + part1.length();
            int partIndexStart2 = privacyPolicy.indexOf(part2);
            int partIndexEnd2 = partIndexStart2 + part2.length();
            tv_content.setText(SpannableStringUtil.getInstance(privacyPolicy)
                    .color(0xff4890ff, part1)
                    .color(0xff4890ff, part2)
                    .onClick(partIndexStart1, partIndexEnd1, v -> {
                        // 用户协议
                        H5Utils.toUserAgreementH5Page(context);
                    }, false)
                    .onClick(partIndexStart2, partIndexEnd2, v -> {
                        // 隐私协议
                        H5Utils.toPrivacyPolicyH5Page(context);
                    }, false)
                    .get());
            privacyPolicyDialog.show();
        } else {
            Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", BuildConfig.DEBUG);
        }
    }

    private void findViewByIds() {
        fl_home = findViewById(R.id.fl_home);
        iv_home = findViewById(R.id.iv_home);
        tv_home = findViewById(R.id.tv_home);
        fl_healthy_records = findViewById(R.id.fl_healthy_records);
        iv_healthy_records = findViewById(R.id.iv_healthy_records);
        tv_healthy_records = findViewById(R.id.tv_healthy_records);
        fl_mine = findViewById(R.id.fl_mine);
        iv_mine = findViewById(R.id.iv_mine);
        tv_mine = findViewById(R.id.tv_mine);

        fl_home.setOnClickListener(this);
        fl_healthy_records.setOnClickListener(this);
        fl_mine.setOnClickListener(this);
    }

    private void resetAllBottomView() {
        iv_home.setBackgroundResource(R.mipmap.ic_home_tab_home);
        tv_home.setTextColor(0xff949fb4);
        iv_healthy_records.setBackgroundResource(R.mipmap.ic_home_tab_healthy_records);
        tv_healthy_records.setTextColor(0xff949fb4);
        iv_mine.setBackgroundResource(R.mipmap.ic_home_tab_me);
        tv_mine.setTextColor(0xff949fb4);
    }

    private void initAllFragments() {
        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated the fragment manager has already restored tagged
        // fragments, so they are looked up by tag first and new ones are added only when missing,
        // which keeps the container free of duplicates.
        homeFragment = (HomeFragment) fm.findFragmentByTag("home");
        healthyRecordsFragment = (HealthyRecordsFragment) fm.findFragmentByTag("healthy_records");
        mineFragment = (MineFragment) fm.findFragmentByTag("mine");
        FragmentTransaction ft = fm.beginTransaction();
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            ft.add(R.id.fl_container_main, homeFragment, "home");
        }
        if (healthyRecordsFragment == null) {
            healthyRecordsFragment = new HealthyRecordsFragment();
            ft.add(R.id.fl_container_main, healthyRecordsFragment, "healthy_records");
        }
        if (mineFragment == null) {
            mineFragment = new MineFragment();
            ft.add(R.id.fl_container_main, mineFragment, "mine");
        }
        // All three start hidden in one transaction; the caller then shows the selected one.
        ft.hide(homeFragment);
        ft.hide(healthyRecordsFragment);
        ft.hide(mineFragment);
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost of this change being lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }


    private void hideAllFragmentAndShowFragment(Fragment showFragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Hides every fragment the manager holds, not only the three tab fragments, and shows the
        // target in the same transaction.
        List<Fragment> fragments = fm.getFragments();

        // 隐藏所有的，显示当前的
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment fragment : fragments) {
            ft.hide(fragment);
        }
        ft.show(showFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // 再按一次退出

        long nowTime = System.currentTimeMillis();
        // Two presses less than 2000 ms apart exit: a press at 10000 after one at 9000 gives 1000
        // and finishes, while a press at 12000 after 9000 gives 3000, shows the toast again and
        // restarts the window.
        if (nowTime - lastTime > 2000) {
            ToastUtil.showToast("再按一次退出程序");
            lastTime = nowTime;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch acts only when the tapped tab is not already selected: it resets all tab
        // icons and text colors, highlights the tapped tab, swaps the visible fragment, then
        // records the new position.
        switch (v.getId()) {
            case R.id.fl_home:
                if (currentTabPosition != 0) {
                    resetAllBottomView();
                    iv_home.setBackgroundResource(R.mipmap.ic_home_tab_home_pressed);
                    tv_home.setTextColor(0xff131a2a);
                    hideAllFragmentAndShowFragment(homeFragment);
                    currentTabPosition = 0;
                }
                break;
            case R.id.fl_healthy_records:
                if (currentTabPosition != 1) {
                    resetAllBottomView();
                    iv_healthy_records.setBackgroundResource(R.mipmap.ic_home_tab_healthy_records_pressed);
                    tv_healthy_records.setTextColor(0xff131a2a);
                    hideAllFragmentAndShowFragment(healthyRecordsFragment);
                    currentTabPosition = 1;
                }
                break;
            case R.id.fl_mine:
                if (currentTabPosition != 2) {
                    resetAllBottomView();
                    iv_mine.setBackgroundResource(R.mipmap.ic_home_tab_me_pressed);
                    tv_mine.setTextColor(0xff131a2a);
                    hideAllFragmentAndShowFragment(mineFragment);
                    currentTabPosition = 2;
                }
                break;
        }
    }

}
