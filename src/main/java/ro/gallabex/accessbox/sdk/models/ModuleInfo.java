/*
 * Holds a module's settings: its name, btxPower, whether entry and exit are allowed, and start and
 * end time offsets. It implements Parcelable, with writeToParcel and the Parcel constructor
 * keeping the same field order. allowIn and allowOut are nullable Boolean objects in memory, but
 * the parcel stores them as bytes. A null value therefore comes back as false after a round trip,
 * and the difference between unset and false is lost.
 */
package ro.gallabex.accessbox.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ModuleInfo implements Parcelable {

    private String moduleName;
    /**
     * Defaults to 0 when never set.
     */
    private int btxPower;
    /**
     * Null means never set. Callers comparing the value must allow for null until a setter runs.
     */
    private Boolean allowIn;
    private Boolean allowOut;
    private int startTimeOffset;
    private int endTimeOffset;

    public ModuleInfo() {
        // empty constructor
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getBtxPower() {
        return btxPower;
    }

    public void setBtxPower(int btxPower) {
        this.btxPower = btxPower;
    }

    public Boolean getAllowIn() {
        return allowIn;
    }

    public void setAllowIn(Boolean allowIn) {
        this.allowIn = allowIn;
    }

    public Boolean getAllowOut() {
        return allowOut;
    }

    public void setAllowOut(Boolean allowOut) {
        this.allowOut = allowOut;
    }

    public int getStartTimeOffset() {
        return startTimeOffset;
    }

    public void setStartTimeOffset(int startTimeOffset) {
        this.startTimeOffset = startTimeOffset;
    }

    public int getEndTimeOffset() {
        return endTimeOffset;
    }

    public void setEndTimeOffset(int endTimeOffset) {
        this.endTimeOffset = endTimeOffset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match ModuleInfo(Parcel): name, power, allowIn, allowOut, start
        // offset, end offset.
        dest.writeString(this.moduleName);
        dest.writeInt(this.btxPower);
        // An allowIn or allowOut never set is written as not allowed.
        dest.writeByte(Boolean.TRUE.equals(this.allowIn) ? (byte) 1 : (byte) 0);
        dest.writeByte(Boolean.TRUE.equals(this.allowOut) ? (byte) 1 : (byte) 0);
        dest.writeInt(this.startTimeOffset);
        dest.writeInt(this.endTimeOffset);
    }

    protected ModuleInfo(Parcel in) {
        this.moduleName = in.readString();
        this.btxPower = in.readInt();
        // Any nonzero byte reads as true, so after parcelling both flags hold a non-null Boolean,
        // never null.
        this.allowIn = in.readByte() != 0;
        this.allowOut = in.readByte() != 0;
        this.startTimeOffset = in.readInt();
        this.endTimeOffset = in.readInt();
    }

    public static final Creator<ModuleInfo> CREATOR = new Creator<ModuleInfo>() {
        @Override
        public ModuleInfo createFromParcel(Parcel source) {
            return new ModuleInfo(source);
        }

        @Override
        public ModuleInfo[] newArray(int size) {
            return new ModuleInfo[size];
        }
    };
}
