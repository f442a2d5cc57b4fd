/*
 * Shows the appointment-record screen: a toolbar, a header for the active visit card, and four
 * AppointRecordFragment pages in a tabbed ViewPager. The card starts as SPUtil's stored default.
 * Tapping the switch row launches ChangeJiuZhenPersonActivity for a result, and a returned card
 * updates the header and makes every page refresh. An EventBus event with a fixed tag causes the
 * same refresh of all pages. The initially selected tab comes from launch's "position" extra,
 * clamped to the page range, and getJiuZhenCard exposes the active card.
 */
package com.britelin.zhujiang.mvp.ui.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.EventBusValue;
import com.britelin.zhujiang.mvp.bean.JiuZhenCard;
import com.britelin.zhujiang.mvp.bean.TitleFragment;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.activity.mine.ChangeJiuZhenPersonActivity;
import com.britelin.zhujiang.mvp.ui.adapter.TitleFragmentAdapter;
import com.britelin.zhujiang.mvp.ui.widget.x_tab_layout.XTabLayout;
import com.britelin.zhujiang.utils.JiuZhenCardUtil;
import com.britelin.zhujiang.utils.SPUtil;
import com.britelin.zhujiang.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppointmentRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This request code is used both when starting the card picker and when matching its result in
     * onActivityResult.
     */
    private static final int REQ_CODE_CHANGE_JIUZHEN_CARD = 11;

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private ImageView iv_jiuzhen_card_head_pic;
    private TextView tv_jiuzhen_card_name;
    private TextView tv_jiuzhen_card_no;
    private TextView tv_jiuzhen_card_default;
    private LinearLayout ll_jiuzhen_card_switch;
    private XTabLayout tab_layout;
    private ViewPager view_pager;
    private FrameLayout fl_root;

    private int rootHeight;
    /**
     * This is read from the "position" extra and stays 0 when the intent has no extras.
     */
    private int currentTabPosition;
    /**
     * The field is initialised at construction, before onCreate, because refreshJiuZhenCardLayout
     * reads it without a null check when the views are first bound.
     */
    private JiuZhenCard jiuZhenCard = SPUtil.getDefaultJiuZhenCard();
    private List<TitleFragment> fragmentList;

    /**
     * position chooses the initial tab; setAdapter clamps values outside the page range.
     */
    public static void launch(Context context, int position) {
        Intent intent = new Intent(context, AppointmentRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentTabPosition = bundle.getInt("position");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_record);
        getWindow().setBackgroundDrawable(null);

        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        // The extras are read and the views bound before setAdapter, because setAdapter uses
        // currentTabPosition, view_pager and tab_layout.
        loadBundle();
        findViewByIds();

        // The page order here fixes the tab indices 0 to 3 that the position extra selects; each
        // page gets its own Type and its index.
        fragmentList = new ArrayList<>();
        fragmentList.add(new TitleFragment("全部",
                AppointRecordFragment.newInstance(AppointRecordFragment.Type.ALL, 0)));
        fragmentList.add(new TitleFragment("待支付",
                AppointRecordFragment.newInstance(AppointRecordFragment.Type.WAIT_4_PAY, 1)));
        fragmentList.add(new TitleFragment("已完成",
                AppointRecordFragment.newInstance(AppointRecordFragment.Type.FINISHED, 2)));
        fragmentList.add(new TitleFragment("已取消",
                AppointRecordFragment.newInstance(AppointRecordFragment.Type.CANCELED, 3)));
        setAdapter();
        // Registration happens after the pages exist, so an event cannot reach refreshAllFragments
        // with a null fragmentList; it is undone in onDestroy.
        EventBus.getDefault().register(this);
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

    private void setAdapter() {
        view_pager.setAdapter(new TitleFragmentAdapter(getSupportFragmentManager(), fragmentList));
        // A limit equal to the page count keeps all four pages retained instead of recreating them
        // as the user swipes.
        view_pager.setOffscreenPageLimit(fragmentList.size());
        tab_layout.setupWithViewPager(view_pager);
        if (!fragmentList.isEmpty()) {
            // The position is clamped to the valid range: with four pages, 9 becomes 3 and -2
            // becomes 0.
            if (currentTabPosition < 0) {
                currentTabPosition = 0;
            } else if (currentTabPosition > fragmentList.size() - 1) {
                currentTabPosition = fragmentList.size() - 1;
            }
            // The tab change is posted to a later main-thread message so it runs after the pager
            // and tab setup above has been applied.
            view_pager.post(() -> view_pager.setCurrentItem(currentTabPosition));
        }
    }

    /**
     * Writes a new pager height and reapplies the layout params so that the view is laid out again
     * with that height.
     */
    public void on(int height) {
        view_pager.getLayoutParams().height = height;
        view_pager.setLayoutParams(view_pager.getLayoutParams());
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        iv_jiuzhen_card_head_pic = findViewById(R.id.iv_jiuzhen_card_head_pic);
        tv_jiuzhen_card_name = findViewById(R.id.tv_jiuzhen_card_name);
        tv_jiuzhen_card_no = findViewById(R.id.tv_jiuzhen_card_no);
        tv_jiuzhen_card_default = findViewById(R.id.tv_jiuzhen_card_default);
        ll_jiuzhen_card_switch = findViewById(R.id.ll_jiuzhen_card_switch);
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);

        tv_toolbar_title.setText("挂号记录");
        iv_toolbar_back.setOnClickListener(this);
        ll_jiuzhen_card_switch.setOnClickListener(this);
        // This binds the header from the card loaded at construction.
        refreshJiuZhenCardLayout();
    }

    public JiuZhenCard getJiuZhenCard() {
        return jiuZhenCard;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is accepted only with RESULT_OK, the matching request code, and a "result"
        // extra that is a JiuZhenCard; anything else leaves the current card unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_CHANGE_JIUZHEN_CARD) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Parcelable result = bundle.getParcelable("result");
                        if (result instanceof JiuZhenCard) {
                            jiuZhenCard = (JiuZhenCard) result;
                            refreshJiuZhenCardLayout();
                            refreshAllFragments();
                        }
                    }
                }
            }
        }
    }

    private void refreshAllFragments() {
        // Each page is cast to AppointRecordFragment; every page added in onCreate is one, and a
        // page of another type would throw ClassCastException here.
        for (TitleFragment fragment : fragmentList) {
            ((AppointRecordFragment) fragment.getFragment()).refresh();
        }
    }

    private void refreshJiuZhenCardLayout() {
        tv_jiuzhen_card_name.setText(jiuZhenCard.getName());
        tv_jiuzhen_card_no.setText(jiuZhenCard.getCardNo());
        // The default badge is shown only when isDefaultUser is exactly "1"; null or any other
        // value hides it.
        if ("1".equals(jiuZhenCard.getIsDefaultUser())) {
            tv_jiuzhen_card_default.setVisibility(View.VISIBLE);
        } else {
            tv_jiuzhen_card_default.setVisibility(View.GONE);
        }
        JiuZhenCardUtil.loadHeadPic(iv_jiuzhen_card_head_pic, jiuZhenCard);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.ll_jiuzhen_card_switch:
                // The current card and the request code are passed along, and the chosen card
                // comes back through onActivityResult.
                ChangeJiuZhenPersonActivity.launch(this, jiuZhenCard, REQ_CODE_CHANGE_JIUZHEN_CARD);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusValue eventBusValue) {
        // Only events carrying this tag refresh the pages; others are ignored. ThreadMode.MAIN
        // delivers on the main thread, so the pages can update their views.
        if ("REFRESH_APPOINTMENT_RECORD_ACTIVITY".equals(eventBusValue.getTag())) {
            refreshAllFragments();
        }
    }
}
