package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.ModuleInfo;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

public class GetModuleInfoRequest extends GsonRequest<ModuleInfo> {

    /**
     * Make a HTTP GET request to get module info
     *
     * @param macAddress    mac address of module
     * @param listener  Response listener
     */
    public GetModuleInfoRequest(final String macAddress,
                                 Response.Listener<ModuleInfo> listener,
                                 Response.ErrorListener errorListener) {
        // GET with no body; the mac address string is passed into the URL builder and the reply is
        // parsed as ModuleInfo.
        super(Method.GET,
                NetworkConstants.getModuleInfoUrl(macAddress),
                null,
                ModuleInfo.class,
                listener,
                errorListener);
    }
}
