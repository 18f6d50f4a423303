package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.BluetoothResponse;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

public class SetFKeyResponseRequest extends GsonRequest<BluetoothResponse> {

    /**
     * Make a HTTP GET request to get set f key response
     *
     * @param parkingId                  	id of parking
     * @param bluetoothResponse             response read from accessbox
     * @param listener                      Response listener
     */
    public SetFKeyResponseRequest(final int parkingId,
                                  final String bluetoothResponse,
                                  Response.Listener<BluetoothResponse> listener,
                                  Response.ErrorListener errorListener) {
        // Second step of the set f key exchange: the box's reply goes back to the server in the
        // GET URL together with the parking id.
        super(Method.GET,
                NetworkConstants.getSetFKeyResponseUrl(parkingId, bluetoothResponse),
                null,
                BluetoothResponse.class,
                listener,
                errorListener);
    }
}
