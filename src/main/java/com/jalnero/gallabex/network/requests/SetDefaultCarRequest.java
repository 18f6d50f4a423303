/*
 * Marks a car as the user's default by POSTing the whole CarPlate, serialized by a default Gson,
 * and parses the server's reply back into a CarPlate.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.CarPlate;

public class SetDefaultCarRequest extends JsonRequest<CarPlate>{
	public SetDefaultCarRequest(CarPlate car, VolleyListener<CarPlate> listener, LoadingListener loadingListener) {
		super(Request.Method.POST, "https://www.citylot.example/api/cars/set_default", getParams(car), listener,
				loadingListener, new TypeToken<CarPlate>() {}.getType());
	}

	/**
	 * Default Gson output uses the field names as declared in CarPlate and leaves out null fields.
	 */
	private static String getParams(CarPlate car){
		return new Gson().toJson(car);
	}

}
