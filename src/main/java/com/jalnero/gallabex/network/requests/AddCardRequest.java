/*
 * Builds a GET request for the add-card endpoint that sends no body and reads the JSON reply as a
 * PayUrlResponse for the given listeners. It reports API version v4 and passes each response on
 * unchanged.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.PayUrlResponse;

public class AddCardRequest extends JsonRequest<PayUrlResponse> {

    public AddCardRequest(VolleyListener<PayUrlResponse> responseListener,
            LoadingListener loadingListener)
   {
       // The anonymous TypeToken subclass keeps the PayUrlResponse type available at runtime for
       // the base class.
       super(Request.Method.GET, NetworkConstants.getAddCardUrl(), null, responseListener,
                loadingListener, new TypeToken<PayUrlResponse>() {}.getType());
    }

    @Override
    protected void deliverResponse(PayUrlResponse response) {
       super.deliverResponse(response);
    }

    @Override
    public String getApiVersion() {
        return "v4";
    }
}
