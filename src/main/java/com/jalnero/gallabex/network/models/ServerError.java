/*
 * A Volley error that also decodes the HTTP response body into a ServerErrorResponse. The
 * constructor decodes the body as text with the charset named in the response headers, parses it
 * as JSON and maps it with ServerErrorResponse's own deserializer. An unsupported charset or
 * malformed JSON is caught, which leaves the parsed response null; getErrorListString then returns
 * an empty string instead of failing.
 */
package com.jalnero.gallabex.network.models;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class ServerError extends VolleyError {

    private ServerErrorResponse mServerErrorResponse;

    public ServerError(NetworkResponse response) {
        // The super call keeps the raw response in the VolleyError, so callers still see the
        // status code and headers even when parsing fails.
        super(response);
        parseResponse(response);
    }

    private void parseResponse(NetworkResponse response) {
        try {
            // HttpHeaderParser picks the charset from the Content-Type header and falls back to
            // its default when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JsonParser parser = new JsonParser();
            JsonElement json = parser.parse(jsonString);
            GsonBuilder builder = new GsonBuilder();
            // A plain Gson instance would not use the custom mapping, so the deserializer is
            // registered before the Gson object is built.
            builder.registerTypeAdapter(ServerErrorResponse.class, ServerErrorResponse.ERROR_DESERIALIZER);
            Gson gson = builder.create();
            mServerErrorResponse = gson.fromJson(json, ServerErrorResponse.class);
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public ServerErrorResponse getServerErrorResponse() {
        return mServerErrorResponse;
    }

    public String getErrorListString() {
        // Starts empty so a body that failed to parse yields "" rather than null.
        String msg = "";
        if (mServerErrorResponse != null) {
            msg = mServerErrorResponse.getAsString();
        }
        return msg;
    }
}
