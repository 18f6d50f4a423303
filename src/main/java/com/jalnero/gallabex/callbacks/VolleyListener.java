/*
 * Combines Volley's success Response.Listener with ErrorListener, so one object receives either a
 * result or a ServerError.
 */
package com.jalnero.gallabex.callbacks;

import com.android.volley.Response;

public interface VolleyListener<T> extends Response.Listener<T>, ErrorListener {
}
