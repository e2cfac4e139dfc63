/*
 * Serves a ready-made list of fragments to a ViewPager by index, and the list's size is the page
 * count. FragmentPagerAdapter calls getItem only for positions that have no fragment yet.
 */
package com.valterel.grouppage.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the given fragments, in list order.
 */
public class GroupPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;

    public GroupPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.mFragments = fragments;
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
