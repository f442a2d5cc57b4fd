/*
 * Builds a two-tab screen: a ViewPager of child fragments, one for consultation records and one
 * for electronic prescriptions, linked to an XTabLayout. Each tab's title travels with its
 * fragment inside a TitleFragment and reaches the pager through TitleFragmentAdapter. When the
 * fragment is shown, it switches the status bar to light mode. The hosting page's dark mode is set
 * elsewhere.
 */
package com.britelin.zhujiang.mvp.ui.activity.consult.bottom_nav.record;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.TitleFragment;
import com.britelin.zhujiang.mvp.ui.activity.BaseFragment;
import com.britelin.zhujiang.mvp.ui.adapter.TitleFragmentAdapter;
import com.britelin.zhujiang.mvp.ui.widget.x_tab_layout.XTabLayout;
import com.britelin.zhujiang.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ConsultOnlineRecordFragment extends BaseFragment {
    private ImageView iv_toolbar_back;
    private TextView tv_toolbar_title;

    private XTabLayout tab_layout;
    private ViewPager view_pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consult_online_record, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible, so the light status-bar mode is set again
        // on each switch back to this tab.
        if (!hidden)
            ScreenUtil.setStatusBarLightMode(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //设置沉浸状态栏
        {
            // Kept local because the toolbar is needed only for the padding call.
            FrameLayout fl_toolbar = view.findViewById(R.id.fl_toolbar);
            ScreenUtil.setImmersiveStatusBarModeOnlyViewPadding(fl_toolbar);
        }

        iv_toolbar_back = view.findViewById(R.id.iv_toolbar_back);
        tv_toolbar_title = view.findViewById(R.id.tv_toolbar_title);
        tab_layout = view.findViewById(R.id.tab_layout);
        view_pager = view.findViewById(R.id.view_pager);

        // Hidden because this screen has no back navigation.
        iv_toolbar_back.setVisibility(View.INVISIBLE);
        tv_toolbar_title.setText("问诊记录");

        // List order sets tab order: records first, prescriptions second.
        fragmentList = new ArrayList<>();
        fragmentList.add(new TitleFragment("问医记录", new ConsultOnlineRecord_RecordFragment()));
        fragmentList.add(new TitleFragment("电子处方", new ConsultOnlineRecord_PrescriptionFragment()));

        // The child fragment manager is used because the pages are nested inside this fragment,
        // not the activity.
        TitleFragmentAdapter adapter = new TitleFragmentAdapter(getChildFragmentManager(), fragmentList);
        view_pager.setAdapter(adapter);
        // A limit equal to the page count (2) keeps both pages alive, so switching tabs does not
        // destroy the other page's view or its loaded data.
        view_pager.setOffscreenPageLimit(fragmentList.size());
        tab_layout.setupWithViewPager(view_pager);
    }

    private List<TitleFragment> fragmentList;
}
