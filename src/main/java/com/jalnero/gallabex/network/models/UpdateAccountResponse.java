/*
 * Holds a user's account fields read from JSON through Gson's SerializedName keys, exposes them
 * through getters, and carries them between Android components as a Parcelable. The parcel
 * constructor and writeToParcel must handle the eight fields in the same order, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.jalnero.gallabex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UpdateAccountResponse implements Parcelable {

    @SerializedName("first_name")
    private String mFirstName;

    @SerializedName("last_name")
    private String mLastname;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("birthdate")
    private Date mBirthdate;

    @SerializedName("gender")
    private String mGender;

    @SerializedName("newsletter")
    private boolean mNewsletter;

    @SerializedName("is_deleted")
    private boolean mIsDeleted;

    /**
     * No-argument constructor that Gson can use to create the instance before setting fields
     * reflectively.
     */
    public UpdateAccountResponse() {
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastname() {
        return mLastname;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    public Date getBirthdate() {
        return mBirthdate;
    }

    public String getGender() {
        return mGender;
    }

    public boolean isNewsletter() {
        return mNewsletter;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one must be made
     * to the other.
     */
    protected UpdateAccountResponse(Parcel in) {
        mFirstName = in.readString();
        mLastname = in.readString();
        mEmail = in.readString();
        mPhone = in.readString();
        long tmpMBirthdate = in.readLong();
        // -1 marks a missing birthdate. Any other value is epoch milliseconds.
        mBirthdate = tmpMBirthdate == -1 ? null : new Date(tmpMBirthdate);
        mGender = in.readString();
        // Booleans travel as one byte, and any nonzero byte reads back as true.
        mNewsletter = in.readByte() != 0;
        mIsDeleted = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFirstName);
        dest.writeString(mLastname);
        dest.writeString(mEmail);
        dest.writeString(mPhone);
        // A null birthdate is written as -1, which the parcel constructor turns back into null.
        dest.writeLong(mBirthdate != null ? mBirthdate.getTime() : -1);
        dest.writeString(mGender);
        dest.writeByte((byte) (mNewsletter ? 1 : 0));
        dest.writeByte((byte) (mIsDeleted ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdateAccountResponse> CREATOR = new Creator<UpdateAccountResponse>() {
        @Override
        public UpdateAccountResponse createFromParcel(Parcel in) {
            return new UpdateAccountResponse(in);
        }

        @Override
        public UpdateAccountResponse[] newArray(int size) {
            return new UpdateAccountResponse[size];
        }
    };
}
