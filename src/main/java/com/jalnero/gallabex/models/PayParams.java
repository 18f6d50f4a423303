/*
 * Carries the parameters for a payment page request, filled by Gson from snake_case JSON keys and
 * passed between Android components as a Parcelable. toParams turns them into a string map,
 * choosing one of two forms. The short form is keyed by an existing payment id. The full form
 * holds the merchant, terminal, transaction and redirect values. The Parcel constructor and
 * writeToParcel must stay in step field for field.
 */
package com.jalnero.gallabex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class PayParams implements Parcelable {

    /**
     * Key sent with an empty value next to payment_id in the short form of toParams.
     */
    private static final String FROM_MOBILE = "from_mobile";

    @SerializedName("cust_nbr")
    private String custNbr;

    @SerializedName("merch_nbr")
    private String merchNbr;

    @SerializedName("dba_nbr")
    private String dbaNbr;

    @SerializedName("terminal_nbr")
    private String terminalNbr;

    @SerializedName("tran_nbr")
    private String tranNbr;

    @SerializedName("batch_id")
    private String batchId;

    @SerializedName("amount")
    private String amount;

    @SerializedName("tac")
    private String tac;

    @SerializedName("receipt")
    private String receipt;


    @SerializedName("redirect_url")
    private String redirectUrl;

    @SerializedName("redirect_echo")
    private String redirectEcho;

    @SerializedName("response_url")
    private String responseUrl;

    @SerializedName("response_echo")
    private String responseEcho;

    @SerializedName("invalid_redirect_url")
    private String invalidRedirectUrl;

    @SerializedName("custom_javascript_url")
    private String customJavascriptUrl;

    @SerializedName("custom_css_url")
    private String customCssUrl;

    /**
     * A value above zero selects the short form in toParams. Zero, which the field holds when the
     * JSON has no payment_id, selects the full form.
     */
    @SerializedName("payment_id")
    private int paymentId;


    /**
     * Reads values in exactly the order writeToParcel writes them, strings first and then the
     * payment id. Reading out of order, or adding a field on one side only, shifts every later
     * value into the wrong field.
     */
    protected PayParams(Parcel in) {
        custNbr = in.readString();
        merchNbr = in.readString();
        dbaNbr = in.readString();
        terminalNbr = in.readString();
        tranNbr = in.readString();
        batchId = in.readString();
        amount = in.readString();
        tac = in.readString();
        receipt = in.readString();
        redirectUrl = in.readString();
        redirectEcho = in.readString();
        invalidRedirectUrl = in.readString();
        customJavascriptUrl = in.readString();
        customCssUrl = in.readString();
        paymentId = in.readInt();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an empty array
     * of the given size.
     */
    public static final Creator<PayParams> CREATOR = new Creator<PayParams>() {
        @Override
        public PayParams createFromParcel(Parcel in) {
            return new PayParams(in);
        }

        @Override
        public PayParams[] newArray(int size) {
            return new PayParams[size];
        }
    };

    /**
     * Builds a new HashMap on each call, so callers may change the result without touching this
     * object.
     */
    public Map<String, String> toParams() {
        Map<String, String> payParams = new HashMap<String, String>();

        // Example: paymentId 42 gives exactly two entries, payment_id=42 and from_mobile with an
        // empty value. A paymentId of 0 or below falls through to the fourteen-entry form.
        if (getPaymentId() > 0) {
            payParams.put("payment_id", String.valueOf(getPaymentId()));
            payParams.put(FROM_MOBILE, "");
        } else {
            // Values go in as they are, so a field Gson did not fill is stored as a null value;
            // HashMap accepts null values.
            payParams.put("cust_nbr", getCustNbr());
            payParams.put("merch_nbr", getMerchNbr());
            payParams.put("dba_nbr", getDbaNbr());
            payParams.put("terminal_nbr", getTerminalNbr());
            payParams.put("tran_nbr", getTranNbr());
            payParams.put("batch_id", getBatchId());
            // The amount travels as a string, so its format is whatever the JSON supplied; no
            // numeric conversion happens here.
            payParams.put("amount", getAmount());
            payParams.put("tac", getTac());
            payParams.put("receipt", getReceipt());
            payParams.put("redirect_url", getRedirectUrl());
            payParams.put("redirect_echo", getRedirectEcho());
            payParams.put("invalid_redirect_url", getInvalidRedirectUrl());
            payParams.put("custom_javascript_url", getCustomJavascriptUrl());
            payParams.put("custom_css_url", getCustomCssUrl());
        }
        return payParams;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getRedirectEcho() {
        return redirectEcho;
    }

    public void setRedirectEcho(String redirectEcho) {
        this.redirectEcho = redirectEcho;
    }

    public String getResponseUrl() {
        return responseUrl;
    }

    public void setResponseUrl(String responseUrl) {
        this.responseUrl = responseUrl;
    }

    public String getResponseEcho() {
        return responseEcho;
    }

    public void setResponseEcho(String responseEcho) {
        this.responseEcho = responseEcho;
    }

    public String getCustomJavascriptUrl() {
        return customJavascriptUrl;
    }

    public void setCustomJavascriptUrl(String customJavascriptUrl) {
        this.customJavascriptUrl = customJavascriptUrl;
    }

    public String getCustomCssUrl() {
        return customCssUrl;
    }

    public void setCustomCssUrl(String customCssUrl) {
        this.customCssUrl = customCssUrl;
    }

    public String getCustNbr() {
        return custNbr;
    }

    public void setCustNbr(String custNbr) {
        this.custNbr = custNbr;
    }

    public String getMerchNbr() {
        return merchNbr;
    }

    public void setMerchNbr(String merchNbr) {
        this.merchNbr = merchNbr;
    }

    public String getDbaNbr() {
        return dbaNbr;
    }

    public void setDbaNbr(String dbaNbr) {
        this.dbaNbr = dbaNbr;
    }

    public String getTerminalNbr() {
        return terminalNbr;
    }

    public void setTerminalNbr(String terminalNbr) {
        this.terminalNbr = terminalNbr;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTac() {
        return tac;
    }

    public void setTac(String tac) {
        this.tac = tac;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getTranNbr() {
        return tranNbr;
    }

    public void setTranNbr(String tranNbr) {
        this.tranNbr = tranNbr;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getInvalidRedirectUrl() {
        return invalidRedirectUrl;
    }

    public void setInvalidRedirectUrl(String invalidRedirectUrl) {
        this.invalidRedirectUrl = invalidRedirectUrl;
    }

    public int getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(custNbr);
        dest.writeString(merchNbr);
        dest.writeString(dbaNbr);
        dest.writeString(terminalNbr);
        dest.writeString(tranNbr);
        dest.writeString(batchId);
        dest.writeString(amount);
        dest.writeString(tac);
        dest.writeString(receipt);
        dest.writeString(redirectUrl);
        dest.writeString(redirectEcho);
        dest.writeString(invalidRedirectUrl);
        dest.writeString(customJavascriptUrl);
        dest.writeString(customCssUrl);
        // The int goes last, after all fourteen strings, matching the final readInt.
        dest.writeInt(paymentId);
    }
}
