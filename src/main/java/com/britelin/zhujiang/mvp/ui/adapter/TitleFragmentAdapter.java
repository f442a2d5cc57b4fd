package com.britelin.zhujiang.mvp.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.britelin.zhujiang.mvp.bean.TitleFragment;

import java.util.List;

/**
 * ViewPager adapter over a list of {@link TitleFragment}; the titles become the tab texts
 * (XTabLayout.setupWithViewPager reads them through getPageTitle).
 */
public class TitleFragmentAdapter extends FragmentPagerAdapter {

    private List<TitleFragment> list;

    public TitleFragmentAdapter(FragmentManager fm, List<TitleFragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a position's fragment only when its FragmentManager holds
        // none for it yet, so the fragment returned here is kept and reused after that.
        return list.get(position).getFragment();
    }

    @Override
    public int getCount() {
        // A null list shows no pages. The list is kept as passed, so a caller that changes it must
        // call notifyDataSetChanged before the pager sees the change.
        return list == null ? 0 : list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).getTitle();
    }
}
