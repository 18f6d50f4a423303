/*
 * Stores the API host and token in static fields of NetworkConstants and queues the SDK's two
 * requests on the shared Volley queue. Results come back through the listeners passed to each
 * method.
 */
package ro.gallabex.accessbox.sdk;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.BoxLogsRoot;
import ro.gallabex.accessbox.sdk.models.SmartKeys;
import ro.gallabex.accessbox.sdk.network.requests.BatchBoxLogsRequest;
import ro.gallabex.accessbox.sdk.network.requests.SharedRequestQueue;
import ro.gallabex.accessbox.sdk.network.requests.SmartKeysRequest;

/**
 * Sets the SDK's host and token and sends its requests through the shared queue.
 */
public class WebRequestManager {

    /**
     * These static fields are shared by every request, so the newest instance's host and token
     * apply to all of them; GsonRequest reads the token whenever it builds the headers.
     */
    public WebRequestManager(String apiHostUrl, String accessToken) {
        NetworkConstants.apiHostUrl = apiHostUrl;
        NetworkConstants.accessToken = accessToken;
    }

    public void performSmartKeys(Response.Listener<SmartKeys> listener, Response.ErrorListener errorListener) {
        SharedRequestQueue.getInstance().addToRequestQueue(new SmartKeysRequest(listener, errorListener));
    }

    /**
     * The body is passed on as given, already serialised as JSON.
     */
    public void boxLogsRequest(Response.Listener<BoxLogsRoot> listener, String boxLogsJsonBody, Response.ErrorListener errorListener) {
        SharedRequestQueue.getInstance().addToRequestQueue(new BatchBoxLogsRequest(listener, boxLogsJsonBody, errorListener));
    }
}
