package com.jalnero.gallabex.network.models.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * {
 * "zones": [
 * {
 * "zone": {
 * "id": 1,
 * "name": "Sample Zone",
 * "price_unit": "hour",
 * "price": 0.0000,
 * "currency": "&#128;",
 * "current_time": "2014-09-22T12:00:00Z",
 * "scheduler_hours": [
 * {
 * "scheduler_hour": {
 * "price": 0,
 * "hour_of_the_week": "21"
 * }
 * },
 * {
 * "scheduler_hour": {
 * "price": 0,
 * "hour_of_the_week": "22"
 * }
 * }
 * ]
 * }
 * }
 * ],
 * "cars": [
 * {
 * "car": {
 * "id": 1,
 * "tag": "X",
 * "plate": "1111XXX"
 * }
 * }
 * ]
 * }
 */
public class PscsListResponse implements Parcelable {
    /**
     * Both lists stay null when the JSON omits them or the object is built with the empty
     * constructor.
     */
    @SerializedName("zones") private ArrayList<ZoneEnclosure> mZones;
    @SerializedName("cars") private ArrayList<CarEnclosure> mCars;

    /**
     * Not filled from the JSON; it is set only through setServerOffset and carried through the
     * parcel.
     */
    private long mServerOffset;


    public void setServerOffset(long serverOffset) {
        mServerOffset = serverOffset;
    }

    public long getServerOffset() {
        return mServerOffset;
    }

    public PscsListResponse() {
        // NOTE: We do not initialize here because on deserialize from JSON in the Gson library, a new
        //       instance is constructed from the "PscsListResponse()" empty constructor and the members
        //       are initialized AFTER construction!
    }

    /**
     * Reads zones, cars, then the offset, mirroring writeToParcel; changing one order without the
     * other corrupts the result.
     */
    protected PscsListResponse(Parcel in) {
        mZones = in.createTypedArrayList(ZoneEnclosure.CREATOR);
        mCars = in.createTypedArrayList(CarEnclosure.CREATOR);
        mServerOffset = in.readLong();
    }

    /**
     * May return null; callers must check before iterating.
     */
    public ArrayList<ZoneEnclosure> getZones() {
        return mZones;
    }

    public ArrayList<CarEnclosure> getCars() {
        return mCars;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList also records a null list, so createTypedArrayList gives back null rather
        // than an empty list.
        dest.writeTypedList(mZones);
        dest.writeTypedList(mCars);
        dest.writeLong(mServerOffset);
    }

    public static final Parcelable.Creator<PscsListResponse> CREATOR = new Parcelable.Creator<PscsListResponse>() {
        public PscsListResponse createFromParcel(Parcel source) {
            return new PscsListResponse(source);
        }

        public PscsListResponse[] newArray(int size) {
            return new PscsListResponse[size];
        }
    };
}
