package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a level's background image and the corner points that place it on the map.
 */
public class BackgroundLevelImage {
    @SerializedName("url")
    public String url;

    @SerializedName("top_right_point")
    public Point topRightCorner;

    @SerializedName("bottom_left_point")
    public Point bottomLeftCorner;

    @SerializedName("center_point")
    public Point centerPoint;
}
