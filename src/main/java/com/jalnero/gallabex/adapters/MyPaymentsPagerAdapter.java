/*
 * Pager adapter whose tabs are fixed when it is built. The bookings tab is always first, and the
 * on-street parking tab is added only when AppSettings enables it. PAGE_COUNT is taken from the
 * title list once, so a change of that setting only shows up in a new adapter. Position 0 gives a
 * PaidBookingsFragment and position 1 a MyPaymentsFragment.
 */
package com.jalnero.gallabex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalnero.gallabex.CustomApplication;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.fragments.MyPaymentsFragment;
import com.jalnero.gallabex.fragments.PaidBookingsFragment;
import com.jalnero.gallabex.network.models.AppSettings;
import com.jalnero.gallabex.subclasses.BaseFragment;

import java.util.ArrayList;

/**
 * Adapter for the fragment with all possibilities to pay
 */
public class MyPaymentsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set once in the constructor from the number of titles, so the titles and the page count
     * always match.
     */
    final int PAGE_COUNT;
    private ArrayList<String> tabTitles = new ArrayList<>();

    public MyPaymentsPagerAdapter(FragmentManager fm) {
        super(fm);
        tabTitles.add(stringFromResourceId(R.string.bookings));
        // With on-street parking enabled there are two tabs; without it there is one, so the pager
        // asks only for position 0.
        if (AppSettings.getInstance().getEnableOnStreet()) {
            tabTitles.add(stringFromResourceId(R.string.on_street_parking));
        }
        PAGE_COUNT = tabTitles.size();
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                // payment for the fragment: booking
                fragment = PaidBookingsFragment.newInstance("");
                break;
            case 1:
                // payment for the fragment: on street parking
                fragment = MyPaymentsFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles share positions with the pages, so index 1 exists only when the on-street tab was
        // added.
        return tabTitles.get(position);
    }

    /**
     * Resolves titles through the application context, because the adapter itself holds no
     * Context.
     */
    private String stringFromResourceId(int resourceId) {
        return CustomApplication.getContext().getResources().getString(resourceId);
    }
}
