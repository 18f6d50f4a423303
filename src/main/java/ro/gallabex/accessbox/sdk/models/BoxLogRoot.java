/*
 * Wraps a single BoxLog in an outer object and parcels only that nested log. BoxLogsRoot keeps a
 * list of these wrappers.
 */
package ro.gallabex.accessbox.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BoxLogRoot implements Parcelable {


    private BoxLog boxLog;

    /**
     * Leaves boxLog null until setBoxLog is called.
     */
    public BoxLogRoot() {
        // empty constructor
    }

    public BoxLog getBoxLog() {
        return boxLog;
    }

    public void setBoxLog(BoxLog boxLog) {
        this.boxLog = boxLog;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the nested log with its class name, so a null boxLog is written and read back as
        // null.
        dest.writeParcelable(this.boxLog, 0);
    }

    protected BoxLogRoot(Parcel in) {
        // BoxLog's class loader lets readParcelable resolve the class name that writeToParcel
        // stored.
        this.boxLog = in.readParcelable(BoxLog.class.getClassLoader());
    }

    public static final Creator<BoxLogRoot> CREATOR = new Creator<BoxLogRoot>() {
        @Override
        public BoxLogRoot createFromParcel(Parcel source) {
            return new BoxLogRoot(source);
        }

        @Override
        public BoxLogRoot[] newArray(int size) {
            return new BoxLogRoot[size];
        }
    };
}
