/*
 * Shows the user's payments as swipeable tabs: MyPaymentsPagerAdapter supplies the pages and the
 * TabLayout is bound to the same ViewPager, so a swipe and a tab tap always select the same page.
 */
package com.jalnero.gallabex.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.adapters.MyPaymentsPagerAdapter;
import com.jalnero.gallabex.subclasses.BaseActivity;

/**
 * My payments: paid bookings and, when the app settings enable it, on-street parking transactions,
 * one tab each.
 */
public class MyPaymentsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.my_payments);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Setting the adapter before binding lets setupWithViewPager create the tabs from the
        // adapter's page titles right away.
        viewPager.setAdapter(new MyPaymentsPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
