/*
 * Holds the OAuth token response decoded by Gson: access and refresh tokens, token type, scope and
 * lifetime, plus the time the token was requested. It is Parcelable, and the parcel keeps the four
 * strings, the lifetime int and the request time long in one fixed order. Replacing the access
 * token also registers this object with NetworkData as the customer's OAuth data. Two objects are
 * equal when their access tokens match, whatever their other fields hold.
 */
package com.jalnero.gallabex.network.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalnero.gallabex.network.NetworkData;

public class OAuthData implements Parcelable {

    @SerializedName("access_token")
    private String mToken;

    @SerializedName("refresh_token")
    private String mRefreshToken;

    @SerializedName("token_type")
    private String mType;

    @SerializedName("scope")
    private String mScope;

    @SerializedName("expires_in")
    private int mExpiresIn;

    /**
     * Has no SerializedName key; it is set through setRequestTime and travels through the parcel
     * with the other fields.
     */
    private long mRequestTime;

    public OAuthData() {
    }

    /**
     * Must read in the same order writeToParcel writes, four strings, then the int, then the long,
     * or the values land in the wrong fields.
     */
    protected OAuthData(Parcel in) {
        mToken = in.readString();
        mRefreshToken = in.readString();
        mType = in.readString();
        mScope = in.readString();
        mExpiresIn = in.readInt();
        mRequestTime = in.readLong();
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
        // Every token change pushes this whole object to NetworkData, so changing the token alone
        // is enough to update what NetworkData holds.
        NetworkData.setCustomerOauth(this);
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null tokens as equal, so two objects with no token compare
        // equal.
        return o instanceof OAuthData ? TextUtils.equals(mToken, ((OAuthData)o).mToken) : super.equals(o);
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public String getType() {
        return mType;
    }

    public String getScope() {
        return mScope;
    }

    public int getExpiresIn() {
        return mExpiresIn;
    }

    public long getRequestTime() {
        return mRequestTime;
    }

    public void setRequestTime(long requestTime) {
        // Only stored; nothing in this class combines it with mExpiresIn.
        mRequestTime = requestTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is the read order in OAuthData(Parcel); change both together.
        dest.writeString(this.mToken);
        dest.writeString(this.mRefreshToken);
        dest.writeString(this.mType);
        dest.writeString(this.mScope);
        dest.writeInt(this.mExpiresIn);
        dest.writeLong(this.mRequestTime);
    }

    public static final Parcelable.Creator<OAuthData> CREATOR = new Parcelable.Creator<OAuthData>() {
        @Override
        public OAuthData createFromParcel(Parcel source) {
            return new OAuthData(source);
        }

        @Override
        public OAuthData[] newArray(int size) {
            return new OAuthData[size];
        }
    };
}
