/*
 * Gson wrapper for the "parkings_in_range" list; getItems returns the list itself, null when the
 * key is missing.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ParkingsArray {

    @SerializedName("parkings_in_range")
    private ArrayList<Parking> items;

    public ArrayList<Parking> getItems() {
        return items;
    }

}
