package com.jalnero.gallabex;

import android.app.Application;
import android.content.Context;

import ro.gallabex.accessbox.sdk.AccessBoxSDK;

/**
 * The manifest's application: keeps the application context for the code that has no other.
 */
public class CustomApplication extends Application {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        AccessBoxSDK.init(this);
    }
}
