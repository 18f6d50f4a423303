/*
 * Sends a DELETE for one car, identified by the string form of its CarPlate, and expects no body
 * back, hence the Void result type.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.CarPlate;

public class DeleteCarRequest extends JsonRequest<Void> {

    public DeleteCarRequest(CarPlate carPlate,
                            VolleyListener<Void> responseListener,
                            LoadingListener loadingListener) {

        // carPlate.toString() becomes part of the URL, so carPlate must be non-null.
        super(Request.Method.DELETE, NetworkConstants.getDeleteCarUrl(carPlate.toString()), null,
                responseListener, loadingListener, new TypeToken<Void>() {}.getType());
    }
}
