/*
 * Wraps a car plate number as a Gson-mapped and Parcelable value. Equality, hash code and toString
 * all use the plate string, and Car relies on these for its own equality, hashing and display. The
 * parcel carries just that one string.
 */
package com.jalnero.gallabex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CarPlate implements Parcelable {

    @SerializedName("plate_number")
    private String mPlateNumber;

    public CarPlate() {
    }

    protected CarPlate(Parcel in) {
        // The parcel holds nothing but the plate string, matching writeToParcel.
        mPlateNumber = in.readString();
    }

    public String getPlateNumber() {
        return mPlateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        mPlateNumber = plateNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPlateNumber);
    }

    @Override
    public boolean equals(Object o) {
        // Exact, case-sensitive string comparison, so "ab12" and "AB12" are different plates; any
        // other type falls back to identity comparison.
        return o instanceof CarPlate ? mPlateNumber.equals(((CarPlate)o).mPlateNumber) : super.equals(o);
    }

    @Override
    public int hashCode() {
        // Uses the same string as equals, so plates that compare equal always hash alike.
        return mPlateNumber.hashCode();
    }

    public static final Parcelable.Creator<CarPlate> CREATOR = new Parcelable.Creator<CarPlate>() {
        @Override
        public CarPlate createFromParcel(Parcel source) {
            return new CarPlate(source);
        }

        @Override
        public CarPlate[] newArray(int size) {
            return new CarPlate[size];
        }
    };

    @Override
    public String toString() {
        // Returns the raw plate number, which Car.toString passes on for display.
        return mPlateNumber;
    }

}
