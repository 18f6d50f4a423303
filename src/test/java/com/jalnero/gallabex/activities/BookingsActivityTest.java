/*
 * Checks the bookings screen opened from the side menu: its four tabs and their titles, the
 * empty-list message, then each tab's first page and paging by scrolling once a set of confirmed
 * bookings exists. The bookings are made with the api and book helpers inherited from
 * LoggedInDriver; the list helper finds a tab's list by its fragment's filter argument and is also
 * used by other tests.
 */
package com.jalnero.gallabex.activities;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.jalnero.gallabex.Backend;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.fragments.BookingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingsActivityTest extends LoggedInDriver {

    /**
     * The filter argument of each tab in tab order; the empty string is the all tab.
     */
    private static final String[] FILTERS = {"", "actual", "future", "past"};

    @Test
    public void theSideMenuOpensFourTabsEachPagedByScrollingAndAnEmptyListShowsItsMessage() throws Exception {
        BookingsActivity activity = openFromSideMenu(R.id.menu_bookings, BookingsActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        int[] titles = {R.string.all_tab, R.string.today_tab, R.string.future_tab, R.string.past_tab};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(activity.getString(titles[i]), tabs.getTabAt(i).getText().toString());
        }
        assertEmptyMessage((View) list(activity, "").getParent(), R.string.bookings_list_empty);

        long hour = 3600;
        // One booking runs now, one ended 22 hours ago and eleven start two days or more ahead,
        // giving 13 in all, 1 current, 11 future and 1 past.
        book(-hour, hour);
        book(-23 * hour, -22 * hour);
        for (int i = 0; i < 11; i++) {
            book((48 + i) * hour, (49 + i) * hour);
        }
        activity = openFromSideMenu(R.id.menu_bookings, BookingsActivity.class);
        // A page holds ten rows, so only the all and future tabs need scrolling to reach their
        // full counts.
        int[] firstPage = {10, 1, 10, 1};
        int[] all = {13, 1, 11, 1};
        for (int tab = 0; tab < FILTERS.length; tab++) {
            ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(tab);
            ListView list = list(activity, FILTERS[tab]);
            int rows = firstPage[tab];
            // Waits for the count and for laid-out rows, since each tab loads its page in the
            // background.
            Backend.await(() -> list.getCount() == rows && list.getChildCount() > 0);
            assertEquals(rows, list.getCount());
            if (all[tab] > rows) {
                scrollToTheEnd(list, all[tab]);
            }
        }
    }

    /** A confirmed free booking, its times in seconds from now. */
    private static void book(long from, long to) throws Exception {
        // Parking 2 is free, so the booking is confirmed at once with no payment.
        api("PUT", "/api/car_driver/bookings/" + book(2, from, to) + "/confirm", null);
    }

    /** The list of the tab that shows the bookings of a filter. */
    static ListView list(BookingsActivity activity, String filter) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Matches the tab by its fragment's filter argument; with no such fragment the test
            // fails below.
            if (fragment instanceof BookingsFragment && filter.equals(fragment.getArguments().getString("filter"))) {
                return fragment.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no tab for " + filter);
    }
}
