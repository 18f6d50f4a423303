package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.BluetoothCommands;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

public class SetFKeyCommandRequest extends GsonRequest<BluetoothCommands> {

    /**
     * Make a HTTP GET request to get set f key command
     *
     * @param parkingId                     id of parking
     * @param listener                      Response listener
     */
    public SetFKeyCommandRequest(final int parkingId,
                                 Response.Listener<BluetoothCommands> listener,
                                 Response.ErrorListener errorListener) {
        // GET with no body; the parking id alone picks the set f key command, parsed into
        // BluetoothCommands for sending over bluetooth.
        super(Method.GET,
                NetworkConstants.getSetFKeyCommandUrl(parkingId),
                null,
                BluetoothCommands.class,
                listener,
                errorListener);
    }
}
