package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.BoxLogsRoot;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

public class BatchBoxLogsRequest extends GsonRequest<BoxLogsRoot> {

    /**
     * Make a HTTP POST request to batch box logs
     *
     * @param listener         	Response listener
     * @param boxLogsJsonBody   Json body of POST request
     * @param errorListener     Listener for errors
     */
    public BatchBoxLogsRequest(Response.Listener<BoxLogsRoot> listener,
                               String boxLogsJsonBody,
                               Response.ErrorListener errorListener) {
        // POST to the box logs URL; the body string is sent as given, so the caller must have
        // serialized the logs to JSON beforehand.
        super(
                Method.POST,
                NetworkConstants.getBoxLogsUrl(),
                boxLogsJsonBody,
                BoxLogsRoot.class,
                listener,
                errorListener);
    }
}
