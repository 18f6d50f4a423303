/*
 * Gson-mapped location of a parking: a point plus street, city and country, kept in public fields
 * with getters for the address parts.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

/**
 * Where a parking is: its point and its address.
 */
public class Location {
    /**
     * Point has no getter; read the public field directly.
     */
    @SerializedName("point") public Point point;
    @SerializedName("street") public String street;
    @SerializedName("city") public String city;
    @SerializedName("country") public String country;

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
