/*
 * Holds one access log entry as decoded from JSON by Gson: the parking and module names, the
 * access point type, the creation time and a command message. Each field is filled from its
 * SerializedName key and read or replaced through a plain getter and setter, with no validation or
 * defaults, so a key missing from the JSON leaves its field null.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AccessLog{

    @SerializedName("parking_name")
    private String parkingName;

    @SerializedName("module_name")
    private String moduleName;

    @SerializedName("access_point_type")
    private String accessPointType;

    /**
     * Gson turns the "created_at" JSON value into a Date, so the date formats it accepts are set
     * by the Gson instance that parses the response, not by this class.
     */
    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("command_message")
    private String commandMessage;

    public String getParkingName() {
        return parkingName;
    }

    public void setParkingName(String parkingName) {
        this.parkingName = parkingName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getAccessPointType() {
        return accessPointType;
    }

    public void setAccessPointType(String accessPointType) {
        this.accessPointType = accessPointType;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getCommandMessage() {
        return commandMessage;
    }

    public void setCommandMessage(String commandMessage) {
        this.commandMessage = commandMessage;
    }
}
