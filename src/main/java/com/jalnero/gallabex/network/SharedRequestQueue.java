/*
 * Holds one lazily created Volley queue for the app, built from the application context, and
 * offers cancel helpers that select requests by tag, skipping any whose response was already
 * delivered.
 */
package com.jalnero.gallabex.network;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jalnero.gallabex.CustomApplication;

public class SharedRequestQueue {
    private static RequestQueue mRequestQueue;

    private SharedRequestQueue() {
        // Get a RequestQueue
        mRequestQueue = getRequestQueue();
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(CustomApplication.getContext());
        }
        return mRequestQueue;
    }

    public static void cancelAllRequests() {
        // An empty tag matches every request in the filter below, so this cancels all requests
        // still awaiting a response.
        cancelAllRequestsContainingTag("");
    }

    public static void cancelAllRequestsContainingTag(final String tag) {
        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // A tag is matched when it contains the given text, so "bookings" also matches
                // "paidbookings".
                String requestTag = (String) request.getTag();

                return (TextUtils.isEmpty(tag) ||
                        (requestTag != null && requestTag.contains(tag))) && !request.hasHadResponseDelivered();
            }
        });
    }

    public static void cancelAllRequests(final String tag) {
        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Unlike the method above, this needs an exact tag match and a non-null tag
                // argument.
                return tag.equals(request.getTag()) && !request.hasHadResponseDelivered();
            }
        });
    }

    public static void stopPendingRequests() {
        if (mRequestQueue != null) {
            final RequestQueue queue = mRequestQueue;
            // The field is cleared first, so the next getRequestQueue call builds a fresh queue
            // while this one is cancelled and stopped.
            mRequestQueue = null;
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });

            queue.stop();
        }
    }

    public void addToRequestQueue(Request<?> req) {
        getRequestQueue().add(req);
    }

}
