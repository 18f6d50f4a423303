/*
 * Gson-mapped zone with id, name and price details; getters expose all but the name, which only
 * toString returns.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

/**
 * The light zone embedded in parkings, suggestions and transactions; its name is its text.
 */
public class Zone {
    @SerializedName("id") private int mId;
    @SerializedName("name") private String mName;
    /**
     * Boxed Float, so a missing price stays null; callers that unbox getPrice() need a null check.
     */
    @SerializedName("price") private Float mPrice;
    @SerializedName("price_unit") private String mPriceUnit;
    @SerializedName("currency") private String mCurrency;

    public int getId() {
        return mId;
    }

    public Float getPrice() {
        return mPrice;
    }

    public String getPriceUnit() {
        return mPriceUnit;
    }

    public String getCurrency() {
        return mCurrency;
    }

    @Override
    public String toString() {
        return mName;
    }
}
