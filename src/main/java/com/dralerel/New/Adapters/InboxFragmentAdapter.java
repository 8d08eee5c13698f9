/*
 * Supplies a two-page pager whose pages come from a caller-given array in swapped order: page 0
 * shows fragments[1] and page 1 shows fragments[0], and getPageTitle follows the same position
 * mapping.
 */
package com.dralerel.New.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class InboxFragmentAdapter extends FragmentPagerAdapter {

    Fragment[] fragments;

    public InboxFragmentAdapter(FragmentManager fm, Context context, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null; getCount keeps the pager to those two.
        switch (position) {
            case 1:
                return fragments[0];
            case 0:
                return fragments[1];
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 1:
                return " درخواست های من ";
            case 0:
                return " پیشنهاد های کار ";
        }
        return null;
    }
}
