package com.jalnero.gallabex;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.facebook.FacebookSdk;
import com.jalnero.gallabex.utils.NetworkChangeReceiver;

import ro.gallabex.accessbox.sdk.AccessBoxSDK;

/**
 * The manifest's application: keeps the application context for the code that has no other,
 * initialises the Facebook SDK and registers NetworkChangeReceiver, which tells the activities when the connection goes or returns.
 */
public class CustomApplication extends Application {
    /**
     * Set once in onCreate; anything that reads it before this application's onCreate has run gets
     * null.
     */
    private static Context sContext;

    /**
     * Returns the application context, not an activity, so it lives as long as the process.
     */
    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        AccessBoxSDK.init(this);
        // The Facebook login needs the SDK set up first; it reads the app id from the manifest.
        FacebookSdk.sdkInitialize(sContext);
        // Registered here: a manifest receiver gets no connectivity broadcasts from API 24 on.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
