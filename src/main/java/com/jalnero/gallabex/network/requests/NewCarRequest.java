/*
 * Adds a car by posting its CarPlate, serialized by Gson, to the cars URL and reading a CarPlate
 * back. Server errors are not shown as a toast.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.CarPlate;

public class NewCarRequest extends JsonRequest<CarPlate> {

    public NewCarRequest(CarPlate carPlate,
                         VolleyListener<CarPlate> responseListener,
                         LoadingListener loadingListener) {
        // This is the same URL GetCarsRequest uses; POST instead of GET makes it an add.
        super(Request.Method.POST, NetworkConstants.getCarsUrl(),
                getParams(carPlate), responseListener, loadingListener,
                new TypeToken<CarPlate>() {}.getType());
    }

    private static String getParams(CarPlate carPlate) {
        // A new default Gson instance serializes the plate's fields as they are when the request
        // is built.
        Gson gson = new Gson();
        return gson.toJson(carPlate);
    }

    @Override
    protected boolean showServerErrorAsToast() {
        return false;
    }
}
