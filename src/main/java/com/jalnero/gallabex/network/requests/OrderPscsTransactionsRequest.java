/*
 * Fetches one page of order transactions with a GET and no body, reading the reply as an
 * OrderPscsTransactionsRoot.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.models.OrderPscsTransactionsRoot;
import com.jalnero.gallabex.network.JsonRequest;

public class OrderPscsTransactionsRequest extends JsonRequest<OrderPscsTransactionsRoot> {

    public OrderPscsTransactionsRequest(int page,
                                        VolleyListener<OrderPscsTransactionsRoot> responseListener,
                                        LoadingListener loadingListener) {

        super(Request.Method.GET, NetworkConstants.getOrderPscsTransactionsUrl(page),
                null, responseListener, loadingListener,
                new TypeToken<OrderPscsTransactionsRoot>() {}.getType());
    }

    @Override
    public String getApiVersion() {
        // Reports v3. AddCardRequest, CreateBookingRequest and CreatePaymentRequest report v4, and
        // the other requests here don't override this method.
        return "v3";
    }
}
