package com.jalnero.gallabex.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of bookings and the number of pages there are.
 */
public class BookingsRoot {

    @SerializedName("bookings")
    private ArrayList<Booking> bookings = new ArrayList<>();
    @SerializedName("total_pages")
    private int totalPages;

    public ArrayList<Booking> getBookings() {
        return bookings;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
