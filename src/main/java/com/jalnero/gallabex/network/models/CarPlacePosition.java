/*
 * Gson-mapped parking position with a place id and float coordinates, read only through getters;
 * CarPlace holds one under its "parking" key.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

public class CarPlacePosition {
    @SerializedName("id")
    private int placeId;

    @SerializedName("latitude")
    private float latitude;

    @SerializedName("longitude")
    private float longitude;

    public int getPlaceId() {
        return placeId;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }
}
