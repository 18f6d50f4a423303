package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.BluetoothResponse;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

public class TimeResponseRequest extends GsonRequest<BluetoothResponse> {

    /**
     * Make a HTTP GET request to get time response
     *
     * @param parkingId                  	id of parking
     * @param bluetoothResponse             response read from accessbox
     * @param listener                      Response listener
     */
    public TimeResponseRequest(final int parkingId,
                               final String bluetoothResponse,
                               Response.Listener<BluetoothResponse> listener,
                               Response.ErrorListener errorListener) {
        // Sends the accessbox reply to the time command back to the server in the GET URL with the
        // parking id.
        super(Method.GET,
                NetworkConstants.getTimeResponseUrl(parkingId, bluetoothResponse),
                null,
                BluetoothResponse.class,
                listener,
                errorListener);
    }
}
