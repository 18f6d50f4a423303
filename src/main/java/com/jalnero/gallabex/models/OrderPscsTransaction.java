/*
 * Models one parking transaction as Gson maps it from JSON keys such as start_time and
 * total_amount: zone, car, booking interval, duration, amount, id and invoice links.
 * getBookedHumanDateTime turns the start and end into display text through Utils. toJson writes
 * back only the two times.
 */
package com.jalnero.gallabex.models;

import com.google.gson.annotations.SerializedName;
import com.jalnero.gallabex.network.models.CarPlate;
import com.jalnero.gallabex.network.models.Zone;
import com.jalnero.gallabex.utils.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPscsTransaction {
    @SerializedName("zone")
    private Zone zone;
    /**
     * The JSON key is car, but code reaches this field through getCarPlate and setCarPlate.
     */
    @SerializedName("car")
    private CarPlate car;
    @SerializedName("start_time")
    private Date startTime;
    @SerializedName("end_time")
    private Date endTime;

    @SerializedName("total_duration")
    private int total_duration;

    @SerializedName("total_amount")
    private double total_amount;

    @SerializedName("id")
    private int id;

    @SerializedName("invoice_filename")
    private String invoiceFilename;
    @SerializedName("invoice_pdf_url")
    private String invoicePdfUrl;

    public int getTotalDuration() {
        return total_duration;
    }

    public void setTotalDuration(int total_duration) {
        this.total_duration = total_duration;
    }

    public double getTotalAmount() {
        return total_amount;
    }

    public void setTotalAmount(double total_amount) {
        this.total_amount = total_amount;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }

    public CarPlate getCarPlate() {
        return car;
    }

    public void setCarPlate(CarPlate carPlate) {
        this.car = carPlate;
    }

    public String getInvoicePdfUrl() {
        return invoicePdfUrl;
    }

    public void setInvoicePdfUrl(String invoicePdfUrl) {
        this.invoicePdfUrl = invoicePdfUrl;
    }

    public String getInvoiceFilename() {
        return invoiceFilename;
    }

    public void setInvoiceFilename(String invoiceFilename) {
        this.invoiceFilename = invoiceFilename;
    }

    /**
     * Both times go to the formatter as stored, so a null start or end reaches it unchanged.
     */
    public String getBookedHumanDateTime() {
        return Utils.formattedDateTimeInterval(getStartTime(), getEndTime());
    }

    /**
     * The Date objects are stored as they are rather than formatted. On Android's JSONObject,
     * putting a null value removes that key, so a missing time leaves its key out instead of
     * adding it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("start_time", getStartTime());
            json.put("end_time", getEndTime());
        } catch (JSONException e) {
            // nothing to do
        }
        return json;
    }
}
