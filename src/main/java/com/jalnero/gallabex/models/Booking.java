package com.jalnero.gallabex.models;

import com.google.gson.annotations.SerializedName;
import com.jalnero.gallabex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A booking of a secured parking: built by the app with the parking and the times it asks for,
 * read back from the server with its id, price and whether it must be paid.
 */
public class Booking {

    /**
     * The request's times carry no zone: they are the device's local wall-clock time.
     */
    private static final String REQUEST_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("parking_id")
    private int parkingId;
    @SerializedName("parking_type")
    private String parkingType;
    @SerializedName("start_time")
    private Date startTime;
    @SerializedName("end_time")
    private Date endTime;
    @SerializedName("price")
    private double price;
    @SerializedName("currency")
    private String currency;
    @SerializedName("requires_payment")
    private boolean requiresPayment;

    public Booking() {
    }

    public Booking(int parkingId, String name, String parkingType, Date startTime, Date endTime) {
        this.parkingId = parkingId;
        this.name = name;
        this.parkingType = parkingType;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Stays 0 until a server reply fills it; a booking built by the app has no id.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Always false for a booking built by the app; only a server reply sets it.
     */
    public boolean getRequiresPayment() {
        return requiresPayment;
    }

    public String getBookedHumanDateTime() {
        return Utils.formattedDateTimeInterval(getStartTime(), getEndTime());
    }

    /**
     * The parking and the times asked for, as the create request sends them.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A new format is made for each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps Western digits whatever the device language, and the default zone
        // applies.
        SimpleDateFormat format = new SimpleDateFormat(REQUEST_DATE_FORMAT, Locale.US);
        try {
            json.put("parking_id", parkingId);
            json.put("parking_type", parkingType);
            // Both times must be set: formatting a null Date throws a NullPointerException, which
            // the JSONException catch does not take.
            json.put("start_time", format.format(startTime));
            json.put("end_time", format.format(endTime));
        } catch (JSONException e) {
            // nothing to do
        }
        return json;
    }
}
