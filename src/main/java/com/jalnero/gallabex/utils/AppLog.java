package com.jalnero.gallabex.utils;

import android.util.Log;

/**
 * Debug logging that can be silenced in one place.
 */
public class AppLog {
    /**
     * Public and static: turning it off silences every call to d.
     */
    public static boolean enabled = true;

    public static void d(String tag, String message) {
        // Null messages are skipped, never logged.
        if (enabled && message != null) {
            Log.d(tag, message);
        }
    }
}
