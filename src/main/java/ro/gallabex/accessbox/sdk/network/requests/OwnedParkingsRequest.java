/*
 * Builds a GET request for the owned parkings URL, with OwnedParkings as the response type,
 * passing results to the listener and failures to the error listener.
 */
package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.OwnedParkings;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

public class OwnedParkingsRequest extends GsonRequest<OwnedParkings> {

    public OwnedParkingsRequest(Response.Listener<OwnedParkings> listener,
                                Response.ErrorListener errorListener) {
        // The body is null because this GET sends no payload.
        super(Method.GET, NetworkConstants.getOwnedParkingsUrl(), null,
                OwnedParkings.class, listener, errorListener);
    }
}
