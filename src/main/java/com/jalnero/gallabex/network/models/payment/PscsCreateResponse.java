/*
 * Holds the server's reply to creating a session: its id, duration, start and end times, the
 * amount to pay, and the payment-page fields. Gson reads these from JSON through the
 * @SerializedName keys, and Android passes the object between components as a Parcelable. The JSON
 * fields are final and are set only by the constructors. The server time offset is the one mutable
 * field: it is filled in afterwards through its setter and travels in the parcel too. Writing and
 * reading a parcel must use the same field order.
 */
package com.jalnero.gallabex.network.models.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Data for new session
 * {
    "id": 65,
    "duration_minutes": "0",
    "start_time": "2014-10-09T09:08:00Z",
    "end_time": "2014-10-09T09:08:00Z",
    "pay_amount": 71.5300,
    "pay_url": "...",
    "is_card_verification": 1,
    "env_key": "...",
    "data": "xxxxxxxxxxxx"
}
 */

public class PscsCreateResponse implements Parcelable {
    @SerializedName("id") public final int id;
    @SerializedName("duration_minutes") public final int durationMinutes;
    @SerializedName("start_time") public final Date startTime;
    @SerializedName("end_time") public final Date endTime;
    @SerializedName("pay_amount") public final double payAmount;
    @SerializedName("pay_url") public final String payUrl;
    @SerializedName("is_card_verification") public final boolean isCardVerification;
    @SerializedName("env_key") public final String envKey;
    @SerializedName("data") public final String data;

    /**
     * Not one of the JSON keys. It is set after parsing through setServerTimeOffset and kept
     * across parceling as the last long written.
     */
    private long mServerTimeOffset;

    public PscsCreateResponse(int id, int durationMinutes, Date startTime, Date endTime, double payAmount, String payUrl, boolean isCardVerification, String envKey, String data) {
        this.id = id;
        this.durationMinutes = durationMinutes;
        this.startTime = startTime;
        this.endTime = endTime;
        this.payAmount = payAmount;
        this.payUrl = payUrl;
        this.isCardVerification = isCardVerification;
        this.envKey = envKey;
        this.data = data;
    }

    /**
     * Gives Gson a no-argument constructor; the zero and null values here are only defaults that
     * parsing replaces.
     */
    public PscsCreateResponse() {
        this.data = null;
        this.envKey = null;
        this.id = 0;
        this.durationMinutes = 0;
        this.startTime = null;
        this.endTime = null;
        this.payAmount = 0;
        this.payUrl = null;
        this.isCardVerification = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A time of -1 stands for a null
     * date, so a Date is rebuilt only when the long read is not -1.
     */
    protected PscsCreateResponse(Parcel in) {
        id = in.readInt();
        durationMinutes = in.readInt();
        long tmpMStartTime = in.readLong();
        startTime = tmpMStartTime == -1 ? null : new Date(tmpMStartTime);
        long tmpMEndTime = in.readLong();
        endTime = tmpMEndTime == -1 ? null : new Date(tmpMEndTime);
        payAmount = in.readDouble();
        payUrl = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        isCardVerification = in.readByte() != 0;
        envKey = in.readString();
        data = in.readString();
        mServerTimeOffset = in.readLong();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(durationMinutes);
        // Dates are written as epoch milliseconds, with -1 written in place of a null date,
        // matching the check in the Parcel constructor.
        dest.writeLong(startTime != null ? startTime.getTime() : -1);
        dest.writeLong(endTime != null ? endTime.getTime() : -1);
        dest.writeDouble(payAmount);
        dest.writeString(payUrl);
        dest.writeByte((byte) (isCardVerification ? 1 : 0));
        dest.writeString(envKey);
        dest.writeString(data);
        dest.writeLong(mServerTimeOffset);
    }

    /**
     * Android uses this creator to rebuild instances through the Parcel constructor; newArray only
     * allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<PscsCreateResponse> CREATOR = new Parcelable.Creator<PscsCreateResponse>() {
        public PscsCreateResponse createFromParcel(Parcel source) {
            return new PscsCreateResponse(source);
        }

        public PscsCreateResponse[] newArray(int size) {
            return new PscsCreateResponse[size];
        }
    };

    public long getServerTimeOffset() {
        return mServerTimeOffset;
    }

    public void setServerTimeOffset(long serverTimeOffset) {
        mServerTimeOffset = serverTimeOffset;
    }
}
