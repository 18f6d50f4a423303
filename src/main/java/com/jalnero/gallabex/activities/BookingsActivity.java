/*
 * Shows the user's bookings as swipeable tabs: BookingsPagerAdapter supplies the pages and the
 * TabLayout is bound to the same ViewPager, so a tab tap and a swipe always select the same page.
 */
package com.jalnero.gallabex.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.adapters.BookingsPagerAdapter;
import com.jalnero.gallabex.subclasses.BaseActivity;

/**
 * The user's bookings in four tabs: all, today, future and past.
 */
public class BookingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.bookings);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter is set before the tabs are bound so that setupWithViewPager can build the
        // tabs from its page titles at once.
        viewPager.setAdapter(new BookingsPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
