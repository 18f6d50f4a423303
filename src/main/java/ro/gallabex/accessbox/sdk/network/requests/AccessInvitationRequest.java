/*
 * Sends a caller-built JSON string by POST to the invitations URL, with SmartKeyRoot as the
 * response type, so results go to the listener and failures to the error listener.
 */
package ro.gallabex.accessbox.sdk.network.requests;

import com.android.volley.Response;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.models.SmartKeyRoot;
import ro.gallabex.accessbox.sdk.network.GsonRequest;

public class AccessInvitationRequest extends GsonRequest<SmartKeyRoot> {

    /**
     * The body string is passed on unchanged and nothing here builds or checks it, so its shape
     * must already match the invitation format.
     */
    public AccessInvitationRequest(Response.Listener<SmartKeyRoot> listener,
                                   String accessRequestJsonBody,
                                   Response.ErrorListener errorListener) {
        super(
                Method.POST,
                NetworkConstants.getInvitationsUrl(),
                accessRequestJsonBody,
                SmartKeyRoot.class,
                listener,
                errorListener);
    }
}
