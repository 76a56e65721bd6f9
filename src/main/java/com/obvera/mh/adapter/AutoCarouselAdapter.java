/*
 * Serves a fixed list of fragments as view-pager pages: position i shows fragments.get(i), and the
 * page count is the list size. The list is held by reference, not copied.
 */
package com.obvera.mh.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 日报告顶部轮播页
 */
public class AutoCarouselAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;

    public AutoCarouselAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
