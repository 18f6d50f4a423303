/*
 * Models a car record with a numeric id, a plate number and a default flag, mapped to JSON keys by
 * Gson and passed between components as a Parcelable. Its text form is just the plate number.
 */
package com.jalnero.gallabex.network.models.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CarPayment implements Parcelable {

    /**
     * Stays 0 until setId is called or JSON supplies it.
     */
    @SerializedName("id")
    private int mId;

    @SerializedName("plate_number")
    private String mPlateNumber;

    @SerializedName("is_default")
    private boolean mIsDefault;

    public CarPayment() {

    }

    /**
     * Order must match writeToParcel: an int id, then the plate string, then the flag as a byte.
     */
    protected CarPayment(Parcel in) {
        mId = in.readInt();
        mPlateNumber = in.readString();
        // Any nonzero byte means the car is the default.
        mIsDefault = in.readByte() != 0;
    }

    public void setId(int id){
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public String getPlateNumber() {
        return mPlateNumber;
    }

    public void setPlateNumber(String plateNumber){
        mPlateNumber = plateNumber;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mPlateNumber);
        dest.writeByte((byte) (mIsDefault ? 1 : 0));
    }

    public static final Creator<CarPayment> CREATOR = new Creator<CarPayment>() {
        @Override
        public CarPayment createFromParcel(Parcel in) {
            return new CarPayment(in);
        }

        @Override
        public CarPayment[] newArray(int size) {
            return new CarPayment[size];
        }
    };

    @Override
    public String toString() {
        // Returns only the plate number, which is null for a car built from an id alone, as
        // CarEnclosure(int) does.
        return mPlateNumber;
    }
}
