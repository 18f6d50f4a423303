package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.AccessCommand;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

public class AccessCommandRequest extends GsonRequest<AccessCommand> {

    /**
     * Make a HTTP GET request to get access command
     *
     * @param smartKeyId id of smart key
     * @param listener  Response listener
     */
    public AccessCommandRequest(final int smartKeyId, Response.Listener<AccessCommand> listener,
                                Response.ErrorListener errorListener) {
        // GET with a null body; the smart key id is placed in the URL, so the response is parsed
        // into an AccessCommand instance.
        super(Method.GET,
                NetworkConstants.getAccessCommandUrl(smartKeyId),
                null,
                AccessCommand.class,
                listener,
                errorListener);
    }
}
