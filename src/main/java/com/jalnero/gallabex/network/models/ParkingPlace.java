/*
 * Detailed parking decoded by Gson: coordinates, zoom level, favorite flag, location, an optional
 * polygon outline, its level, its parking spaces and its features. Price, price unit and currency
 * are chosen by type: a parking whose type is "SecuredParking" uses its own fields, and any other
 * type uses its zone's values. For example, a "SecuredParking" with default_price 2.5 reports 2.5,
 * while a parking of another type reports zone.getPrice(), whatever its own default_price is.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;
import com.jalnero.gallabex.models.ParkingFeatures;

import java.util.ArrayList;

public class ParkingPlace {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String parkingName;

    @SerializedName("type")
    public String type;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("zoomLevel")
    public int zoomLevel;

    @SerializedName("is_favorite")
    public boolean isFavorite;

    @SerializedName("location")
    public Location location;

    @SerializedName("price_unit")
    private String priceUnit;

    @SerializedName("default_price")
    public float defaultPrice;

    /**
     * Kept apart from the polygon list; this flag alone tells callers whether to use it.
     */
    @SerializedName("use_polygon")
    private boolean usePolygon;

    @SerializedName("polygon")
    private ArrayList<Point> polygon;

    @SerializedName("currency")
    public String currency;

    @SerializedName("zone")
    public Zone zone;

    @SerializedName("level")
    public Level level;

    /**
     * Each element wraps one ParkingSpace under the "parking_space" key.
     */
    @SerializedName("parking_spaces")
    public ArrayList<ParkingSpaceJSON> parkingSpaces;

    @SerializedName("features")
    public ParkingFeatures features;

    public String getPriceUnit() {
        return priceUnit;
    }

    public boolean usePolygon() {
        return usePolygon;
    }

    public void setUsePolygon(boolean usePolygon) {
        this.usePolygon = usePolygon;
    }

    public ArrayList<Point> getPolygon() {
        return polygon;
    }

    public void setPolygon(ArrayList<Point> polygon) {
        this.polygon = polygon;
    }

    public String getCurrency() {
        // For any type other than "SecuredParking" this reads the zone, so such a parking needs a
        // zone.
        return isSecuredParking() ? currency : zone.getCurrency();
    }

    public float generalPrice() {
        // Same choice as getCurrency, so the price, its unit and its currency always come from one
        // source.
        return isSecuredParking() ? defaultPrice : zone.getPrice();
    }

    public String generalPriceUnit() {
        return isSecuredParking() ? priceUnit : zone.getPriceUnit();
    }

    private boolean isSecuredParking() {
        // Exact, case-sensitive match; type must be set, since equals is called on it.
        return type.equals("SecuredParking");
    }
}
