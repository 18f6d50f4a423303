/*
 * Parcelable model of one box, holding its MAC address and module id, so it can travel between
 * Android components inside an Intent or a Bundle.
 */
package ro.gallabex.accessbox.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A box of a secured parking: its Bluetooth MAC address and its module (equipment) id.
 */
public class AccessPoint implements Parcelable {

    private String macAddress;
    private int moduleId;

    public AccessPoint() {
        // empty constructor
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getModuleId() {
        return moduleId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the string and then the int. The Parcel constructor reads them in this same
        // order, and changing one side without the other garbles both fields.
        dest.writeString(this.macAddress);
        dest.writeInt(this.moduleId);
    }

    protected AccessPoint(Parcel in) {
        this.macAddress = in.readString();
        this.moduleId = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances; newArray sizes the arrays
     * used for typed array reads.
     */
    public static final Creator<AccessPoint> CREATOR = new Creator<AccessPoint>() {
        @Override
        public AccessPoint createFromParcel(Parcel source) {
            return new AccessPoint(source);
        }

        @Override
        public AccessPoint[] newArray(int size) {
            return new AccessPoint[size];
        }
    };
}
