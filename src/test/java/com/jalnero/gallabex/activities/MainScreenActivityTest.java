package com.jalnero.gallabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.jalnero.gallabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {

    @Test
    public void launcherShowsTitleAndLocksTheSideMenu() {
        // the map on the launcher needs the location permission, which the host grants
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainScreenActivity activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.activity_title);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.lockSideMenu();
        activity.openDrawer();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        activity.unlockSideMenu();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }
}
