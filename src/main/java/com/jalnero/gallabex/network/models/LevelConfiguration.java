/*
 * Per-level snapshot decoded by Gson with a level id, free and occupied counts, a sensor id and
 * the sensor state string, held in public fields.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

public class LevelConfiguration {

    @SerializedName("level_id")
    public int levelId;

    @SerializedName("free_spaces")
    public int freeSpaces;

    @SerializedName("occupied_spaces")
    public int occupiedSpaces;

    @SerializedName("sensor_id")
    public int sensorId;

    @SerializedName("sensor_state")
    public String sensorState;
}
