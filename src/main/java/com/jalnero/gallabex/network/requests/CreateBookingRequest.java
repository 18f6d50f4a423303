/*
 * Posts a new booking as JSON and reads the server's reply back as a BookingRoot, reporting API
 * version v4.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.models.BookingRoot;
import com.jalnero.gallabex.network.JsonRequest;

public class CreateBookingRequest extends JsonRequest<BookingRoot> {

    public CreateBookingRequest(BookingRoot bookingRoot,
                                VolleyListener<BookingRoot> responseListener,
                                LoadingListener loadingListener) {

        // The body is the string form of bookingRoot.toJson(), made once here, so later changes to
        // bookingRoot are not sent.
        super(Request.Method.POST, NetworkConstants.getCreateBookingUrl(),
                bookingRoot.toJson().toString(), responseListener, loadingListener,
                new TypeToken<BookingRoot>() {}.getType());
    }

    @Override
    public String getApiVersion() {
        return "v4";
    }
}
