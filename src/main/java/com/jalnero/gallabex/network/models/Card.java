package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;
import com.jalnero.gallabex.callbacks.DefaultItem;

/**
 * A saved card with a default flag; equality, hashing and toString use only the id, so the copy
 * the server returns after an update matches the listed one.
 */
public class Card implements DefaultItem {

    @SerializedName("id")
    private int mId;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("card_mask")
    private String mCardMask;

    @SerializedName("is_default")
    private boolean mIsDefault;

    public int getId() {
        return mId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getCardMask() {
        return mCardMask;
    }

    @Override
    public boolean isDefault() {
        return mIsDefault;
    }

    @Override
    public void setIsDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts: a copy with another description, mask or default flag is equal to
        // the listed one.
        return o instanceof Card && ((Card) o).mId == mId;
    }

    @Override
    public int hashCode() {
        // Must stay in line with equals: the id alone.
        return mId;
    }

    @Override
    public String toString() {
        // e.g. "card_42" for id 42.
        return "card_" + mId;
    }
}
