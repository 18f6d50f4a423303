/*
 * Parcelable latitude and longitude pair filled through setters. It has no getters, so its values
 * leave it only through the parcel or through reflection.
 */
package ro.gallabex.accessbox.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a box log was made.
 */
public class Point implements Parcelable {

    private double latitude;
    private double longitude;

    /**
     * An unset Point holds 0.0, 0.0, which is a real position and not an empty marker.
     */
    public Point() {
        // empty constructor
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude is written before longitude, and the Parcel constructor must read them back in
        // that same order.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    protected Point(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel source) {
            return new Point(source);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
