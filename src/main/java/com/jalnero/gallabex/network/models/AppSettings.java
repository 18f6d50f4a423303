/*
 * Supplies one process-wide settings object for map zoom, auto refresh period, notification time,
 * suggestion count, maximum price, payment and on-street switches, and the default map center. The
 * first getInstance call restores the object from JSON cached in shared preferences; only when no
 * cache exists does it build hard-coded defaults and start a network refresh. A successful refresh
 * stores the response JSON in preferences and replaces the shared instance, so later getInstance
 * calls see server values. Callers that kept the earlier instance go on reading the old values.
 */
package com.jalnero.gallabex.network.models;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.requests.GetAppSettingsRequest;
import com.jalnero.gallabex.utils.SharedPreferencesHelper;

public class AppSettings {

    private static final String SETTINGS_PREFS_KEY = "appSettingsDataKey";

    private static final int CAMERA_ZOOM_DEFAULT_LEVEL = 16;
    private static final int MAP_AUTO_REFRESH_DEFAULT = 60;
    private static final int PARKING_NOTIFICATION_DEFAULT = 240;
    private static final int SUGGESTIONS_DEFAULT = 9;
    private static final double  MAX_PRICE_DEFAULT = 999f;
    private static final boolean USE_PAYMENT_DEFAULT = false;
    private static final double MAP_CENTER_LATITUDE_DEFAULT = 46.77d;
    private static final double MAP_CENTER_LONGITUDE_DEFAULT = 23.59d;
    private static final boolean ENABLE_ON_STREET_DEFAULT = false;

    /**
     * Lazily created in getInstance and swapped out wholesale when a refresh succeeds.
     */
    private static AppSettings sInstance;
    /**
     * The most recent settings request; refresh checks it so that only one request is in flight at
     * a time.
     */
    private static GetAppSettingsRequest sRequest;

    @SerializedName("period")
    private int mMapRefreshPeriod;
    @SerializedName("zoom")
    private int mZoom;
    @SerializedName("notification_time")
    private int mParkingNotificationTime;
    @SerializedName("suggestions_count")
    private int mSuggestionsCount;
    @SerializedName("max_price")
    private double mMaxPrice;
    @SerializedName("use_payment_android")
    private boolean mUsePayment;
    /**
     * Gson builds this class through its no-argument constructor, so these initializers stay in
     * place when the JSON lacks the coordinate keys, while the other fields fall back to zero or
     * false.
     */
    @SerializedName("mobile_map_center_latitude")
    private double mMapCenterLatitude = MAP_CENTER_LATITUDE_DEFAULT;
    @SerializedName("mobile_map_center_longitude")
    private double mMapCenterLongitude = MAP_CENTER_LONGITUDE_DEFAULT;
    @SerializedName("enable_on_street")
    private boolean mEnableOnStreet;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        if(sInstance == null) {
            String dataAsString = SharedPreferencesHelper.getStringForKey(SETTINGS_PREFS_KEY);
            if(!TextUtils.isEmpty(dataAsString)) {
                Gson gson = new Gson();
                sInstance = gson.fromJson(dataAsString, AppSettings.class);
            }
        }
        // Reached when nothing is cached, or when the cached string is empty, as it is after
        // saveToPrefs(null) stores a null value.
        if(sInstance == null) {
            sInstance = new AppSettings();

            sInstance.mZoom = CAMERA_ZOOM_DEFAULT_LEVEL;
            sInstance.mMapRefreshPeriod = MAP_AUTO_REFRESH_DEFAULT;
            sInstance.mParkingNotificationTime = PARKING_NOTIFICATION_DEFAULT;
            sInstance.mSuggestionsCount = SUGGESTIONS_DEFAULT;
            sInstance.mMaxPrice = MAX_PRICE_DEFAULT;
            sInstance.mUsePayment = USE_PAYMENT_DEFAULT;
            sInstance.mMapCenterLatitude = MAP_CENTER_LATITUDE_DEFAULT;
            sInstance.mMapCenterLongitude = MAP_CENTER_LONGITUDE_DEFAULT;
            sInstance.mEnableOnStreet = ENABLE_ON_STREET_DEFAULT;

            // Passes no loading listener, so this background refresh reports no progress; the
            // defaults are returned right away and replaced only once the response arrives.
            refresh(null);
        }

        return sInstance;
    }

    private static void saveToPrefs(AppSettings data) {
        String json = null;
        if(data != null) {
            Gson gson = new Gson();
            json = gson.toJson(data);
        }
        // A null argument writes a null string, which getInstance treats like no cache and answers
        // with defaults.
        SharedPreferencesHelper.setStringValue(SETTINGS_PREFS_KEY, json);
    }

    public static void refresh(LoadingListener loadingListener) {
        // A new request starts only if none exists, the last one was canceled, or its response has
        // already been delivered; a call made while a request is pending does nothing, and its
        // loadingListener is ignored.
        if(sRequest == null || sRequest.isCanceled() || sRequest.hasHadResponseDelivered()) {
            sRequest = new GetAppSettingsRequest(getAppSettingsListener(), loadingListener);
            sRequest.start();
        }
    }

    private static VolleyListener<AppSettings> getAppSettingsListener() {
        return new VolleyListener<AppSettings>() {
            @Override
            public void onErrorResponse(ServerError serverError) {
                // Clearing the reference lets the next refresh start at once; the current
                // instance, cached or default, stays in use.
                sRequest = null;
            }

            @Override
            public void onResponse(AppSettings appSettings) {
                // Saving first means the next process start restores the server values instead of
                // the defaults.
                saveToPrefs(appSettings);
                sInstance = appSettings;
            }
        };
    }

    public int getZoom() {
        return mZoom;
    }

    public int getParkingNotificationTime() {
        return mParkingNotificationTime;
    }

    public int getMapRefreshPeriod() {
        return mMapRefreshPeriod;
    }

    public int getSuggestionsCount() {
        return mSuggestionsCount;
    }

    public double getMaxPrice() {
        return mMaxPrice;
    }

    public boolean getUsePayment() { return mUsePayment; }

    public double getMapCenterLatitude() {
        return mMapCenterLatitude;
    }

    public double getMapCenterLongitude() {
        return mMapCenterLongitude;
    }

    public boolean getEnableOnStreet() {
        return mEnableOnStreet;
    }
}
