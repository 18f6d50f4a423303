/*
 * On each connectivity broadcast, checks whether the active network is connected and sends the
 * result as an int extra in an in-app local broadcast. isNetworkAvailable runs the same check
 * synchronously for callers that need the status right away.
 */
package com.jalnero.gallabex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Network change and status receiver.
 * Sends a message to interested activity within the app whether the current connection is available or not.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Receivers must register for this exact action string with LocalBroadcastManager to hear
     * connectivity updates.
     */
    public static final String CONNECTIVITY_CHANGED = "conectiivty_changed";
    public static final String CONNECTION_STATUS_KEY = "conenction_status_key";
    public static final int INTERNET_CONNECTION_AVAILABLE = 1;
    public static final int INTERNET_CONNECTION_NOT_AVAILABLE = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        Intent connectionIntent = new Intent(CONNECTIVITY_CHANGED);
        // A null NetworkInfo means there is no default network, and it is reported as not
        // available.
        if (networkInfo != null && networkInfo.isConnected()) {
            connectionIntent.putExtra(CONNECTION_STATUS_KEY, INTERNET_CONNECTION_AVAILABLE);
        } else {
            connectionIntent.putExtra(CONNECTION_STATUS_KEY, INTERNET_CONNECTION_NOT_AVAILABLE);
        }
        // A local broadcast is delivered only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(connectionIntent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
