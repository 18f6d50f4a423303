/*
 * Holds the driver's account as Gson reads it from the JSON key on each field, and set() takes in
 * the profile the server returns after an update.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The logged-in driver's account; sent back whole as the profile update body.
 */
public class AccountModel {

    /**
     * Only Gson fills the id; no method here writes it, so it keeps the value from the first read.
     */
    @SerializedName("id")
    private int mId;

    @SerializedName("first_name")
    private String mFirstName;

    @SerializedName("last_name")
    private String mLastName;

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

    public AccountModel() {
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    /**
     * Copies every field but the id from the update response, so the account keeps its id while
     * the profile fields take the server's new values.
     */
    public void set(UpdateAccountResponse response) {
        mFirstName = response.getFirstName();
        mLastName = response.getLastname();
        mEmail = response.getEmail();
        mPhone = response.getPhone();
        mBirthdate = response.getBirthdate();
        mGender = response.getGender();
        mNewsletter = response.isNewsletter();
        mIsDeleted = response.isDeleted();
    }
}
