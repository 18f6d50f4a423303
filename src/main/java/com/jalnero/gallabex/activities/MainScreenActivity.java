/*
 * Entry screen once logged in: with no stored OAuth data it hands over to LoginActivity and
 * finishes, otherwise it shows MainMapFragment in R.id.content with a side menu in a DrawerLayout.
 * Each menu entry either starts another activity or shows a fragment in R.id.content, and the
 * drawer closes after every choice. lockSideMenu and unlockSideMenu let SideMenuListener callers
 * keep the drawer shut or free it again.
 */
package com.jalnero.gallabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.SideMenuListener;
import com.jalnero.gallabex.fragments.MainMapFragment;
import com.jalnero.gallabex.fragments.MyAccessLogsFragment;
import com.jalnero.gallabex.fragments.MyCardsFragment;
import com.jalnero.gallabex.fragments.MyCarsFragment;
import com.jalnero.gallabex.fragments.TutorialFragment;
import com.jalnero.gallabex.fragments.WebViewFragment;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.network.models.AppSettings;
import com.jalnero.gallabex.subclasses.BaseActivity;

/**
 * The launcher: a toolbar, the parkings map in R.id.content and the side menu in a DrawerLayout.
 * Without a stored token it opens the login screen instead.
 */
public class MainScreenActivity extends BaseActivity implements SideMenuListener, NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so on the login path no layout is inflated and the
        // return skips all view setup, leaving mDrawerLayout null.
        if (NetworkData.getOAuthData() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ((NavigationView) findViewById(R.id.side_menu)).setNavigationItemSelectedListener(this);
        // AppSettings.refresh runs on every creation, recreations included, not only on the first
        // one.
        AppSettings.refresh(this);

        // After recreation the fragment manager has restored the map screen
        if (savedInstanceState == null)
            showFragment(new MainMapFragment(), null, false, R.id.content);
    }

    /**
     * Opens the drawer from the start edge, the left in left-to-right layouts; it needs
     * mDrawerLayout, which only a logged-in onCreate sets.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void lockSideMenu() {
        // LOCKED_CLOSED closes an open drawer and stops the user from swiping it open until
        // unlockSideMenu; openDrawer can still open it from code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void unlockSideMenu() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // An id matching no case falls through to closing the drawer without opening anything.
        switch (item.getItemId()) {
            case R.id.menu_payment:
                startActivity(new Intent(this, PaymentActivity.class));
                break;
            case R.id.menu_bookings:
                startActivity(new Intent(this, BookingsActivity.class));
                break;
            case R.id.menu_my_payments:
                startActivity(new Intent(this, MyPaymentsActivity.class));
                break;
            case R.id.menu_my_cars:
                showFragmentAnimated(MyCarsFragment.getInstance(), null, true, R.id.content);
                break;
            case R.id.menu_my_cards:
                showFragmentAnimated(MyCardsFragment.getInstance(), null, true, R.id.content);
                break;
            case R.id.menu_my_access_logs:
                showFragmentAnimated(MyAccessLogsFragment.getInstance(), null, true, R.id.content);
                break;
            case R.id.menu_support:
                startActivity(new Intent(this, SupportActivity.class));
                break;
            case R.id.menu_tutorial:
                showFragmentAnimated(new TutorialFragment(), null, true, R.id.content);
                break;
            case R.id.menu_terms:
                showFragmentAnimated(WebViewFragment.getInstance(null, getString(R.string.drawer_terms)), null, true, R.id.content);
                break;
        }
        // The drawer closes and true is returned for every item, so any tapped entry is shown as
        // selected, whether or not the switch handled it.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
}
