/*
 * Shows prescription drug orders in five tabs inside a ViewPager linked to an XTabLayout. Each tab
 * hosts a PrescriptionCirculationDrugOrderFragment built with its own status string. The launching
 * screen passes a JiuZhenCard and a starting tab index. Without the card the screen shows a toast
 * and returns before setting any content. The starting index is clamped to the tab range and
 * applied only after the pager has been laid out.
 */
package com.britelin.zhujiang.mvp.ui.activity.prescription_circulation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.TitleFragment;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.TitleFragmentAdapter;
import com.britelin.zhujiang.mvp.ui.widget.x_tab_layout.XTabLayout;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/***
 *
 * 药品订单
 */

public class PrescriptionCirculationDrugOrderActivity extends BaseActivity {

    /**
     * @param position 标签位置：0，全部，1，待发货，2，待取药，3，待收货，4，已关闭
     */
    public static void launch(Context context, JiuZhenCard jiuZhenCard, int position) {
        // position is clamped later in findViewByIds, so an out-of-range value opens the nearest
        // end tab instead of failing.
        Intent intent = new Intent(context, PrescriptionCirculationDrugOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("jiuzhen_card", jiuZhenCard);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Required: loadBundle rejects the launch when it is null. getJiuZhenCard exposes it to other
     * code.
     */
    private JiuZhenCard jiuZhenCard;

    public JiuZhenCard getJiuZhenCard() {
        return jiuZhenCard;
    }

    /**
     * Starting tab index taken from the intent.
     */
    private int currentTabPosition;
    private int rootHeight;

    private TextView tv_toolbar_title;
    private XTabLayout tab_layout;
    private ImageView iv_toolbar_back;
    private ViewPager view_pager;
    private List<TitleFragment> fragmentList;

    //加载上一个页面传过来的数据
    private boolean loadBundle() {
        Bundle bundle;
        if ((bundle = getIntent().getExtras()) != null) {
            // getInt returns 0, the first tab, when the key is missing.
            currentTabPosition = bundle.getInt("position");
            jiuZhenCard = bundle.getParcelable("jiuzhen_card");
        }
        if (jiuZhenCard == null) {
            // Returning false makes onCreate stop before setContentView, so the layout is never
            // inflated and the view fields stay null.
            ToastUtil.showToast("参数为空");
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
        setContentView(R.layout.activity_prescription_circulation_drug_order);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        findViewByIds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);
        tv_toolbar_title.setText("处方订单");
        fragmentList = new ArrayList<>();
        // The order of these adds defines the index space that launch's position refers to, 0
        // through 4. Each fragment receives its status string through newInstance.
        fragmentList.add(new TitleFragment("全部", PrescriptionCirculationDrugOrderFragment.newInstance("")));
        fragmentList.add(new TitleFragment("待发货", PrescriptionCirculationDrugOrderFragment.newInstance("4")));
        fragmentList.add(new TitleFragment("待取药", PrescriptionCirculationDrugOrderFragment.newInstance("3")));
        fragmentList.add(new TitleFragment("待收货", PrescriptionCirculationDrugOrderFragment.newInstance("5")));
        fragmentList.add(new TitleFragment("已关闭", PrescriptionCirculationDrugOrderFragment.newInstance("6")));
        view_pager.setAdapter(new TitleFragmentAdapter(getSupportFragmentManager(), fragmentList));
        // Keeps all five fragments alive, so switching tabs doesn't recreate them or reload their
        // pages.
        view_pager.setOffscreenPageLimit(fragmentList.size());
        tab_layout.setupWithViewPager(view_pager);
        // Clamps the index into range: for example, 7 becomes 4 and -2 becomes 0.
        if (!fragmentList.isEmpty()) {
            if (currentTabPosition < 0) {
                currentTabPosition = 0;
            } else if (currentTabPosition > fragmentList.size() - 1) {
                currentTabPosition = fragmentList.size() - 1;
            }
            // Posting defers the tab change until the pager has laid out with its new adapter.
            view_pager.post(() -> view_pager.setCurrentItem(currentTabPosition));
        }
        iv_toolbar_back.setOnClickListener(view -> finish());
    }
}
