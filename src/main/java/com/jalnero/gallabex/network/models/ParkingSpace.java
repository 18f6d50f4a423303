/*
 * One parking space position with its occupied state; occupied is a boxed Boolean, so it stays
 * null when the JSON has no "occupied" key, unlike false.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

public class ParkingSpace {
    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("occupied")
    public Boolean occupied;
}
