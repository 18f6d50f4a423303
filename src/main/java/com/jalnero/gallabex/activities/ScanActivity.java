package com.jalnero.gallabex.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.fragments.InRangeFragment;
import com.jalnero.gallabex.subclasses.BaseActivity;

/**
 * Opened from the map's scan button: the access boxes in Bluetooth range with the smart keys that
 * open them.
 */
public class ScanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Only on a first start; after recreation the fragment manager has restored the scan
        // screen.
        if (savedInstanceState == null) {
            showFragment(InRangeFragment.getInstance(), null, false, R.id.content);
        }
    }
}
