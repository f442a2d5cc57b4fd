/*
 * Hosts two tabbed pages, an adult card form at index 0 and a child card form at index 1, in a
 * ViewPager and opens on the tab passed at launch. Tab selections and keyboard height changes are
 * relayed to every page that implements the matching listener interface, not only to the visible
 * one. Pages can query the root height, the current page and the pass bean of either form through
 * public methods. The keyboard provider is started after the decor view is posted and closed in
 * onDestroy.
 */
package com.britelin.zhujiang.mvp.ui.activity.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.interfaces.OnTabSelectedListener;
import com.britelin.zhujiang.mvp.bean.CreateJiuZhenCardOnlineAdultPassBean;
import com.britelin.zhujiang.mvp.bean.CreateJiuZhenCardOnlineChildPassBean;
import com.britelin.zhujiang.mvp.bean.TitleFragment;
import com.britelin.zhujiang.mvp.ui.activity.BaseActivity;
import com.britelin.zhujiang.mvp.ui.adapter.TitleFragmentAdapter;
import com.britelin.zhujiang.mvp.ui.widget.x_tab_layout.XTabLayout;
import com.britelin.zhujiang.utils.ScreenUtil;
import com.britelin.zhujiang.utils.keyboard.KeyboardHeightObserver;
import com.britelin.zhujiang.utils.keyboard.KeyboardHeightProvider;

import java.util.ArrayList;
import java.util.List;

public class AddJiuZhenPersonActivity extends BaseActivity {
    /*xml*/
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;
    private LinearLayout ll_root;
    private XTabLayout tab_layout;
    private ViewPager view_pager;

    /*data*/
    private int defaultTabPosition;

    private List<TitleFragment> fragmentList;
    /**
     * Stays 0 until the window first gains focus, and is recorded only once.
     */
    private int rootHeight;
    private KeyboardHeightProvider provider;


    //启动方法
    public static void launch(Context context, int position) {
        Intent intent = new Intent(context, AddJiuZhenPersonActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    private void loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is missing, so the adult tab is the default.
            defaultTabPosition = bundle.getInt("position");
        }
    }

    //不保存状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_jiuzhen_person);

        //去掉窗口背景
        getWindow().setBackgroundDrawable(null);

        //初始化屏幕
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));

        //loadBundle
        loadBundle();

        //findViewByIds
        findViewByIds();

        //初始化View Pager
        fragmentList = new ArrayList<>();
        fragmentList.add(new TitleFragment("成人卡", new AddJiuZhenPerson_AdultCardFragment()));
        fragmentList.add(new TitleFragment("儿童卡", new AddJiuZhenPerson_ChildCardFragment()));
        view_pager.setAdapter(new TitleFragmentAdapter(getSupportFragmentManager(), fragmentList));
        // The limit equals the page count (2), so the other page's view is not destroyed when
        // switching tabs.
        view_pager.setOffscreenPageLimit(fragmentList.size());

        tab_layout.setupWithViewPager(view_pager);
        //给Tab加监听事件
        tab_layout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Every page receives the selected position, so each can react whether or not it
                // is the one being shown.
                for (TitleFragment fragment : fragmentList) {
                    Fragment it = fragment.getFragment();
                    if (it instanceof OnTabSelectedListener) {
                        ((OnTabSelectedListener) it).onTabSelected(tab.getPosition());
                    }
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });

        //设置默认选中的Tab
        if (!fragmentList.isEmpty()) {
            // Examples: position 5 becomes 1 and -3 becomes 0, so setCurrentItem always gets a
            // valid index.
            if (defaultTabPosition < 0) {
                defaultTabPosition = 0;
            } else if (defaultTabPosition > fragmentList.size() - 1) {
                defaultTabPosition = fragmentList.size() - 1;
            }
            // Posted so that the switch happens after this onCreate pass has finished setting up
            // the pager and tabs.
            view_pager.post(() -> view_pager.setCurrentItem(defaultTabPosition));
        }

        //setKeyboardHeightObserver
        provider = new KeyboardHeightProvider(this);
        // Each height change is fanned out to every page that implements KeyboardHeightObserver.
        provider.setKeyboardHeightObserver((height, orientation) -> {
            for (TitleFragment fragment : fragmentList) {
                Fragment it = fragment.getFragment();
                if (it instanceof KeyboardHeightObserver) {
                    ((KeyboardHeightObserver) it).onKeyboardHeightChanged(height, orientation);
                }
            }
        });
        //窗口就绪后再启动键盘高度监听
        getWindow().getDecorView().post(provider::start);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setStatusBarLightMode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the start posted in onCreate.
        provider.close();
    }

    private void findViewByIds() {
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        ll_root = findViewById(R.id.ll_root);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);

        tv_toolbar_title.setText("添加就诊人");
        iv_toolbar_back.setOnClickListener((v) -> finish());
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    public int getRootHeight() {
        return rootHeight;
    }

    public int currentFragmentPosition() {
        return view_pager.getCurrentItem();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain records the height; later focus changes leave it unchanged.
        if (hasFocus && rootHeight == 0) {
            rootHeight = ll_root.getHeight();
        }
    }


    //========================对外接口==========================================================
    public CreateJiuZhenCardOnlineAdultPassBean obtainAAdultPassBean() {
        // The cast relies on the adult fragment being added first in onCreate. Reordering
        // fragmentList would make this throw ClassCastException.
        return ((AddJiuZhenPerson_AdultCardFragment) fragmentList.get(0).getFragment()).obtainAPassBean();
    }

    public CreateJiuZhenCardOnlineChildPassBean obtainAChildPassBean() {
        // Likewise, this depends on the child fragment staying at index 1.
        return ((AddJiuZhenPerson_ChildCardFragment) fragmentList.get(1).getFragment()).obtainAChildPassBean();
    }
    //==========================================================================================
}
