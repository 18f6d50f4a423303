package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.BluetoothCommands;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

public class SetTimeCommandRequest extends GsonRequest<BluetoothCommands> {

    /**
     * Make a HTTP GET request to get set time command
     *
     * @param parkingId                     id of parking
     * @param localTimeIso8601              string with local time of Android phone
     * @param timeZoneName                  string with local time zone from Android phone
     * @param listener                      Response listener
     */
    public SetTimeCommandRequest(final int parkingId,
                                 final String localTimeIso8601,
                                 final String timeZoneName,
                                 Response.Listener<BluetoothCommands> listener,
                                 Response.ErrorListener errorListener) {
        // Both the local time string and the time zone name go into the GET URL alongside the
        // parking id; no body is sent.
        super(Method.GET,
                NetworkConstants.getSetTimeCommandUrl(parkingId, localTimeIso8601, timeZoneName),
                null,
                BluetoothCommands.class,
                listener,
                errorListener);
    }
}
