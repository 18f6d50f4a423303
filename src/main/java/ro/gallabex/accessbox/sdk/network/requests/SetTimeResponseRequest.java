package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.BluetoothResponse;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

public class SetTimeResponseRequest extends GsonRequest<BluetoothResponse> {

    /**
     * Make a HTTP GET request to get set time response
     *
     * @param parkingId                  	id of parking
     * @param bluetoothResponse             response read from accessbox
     * @param listener                      Response listener
     */
    public SetTimeResponseRequest(final int parkingId,
                                  final String bluetoothResponse,
                                  Response.Listener<BluetoothResponse> listener,
                                  Response.ErrorListener errorListener) {
        // Sends the accessbox reply to the set time command back in the GET URL; the result is
        // parsed into BluetoothResponse.
        super(Method.GET,
                NetworkConstants.getSetTimeResponseUrl(parkingId, bluetoothResponse),
                null,
                BluetoothResponse.class,
                listener,
                errorListener);
    }
}
