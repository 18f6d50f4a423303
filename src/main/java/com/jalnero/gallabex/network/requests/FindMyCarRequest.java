/*
 * Exchanges the driver's car location with a fixed endpoint using whichever HTTP method the caller
 * passes, sending the coordinates and optional parking and level ids as JSON and reading a
 * CarPlace back. It requires a logged-in user. A 404 reply is reported as handled instead of going
 * to the base error handling.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.CarPlace;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class FindMyCarRequest extends JsonRequest<CarPlace> {

    /**
     * JSON keys for the body; the constructor's floorId is sent under level_id.
     */
    private static final String LATITUDE_KEY        = "latitude";
    private static final String LEVEL_ID_KEY        = "level_id";
    private static final String LONGITUDE_KEY       = "longitude";
    private static final String PARKING_ID_KEY      = "parking_id";

    public FindMyCarRequest(final int method,
                            final LatLng latLng,
                            final int floorId,
                            final int parkingId,
                            VolleyListener<CarPlace> responseListener,
                            LoadingListener loadingListener) {

        super(method,
                "https://www.carpark-service.example/api/car_driver/car_location",
                getParams(latLng, floorId, parkingId), responseListener,
                loadingListener, new TypeToken<CarPlace>() {}.getType());
    }

    private static String getParams(final LatLng latLng, final int floorId, final int parkingId) {
        final JSONObject object = new JSONObject();
        // With no position the body is just {}, and both ids are dropped even when they are
        // positive.
        if (latLng != null) {
            // JSONObject.put throws for NaN or infinite doubles; the exception is swallowed, so
            // the body keeps only the keys added before it.
            try {
                object.put(LATITUDE_KEY, latLng.latitude);
                object.put(LONGITUDE_KEY, latLng.longitude);
                // Ids of 0 or below are left out. Example: position (1.5, 2.5), floorId 0 and
                // parkingId 7 give latitude, longitude and parking_id, but no level_id.
                if (parkingId > 0) {
                    object.put(PARKING_ID_KEY, parkingId);
                }
                if (floorId > 0) {
                    object.put(LEVEL_ID_KEY, floorId);
                }
            } catch (JSONException ignored) {
            }
        }
        return object.toString();
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected boolean handleNetworkError(final VolleyError error) {
        // A 404 returns true without calling the base handler. Any other error, including one with
        // no network response, goes to super.handleNetworkError.
        return error != null && error.networkResponse != null
                && error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND
                ? true : super.handleNetworkError(error);
    }
}
