/*
 * Updates an existing payment with a PUT of its JSON to version v4 of the API. Before delivery it
 * passes the device's computed end time and the server's end time to Utils.getServerTimeOffset and
 * stores the result on the reply.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.payment.PaymentModel;
import com.jalnero.gallabex.network.models.payment.PscsCreateResponse;
import com.jalnero.gallabex.utils.Utils;

public class UpdatePaymentRequest extends JsonRequest<PscsCreateResponse> {


    /**
     * End time calculated on the device, kept from construction until the reply arrives so it can
     * be set against the server's end time.
     */
    private long mCalculatedEndTime;

    public UpdatePaymentRequest(long calculatedEndTime, PaymentModel payment, VolleyListener<PscsCreateResponse> listener, LoadingListener loadingListener) {
        super(Request.Method.PUT, NetworkConstants.getUpdatePaymentUrl(payment.getPaymentId()), payment.toJson().toString(), listener, loadingListener,
                new TypeToken<PscsCreateResponse>() {
                }.getType());
        mCalculatedEndTime = calculatedEndTime;
        withDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Overrides the base API version for this request only.
     */
    @Override
    public String getApiVersion() {
        return "v4";
    }

    @Override
    protected void deliverResponse(PscsCreateResponse response) {
        if (response.startTime != null) {
            response.setServerTimeOffset(Utils.getServerTimeOffset(mCalculatedEndTime, response.endTime.getTime()));
        }
        super.deliverResponse(response);
    }
}
