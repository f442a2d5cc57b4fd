/*
 * Hosts a three-tab pager of express order lists: all, waiting for payment, and closed. Each tab
 * is a PrescriptionCirculationExpressOrderFragment created for one Type. launch passes a starting
 * tab index in the extras. onCreate reads it through loadBundle, clamps it into the tab range and
 * selects that tab in a posted task.
 */
package com.britelin.zhujiang.mvp.ui.activity.prescription_circulation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.TitleFragment;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.TitleFragmentAdapter;
import com.britelin.zhujiang.mvp.ui.widget.x_tab_layout.XTabLayout;
import com.britelin.zhujiang.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PrescriptionCirculationExpressOrderActivity extends BaseActivity {

    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private XTabLayout tab_layout;
    private ViewPager view_pager;

    /**
     * position is the tab index to open; onCreate clamps out-of-range values.
     */
    public static void launch(Context context, int position) {
        Intent intent = new Intent(context, PrescriptionCirculationExpressOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private List<TitleFragment> fragmentList;

    private int rootHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_circulation_express_order);
        // With no window background, only the layout's own backgrounds draw.
        getWindow().setBackgroundDrawable(null);

        //设置透明状态栏
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        // Must run before the clamping below reads currentTabPosition.
        loadBundle();

        findViewByIds();

        fragmentList = new ArrayList<>();

        fragmentList.add(new TitleFragment("全部",
                PrescriptionCirculationExpressOrderFragment.newInstance(PrescriptionCirculationExpressOrderFragment.Type.ALL)));
        fragmentList.add(new TitleFragment("待支付",
                PrescriptionCirculationExpressOrderFragment.newInstance(PrescriptionCirculationExpressOrderFragment.Type.WAIT_4_PAY)));
        fragmentList.add(new TitleFragment("已关闭",
                PrescriptionCirculationExpressOrderFragment.newInstance(PrescriptionCirculationExpressOrderFragment.Type.FINISHED)));

        view_pager.setAdapter(new TitleFragmentAdapter(getSupportFragmentManager(), fragmentList));
        // The limit equals the tab count, so all three fragments stay alive while the user
        // switches tabs.
        view_pager.setOffscreenPageLimit(fragmentList.size());
        tab_layout.setupWithViewPager(view_pager);

        if (!fragmentList.isEmpty()) {
            // Clamps into range: with three tabs, 5 becomes 2 and -1 becomes 0.
            if (currentTabPosition < 0) {
                currentTabPosition = 0;
            } else if (currentTabPosition > fragmentList.size() - 1) {
                currentTabPosition = fragmentList.size() - 1;
            }
            // Posted, so the selection runs after onCreate returns rather than while the pager is
            // still being set up.
            view_pager.post(() -> {
                view_pager.setCurrentItem(currentTabPosition);
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume, not just on create.
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);

        tv_toolbar_title.setText("快递订单");

        iv_toolbar_back.setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * Starting tab index; it stays 0 when the intent has no extras.
     */
    private int currentTabPosition;

    private void loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so a missing position opens the first tab.
            currentTabPosition = bundle.getInt("position");
        }
    }
}
