package com.jalnero.gallabex.network.models.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SchedulerHourEnclosure implements Parcelable, Comparable<SchedulerHourEnclosure> {
    /**
     * Stays null when the JSON has no "scheduler_hour" object.
     */
    @SerializedName("scheduler_hour") private SchedulerHour mSchedulerHour;

    public SchedulerHourEnclosure() {
        // NOTE: We do not initialize here because on deserialize from JSON in the Gson library, a new
        //       instance is constructed from the "SchedulerHourEnclosure()" empty constructor and the members
        //       are initialized AFTER construction!
    }

    protected SchedulerHourEnclosure(Parcel in) {
        // The class loader of SchedulerHour is passed so the nested parcelable can be found when
        // it is unparcelled.
        mSchedulerHour = in.readParcelable(SchedulerHour.class.getClassLoader());
    }

    public SchedulerHour getSchedulerHour() {
        return mSchedulerHour;
    }
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mSchedulerHour, 0);
    }

    public static final Parcelable.Creator<SchedulerHourEnclosure> CREATOR = new Parcelable.Creator<SchedulerHourEnclosure>() {
        public SchedulerHourEnclosure createFromParcel(Parcel source) {
            return new SchedulerHourEnclosure(source);
        }

        public SchedulerHourEnclosure[] newArray(int size) {
            return new SchedulerHourEnclosure[size];
        }
    };

    /**
     * Ordering follows SchedulerHour price; it throws NullPointerException if either wrapped hour
     * is null.
     */
    public int compareTo(SchedulerHourEnclosure another) {
        return mSchedulerHour.compareTo(another.mSchedulerHour);
    }
}
