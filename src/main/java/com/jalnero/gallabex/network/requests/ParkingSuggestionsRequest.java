/*
 * Asks the server for parking suggestions near the user with a GET whose query string carries the
 * position's latitude and longitude; the JsonRequest base parses the reply into a
 * ParkingSuggestionArray.
 */
package com.jalnero.gallabex.network.requests;

import android.location.Location;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.ParkingSuggestionArray;

public class ParkingSuggestionsRequest extends JsonRequest<ParkingSuggestionArray> {

	private static final String PARAMETER_USER_LATITUDE = "lat";
	private static final String PARAMETER_USER_LONGITUDE = "lng";

	public ParkingSuggestionsRequest(Location userPosition, VolleyListener<ParkingSuggestionArray> listener, LoadingListener loadingListener) {
		super(Request.Method.GET, "https://www.citylot.example/api/parkings/suggest/" + getParams(userPosition) , null, listener, loadingListener,
				new TypeToken<ParkingSuggestionArray>() {
				}.getType());

	}

	/**
	 * Builds the query with Java's default double formatting, so a position at 48.1, 11.5 gives
	 * "?lat=48.1&lng=11.5"; a null position throws here, before the request exists.
	 */
	private static String getParams(Location userPosition){
		String params = "";
		params += "?";
		params += PARAMETER_USER_LATITUDE + "=" + userPosition.getLatitude();
		params += "&" + PARAMETER_USER_LONGITUDE + "=" + userPosition.getLongitude();
		return params;
	}


}
