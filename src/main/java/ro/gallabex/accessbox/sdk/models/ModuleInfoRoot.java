/*
 * Groups a MAC address and a response string with the ModuleInfo held in bleDetail. It implements
 * Parcelable, writing and reading the MAC address, then the response, then bleDetail, in that
 * order.
 */
package ro.gallabex.accessbox.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ModuleInfoRoot implements Parcelable {

    private String macAddress;
    private String response;
    private ModuleInfo bleDetail;

    /**
     * Leaves all three fields null until they are set.
     */
    public ModuleInfoRoot() {
        // empty constructor
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public ModuleInfo getBleDetail() {
        return bleDetail;
    }

    public void setBleDetail(ModuleInfo bleDetail) {
        this.bleDetail = bleDetail;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.macAddress);
        dest.writeString(this.response);
        // Writes bleDetail with its class name, so a null bleDetail survives the round trip as
        // null.
        dest.writeParcelable(this.bleDetail, 0);
    }

    protected ModuleInfoRoot(Parcel in) {
        this.macAddress = in.readString();
        this.response = in.readString();
        // ModuleInfo's class loader is used to resolve the class name stored by writeParcelable.
        this.bleDetail = in.readParcelable(ModuleInfo.class.getClassLoader());
    }

    public static final Creator<ModuleInfoRoot> CREATOR = new Creator<ModuleInfoRoot>() {
        @Override
        public ModuleInfoRoot createFromParcel(Parcel source) {
            return new ModuleInfoRoot(source);
        }

        @Override
        public ModuleInfoRoot[] newArray(int size) {
            return new ModuleInfoRoot[size];
        }
    };
}
