/*
 * Pairs a car plate with a flag that marks the user's default car, and can be passed between
 * Android components as a Parcelable. Equality, hashing and toString all go through the plate
 * alone, so two cars with the same plate number but different default flags count as equal in sets
 * and lists. The parcel holds the flag as one byte, followed by the nested plate.
 */
package com.jalnero.gallabex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalnero.gallabex.callbacks.DefaultItem;

public class Car implements Parcelable, DefaultItem {

    @SerializedName("is_default")
    private boolean mIsDefault;

    @SerializedName("car")
    private CarPlate mCarPlate;

    public Car() {
    }

    /**
     * Reads in the order writeToParcel writes: the flag byte first, then the plate through
     * CarPlate's class loader.
     */
    protected Car(Parcel in) {
        mIsDefault = in.readByte() != 0;
        mCarPlate = in.readParcelable(CarPlate.class.getClassLoader());
    }

    @Override
    public boolean equals(Object o) {
        // The default flag is left out of the comparison; anything that is not a Car falls back to
        // identity comparison.
        return o instanceof Car ? mCarPlate.equals(((Car)o).mCarPlate) : super.equals(o);
    }

    @Override
    public int hashCode() {
        return mCarPlate.hashCode();
    }

    public void setCarPlate(CarPlate carPlate) {
        mCarPlate = carPlate;
    }

    @Override
    public void setIsDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }

    @Override
    public boolean isDefault() {
        return mIsDefault;
    }

    public CarPlate getCarPlate() {
        return mCarPlate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no boolean writer here, so true becomes byte 1 and false byte 0, and any
        // nonzero byte reads back as true.
        dest.writeByte(this.mIsDefault ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mCarPlate, 0);
    }

    public static final Parcelable.Creator<Car> CREATOR = new Parcelable.Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel source) {
            return new Car(source);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };

    @Override
    public String toString() {
        return mCarPlate.toString();
    }
}
