/*
 * Lists the cars with a GET to the cars URL and reads the reply as an ArrayList of Car.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.Car;

import java.util.ArrayList;

public class GetCarsRequest extends JsonRequest<ArrayList<Car>> {

    public GetCarsRequest(VolleyListener<ArrayList<Car>> responseListener,
                          LoadingListener loadingListener)
   {
       super(Request.Method.GET, NetworkConstants.getCarsUrl(),
                null, responseListener, loadingListener,
                new TypeToken<ArrayList<Car>>() {}.getType());
    }

    @Override
    protected boolean showServerErrorAsToast() {
        return false;
    }
}
