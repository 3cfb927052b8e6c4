package com.gartetor.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager taken from a fixed list of fragments; page i is fragmentList.get(i).
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragmentList;

    /**
     * Pages get setUserVisibleHint calls as they come into view, which the sport fragments
     * override.
     */
    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
