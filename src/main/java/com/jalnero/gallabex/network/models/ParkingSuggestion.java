/*
 * A suggested parking decoded by Gson with counts, favorite flag, location, distance text and
 * zone. Its price, price unit and currency come from the zone whenever a zone is present, and from
 * its own fields otherwise. ParkingPlace, by contrast, chooses by type.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

public class ParkingSuggestion {

    @SerializedName("id")
    public int parkingId;

    @SerializedName("name")
    public String parkingName;

    @SerializedName("type")
    public String type;

    @SerializedName("all_spaces")
    public int allSpaces;

    @SerializedName("free_spaces")
    public int freeSpaces;

    @SerializedName("unknown_spaces")
    public int unknownSpaces;

    @SerializedName("occupied_spaces")
    public int occupiedSpaces;

    @SerializedName("is_favorite")
    public boolean isFavorite;

    @SerializedName("location")
    public Location location;

    @SerializedName("distance_text")
    public String distance;

    @SerializedName("zone")
    public Zone zone;

    @SerializedName("price_unit")
    private String priceUnit;

    /**
     * Boxed Float, so when the JSON has no "default_price" key this stays null rather than 0.
     */
    @SerializedName("default_price")
    private Float defaultPrice;

    @SerializedName("currency")
    private String currency;

    public String generalPriceUnit(){
        // Zone presence alone decides the source, so a suggestion with a zone ignores its own
        // price_unit.
        return zone != null ? zone.getPriceUnit() : priceUnit;
    }

    public Float generalPrice(){
        // Without a zone and without a "default_price" key this returns null, so callers must
        // handle null.
        return zone != null ? zone.getPrice() : defaultPrice;
    }

    public String generalCurrency(){
        // Same zone-first choice as the price and its unit.
        return zone != null ? zone.getCurrency() : currency;
    }

}
