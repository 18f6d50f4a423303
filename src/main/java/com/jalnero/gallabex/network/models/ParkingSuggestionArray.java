/*
 * Gson wrapper for the "suggested_parkings" list; getItems returns that list itself, which is null
 * when the key is missing.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ParkingSuggestionArray {

    @SerializedName("suggested_parkings")
    private ArrayList<ParkingSuggestion> items;

    public ArrayList<ParkingSuggestion> getItems() {
        return items;
    }

}
