/*
 * Wraps a car under the JSON key "car", so a car can be sent or received nested inside an object.
 * It crosses a Parcel as one nested Parcelable.
 */
package com.jalnero.gallabex.network.models.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CarEnclosure implements Parcelable {

    @SerializedName("car")
    private CarPayment mCar;

    public CarEnclosure() {
    }

    /**
     * Builds a wrapper that refers to a car by id alone. The plate number stays null and the
     * default flag stays false.
     */
    public CarEnclosure(int id){
        mCar = new CarPayment();
        mCar.setId(id);
    }

    protected CarEnclosure(Parcel in) {
        // Passes CarPayment's class loader so the nested Parcelable class can be found when it is
        // unparceled.
        mCar = in.readParcelable(CarPayment.class.getClassLoader());
    }

    public CarPayment getCar() {
        return mCar;
    }

    public void setCar(CarPayment car) {
        mCar = car;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mCar, 0);
    }

    public static final Creator<CarEnclosure> CREATOR = new Creator<CarEnclosure>() {
        @Override
        public CarEnclosure createFromParcel(Parcel in) {
            return new CarEnclosure(in);
        }

        @Override
        public CarEnclosure[] newArray(int size) {
            return new CarEnclosure[size];
        }
    };

    @Override
    public String toString() {
        // Gives the car's plate number, through CarPayment.toString.
        return mCar.toString();
    }
}
