/*
 * Describes one priced zone from the list response: its id, name, currency, a base price with its
 * unit, the server's current time, a selection flag and per-hour-of-week prices. Gson fills it
 * through the no-argument constructor and the @SerializedName keys. The Parcel constructor and
 * writeToParcel copy it field by field in one fixed order, and the setters let callers build or
 * adjust a zone by hand. getPricePerHour turns the raw price into an hourly figure according to
 * its unit.
 */
package com.jalnero.gallabex.network.models.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class Zone implements Parcelable {
    @SerializedName("scheduler_hours") private ArrayList<SchedulerHourEnclosure> mSchedulerHours;
    @SerializedName("id") private int mId;
    @SerializedName("name") private String mName;
    @SerializedName("price") private double mPrice;
    @SerializedName("current_time") private Date mCurrentTime;
    @SerializedName("selected") private boolean mIsSelected;
    @SerializedName("currency") private String mCurrency;
    /**
     * Unit of mPrice as sent by the server; only the exact string "minute" changes what
     * getPricePerHour returns.
     */
    @SerializedName("price_unit") private String priceUnit;

    public void setId(int id) {
        mId = id;
    }

    public Zone() {
        // NOTE: We do not initialize here because on deserialize from JSON in the Gson library, a new
        //       instance is constructed from the "Zone()" empty constructor and the members
        //       are initialized AFTER construction!
    }

    /**
     * Must read in the same order as writeToParcel writes: the scheduler list first, the price
     * unit last. A -1 in the time slot means the current time was null.
     */
    protected Zone(Parcel in) {
        mSchedulerHours = in.createTypedArrayList(SchedulerHourEnclosure.CREATOR);
        mId = in.readInt();
        mName = in.readString();
        mPrice = in.readDouble();
        long tmpMCurrentTime = in.readLong();
        mCurrentTime = tmpMCurrentTime == -1 ? null : new Date(tmpMCurrentTime);
        mIsSelected = in.readByte() != 0;
        mCurrency = in.readString();
        priceUnit = in.readString();
    }

    public ArrayList<SchedulerHourEnclosure> getSchedulerHours() {
        return mSchedulerHours;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Converts the stored price to an hourly rate. With unit "minute", 0.05 per minute becomes
     * 0.05 * 60 = 3.0; any other unit, including "hour" or a null unit, returns mPrice unchanged.
     */
    public double getPricePerHour() {
        if ("minute".equals(priceUnit)) {
            return mPrice * 60;
        } else {
            return mPrice;
        }
    }

    public Date getCurrentTime() {
        return mCurrentTime;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mSchedulerHours);
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeDouble(mPrice);
        // Stores the time as epoch milliseconds, or -1 when the time is null.
        dest.writeLong(mCurrentTime != null ? mCurrentTime.getTime() : -1);
        dest.writeByte(mIsSelected ? (byte) 1 : (byte) 0);
        dest.writeString(mCurrency);
        dest.writeString(priceUnit);
    }

    public static final Parcelable.Creator<Zone> CREATOR = new Parcelable.Creator<Zone>() {
        public Zone createFromParcel(Parcel source) {
            return new Zone(source);
        }

        public Zone[] newArray(int size) {
            return new Zone[size];
        }
    };

    @Override
    public String toString() {
        // The zone's text form is just its name, so it is null when no name was set.
        return mName;
    }

    public void setSchedulerHours(ArrayList<SchedulerHourEnclosure> schedulerHours) {
        this.mSchedulerHours = schedulerHours;
    }
}
