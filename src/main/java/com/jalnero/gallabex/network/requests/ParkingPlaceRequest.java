/*
 * Fetches one parking place for a given parking and level with a GET to a URL that
 * NetworkConstants builds from both ids; the JsonRequest base sends it with no body and uses the
 * type token to parse the reply into a ParkingPlace.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.ParkingPlace;

public class ParkingPlaceRequest extends JsonRequest<ParkingPlace> {

	/**
	 * Nothing in this class applies this tag, so a caller has to set it on the request itself.
	 */
	public static String GET_PARKING_DETAILS_TAG = "getParkingDetailsTag";


	public ParkingPlaceRequest(int parkingId, int levelId, VolleyListener<ParkingPlace> listener,
			LoadingListener loadingListener) {
		super(Request.Method.GET, NetworkConstants.getParkingPlacesUrl(parkingId, levelId), null, listener, loadingListener,
				new TypeToken<ParkingPlace>() {
				}.getType());
	}
}
