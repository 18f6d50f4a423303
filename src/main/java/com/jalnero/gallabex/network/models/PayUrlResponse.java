/*
 * Carries the payment URL and its PayParams as decoded by Gson, and can be passed between Android
 * components as a Parcelable. The parcel holds the nested PayParams first and the URL string
 * second, and the Parcel constructor reads them back in that same order. Both values are read only
 * through getters.
 */
package com.jalnero.gallabex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalnero.gallabex.models.PayParams;

public class PayUrlResponse implements Parcelable {

    @SerializedName("pay_url")
    private String payUrl;

    @SerializedName("pay_params")
    private PayParams payParams;

    public PayUrlResponse() {
    }

    protected PayUrlResponse(Parcel in) {
        // PayParams comes first, loaded with its own class loader so the parcel can rebuild it.
        payParams = in.readParcelable(PayParams.class.getClassLoader());
        payUrl = in.readString();
    }

    public String getPayUrl() {
        return payUrl;
    }

    public PayParams getPayParams() {
        return payParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // same order and format as read in PayUrlResponse(Parcel)
        dest.writeParcelable(payParams, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(payUrl);
    }

    public static final Parcelable.Creator<PayUrlResponse> CREATOR = new Parcelable.Creator<PayUrlResponse>() {
        @Override
        public PayUrlResponse createFromParcel(Parcel source) {
            return new PayUrlResponse(source);
        }

        @Override
        public PayUrlResponse[] newArray(int size) {
            return new PayUrlResponse[size];
        }
    };
}
