/*
 * Posts a payment as JSON and reads the reply as a PscsCreateResponse with second-precision dates.
 * Before the listener gets the reply, it records how far the device clock is ahead of the start
 * time the server reports. The request reports API version v4.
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

public class CreatePaymentRequest extends JsonRequest<PscsCreateResponse> {

    public CreatePaymentRequest(PaymentModel paymentModel,
                                VolleyListener<PscsCreateResponse> responseListener,
                                LoadingListener loadingListener) {

        super(Request.Method.POST, NetworkConstants.getPaymentUrl(),
                paymentModel.toJson().toString(),
                responseListener, loadingListener,
                new TypeToken<PscsCreateResponse>() {}.getType());

        withDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected void deliverResponse(PscsCreateResponse response) {
        if (response.startTime != null) {
            // Offset is device time minus start time, in milliseconds. For example, a device clock
            // at 10:00:05 and a startTime of 10:00:00 give 5000. Without a start time the offset
            // is left as it was.
            final long currentTimestamp = System.currentTimeMillis();
            response.setServerTimeOffset(currentTimestamp - response.startTime.getTime());
        }
        super.deliverResponse(response);
    }

    @Override
    public String getApiVersion() {
        return "v4";
    }
}
