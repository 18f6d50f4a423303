/*
 * Keeps one lazily created instance holding one Volley RequestQueue, so every request added
 * through it goes to the same queue.
 */
package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import ro.gallabex.accessbox.sdk.AccessBoxSDK;

public class SharedRequestQueue {

    private RequestQueue mRequestQueue;

    private static SharedRequestQueue sInstance = null;

    /**
     * Creates the queue as soon as the single instance exists.
     */
    private SharedRequestQueue() {
        mRequestQueue = getRequestQueue();
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized SharedRequestQueue getInstance() {
        if (sInstance == null) {
            sInstance = new SharedRequestQueue();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built the first time from the SDK's application context, and reused on every later
            // call.
            mRequestQueue = Volley.newRequestQueue(AccessBoxSDK.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
