/*
 * Serves a fixed list of fragments as pager pages and pairs each one with a title from a parallel
 * list, so a TabLayout bound to the pager labels tab i with titles.get(i). Both lists are held by
 * reference.
 */
package com.obvera.mh.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 登录/注册两页，标题供TabLayout使用
 */
public class LoginAndRegisterAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    private List<String> mTitles;

    public LoginAndRegisterAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * The titles list needs an entry for every fragment position; a shorter list makes this throw
     * IndexOutOfBoundsException.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
