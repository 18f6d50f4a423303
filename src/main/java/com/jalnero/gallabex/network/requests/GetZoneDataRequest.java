/*
 * Fetches one zone by id with a GET and no body, reading a Zone whose dates go to the second.
 * Unlike GetPaymentInformationRequest, it computes no clock offset and does not sort hours.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.payment.Zone;

public class GetZoneDataRequest extends JsonRequest<Zone> {

    public GetZoneDataRequest(int zoneId,
                              VolleyListener<Zone> responseListener,
                              LoadingListener loadingListener) {

        super(Request.Method.GET, NetworkConstants.getZoneDataUrl(zoneId),
                null, responseListener, loadingListener,
                new TypeToken<Zone>() {}.getType());

        withDateFormat("yyyy-MM-dd HH:mm:ss");
    }

}
