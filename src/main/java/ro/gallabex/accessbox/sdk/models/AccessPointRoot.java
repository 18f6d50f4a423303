/*
 * Parcelable wrapper around one AccessPoint, which it writes as a nested Parcelable.
 */
package ro.gallabex.accessbox.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a single AccessPoint under the key accessPoint.
 */
public class AccessPointRoot implements Parcelable {

    private AccessPoint accessPoint;

    public AccessPointRoot() {
        // empty constructor
    }

    public AccessPoint getAccessPoint() {
        return accessPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name ahead of the contents and accepts null, so a
        // missing access point comes back as null.
        dest.writeParcelable(this.accessPoint, 0);
    }

    protected AccessPointRoot(Parcel in) {
        // Passing AccessPoint's class loader lets readParcelable find that class's CREATOR from
        // the stored name.
        this.accessPoint = in.readParcelable(AccessPoint.class.getClassLoader());
    }

    public static final Creator<AccessPointRoot> CREATOR = new Creator<AccessPointRoot>() {
        @Override
        public AccessPointRoot createFromParcel(Parcel source) {
            return new AccessPointRoot(source);
        }

        @Override
        public AccessPointRoot[] newArray(int size) {
            return new AccessPointRoot[size];
        }
    };
}
