package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.BluetoothCommands;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

public class SetModuleInfoCommandRequest extends GsonRequest<BluetoothCommands> {

    /**
     * Make a HTTP POST request to update module info and get commands
     *
     * @param parkingId    id of parking
     * @param listener  Response listener
     */
    public SetModuleInfoCommandRequest(final Integer parkingId,
                                       String moduleInfoJsonBody,
                                       Response.Listener<BluetoothCommands> listener,
                                       Response.ErrorListener errorListener) {

        // Unlike the time and battery commands, this step sends a JSON body by POST.
        super(Method.POST,
                NetworkConstants.getSetModuleInfoCommandUrl(parkingId),
                moduleInfoJsonBody,
                BluetoothCommands.class,
                listener,
                errorListener);
    }
}
