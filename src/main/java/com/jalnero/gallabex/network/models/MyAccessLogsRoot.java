package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the user's access logs and the number of pages there are.
 */
public class MyAccessLogsRoot {

    @SerializedName("total_pages")
    private int totalPages;

    @SerializedName("access_logs")
    private ArrayList<AccessLog> accessLogs;

    public int getTotalPages() {
        return totalPages;
    }

    public ArrayList<AccessLog> getAccessLogs() {
        return accessLogs;
    }
}
