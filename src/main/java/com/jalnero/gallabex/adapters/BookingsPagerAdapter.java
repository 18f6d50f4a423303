package com.jalnero.gallabex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalnero.gallabex.CustomApplication;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.fragments.BookingsFragment;

/**
 * <p/>
 * FragmentPagerAdapter is best for a tabbed navigation scheme that consists of a small, fixed number of tabs
 * which the user can move back and forth.
 * <p/>
 * The FragmentPagerAdapter best keeps all of the screens in memory. At any given time there will be up to three active fragment objects:
 * <p/>
 * - the current displayed page
 * <p/>
 * - the adjacent page to the left (unless you are already on the first page)
 * <p/>
 * - the adjacent page to the right (unless you are on the last page)
 */
public class BookingsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must equal the length of tabTitles and the number of cases in getItem.
     */
    final int PAGE_COUNT = 4;
    /**
     * Titles are read from the application context when the adapter is built, so they do not
     * follow later locale changes.
     */
    private String tabTitles[] = new String[]{
            stringFromResourceId(R.string.all_tab),
            stringFromResourceId(R.string.today_tab),
            stringFromResourceId(R.string.future_tab),
            stringFromResourceId(R.string.past_tab)};

    public BookingsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        // Stays null for any position outside 0 to 3.
        Fragment fragment = null;
        switch (position) {
            case 0:
                // An empty filter string selects the all-bookings tab; the other tabs pass actual,
                // future and past.
                fragment = BookingsFragment.newInstance("");
                break;
            case 1:
                fragment = BookingsFragment.newInstance("actual");
                break;
            case 2:
                fragment = BookingsFragment.newInstance("future");
                break;
            case 3:
                fragment = BookingsFragment.newInstance("past");
                break;
        }
        return fragment;
    }

    // Returns the number of pages
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    // Returns the page for the top of the tab at position
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    private String stringFromResourceId(int resourceId) {
        return CustomApplication.getContext().getResources().getString(resourceId);
    }
}
