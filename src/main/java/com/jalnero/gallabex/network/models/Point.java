/*
 * A longitude and latitude pair decoded by Gson, used for image corners and polygon outlines.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

public class Point {

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("latitude")
    public double latitude;
}
