/*
 * Fetches the app settings with a GET and no body and reads the reply as AppSettings. Like the
 * login requests, it answers false to hasToBeLoggedIn.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.AppSettings;

public class GetAppSettingsRequest extends JsonRequest<AppSettings> {

    public GetAppSettingsRequest(VolleyListener<AppSettings> responseListener,
                                 LoadingListener loadingListener) {
        super(Request.Method.GET, NetworkConstants.getAppSettingsUrl(),
                null, responseListener, loadingListener,
                new TypeToken<AppSettings>() {}.getType());
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return false;
    }
}
