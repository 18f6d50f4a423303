/*
 * One parking level as decoded by Gson: its id, name, free and occupied space counts, three
 * LevelConfiguration snapshots for the default, previous and next levels, and a background floor
 * image. Fields are public and carry no logic.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

public class Level {

    @SerializedName("level_id")
    public int levelId;

    @SerializedName("name")
    public String levelName;

    @SerializedName("free_spaces")
    public int freeSpaces;

    @SerializedName("occupied_spaces")
    public int occupiedSpaces;

    @SerializedName("default_level")
    public LevelConfiguration defaultLevel;

    @SerializedName("previous_level")
    public LevelConfiguration previousLevel;

    @SerializedName("next_level")
    public LevelConfiguration nextLevel;

    @SerializedName("image")
    public BackgroundLevelImage image;

}
