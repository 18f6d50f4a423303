package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.BluetoothResponse;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

public class BatteryResponseRequest extends GsonRequest<BluetoothResponse> {

    /**
     * Make a HTTP GET request to get battery response
     *
     * @param parkingId                  	id of parking
     * @param bluetoothResponse             response read from accessbox
     * @param listener                      Response listener
     */
    public BatteryResponseRequest(final int parkingId,
                                  final String bluetoothResponse,
                                  Response.Listener<BluetoothResponse> listener,
                                  Response.ErrorListener errorListener) {
        // The raw response read from the accessbox travels inside the GET URL, not in a body, so
        // NetworkConstants decides how it is encoded.
        super(Method.GET,
                NetworkConstants.getBatteryResponseUrl(parkingId, bluetoothResponse),
                null,
                BluetoothResponse.class,
                listener,
                errorListener);
    }
}
