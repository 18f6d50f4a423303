/*
 * Holds the price for one hour of the week, parsed by Gson from the "price" and "hour_of_the_week"
 * keys, written to a parcel as price then hour, and ordered by price.
 */
package com.jalnero.gallabex.network.models.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * {
 "price": 0,
 "hour_of_the_week": "21"
 }
 */
public class SchedulerHour implements Parcelable, Comparable<SchedulerHour> {
    @SerializedName("price") private double mPrice;
    @SerializedName("hour_of_the_week") private int mHourOfWeek;

    public SchedulerHour() {

    }

    protected SchedulerHour(Parcel in) {
        mPrice = in.readDouble();
        mHourOfWeek = in.readInt();
    }

    public double getPrice() {
        return mPrice;
    }

    public int getHourOfWeek() {
        return mHourOfWeek;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mPrice);
        dest.writeInt(mHourOfWeek);
    }

    public static final Parcelable.Creator<SchedulerHour> CREATOR = new Parcelable.Creator<SchedulerHour>() {
        public SchedulerHour createFromParcel(Parcel source) {
            return new SchedulerHour(source);
        }

        public SchedulerHour[] newArray(int size) {
            return new SchedulerHour[size];
        }
    };

    /**
     * Compares by price only, in ascending order, using Double.compareTo, so 0.5 sorts before 2.0.
     * Two hours with equal prices compare as 0 whatever their hour.
     */
    public int compareTo(SchedulerHour another) {
        return Double.valueOf(mPrice).compareTo(another.mPrice);
    }
}
