/*
 * Collects BoxLogRoot wrappers in a list that can be built one item at a time or set all at once,
 * and parcels the list as a whole.
 */
package ro.gallabex.accessbox.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BoxLogsRoot implements Parcelable {

    /**
     * Stays null until addBoxLogRoot or setBoxLogRoot is called, so callers of getBoxLogs must
     * allow for null.
     */
    private ArrayList<BoxLogRoot> boxLogs;

    public BoxLogsRoot() {
        // empty constructor
    }

    /**
     * Creates the list on the first call, so adding to a fresh instance works without calling the
     * setter first.
     */
    public void addBoxLogRoot(BoxLogRoot boxLogRoot) {
        if (boxLogs == null) {
            boxLogs = new ArrayList<>();
        }
        boxLogs.add(boxLogRoot);
    }

    public ArrayList<BoxLogRoot> getBoxLogs() {
        return boxLogs;
    }

    /**
     * Replaces the whole list with the caller's list object. Later changes the caller makes to
     * that list show up here.
     */
    public void setBoxLogRoot(ArrayList<BoxLogRoot> boxLogs) {
        this.boxLogs = boxLogs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element together with its class, and the elements are read back
        // with readArrayList.
        dest.writeList(this.boxLogs);
    }

    protected BoxLogsRoot(Parcel in) {
        // The loader passed here is the one readArrayList uses to resolve the class names stored
        // for each element.
        this.boxLogs = in.readArrayList(BoxLog.class.getClassLoader());
    }

    public static final Creator<BoxLogsRoot> CREATOR = new Creator<BoxLogsRoot>() {
        @Override
        public BoxLogsRoot createFromParcel(Parcel source) {
            return new BoxLogsRoot(source);
        }

        @Override
        public BoxLogsRoot[] newArray(int size) {
            return new BoxLogsRoot[size];
        }
    };
}
