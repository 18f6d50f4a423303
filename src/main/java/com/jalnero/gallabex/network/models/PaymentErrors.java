/*
 * Holds the "errors" string list; it starts out empty, so it stays a non-null empty list when the
 * JSON has no such key.
 */
package com.jalnero.gallabex.network.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PaymentErrors {

    @SerializedName("errors")
    public final List<String> errorList = new ArrayList<>();
}
