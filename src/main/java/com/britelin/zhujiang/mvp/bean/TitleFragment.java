package com.britelin.zhujiang.mvp.bean;

import android.support.v4.app.Fragment;

/**
 * One page of a tabbed ViewPager: the tab title and the fragment shown for it.
 */
public class TitleFragment {

    private String title;
    /**
     * The same fragment instance is kept and returned on every call, never recreated.
     */
    private Fragment fragment;

    public TitleFragment(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
