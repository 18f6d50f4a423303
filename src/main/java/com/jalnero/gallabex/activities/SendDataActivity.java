package com.jalnero.gallabex.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.fragments.SendDataFragment;
import com.jalnero.gallabex.subclasses.BaseActivity;

/**
 * Sends one open command to the box in the launching intent (extras device_extra, command_extra,
 * box_log_extra) and shows the box's answer.
 */
public class SendDataActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Only on a first start. The fragment gets no arguments; the box, command and log come in
        // this activity's intent.
        if (savedInstanceState == null) {
            showFragment(SendDataFragment.getInstance(), null, false, R.id.content);
        }
    }
}
