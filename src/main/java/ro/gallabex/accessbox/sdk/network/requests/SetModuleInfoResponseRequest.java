package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.BluetoothResponse;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

public class SetModuleInfoResponseRequest extends GsonRequest<BluetoothResponse> {

    /**
     * Make a HTTP POST request to complete bluetooth response flow for module info
     *
     * @param parkingId    id of parking
     * @param responseJsonBody  response read from accessbox as json body
     * @param listener  Response listener
     */
    public SetModuleInfoResponseRequest(final Integer parkingId,
                                        final String responseJsonBody,
                                        Response.Listener<BluetoothResponse> listener,
                                        Response.ErrorListener errorListener) {
        // Closes the module info exchange by POSTing the box reply as a JSON body instead of a URL
        // parameter.
        super(Method.POST,
                NetworkConstants.getSetModuleInfoResponseUrl(parkingId),
                responseJsonBody,
                BluetoothResponse.class,
                listener,
                errorListener);
    }
}
