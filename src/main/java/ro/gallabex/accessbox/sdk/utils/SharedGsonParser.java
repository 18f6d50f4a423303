/*
 * Lazily created, synchronized singleton around one Gson, so all of the SDK's parsing and
 * serialisation share the same naming and date rules.
 */
package ro.gallabex.accessbox.sdk.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The SDK's single Gson: the server's JSON keys are snake_case and its dates ISO 8601.
 */
public class SharedGsonParser {

    private static SharedGsonParser sInstance = null;

    /**
     * A Java field such as accessPoint maps to the key access_point. Dates carry milliseconds and
     * an offset written like +02:00, or Z for zero.
     */
    private final Gson mGson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
            .create();

    public static synchronized SharedGsonParser getInstance() {
        if (sInstance == null) {
            sInstance = new SharedGsonParser();
        }
        return sInstance;
    }

    public String toJson(Object object) {
        return mGson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return mGson.fromJson(json, clazz);
    }
}
