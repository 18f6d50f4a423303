/*
 * Requests the parkings inside the visible map area: the map's LatLngBounds become a centre point
 * and four edges, appended as query parameters to the parkings URL, and the JsonRequest base
 * parses the reply into a ParkingsArray.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.ParkingsArray;

public class ParkingsRequest extends JsonRequest<ParkingsArray> {


	public static String REFRESH_MAP_REQUEST_TAG = "refreshMapRequestTag";


	public ParkingsRequest(LatLngBounds mapBounds, VolleyListener<ParkingsArray> listener, LoadingListener loadingListener) {
		super(Request.Method.GET, NetworkConstants.getParkingsUrl() + getParams(mapBounds), null, listener, loadingListener,
				new TypeToken<ParkingsArray>() {
				}.getType());
	}

	/**
	 * Rebuilds the north-west and south-east corners from the bounds' north-east and south-west
	 * corners, so top and bottom are latitudes and left and right are longitudes; the centre is
	 * the plain average, e.g. top 10, bottom 0, left 20 and right 30 give center_lat=5.0 and
	 * center_lon=25.0.
	 */
	private static String getParams(LatLngBounds mapBounds) {
		String params = "";
		LatLng northWest = new LatLng(mapBounds.northeast.latitude, mapBounds.southwest.longitude);
		LatLng southEast = new LatLng(mapBounds.southwest.latitude, mapBounds.northeast.longitude);
		params += "?center_lat=" + (northWest.latitude + southEast.latitude) / 2;
		params += "&center_lon=" + (northWest.longitude + southEast.longitude) / 2;
		params += "&top=" + northWest.latitude;
		params += "&bottom=" + southEast.latitude;
		params += "&left=" + northWest.longitude;
		params += "&right=" + southEast.longitude;
		return params;
	}
}
