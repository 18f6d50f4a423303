/*
 * Logs in with a Facebook access token by posting it as JSON to a separate login endpoint. As a
 * LoginRequest it goes through that class's second constructor and inherits its response handling,
 * which stores the token and account on success.
 */
package com.jalnero.gallabex.network.requests;

import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.models.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FBLoginRequest extends LoginRequest {

    public FBLoginRequest(String facebookToken,
                          VolleyListener<LoginResponse> responseListener,
                          LoadingListener loadingListener)
   {
       super(Method.POST, "https://www.carpark-service.example/api/car_driver/fo_users/logins/facebook2",
                getParams(facebookToken).toString(), responseListener, loadingListener,
                new TypeToken<LoginResponse>() {}.getType());
    }

    private static JSONObject getParams(String facebookToken) {
        final JSONObject object = new JSONObject();
        try {
            // Example body: token "abc" gives {"facebook_access_token":"abc"}.
            object.put("facebook_access_token", facebookToken);
        } catch (JSONException ignored) {
        }
        return object;
    }


    @Override
    protected boolean hasToBeLoggedIn() {
        return false;
    }
}
