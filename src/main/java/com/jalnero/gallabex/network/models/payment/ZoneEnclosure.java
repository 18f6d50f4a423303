package com.jalnero.gallabex.network.models.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ZoneEnclosure implements Parcelable {
    @SerializedName("zone") private Zone mZone;

    public ZoneEnclosure() {
        // NOTE: We do not initialize here because on deserialize from JSON in the Gson library, a new
        //       instance is constructed from the "ZoneEnclosure()" empty constructor and the members
        //       are initialized AFTER construction!
    }

    /**
     * Builds a zone with only a name and id; the price, currency, time and hours stay at their
     * defaults.
     */
    public ZoneEnclosure(int id, String name) {
        mZone = new Zone();
        mZone.setName(name);
        mZone.setId(id);
    }

    protected ZoneEnclosure(Parcel in) {
        // The class loader of Zone is passed so the nested parcelable can be recreated.
        mZone = in.readParcelable(Zone.class.getClassLoader());
    }

    public Zone getZone() {
        return mZone;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // A null zone is written too, and comes back as null.
        dest.writeParcelable(mZone, 0);
    }

    public static final Parcelable.Creator<ZoneEnclosure> CREATOR = new Parcelable.Creator<ZoneEnclosure>() {
        public ZoneEnclosure createFromParcel(Parcel source) {
            return new ZoneEnclosure(source);
        }

        public ZoneEnclosure[] newArray(int size) {
            return new ZoneEnclosure[size];
        }
    };

    public void setZone(Zone selectedZone) {
        mZone = selectedZone;
    }

    @Override
    public String toString() {
        // Throws NullPointerException when no zone is set, as after the empty constructor with no
        // "zone" in the JSON.
        return mZone.toString();
    }
}
