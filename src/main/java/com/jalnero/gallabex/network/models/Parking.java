/*
 * A parking entry decoded by Gson with id, name, type, space counts, favorite flag, location,
 * price and zone. It implements ClusterItem, so a map clusterer groups and places it by the
 * position that getPosition reads from its location.
 */
package com.jalnero.gallabex.network.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

public class Parking implements ClusterItem {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String parkingName;

    @SerializedName("type")
    public String type;

    @SerializedName("all_spaces")
    public int all_spaces;

    @SerializedName("free_spaces")
    public int free_spaces;

    @SerializedName("unknown_spaces")
    public int unknown_spaces;

    @SerializedName("occupied_spaces")
    public int occupied_spaces;

    @SerializedName("is_favorite")
    public boolean is_favorite;

    /**
     * getPosition reads location.point, so this and its point must be set before the entry is
     * added to a clusterer.
     */
    @SerializedName("location")
    public Location location;

    @SerializedName("price_unit")
    private String priceUnit;

    @SerializedName("default_price")
    public float defaultPrice;

    @SerializedName("zone")
    public Zone zone;

    @Override
    public LatLng getPosition() {
        // Builds a new LatLng from location.point on each call.
        return new LatLng(location.point.latitude, location.point.longitude);
    }

}
