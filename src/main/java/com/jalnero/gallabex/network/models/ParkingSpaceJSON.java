/*
 * Wraps one ParkingSpace found under the "parking_space" key, matching each entry of
 * ParkingPlace's parking space list.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

public class ParkingSpaceJSON {
    @SerializedName("parking_space")
    public ParkingSpace parkingSpace;

}
