/*
 * Immutable key/value pair with an int titleResource. In a support ticket, key names the JSON
 * field and value supplies its content. The Parcelable pair keeps the order titleResource, value,
 * key.
 */
package com.jalnero.gallabex.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SupportItem implements Parcelable {

    public final int titleResource;
    public final String key;
    public final String value;

    /**
     * The parameter order is value before key, unlike the field declarations; swapping them at a
     * call site would still compile.
     */
    public SupportItem(int titleResource, String value, String key) {
        this.titleResource = titleResource;
        this.value = value;
        this.key = key;
    }

    protected SupportItem(Parcel in) {
        titleResource = in.readInt();
        value = in.readString();
        key = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleResource);
        dest.writeString(value);
        dest.writeString(key);
    }

    public static final Parcelable.Creator<SupportItem> CREATOR = new Parcelable.Creator<SupportItem>() {
        public SupportItem createFromParcel(Parcel in) {
            return new SupportItem(in);
        }

        public SupportItem[] newArray(int size) {
            return new SupportItem[size];
        }
    };
}
