/*
 * Loads the saved cards with a GET to a fixed URL and returns them as an ArrayList of Card.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.Card;

import java.util.ArrayList;

public class GetCardsRequest extends JsonRequest<ArrayList<Card>> {

    public GetCardsRequest(VolleyListener<ArrayList<Card>> responseListener,
                           LoadingListener loadingListener)
   {
       // The anonymous TypeToken subclass keeps the Card element type, which erasure would
       // otherwise drop from ArrayList<Card>.
       super(Request.Method.GET, "https://www.carpark-service.example/api/car_driver/cards",
                null, responseListener, loadingListener,
                new TypeToken<ArrayList<Card>>() {}.getType());
    }
}
