/*
 * Builds a GET request for the smart keys URL with no body, with SmartKeys as the response type,
 * passing results and errors to the two listeners.
 */
package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.SmartKeys;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

/**
 * Only construction happens here; the request runs once it is added to a Volley queue such as
 * SharedRequestQueue.
 */
public class SmartKeysRequest extends GsonRequest<SmartKeys> {

    /**
     * Make a HTTP GET request to get smart keys
     *
     * @param listener  Response listener
     */
    public SmartKeysRequest(Response.Listener<SmartKeys> listener,
                            Response.ErrorListener errorListener) {
        super(Method.GET,
                NetworkConstants.getSmartKeysUrl(),
                null,
                SmartKeys.class,
                listener,
                errorListener);
    }
}
