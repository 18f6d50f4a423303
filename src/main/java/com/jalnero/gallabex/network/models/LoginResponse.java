/*
 * Gson reads a login or refresh answer into three public fields; a key missing from the JSON
 * leaves its field null.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;
import com.jalnero.gallabex.network.models.payment.CarPayment;
import com.jalnero.gallabex.network.models.payment.Zone;

import java.util.Date;

/**
 * The answer to a login or token refresh: the tokens, the account and any unfinished parking
 * payment.
 */
public class LoginResponse {
    @SerializedName("token_info") public OAuthData tokenInfo;
    @SerializedName("account") public AccountModel account;
    @SerializedName("last_payment_info") public LastPaymentInfo lastPaymentInfo;

    public static class LastPaymentInfo {
        @SerializedName("id") public int id;
        @SerializedName("duration_minutes") public int durationMinutes;
        @SerializedName("start_time") public Date startTime;
        @SerializedName("end_time") public Date endTime;
        @SerializedName("pay_amount") public double payAmount;
        /**
         * Seconds left until the end as the server counted them, held as a long.
         */
        @SerializedName("duration_until_end_seconds") public long durationUntilEndSeconds;
        /**
         * CarPayment and Zone come from the payment package; the single-type import of
         * payment.Zone takes precedence over the Zone class in this package.
         */
        @SerializedName("car") public CarPayment car;
        @SerializedName("zone") public Zone zone;
    }
}
