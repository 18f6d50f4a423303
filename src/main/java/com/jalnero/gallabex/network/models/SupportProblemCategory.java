/*
 * Gson-read support category that can travel in a Parcel, so it can go into a Bundle or Intent; id
 * and name are written as strings in that order and read back the same way.
 */
package com.jalnero.gallabex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A support problem category; toString is the label the spinner shows.
 */
public class SupportProblemCategory implements Parcelable {

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    /**
     * Read order must match writeToParcel: id, then name.
     */
    protected SupportProblemCategory(Parcel in) {
        mId = in.readString();
        mName = in.readString();
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
    }

    /**
     * Android finds this public static field by its name to rebuild instances; createFromParcel
     * hands the parcel to the protected constructor.
     */
    public static final Parcelable.Creator<SupportProblemCategory> CREATOR = new Parcelable.Creator<SupportProblemCategory>() {
        @Override
        public SupportProblemCategory createFromParcel(Parcel source) {
            return new SupportProblemCategory(source);
        }

        @Override
        public SupportProblemCategory[] newArray(int size) {
            return new SupportProblemCategory[size];
        }
    };

    @Override
    public String toString() {
        // Null when the JSON had no name.
        return mName;
    }
}
