/*
 * Fetches payment data for one zone and prepares it before the listener sees it. It derives a
 * server clock offset from the first zone that reports a current time, and it sorts every zone's
 * scheduler hours. Dates in the reply are read to the second.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.payment.PscsListResponse;
import com.jalnero.gallabex.network.models.payment.Zone;
import com.jalnero.gallabex.utils.Utils;

import java.util.Collections;

public class GetPaymentInformationRequest extends JsonRequest<PscsListResponse> {

    public GetPaymentInformationRequest(int zoneId,
                                        VolleyListener<PscsListResponse> responseListener,
                                        LoadingListener loadingListener) {

        super(Request.Method.GET, NetworkConstants.getPaymentDataUrl(zoneId),
                null, responseListener, loadingListener,
                new TypeToken<PscsListResponse>() {}.getType());

        withDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected void deliverResponse(PscsListResponse response) {
        // The device timestamp is taken once, before the loop, so whichever zone sets the offset
        // is compared against the same instant.
        final long currentTimestamp = System.currentTimeMillis();
        if (response.getZones() != null) {
            for (int i = 0; i < response.getZones().size(); i++) {
                final Zone zone = response.getZones().get(i).getZone();
                // The offset is set only while it is still 0, so the first zone with a current
                // time sets it. Later zones only have their hours sorted.
                if (zone.getCurrentTime() != null && response.getServerOffset() == 0) {
                    response.setServerOffset(Utils.getServerTimeOffset(currentTimestamp,
                            zone.getCurrentTime().getTime()));
                }
                if (zone.getSchedulerHours() != null) {
                    // Collections.sort orders this list in place by natural order, so the hour
                    // entries must be Comparable.
                    Collections.sort(zone.getSchedulerHours());
                }
            }
        }
        super.deliverResponse(response);
    }
}
