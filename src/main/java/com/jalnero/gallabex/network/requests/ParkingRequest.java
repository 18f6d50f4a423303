/*
 * Loads a single parking by id: the constructor passes JsonRequest a GET to the URL built from the
 * id, a null body, the caller's listeners and a type token, so the reply is parsed into a Parking.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.Parking;

public class ParkingRequest extends JsonRequest<Parking> {

	public ParkingRequest(int parkingId, VolleyListener<Parking> listener,
			LoadingListener loadingListener) {
		super(Request.Method.GET, NetworkConstants.getParkingUrl(parkingId), null, listener, loadingListener,
				new TypeToken<Parking>() {
				}.getType());
	}
}
