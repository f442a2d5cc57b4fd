/*
 * Shows a two-tab bottom navigation for online consultation: a home tab and a records tab, each
 * backed by a fragment in the same container. onCreate binds the tab views and creates both
 * fragments, or recovers them by tag. It then marks home as selected and shows the home fragment.
 * A tap on a tab first resets both tabs to their unselected look, then highlights the tapped tab
 * and swaps the visible fragment. currentTabPosition stores the active index, so tapping the tab
 * that is already active does nothing.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.consult.bottom_nav.home.ConsultOnlineHomeFragment;
import com.britelin.zhujiang.mvp.ui.activity.consult.bottom_nav.record.ConsultOnlineRecordFragment;
import com.britelin.zhujiang.utils.ScreenUtil;

import java.util.List;

public class ConsultOnlineMainActivity extends BaseActivity implements View.OnClickListener {

    //底部首页导航
    private FrameLayout fl_home;
    private ImageView iv_home;
    private TextView tv_home;
    //底部咨询记录
    private FrameLayout fl_records;
    private ImageView iv_records;
    private TextView tv_records;

    //当前选中的索引
    private int currentTabPosition;
    //各个模块的Fragment
    private ConsultOnlineHomeFragment homeFragment;
    private ConsultOnlineRecordFragment recordFragment;
    /**
     * Both tags let initAllFragments find fragments the FragmentManager restored after the
     * activity was recreated, so they are reused rather than added again.
     */
    private static final String TAG_HOME = "consult_online_home";
    private static final String TAG_RECORD = "consult_online_record";

    public static void launch(Context context) {
        Intent intent = new Intent(context, ConsultOnlineMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_online_main);

        //去除画面加载过程中窗口的黑色背景
        getWindow().setBackgroundDrawable(null);
        //全屏沉浸模式，并设置状态栏底色透明,状态栏文字颜色跟随
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);

        // Views must be bound before any tab styling, and the fragments must exist before
        // hideAllFragmentAndShowFragment(homeFragment) runs.
        findViewByIds();
        initAllFragments();
        //初始化底部导航选中首页
        resetAllBottomView();
        // currentTabPosition keeps its default 0 here, which matches home being highlighted, so a
        // first tap on home is ignored.
        iv_home.setBackgroundResource(R.mipmap.ic_home_tab_home_pressed);
        tv_home.setTextColor(0xFF131A2A);
        hideAllFragmentAndShowFragment(homeFragment);
    }

    private void findViewByIds() {
        //底部首页导航
        fl_home = findViewById(R.id.fl_home);
        iv_home = findViewById(R.id.iv_home);
        tv_home = findViewById(R.id.tv_home);
        //底部咨询记录
        fl_records = findViewById(R.id.fl_records);
        iv_records = findViewById(R.id.iv_records);
        tv_records = findViewById(R.id.tv_records);

        fl_home.setOnClickListener(this);
        fl_records.setOnClickListener(this);
    }

    /**
     * Puts both tabs into the unselected icon and colour; each caller then highlights exactly one
     * tab, so only one looks selected.
     */
    private void resetAllBottomView() {
        //底部首页导航
        iv_home.setBackgroundResource(R.mipmap.ic_home_tab_home);
        tv_home.setTextColor(0xFF949FB4);
        //底部咨询记录
        iv_records.setBackgroundResource(R.mipmap.ic_home_tab_healthy_records);
        tv_records.setTextColor(0xFF949FB4);
    }

    /**
     * Reuses the fragments only when both tags are found. If either is missing, two new instances
     * are added and hidden in a single transaction. commitAllowingStateLoss lets the commit go
     * through even after state has been saved.
     */
    private void initAllFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        homeFragment = (ConsultOnlineHomeFragment) fragmentManager.findFragmentByTag(TAG_HOME);
        recordFragment = (ConsultOnlineRecordFragment) fragmentManager.findFragmentByTag(TAG_RECORD);
        if (homeFragment != null && recordFragment != null) {
            return;
        }
        homeFragment = new ConsultOnlineHomeFragment();
        recordFragment = new ConsultOnlineRecordFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fl_container_main, homeFragment, TAG_HOME);
        fragmentTransaction.add(R.id.fl_container_main, recordFragment, TAG_RECORD);
        // Both fragments start hidden, so nothing shows until hideAllFragmentAndShowFragment picks
        // one.
        fragmentTransaction.hide(homeFragment);
        fragmentTransaction.hide(recordFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Hides every fragment the manager currently lists and shows the chosen one in one
     * transaction, so two tabs are never visible together.
     */
    private void hideAllFragmentAndShowFragment(Fragment showFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            fragmentTransaction.hide(fragment);
        }
        fragmentTransaction.show(showFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Index 0 is home and 1 is records. Each case acts only when the tapped tab differs from
        // currentTabPosition, and it updates the index after switching.
        switch (v.getId()) {
            //底部首页选择点击
            case R.id.fl_home:
                if (currentTabPosition != 0) {
                    resetAllBottomView();
                    iv_home.setBackgroundResource(R.mipmap.ic_home_tab_home_pressed);
                    tv_home.setTextColor(0xFF131A2A);
                    hideAllFragmentAndShowFragment(homeFragment);
                    currentTabPosition = 0;
                }
                break;
            //底部咨询记录点击
            case R.id.fl_records:
                if (currentTabPosition != 1) {
                    resetAllBottomView();
                    iv_records.setBackgroundResource(R.mipmap.ic_home_tab_healthy_records_pressed);
                    tv_records.setTextColor(0xFF131A2A);
                    hideAllFragmentAndShowFragment(recordFragment);
                    currentTabPosition = 1;
                }
                break;
            default:
                break;
        }
    }
}
