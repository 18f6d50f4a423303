/*
 * Gson-mapped record of where a user's car is: the owner's id, float coordinates, a level id and
 * the nested parking position read from the "parking" key. Fields are read-only through getters,
 * and getLatLngPosition turns the coordinates into a map LatLng.
 */
package com.jalnero.gallabex.network.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class CarPlace {

    @SerializedName("fo_user_id")
    private int userId;

    @SerializedName("latitude")
    private float latitude;

    @SerializedName("longitude")
    private float longitude;

    @SerializedName("level_id")
    private int levelId;

    @SerializedName(value = "parking")
    private CarPlacePosition carPlacePosition;

    public int getUserId() {
        return userId;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public int getLevelId() {
        return levelId;
    }

    public CarPlacePosition getCarPlacePosition() {
        return carPlacePosition;
    }

    /**
     * Builds a new LatLng on each call; the floats are widened to double, so precision lost when
     * Gson stored them as float is not regained.
     */
    public LatLng getLatLngPosition(){
        return new LatLng(latitude,longitude);
    }
}
