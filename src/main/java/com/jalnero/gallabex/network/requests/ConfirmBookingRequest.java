/*
 * Sends a PUT with no body to confirm a booking, identified by its id, and reads the reply as a
 * Booking.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.models.Booking;
import com.jalnero.gallabex.network.JsonRequest;

public class ConfirmBookingRequest extends JsonRequest<Booking> {

    public ConfirmBookingRequest(Booking booking,
                                 VolleyListener<Booking> responseListener,
                                 LoadingListener loadingListener) {

        // booking must be non-null, because its id is read to build the URL before the request
        // exists.
        super(Request.Method.PUT, NetworkConstants.getConfirmBookingUrl(booking.getId()),
                null, responseListener, loadingListener,
                new TypeToken<Booking>() {}.getType());
    }
}
