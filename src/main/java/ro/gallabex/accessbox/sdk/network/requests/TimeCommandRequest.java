package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.BluetoothCommands;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

public class TimeCommandRequest extends GsonRequest<BluetoothCommands> {

    /**
     * Make a HTTP GET request to get time command
     *
     * @param parkingId    id of parking
     * @param listener  Response listener
     */
    public TimeCommandRequest(final int parkingId,
                              Response.Listener<BluetoothCommands> listener,
                              Response.ErrorListener errorListener) {
        // GET with no body; the parking id in the URL selects the time command, parsed into
        // BluetoothCommands.
        super(Method.GET,
                NetworkConstants.getTimeCommandUrl(parkingId),
                null,
                BluetoothCommands.class,
                listener,
                errorListener);
    }
}
