/*
 * Parses a server error body into a map from field key to message lists, and renders that map as
 * multi-line, readable text. The Gson deserializer fills the map once, at parse time. getAsString
 * then walks the map and turns each key into a localized label through getErrorLabel.
 * getErrorsAsStringList writes one line per message, with that label in front of it.
 */
package com.jalnero.gallabex.network.models;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jalnero.gallabex.CustomApplication;
import com.jalnero.gallabex.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class ServerErrorResponse {

    /**
     * Gson adapter that turns an error body of the form {"field": ["msg", ...]} or {"field":
     * "msg"} into a field-to-messages map. A body that is not a JSON object yields a response
     * whose map stays null, and getAsString then gives an empty string.
     */
    public static JsonDeserializer<ServerErrorResponse> ERROR_DESERIALIZER = new JsonDeserializer<ServerErrorResponse>() {
        @Override
        public ServerErrorResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ServerErrorResponse errorResponse = new ServerErrorResponse();
            if (json.isJsonObject()) {
                JsonObject jsonObject = (JsonObject) json;

                errorResponse.mErrorsAsMap = new ArrayMap<>();

                Set<Map.Entry<String, JsonElement>> set = jsonObject.entrySet();

                // Each key gets its own try block. getAsString throws for a nested object, and for
                // a nested array that does not hold exactly one element. The catch then drops only
                // that key, because put comes after the parsing, and keeps all other keys.
                for (Map.Entry<String, JsonElement> entry : set) {
                    String key = entry.getKey();
                    JsonElement value = entry.getValue();

                    try {
                        ArrayList<String> errorList = new ArrayList<>();

                        if (value.isJsonArray()) {
                            JsonArray errors = value.getAsJsonArray();

                            for (int i = 0; i < errors.size(); ++i) {
                                JsonElement errorElement = errors.get(i);
                                // JSON nulls inside the array are skipped, so ["is invalid", null]
                                // becomes ["is invalid"].
                                if (!errorElement.isJsonNull()) {
                                    errorList.add(errorElement.getAsString());
                                }
                            }
                        } else if (value.isJsonPrimitive()) {
                            // A primitive is stored as text, so {"phone": 42} becomes ["42"].
                            errorList.add(value.getAsString());
                        }

                        // A value that is JSON null or an object matches neither branch and is
                        // stored with an empty list. getErrorsAsStringList later writes nothing
                        // for an empty list.
                        errorResponse.mErrorsAsMap.put(key, errorList);
                    } catch (ClassCastException | IllegalStateException | UnsupportedOperationException ex) {

                    }
                }
            }
            return errorResponse;
        }
    };

    /**
     * Keys are exactly as they appear in the JSON body. Each stored list is non-null but may be
     * empty.
     */
    private ArrayMap<String, ArrayList<String>> mErrorsAsMap;

    /**
     * Appends one line per message to the given builder and returns that same builder. Example:
     * label "Email" with ["is invalid", "is taken"] adds "Email is invalid\nEmail is taken\n". A
     * null or empty list leaves the builder unchanged.
     */
    public static StringBuilder getErrorsAsStringList(StringBuilder builder, String fieldName, ArrayList<String> errorList) {

        if (errorList != null && errorList.size() > 0) {
            // If earlier text does not end in a newline, one is added first, so "Failed" followed
            // by the example above gives "Failed\nEmail is invalid\n...".
            if (builder.length() > 0 && !builder.toString().endsWith("\n")) {
                builder.append("\n");
            }

            for (int i = 0; i < errorList.size(); ++i) {
                // A null or empty label writes the message alone, with no leading space.
                if (!TextUtils.isEmpty(fieldName)) {
                    builder.append(fieldName).append(" ");
                }
                builder.append(errorList.get(i));
                builder.append("\n");
            }
        }
        return builder;
    }

    /**
     * Maps known JSON keys to localized field names from string resources. Unknown keys are
     * returned unchanged, so "zone_id" stays "zone_id".
     */
    private static String getErrorLabel(String key) {
        String val = key;

        switch (key) {
            case "email":
                val = CustomApplication.getContext().getString(R.string.field_email_address);
                break;
            case "first_name":
                val = CustomApplication.getContext().getString(R.string.field_first_name);
                break;
            case "last_name":
                val = CustomApplication.getContext().getString(R.string.field_last_name);
                break;
            case "phone":
                val = CustomApplication.getContext().getString(R.string.field_phone_number);
                break;
            case "password":
                val = CustomApplication.getContext().getString(R.string.field_pass_placeholder);
                break;
            case "confirm_password":
                val = CustomApplication.getContext().getString(R.string.field_confirm_password);
                break;
            case "birthdate":
                val = CustomApplication.getContext().getString(R.string.birthdate);
                break;
            case "start_time":
                val = CustomApplication.getContext().getString(R.string.start_time_field);
                break;
            case "end_time":
                val = CustomApplication.getContext().getString(R.string.end_time_field);
                break;
            // A null label makes getErrorsAsStringList write these messages without a prefix.
            case "error_description":
                val = null;
                break;
        }

        return val;
    }

    public String getAsString() {
        StringBuilder error = new StringBuilder();
        if (mErrorsAsMap == null) {
            return error.toString();
        }

        // Entries come out in ArrayMap's own order, which follows key hash codes rather than the
        // order of the JSON body.
        Set<Map.Entry<String, ArrayList<String>>> set = mErrorsAsMap.entrySet();

        for (Map.Entry<String, ArrayList<String>> entry : set) {
            String label = getErrorLabel(entry.getKey());

            // The same builder is passed along and returned each time, so all fields build up in
            // one text.
            error = getErrorsAsStringList(error, label, entry.getValue());
        }

        return error.toString();
    }

    /**
     * Returns the live map, not a copy, and it is null for a body that was not an object. Changes
     * made through it show up in getAsString.
     */
    public ArrayMap<String, ArrayList<String>> getErrorsAsMap() {
        return mErrorsAsMap;
    }
}
