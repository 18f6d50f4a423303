package com.jalnero.gallabex.models;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A booking wrapped with the payment URLs: the return URL the app sends when creating it, and the
 * URL of the page that pays for it, which the server answers when it costs something.
 */
public class BookingRoot {

    @SerializedName("booking")
    private Booking booking;
    @SerializedName("pay_url")
    private String payUrl;
    @SerializedName("return_url")
    private String returnUrl;

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    /**
     * The body of the create request.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // booking must be set before this is called; its own toJson gives the nested object.
            json.put("booking", booking.toJson());
            // A null return URL leaves the key out of the body, since put with a null value
            // removes the mapping.
            json.put("return_url", returnUrl);
        } catch (JSONException e) {
            // nothing to do
        }
        return json;
    }
}
