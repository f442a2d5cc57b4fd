/*
 * Builds a two-tab message screen: onCreate fills a list of title and fragment pairs, gives it to
 * a TitleFragmentAdapter on the ViewPager, then links the XTabLayout to that pager so tab labels
 * and pages come from the same list. The back button only finishes the page, and onResume
 * reapplies the light status-bar mode each time it is shown.
 */
package com.britelin.zhujiang.mvp.ui.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.ClickIntervalListener;
import com.britelin.zhujiang.mvp.bean.TitleFragment;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.TitleFragmentAdapter;
import com.britelin.zhujiang.mvp.ui.widget.x_tab_layout.XTabLayout;
import com.britelin.zhujiang.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心（首页右上角消息入口）：“个人消息”“系统消息”两个页签，
 * 分别承载 PersonMessageFragment 与 SystemMessageFragment
 */
public class MessageActivity extends BaseActivity {

    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private XTabLayout tab_layout;
    private ViewPager view_pager;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);

        tv_toolbar_title.setText("消息中心");
        iv_toolbar_back.setOnClickListener(new ClickIntervalListener() {
            @Override
            public void onIntervalClick(View v) {
                finish();
            }
        });

        // List order decides tab order: index 0 is the personal tab, index 1 the system tab;
        // adding a page here adds a tab.
        List<TitleFragment> fragmentList = new ArrayList<>();
        fragmentList.add(new TitleFragment("个人消息", new PersonMessageFragment()));
        fragmentList.add(new TitleFragment("系统消息", new SystemMessageFragment()));
        view_pager.setAdapter(new TitleFragmentAdapter(getSupportFragmentManager(), fragmentList));
        // The limit equals the page count (2 here), so both fragments stay alive while switching
        // tabs instead of being rebuilt.
        view_pager.setOffscreenPageLimit(fragmentList.size());
        // Linked after setAdapter so the pager already holds its pages when the tabs are attached.
        tab_layout.setupWithViewPager(view_pager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }
}
