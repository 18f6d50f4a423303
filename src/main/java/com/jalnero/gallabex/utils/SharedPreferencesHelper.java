/*
 * Every method reads or writes one private preferences file through the application context;
 * objects go through putGson and getGson as JSON strings, and a null value removes its key so a
 * later read returns null. The payment model uses the same path under its own key.
 */
package com.jalnero.gallabex.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.jalnero.gallabex.CustomApplication;
import com.jalnero.gallabex.network.models.payment.PaymentModel;

import java.io.IOException;

/**
 * Static access to the app's stored values; objects are kept as Gson JSON.
 */
public class SharedPreferencesHelper {
    private static final String PREFERENCES_NAME = "gallabex_preferences";
    private static final String PAYMENT_MODEL_KEY = "payment_model";
    private static final SharedPreferencesHelper INSTANCE = new SharedPreferencesHelper();
    /**
     * A Bluetooth device (the widget keys hold one) is stored as its address: the object itself
     * holds system state that Gson can't write or rebuild.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeHierarchyAdapter(BluetoothDevice.class, new TypeAdapter<BluetoothDevice>() {
        @Override
        public void write(JsonWriter out, BluetoothDevice device) throws IOException {
            out.value(device.getAddress());
        }

        @Override
        public BluetoothDevice read(JsonReader in) throws IOException {
            // Rebuilds the device from the stored address through the default adapter.
            return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(in.nextString());
        }
    }.nullSafe()).create();

    public static SharedPreferencesHelper getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences getPreferences() {
        // The same file name is used on each call, so every method sees one file.
        return CustomApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key) {
        return getPreferences().getString(key, null);
    }

    public static void setStringValue(String key, String value) {
        // Null removes the key, so getStringForKey returns its null default; apply() updates
        // memory at once and writes to disk in the background.
        if (value == null) {
            getPreferences().edit().remove(key).apply();
        } else {
            getPreferences().edit().putString(key, value).apply();
        }
    }

    public static void clear() {
        // Removes every key, the payment model included.
        getPreferences().edit().clear().apply();
    }

    public static void putGson(String key, Object value) {
        // A null value removes the key instead of storing JSON null.
        setStringValue(key, value == null ? null : GSON.toJson(value));
    }

    public static <T> T getGson(String key, Class<T> type) {
        String json = getStringForKey(key);
        // A missing key gives null; otherwise Gson rebuilds the type from the stored JSON, using
        // the Bluetooth adapter for device fields.
        return json == null ? null : GSON.fromJson(json, type);
    }

    public static void savePaymentModel(PaymentModel paymentModel) {
        putGson(PAYMENT_MODEL_KEY, paymentModel);
    }

    public static PaymentModel getPaymentModel() {
        return getGson(PAYMENT_MODEL_KEY, PaymentModel.class);
    }
}
