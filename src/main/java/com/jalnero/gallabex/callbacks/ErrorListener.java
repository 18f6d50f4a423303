/*
 * Callback that receives a ServerError; VolleyListener pairs it with Volley's success listener.
 */
package com.jalnero.gallabex.callbacks;

import com.jalnero.gallabex.network.models.ServerError;

public interface ErrorListener {

    void onErrorResponse(ServerError error);
}
