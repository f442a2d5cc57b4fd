/*
 * Hosts two card-creation fragments (adult and child) as tabs of a ViewPager and acts as their
 * shared host. It reads a starting tab and two pass beans from the intent and exposes them, the
 * current page and the root layout height through public getters. Tab selections and
 * keyboard-height changes go to every fragment that implements the matching listener interface,
 * not only the visible one. The starting tab is clamped into range and applied after a post.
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

/* 在线建卡第一步 */
public class CreateJiuZhenCardOnlineStepOneActivity extends BaseActivity {
    /**
     * Root layout whose height is captured once, on the first window focus.
     */
    private LinearLayout ll_root;
    private TextView tv_toolbar_title;
    private ImageView iv_toolbar_back;
    private XTabLayout tab_layout;
    private ViewPager view_pager;
    private List<TitleFragment> fragmentList;
    /**
     * Defaults to 0 when absent, then clamped in onCreate to a valid page index.
     */
    private int defaultTabPosition;
    /**
     * Started after a decor-view post in onCreate and closed in onDestroy.
     */
    private KeyboardHeightProvider provider;
    private CreateJiuZhenCardOnlineAdultPassBean adultPassBean;
    private CreateJiuZhenCardOnlineChildPassBean childPassBean;
    /**
     * Stays 0 until the window first gains focus, so getRootHeight returns 0 before then.
     */
    private int rootHeight;


    /**
     * Either bean may be null; the keys must match loadBundle.
     */
    public static void launch(Context context, CreateJiuZhenCardOnlineAdultPassBean adultPassBean, CreateJiuZhenCardOnlineChildPassBean childPassBean, int defaultTab) {
        Intent intent = new Intent(context, CreateJiuZhenCardOnlineStepOneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", defaultTab);
        bundle.putParcelable("adult", adultPassBean);
        bundle.putParcelable("child", childPassBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Always returns true: missing extras leave position 0 and both beans null instead of ending
     * the activity.
     */
    private boolean loadBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            defaultTabPosition = bundle.getInt("position");
            adultPassBean = bundle.getParcelable("adult");
            childPassBean = bundle.getParcelable("child");
        }
        return true;
    }

    /**
     * With no super call nothing is written, not even view or fragment state, so a recreated
     * activity builds new fragments in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadBundle()) return;
        setContentView(R.layout.activity_create_jiuzhen_card_online_step_one);
        getWindow().setBackgroundDrawable(null);
        ScreenUtil.setImmersiveStatusBarModeOnlyFullScreen(this);
        ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(findViewById(R.id.fl_toolbar));
        findViewByIds();

        fragmentList = new ArrayList<>();
        fragmentList.add(new TitleFragment("成人卡", new CreateJiuZhenCardOnline_AdultCardFragment()));
        fragmentList.add(new TitleFragment("儿童卡", new CreateJiuZhenCardOnline_ChildCardFragment()));
        view_pager.setAdapter(new TitleFragmentAdapter(getSupportFragmentManager(), fragmentList));
        // A limit equal to the page count (2) keeps both fragments alive, so both receive tab and
        // keyboard events.
        view_pager.setOffscreenPageLimit(fragmentList.size());
        tab_layout.setupWithViewPager(view_pager);

        tab_layout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Every fragment gets the new position, so each can tell whether it became
                // visible.
                for (TitleFragment titleFragment : fragmentList) {
                    Fragment fragment = titleFragment.getFragment();
                    if (fragment instanceof OnTabSelectedListener) {
                        ((OnTabSelectedListener) fragment).onTabSelected(tab.getPosition());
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

        /*设置当前显示fragment*/
        if (!fragmentList.isEmpty()) {
            // Clamps out-of-range values, e.g. 5 becomes 1 and -1 becomes 0 with two pages.
            if (defaultTabPosition < 0) {
                defaultTabPosition = 0;
            } else if (defaultTabPosition > fragmentList.size() - 1) {
                defaultTabPosition = fragmentList.size() - 1;
            }
            // Posted so the page change runs after the current setup work instead of inside
            // onCreate.
            view_pager.post(() -> view_pager.setCurrentItem(defaultTabPosition));
        }

        provider = new KeyboardHeightProvider(this);
        // Forwards each height and orientation change to every fragment that observes keyboard
        // height.
        provider.setKeyboardHeightObserver((height, orientation) -> {
            for (TitleFragment titleFragment : fragmentList) {
                Fragment fragment = titleFragment.getFragment();
                if (fragment instanceof KeyboardHeightObserver) {
                    ((KeyboardHeightObserver) fragment).onKeyboardHeightChanged(height, orientation);
                }
            }
        });
        // The provider starts only after the decor view handles its queued work following
        // setContentView.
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
        // Releases the provider started in onCreate.
        provider.close();
    }

    private void findViewByIds() {
        ll_root = findViewById(R.id.ll_root);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);

        tv_toolbar_title.setText("在线建卡");

        iv_toolbar_back.setOnClickListener(v -> finish());

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public int getRootHeight() {
        return rootHeight;
    }

    /**
     * 0 is the adult page and 1 the child page, following the order in fragmentList.
     */
    public int currentFragmentPosition() {
        return view_pager.getCurrentItem();
    }

    public CreateJiuZhenCardOnlineChildPassBean getChildPassBean() {
        return childPassBean;
    }

    public CreateJiuZhenCardOnlineAdultPassBean getAdultPassBean() {
        return adultPassBean;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The height is recorded once; later focus changes do not overwrite it.
        if (hasFocus && rootHeight == 0) {
            rootHeight = ll_root.getHeight();
        }
    }
}
