/*
 * Gson fills six public boolean booking flags from JSON keys; a key absent from the JSON leaves
 * its flag at the Java default, false.
 */
package com.jalnero.gallabex.models;

import com.google.gson.annotations.SerializedName;

/**
 * It stores parking Features
 */
public class ParkingFeatures {

    @SerializedName("booking_camera")
    public boolean bookingCamera;

    @SerializedName("booking_24h")
    public boolean booking24h;

    @SerializedName("booking_disabillity")
    public boolean bookingDisabillity;

    @SerializedName("booking_garage")
    public boolean bookingGarage;

    @SerializedName("booking_barrier")
    public boolean bookingBarrier;

    @SerializedName("booking_card")
    public boolean bookingCard;
}
