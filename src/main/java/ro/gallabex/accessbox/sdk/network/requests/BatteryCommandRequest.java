package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.BluetoothCommands;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

public class BatteryCommandRequest extends GsonRequest<BluetoothCommands> {

    /**
     * Make a HTTP GET request to get battery command
     *
     * @param parkingId    id of parking
     * @param listener  Response listener
     */
    public BatteryCommandRequest(final int parkingId,
                                 Response.Listener<BluetoothCommands> listener,
                                 Response.ErrorListener errorListener) {
        // GET with no body; only the parking id, placed in the URL, selects the battery command
        // returned as BluetoothCommands.
        super(Method.GET,
                NetworkConstants.getBatteryCommandUrl(parkingId),
                null,
                BluetoothCommands.class,
                listener,
                errorListener);
    }
}
