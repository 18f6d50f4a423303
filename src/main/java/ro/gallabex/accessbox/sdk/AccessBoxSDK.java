package ro.gallabex.accessbox.sdk;

import android.content.Context;

/**
 * Holds the application context the SDK builds its request queue from; the app initialises it
 * once at start.
 */
public class AccessBoxSDK {

    private static Context sApplicationContext;

    public static void init(Context context) {
        // Keeps the application context, so an Activity passed in is not held.
        sApplicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        // Null until init has run.
        return sApplicationContext;
    }
}
